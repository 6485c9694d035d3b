/*
 * Opens the real Preferences dialog through PreferencesHandler, edits controls on chosen pages,
 * presses OK and reads back what AMPropService stored. Each test starts from a fresh data folder,
 * with properties and app config reloaded. execute returns only after the dialog closes, so
 * openAndOk does its work from display timers while the dialog runs its modal loop. Errors thrown
 * in those timers, or shown through JFace's status handler, are saved in failure and reported by
 * assertNull after execute returns. closeLeftOver keeps closing other shells until then, so a
 * dialog left open fails the test instead of hanging it.
 */
package com.brametix.app.preferences;

import com.brametix.app.BRAMETIXApplication;
import com.brametix.app.UiTestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.conf.ConfigManager;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.DialogAnswer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.swt.E4Application;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.util.StatusHandler;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Preferences menu's dialog: open pages, change a field, press OK, read the stored settings. */
class PreferencesHandlerTest {

	private final Display display = Display.getDefault();
	/**
	 * First problem seen in a timer callback or the status handler; checked once execute has
	 * returned.
	 */
	private Throwable failure;
	/**
	 * Set when the first execute in a test returns; closeLeftOver stops rescheduling itself after
	 * that.
	 */
	private boolean returned;

	@BeforeEach
	void dataFolder(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		// Reloads so the singleton reads the new folder instead of values cached by an earlier
		// test.
		AMPropService.getInstance().reload();
		ConfigManager.instance().loadAppConfig();
	}

	@Test
	void generalPageSetsWebPort() {
		// The first Text control on the etc page is the web port field.
		openAndOk(page -> nth(page, Text.class, 0).setText("9000"), "etc");
		assertEquals("9000", AMPropService.getInstance().getString(PropType.Web_Port));
	}

	@Test
	void languagePageSetsNameLanguage() {
		openAndOk(page -> {
			// Index 1: the second combo on the language page, counted in creation order.
			Combo entNameLang = nth(page, Combo.class, 1);
			entNameLang.select(entNameLang.indexOf("English"));
		}, "language");
		assertEquals("en", AMPropService.getInstance().getString(PropType.Lang_EntName));
	}

	@Test
	void uiPageStoresThemeAndRefusesLettersInPageSize() {
		openAndOk(page -> {
			Combo theme = nth(page, Combo.class, 0);
			theme.select(theme.indexOf("Dark"));
			Text size = nth(page, Text.class, 0);
			size.setText("x");
			// The field refuses the letter and keeps its previous value, the default 100.
			assertEquals("100", size.getText(), "a letter is refused");
			size.setText("250");
			// Queued during the edit, so the question that pressing OK brings up is answered No.
			DialogAnswer.later(IDialogConstants.NO_LABEL);
		}, "ui");
		// Reloads from disk so the assertions check what was saved, not only what is cached in
		// memory.
		AMPropService.getInstance().reload();
		assertEquals("Dark", AMPropService.getInstance().getString(PropType.Theme));
		assertEquals(250, AMPropService.getInstance().getInt(PropType.Page_Size));
	}

	@Test
	void videoPageSavesConfigAndUnopenedPagesKeepTheirs() {
		// Only video, the last page opened, is edited; external is opened but left as it is.
		openAndOk(page -> nth(page, Text.class, 0).setText("250"), "external", "video");
		AMPropService.getInstance().reload();
		assertEquals(250, AMPropService.getInstance().getInt(PropType.Page_Size));
		// Opening the external page without editing it still stores Basic.
		assertEquals("Basic", AMPropService.getInstance().getString(PropType.Player_External_Type));
		// A page that was never opened leaves its setting at the default.
		assertEquals(PropType.Image_Page_Size.getDefaultValue(), AMPropService.getInstance().getString(PropType.Image_Page_Size));
	}

