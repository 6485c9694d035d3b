/*
 * Builds the trim-bar tool controls through dependency injection and drives their widgets with
 * synthetic SWT events. The context gives them the shell as parent, a broker that records what it
 * is given, an empty application model and a model service proxy. Each test then checks the stored
 * properties and the posted events. The progress tests run real Eclipse jobs and wait, by pumping
 * the display, for the labels that ProgressMonitorControl updates while the jobs run, start and
 * end.
 */
package com.brametix.app.toolbar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.PerspectiveType;
import com.brametix.ui.DialogAnswer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.swt.DisplayUISynchronize;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The trim-bar tool controls: display type and player switches, and the job progress bar. */
class ToolControlsTest {

	final Shell shell = new Shell(Display.getDefault());
	/**
	 * Each entry is the argument array of one broker call, topic first and data second.
	 */
	final List<Object[]> posts = new ArrayList<>();
	final IEclipseContext context = EclipseContextFactory.create();

	@BeforeEach
	void setUp(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		// Reloads so the singleton reads the fresh temp folder, not settings left by an earlier
		// test.
		AMPropService.getInstance().reload();
		context.set(Composite.class, shell);
		context.set(IEventBroker.class, UiTestSupport.proxy(IEventBroker.class, (p, m, a) -> posts.add(a)));
		context.set(MApplication.class, MApplicationFactory.INSTANCE.createApplication());
		// Proxy with no handler for the controls that only need a model service; the perspective
		// test replaces it with one that answers an empty list.
		context.set(EModelService.class, UiTestSupport.proxy(EModelService.class, null));
	}

	@AfterEach
	void close() {
		// Clears any progress provider the control installed, so jobs in later tests do not report
		// to its disposed widgets.
		Job.getJobManager().setProgressProvider(null);
		shell.dispose();
	}

	@Test
	void displayTypeAndPlayerSwitchesStoreTheirSetting() {
		AMPropService.getInstance().setMediaDisplayType(MediaDisplayType.Gallery);
		MediaToolCtrl media = ContextInjectionFactory.make(MediaToolCtrl.class, context);
		// Mimics the user switching radio items: selections are changed by hand and then the event
		// is sent, because setSelection fires no Selection event.
		media.galleryItem.setSelection(false);
		media.tableItem.setSelection(true);
		media.tableItem.notifyListeners(SWT.Selection, new Event());
		// The same choice a second time must neither post again nor change the setting.
		media.tableItem.notifyListeners(SWT.Selection, new Event());
		assertEquals(MediaDisplayType.Table, AMPropService.getInstance().getMediaDisplayType());
		assertEquals(1, posts.size(), "the same choice again posts nothing");
		// The topic string is compared as it stands; the data is the new display type.
		assertArrayEquals(new Object[] { "TOPIC_BRAMETIX/CHANGED_MediaDisplayYType", MediaDisplayType.Table }, posts.get(0));

		PlayerToolCtrl player = ContextInjectionFactory.make(PlayerToolCtrl.class, context);
		SwitchButton button = (SwitchButton) player.comp.getChildren()[0];
		Event space = new Event();
		space.character = ' ';
		// A space key press toggles the switch button; each press flips the stored player type,
		// Basic after the first and back after the second.
		button.notifyListeners(SWT.KeyDown, space);
		assertEquals("Basic", AMPropService.getInstance().getString(PropType.Player_Type));
		button.notifyListeners(SWT.KeyDown, space);
		assertEquals("BRAMETIX", AMPropService.getInstance().getString(PropType.Player_Type));
	}

	@Test
	void switchesStartFromTheStoredSetting() {
		AMPropService.getInstance().setMediaDisplayType(MediaDisplayType.Table);
		AMPropService.getInstance().setProp(PropType.Player_Type, "Basic");
		MediaToolCtrl media = ContextInjectionFactory.make(MediaToolCtrl.class, context);
		// Built while Table is stored, so the table item starts selected and the gallery item does
		// not.
		assertTrue(media.tableItem.getSelection() && !media.galleryItem.getSelection());
		media.tableItem.setSelection(false);
		media.galleryItem.setSelection(true);
		media.galleryItem.notifyListeners(SWT.Selection, new Event());
		assertEquals(MediaDisplayType.Gallery, AMPropService.getInstance().getMediaDisplayType());
		assertEquals(1, posts.size());

		PlayerToolCtrl player = ContextInjectionFactory.make(PlayerToolCtrl.class, context);
		// With Basic stored, the player switch starts off.
		assertFalse(((SwitchButton) player.comp.getChildren()[0]).getSelection());
	}

