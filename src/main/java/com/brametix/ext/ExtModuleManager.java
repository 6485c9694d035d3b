package com.brametix.ext;

import com.brametix.config.AppDirConfig;
import com.brametix.core.job.download.DownloadHelperWithProgress;
import com.brametix.core.util.SWTBrowserRegistry;
import com.brametix.model.app.WebEntity;
import com.brametix.model.app.WebEntityDescriptor;
import com.brametix.util.CompressUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The extension modules of the web entity (OpenCV, FFMpeg), each unpacked into its own folder of
 * the ext dir. A module whose folder is already filled is left alone.
 */
public class ExtModuleManager {
	private static final Logger logger = LoggerFactory.getLogger(ExtModuleManager.class);

	/** Fetches and unpacks the missing modules; a failed download or unpack is thrown. */
	public void onAppStartCheck() throws Exception {
		File extDir = new File(AppDirConfig.getInstance().getExtDirPath());
		WebEntity entity = WebEntityDescriptor.getInstance().getWebEntity();
		Map<String, String> modules = new LinkedHashMap<>();
		modules.put("opencv", entity.getUrlOpenCV());
		modules.put("ffmpeg", entity.getUrlFFMpeg());
		modules.entrySet().removeIf(m -> Utils.isEmpty(m.getValue()) || isInstalled(new File(extDir, m.getKey())));
		if (modules.isEmpty()) return;

		extDir.mkdirs();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		dialog.run(true, false, monitor -> {
			for (Map.Entry<String, String> m : modules.entrySet()) {
				File zip = new File(extDir, m.getKey() + ".zip");
				File dir = new File(extDir, m.getKey());
				try {
					logger.info("Ext module down: " + m.getKey());
					new DownloadHelperWithProgress("확장 모듈 업데이트 중입니다.. (" + m.getKey() + ")")
							.download(new URL(m.getValue()), zip, monitor);
					CompressUtil.unzip(zip, dir);
					if (!isInstalled(dir)) throw new IllegalStateException("empty module " + m.getKey());
				} catch (Exception e) {
					FileUtils.deleteQuietly(dir);
					throw new InvocationTargetException(e, "Ext module " + m.getKey());
				} finally {
					FileUtils.deleteQuietly(zip);
				}
			}
		});
	}

	private static boolean isInstalled(File dir) {
		String[] names = dir.list();
		return names != null && names.length > 0;
	}

	/**
	 * Without an installed WebView2: use a fixed-version WebView2 runtime put in ext/webview2
	 * (Windows), otherwise keep SWT's default browser.
	 */
	public static void webViewCheckAndLoad() {
		File runtime = new File(AppDirConfig.getInstance().getExtDirPath(), "webview2");
		if (System.getProperty("os.name", "").startsWith("Windows") && new File(runtime, "msedgewebview2.exe").isFile()) {
			System.setProperty("org.eclipse.swt.browser.EdgeDir", runtime.getAbsolutePath());
			SWTBrowserRegistry.useEdgeBrowser();
			logger.info("WebView2 runtime: " + runtime);
		} else {
			logger.info("No WebView2 runtime: default browser");
		}
	}
}
