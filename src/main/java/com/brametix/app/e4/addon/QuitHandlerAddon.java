/*
 * Installs a close handler on the main window that shuts the application's services down as the
 * window closes. An event handler, subscribed in hookListeners, waits until the context of the
 * window with the main window id is set. It then uses runAndTrack to put quitHandler into that
 * context, and puts it back whenever another handler replaces it. On close, quitHandler shows a
 * progress dialog, closes the indexers, saves the window size and stops the web server.
 */
package com.brametix.app.e4.addon;

import com.brametix.indexer.service.AMIndexService;
import com.brametix.indexer.service.LireService;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.GUIHelper;
import com.brametix.web.service.IAMWebService;

import java.lang.reflect.InvocationTargetException;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.contexts.RunAndTrack;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.IWindowCloseHandler;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuitHandlerAddon {
	private static final Logger logger = LoggerFactory.getLogger(QuitHandlerAddon.class);

	public static final String BASE_CORE_PLUGIN = "platform:/plugin/com.brametix.app";

	@Inject
	IEventBroker eventBroker;
	@Inject
	EModelService modelService;

	@Inject
	IAMWebService webService;

	@Inject
	MApplication app;

	@Inject
	@Named(IServiceConstants.ACTIVE_SHELL)
	Shell shell;

	/**
	 * Returns true on every path, including an interrupted or failed run, so closing is never
	 * vetoed.
	 */
	private final IWindowCloseHandler quitHandler = new IWindowCloseHandler() {

		@Override
		public boolean close(MWindow inWindow) {
			// Read before the dialog opens. A 1280 by 800 window is saved as "1280x800" under
			// Window_Size.
			int windowx=inWindow.getWidth();
			int windowy=inWindow.getHeight();

			//프로그레스 로딩바
			ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
			lDialog.open();
			try {
				// The first argument true forks the runnable off the UI thread, and the second
				// makes the dialog cancelable. The shutdown work itself is handed to
				// GUIHelper.syncExec.
				lDialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						monitor.beginTask("종료중..", 5);
						monitor.worked(1);
						GUIHelper.syncExec(() -> {
							// The three indexer closes share one try. An exception in one skips
							// the closes after it, but not the settings save and server stop
							// below.
							try {
								monitor.setTaskName("인덱싱 서비스를 종료중입니다...");
								AMIndexService.getInstance().allIndexerClose();
								monitor.worked(1);
								LireService.getInstance().allIndexerClose();
								monitor.worked(2);
								TimelineService.getInstance().allIndexerClose();
								monitor.worked(3);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							monitor.setTaskName("사용 환경 정보 저장 및 Live환경을 종료중입니다");
							String windowSize=windowx+"x"+windowy;
							AMPropService.getInstance().setProp(PropType.Window_Size, windowSize);
							AMPropService.getInstance().save();

							webService.serverStop();
							monitor.worked(5);
							logger.info("AM RCP 종료");
						});

						monitor.done();
					}
				});
			} catch (InvocationTargetException | InterruptedException e) {
				e.printStackTrace();
				return true;
			} finally {
				// Closes the dialog on both the normal and the exception path.
				lDialog.close();
			}

			return true;
		}
	};

	private final EventHandler eventHandler = new EventHandler() {
		@Override
		public void handleEvent(Event inEvent) {
			// Only SET events matter, and only for the window with the main window id once it has
			// a context.
			if (!UIEvents.isSET(inEvent)) {
				return;
			}

			Object lElement = inEvent.getProperty(UIEvents.EventTags.ELEMENT);
			if (!(lElement instanceof MWindow)) {
				return;
			}

			MWindow lWindow = (MWindow) lElement;
			if (!"com.brametix.app.window.main".equals(lWindow.getElementId())) {
				return;
			}
			if (!lWindow.equals(inEvent.getProperty(UIEvents.EventTags.ELEMENT))) {
				return;
			}
			if (lWindow.getContext() == null) {
				return;
			}

			lWindow.getContext().runAndTrack(new RunAndTrack() {
				@Override
				public boolean changed(IEclipseContext inContext) {
					Object lHandler = inContext.get(IWindowCloseHandler.class);
					// Returning true keeps tracking. This reruns whenever the context's
					// IWindowCloseHandler value changes and restores quitHandler if something else
					// replaced it.
					if (!quitHandler.equals(lHandler)) {
						inContext.set(IWindowCloseHandler.class, quitHandler);
					}
					return true;
				}
			});
		}
	};

	@PostConstruct
	void hookListeners() {
		// Subscribed once injection is complete and removed in unhookListeners when the addon is
		// destroyed.
		eventBroker.subscribe("org/eclipse/e4/ui/model/ui/Context/context/*", eventHandler);
	}

	@PreDestroy
	void unhookListeners() {
		eventBroker.unsubscribe(eventHandler);
	}
}