	@Test
	void displayTypeBarInMainFollowsTheTypeInUse() {
		// Model searches answer an empty list here, so the control finds no other elements.
		context.set(EModelService.class, UiTestSupport.proxy(EModelService.class, (p, m, a) -> List.of()));
		MediaToolCtrl media = ContextInjectionFactory.make(MediaToolCtrl.class, context);
		MPerspective main = MAdvancedFactory.INSTANCE.createPerspective();
		main.setElementId(PerspectiveType.Main.getID());
		AMPropService.getInstance().setActivePerspective(main.getElementId());
		AMPropService.getInstance().setMediaType(MediaType.Image);
		// With the Image type in the Main perspective the open-type toolbar is hidden; with TV it
		// is shown again.
		media.perspectiveChangeEvent(main);
		assertFalse(media.openTypeToolBar.getVisible());
		AMPropService.getInstance().setMediaType(MediaType.TV);
		media.perspectiveChangeEvent(main);
		assertTrue(media.openTypeToolBar.getVisible());
	}

	/** Jobs start, work and end on many worker threads at once; the counts still come out right. */
	@Test
	void manyJobsStoppedAtOnceAllLeaveTheBar() {
		// A real UI synchronizer, so updates from job threads reach the labels on the display
		// thread.
		context.set(UISynchronize.class, new DisplayUISynchronize(Display.getDefault()));
		ContextInjectionFactory.make(ProgressMonitorControl.class, context);
		// The bar's children are read by position: index 2 is the work label, 3 the job count, and
		// 4 a toolbar whose first item stops the jobs.
		Control[] bar = ((Composite) shell.getChildren()[0]).getChildren();
		Label work = (Label) bar[2];
		Label count = (Label) bar[3];
		// Three rounds check that the counts clear fully and build up again from nothing.
		for (int round = 0; round < 3; round++) {
			List<Job> jobs = new ArrayList<>();
			for (int i = 0; i < 60; i++) {
				// Each job reports 5 of 10 units and then spins until cancelled, so all 60 stay
				// running: 60 × 5 = 300 units worked of 60 × 10 = 600.
				jobs.add(Job.create("scan", monitor -> {
					monitor.beginTask("Scanning", 10);
					for (int k = 0; k < 5; k++) {
						monitor.worked(1);
					}
					while (!monitor.isCanceled()) {
						Thread.onSpinWait();
					}
					return Status.CANCEL_STATUS;
				}));
			}
			jobs.forEach(Job::schedule);
			// The work label shows the units worked over the total, summed across all running
			// jobs.
			assertTrue(DialogAnswer.pumpUntil(() -> "300/600".equals(work.getText()), 10000), work.getText());
			assertEquals("60", count.getText());
			((ToolBar) bar[4]).getItem(0).notifyListeners(SWT.Selection, new Event());
			// Waits until every job has a result, that is, has finished.
			assertTrue(DialogAnswer.pumpUntil(() -> jobs.stream().allMatch(j -> j.getResult() != null), 10000));
			// Once the last job ends, the count label clears and the work label is empty.
			assertTrue(DialogAnswer.pumpUntil(() -> count.getText().isEmpty(), 2000), count.getText());
			assertEquals("", work.getText());
		}
	}

	@Test
	void progressBarFollowsARunningJobAndStopCancelsIt() {
		context.set(UISynchronize.class, new DisplayUISynchronize(Display.getDefault()));
		ContextInjectionFactory.make(ProgressMonitorControl.class, context);
		Control[] bar = ((Composite) shell.getChildren()[0]).getChildren();
		Label work = (Label) bar[2];
		Label count = (Label) bar[3];
		Job job = Job.create("scan", monitor -> {
			monitor.beginTask("Scanning", 10);
			// One job with 3 of 10 units worked, so the bar should read "3/10" with a count of 1.
			monitor.worked(3);
			while (!monitor.isCanceled()) {
				Thread.onSpinWait();
			}
			return Status.CANCEL_STATUS;
		});
		job.schedule();
		assertTrue(DialogAnswer.pumpUntil(() -> "3/10".equals(work.getText()), 10000), work.getText());
		assertEquals("1", count.getText());

		((ToolBar) bar[4]).getItem(0).notifyListeners(SWT.Selection, new Event());
		assertTrue(DialogAnswer.pumpUntil(() -> job.getResult() != null && count.getText().isEmpty(), 10000));
		// The job ends with CANCEL_STATUS once it sees the cancel request.
		assertEquals(IStatus.CANCEL, job.getResult().getSeverity());
		assertEquals("", work.getText());
	}
}