	@Test
	void valueLastStoredByEitherPageIsKeptAndShown() {
		// edit receives only the last page, video, so the text, the combo and the Apply press all
		// act on that page. The ui and language pages are opened but left unchanged.
		openAndOk(page -> {
			nth(page, Text.class, 0).setText("250");
			Combo entNameLang = nth(page, Combo.class, 1);
			entNameLang.select(entNameLang.indexOf("English"));
			forEach(page, Button.class, b -> {
				if (JFaceResources.getString("apply").equals(b.getText())) {
					b.notifyListeners(SWT.Selection, new Event());
				}
			});
		}, "ui", "language", "video");
		// The ui and language pages, opened but not edited, must not overwrite on OK what the
		// video page stored.
		assertEquals(250, AMPropService.getInstance().getInt(PropType.Page_Size), "화면 leaves the value it did not change");
		assertEquals("en", AMPropService.getInstance().getString(PropType.Lang_EntName), "언어 leaves the value it did not change");
		// A page size saved from the ui page must show in the video page's first Text the next
		// time the dialog opens.
		openAndOk(page -> nth(page, Text.class, 0).setText("300"), "ui");
		openAndOk(page -> assertEquals("300", nth(page, Text.class, 0).getText()), "video");
	}

	/** The language page asks for a restart; the pages after it still save, and then the program restarts. */
	@Test
	void restartAskedByAPageComesAfterEveryPageHasSaved(@TempDir Path install) throws Exception {
		// The ini starts with the language argument set to ko; the test expects it rewritten to
		// en.
		Files.write(install.resolve("brametix.ini"), List.of("-nl", "ko"));
		// Points the install location at the temp folder, so the ini written above is the one read
		// and rewritten.
		System.setProperty("eclipse.home.location", install.toUri().toString());
		boolean[] restarted = { false };
		Field e4app = BRAMETIXApplication.class.getDeclaredField("e4app");
		Field instance = BRAMETIXApplication.class.getDeclaredField("instance");
		e4app.setAccessible(true);
		instance.setAccessible(true);
		BRAMETIXApplication application = new BRAMETIXApplication();
		// Stops as the workbench does: every window closes.
		e4app.set(application, new E4Application() {
			@Override
			public void stop() {
				// Polled below; a call to stop counts as the restart.
				restarted[0] = true;
				for (Shell s : display.getShells()) {
					if (s.getData() instanceof PreferenceDialog) {
						s.close();
					}
				}
			}
		});
		// The static instance now holds this application, so a restart request reaches the
		// overridden stop.
		instance.set(null, application);
		try {
			openAndOk(page -> {
				PreferenceDialog dialog = (PreferenceDialog) page.getShell().getData();
				Combo type = nth(page, Combo.class, 0);
				type.select(type.indexOf("PotPlayer"));
				// In SWT, select does not send a Selection event, so the listeners are notified by
				// hand and the page reacts as it would to a user's choice.
				type.notifyListeners(SWT.Selection, new Event());
				nth(page, Text.class, 0).setText("/opt/pot/PotPlayerMini64.exe");
				// Selecting the language node makes the dialog create that page, so its control
				// exists before its combo is read.
				dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find("language")));
				Combo language = nth((Composite) dialog.getPreferenceManager().find("language").getPage().getControl(), Combo.class, 0);
				language.select(language.indexOf("English"));
				// Answers Yes to the restart question that OK raises.
				DialogAnswer.later(IDialogConstants.YES_LABEL);
			}, "external");
			// stop is reached only after OK; waits up to 5 seconds for it.
			assertTrue(DialogAnswer.pumpUntil(() -> restarted[0], 5000));
		} finally {
			// Clears the static instance and the property, so other tests see neither the
			// application nor this install location.
			instance.set(null, null);
			System.clearProperty("eclipse.home.location");
		}
		assertEquals("PotPlayer", AMPropService.getInstance().getString(PropType.Player_External_Type));
		assertEquals("/opt/pot/PotPlayerMini64.exe", AMPropService.getInstance().getString(PropType.Player_External_Path));
		// The ini keeps its switch; only the language value changes.
		assertEquals(List.of("-nl", "en"), Files.readAllLines(install.resolve("brametix.ini")));
	}

	@Test
	void externalPageWithNoTypeStoredSavesBasic() {
		// Stores an empty type; opening the page and pressing OK must still save Basic.
		AMPropService.getInstance().setPropAndSave(PropType.Player_External_Type, "");
		openAndOk(page -> { }, "external");
		assertEquals("Basic", AMPropService.getInstance().getString(PropType.Player_External_Type));
	}

	/**
	 * Runs PreferencesHandler; once the dialog shows, opens the pages in turn, lets edit change the
	 * last one and presses OK.
	 */
	private void openAndOk(Consumer<Composite> edit, String... pageIds) {
		// Each dialog gets a fresh context that holds only an event broker.
		IEclipseContext context = EclipseContextFactory.create();
		context.set(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (p, m, a) -> m.getReturnType() == boolean.class ? true : null));
		// Records any status JFace would show as a failure, so the assertion at the end reports
		// it.
		Policy.setStatusHandler(new StatusHandler() {
			@Override
			public void show(IStatus status, String title) {
				failure = new AssertionError(title + ": " + status.getMessage());
			}
		});
		Shell shell = new Shell(display);
		// Runs 300 ms after scheduling, by which time execute has opened the dialog and is pumping
		// events. The dialog is recognized by the PreferenceDialog stored as its shell's data.
		display.timerExec(300, () -> {
			for (Shell s : display.getShells()) {
				if (s.getData() instanceof PreferenceDialog dialog) {
					try {
						Composite page = null;
						for (String id : pageIds) {
							// Selecting a node makes the dialog create its page; the control is
							// read only after that. page is left holding the last page in pageIds.
							dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find(id)));
							page = (Composite) dialog.getPreferenceManager().find(id).getPage().getControl();
						}
						edit.accept(page);
						// Armed before OK is pressed, so a dialog still open or an error box
						// showing 3 seconds later is caught.
						display.timerExec(3000, () -> closeLeftOver(shell));
						forEach(s, Button.class, b -> {
							// JFace stores a dialog button's id as its data; the button whose data
							// equals OK_ID is the OK button.
							if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())) {
								b.notifyListeners(SWT.Selection, new Event());
							}
						});
					} catch (Throwable e) {
						// Keeps the error and closes the dialog, so execute can return and the
						// failure is reported after it.
						failure = e;
						s.close();
					}
				}
			}
		});
		new PreferencesHandler().execute(context, shell);
		returned = true;
		Policy.setStatusHandler(null);
		shell.dispose();
		// Fails with the first problem recorded during the run, if there was one.
		assertNull(failure);
	}

	/** An error box or the dialog still open after OK fails the test and is closed. */
	private void closeLeftOver(Shell own) {
		// Does nothing once execute has returned.
		if (!returned) {
			for (Shell s : display.getShells()) {
				// Only the first leftover shell is reported, but every shell except own is closed.
				if (s != own && failure == null) {
					failure = new AssertionError("still open after OK: " + s.getText());
				}
				if (s != own) {
					s.close();
				}
			}
			// Checks again every 500 ms until execute returns.
			display.timerExec(500, () -> closeLeftOver(own));
		}
	}

	private static <T extends Control> void forEach(Composite parent, Class<T> type, Consumer<T> action) {
		// Depth-first, each control before its children, so the order matches creation order.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				action.accept(type.cast(c));
			}
			if (c instanceof Composite composite) {
				forEach(composite, type, action);
			}
		}
	}

	/** The index-th control of the type, in creation order. */
	private static <T extends Control> T nth(Composite parent, Class<T> type, int index) {
		java.util.List<T> list = new java.util.ArrayList<>();
		forEach(parent, type, list::add);
		// Throws IndexOutOfBoundsException when the parent holds fewer than index + 1 controls of
		// the type.
		return list.get(index);
	}
}
