package com.brametix.model.app;

import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.google.common.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * The application version and the latest versions announced by the web entity. Subscribers
 * ({@code @Subscribe void x(AppDescriptor)}) are told after each {@link #webEntityRefresh()}, on a
 * background thread.
 */
public class AppDescriptor {
	private static final Pattern PLAIN_VERSION = Pattern.compile("^(\\d+)(\\.\\d+)?(\\.\\d+)?");
	private static final AppDescriptor instance = new AppDescriptor();

	private final EventBus eventBus = new EventBus("AppDescriptor");

	public static AppDescriptor getInstance() {
		return instance;
	}

	/** "major.minor.micro" of the bundle (outside OSGi: of the jar manifest, else "0.0.0"). */
	public String getAppPlainVersion() {
		Bundle bundle = FrameworkUtil.getBundle(AppDescriptor.class);
		if (bundle != null) {
			Version v = bundle.getVersion();
			return v.getMajor() + "." + v.getMinor() + "." + v.getMicro();
		}
		String version = AppDescriptor.class.getPackage().getImplementationVersion();
		Matcher m = PLAIN_VERSION.matcher(version == null ? "" : version);
		return m.find() ? m.group() : "0.0.0";
	}

	/** true unless the web entity names a newer app version. */
	public boolean isAppLatest() {
		WebEntityDescriptor desc = getWebEntityDescriptor();
		return desc == null || isNotOlder(getAppPlainVersion(), desc.getLatestAppVersion());
	}

	/** true unless the web entity names a newer DB version than the stored DB_Version. */
	public boolean isDBLatest() {
		WebEntityDescriptor desc = getWebEntityDescriptor();
		String current = AMPropService.getInstance().getString(PropType.DB_Version);
		return desc == null || isNotOlder(current.isEmpty() ? "0.0.0" : current, desc.getLatestDBVersion());
	}

	public boolean isAllLatest() {
		return isAppLatest() && isDBLatest();
	}

	/** null until a web entity was loaded. */
	public WebEntityDescriptor getWebEntityDescriptor() {
		WebEntityDescriptor desc = WebEntityDescriptor.getInstance();
		return desc.isSuccessLoaded() ? desc : null;
	}

	public WebEntity getWebEntity() {
		WebEntityDescriptor desc = getWebEntityDescriptor();
		return desc == null ? null : desc.getWebEntity();
	}

	/** The p2 repository of the updates; "" when unknown. */
	public String getUpdateRepositoryUrl() {
		WebEntity entity = getWebEntity();
		String url = entity == null ? null : entity.getUrlUpdateRepository();
		return url == null ? "" : url;
	}

	/** Loads the web entity again in the background, then posts this to the subscribers. */
	public void webEntityRefresh() {
		Thread thread = new Thread(() -> {
			WebEntityDescriptor.load();
			eventBus.post(this);
		}, "WebEntity refresh");
		thread.setDaemon(true);
		thread.start();
	}

	public void subscribe(Object subscriber) {
		eventBus.register(subscriber);
	}

	public void unSubscribe(Object subscriber) {
		try {
			eventBus.unregister(subscriber);
		} catch (IllegalArgumentException e) {
			// was not subscribed
		}
	}

	/** Re-evaluates the stored licence code. */
	public void bcStatusRefresh() {
		AuthService.getInstance().changedAuthCode(AMPropService.getInstance().getString(PropType.Auth_Info));
	}

	/** Called after start-up; does nothing. */
	public void amsl() {
	}

	/** Versions compare as text, as elsewhere in the application. */
	private static boolean isNotOlder(String current, String latest) {
		return latest == null || latest.isEmpty() || current.compareTo(latest) >= 0;
	}
}
