/*
 * Drives the start-up login dialog through both of its forms on a fresh database. With no admin,
 * the dialog has three text fields and registers one. After that, two fields check the id and
 * password. login fills the fields in order, presses OK and captures the text of any message box
 * through a display timer. Each call also checks whether the dialog stayed open.
 */
package com.brametix.app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.preferences.AMPropService;
import com.brametix.nls.AMMessages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start-up login: the first start registers the admin, later starts accept or reject. */
class LoginDialogTest {

	@TempDir
	Path tmp;
	private final Display display = Display.getDefault();

	@Test
	void registerThenAcceptAndReject() throws Exception {
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(Files.createDirectories(tmp.resolve("data")).toString());
		AMDB.getConnection(DBType.AMDB).schemaTableCheck();
		AMPropService.getInstance().reload();
		assertNull(AMDB.getAMUserDB().getAdminAMUser()); // the lifecycle forces the dialog

		// A three-character id is rejected with its own message. The dialog stays open, which
		// Window.CANCEL stands for in login.
		assertEquals(AMMessages.Enter_least_4_char, login(Window.CANCEL, "usr", "pw1", "pw1"));
		assertEquals(AMMessages.Password_does_not_match, login(Window.CANCEL, "user1", "pass1", "pass2"));
		assertNull(login(Window.OK, "user1", "pass1", "pass1"));
		// The settings are saved and reloaded between registering and the later logins, as across
		// a restart.
		AMPropService.getInstance().save();
		AMPropService.getInstance().reload();
		assertNotNull(AMDB.getAMUserDB().getAdminAMUser()); // no forced dialog next time

		assertEquals(AMMessages.Invalid_id_password, login(Window.CANCEL, "user1", "wrong"));
		// An id with surrounding spaces is still accepted.
		assertNull(login(Window.OK, " user1 ", "pass1"));
	}

	/** Fills the dialog, presses OK; returns the message shown (answered), or null. */
	private String login(int expectedCode, String... input) {
		LoginDialog dlg = new LoginDialog();
		dlg.setBlockOnOpen(false);
		dlg.open();
		List<Text> texts = new ArrayList<>();
		collect(dlg.getShell(), Text.class, texts);
		texts.removeIf(t -> (t.getStyle() & SWT.READ_ONLY) != 0); // the title area's message
		// Three inputs mean the register form and two mean the login form. Any other field count
		// fails here.
		assertEquals(input.length, texts.size());
		for (int i = 0; i < input.length; i++) texts.get(i).setText(input[i]);

		// A one-element array lets the timer lambda hand the captured text back.
		String[] shown = new String[1];
		Runnable answer = () -> { // the message box opened by okPressed
			for (Shell s : display.getShells()) {
				if (s != dlg.getShell() && s.isVisible() && !s.isDisposed()) {
					List<Label> labels = new ArrayList<>();
					collect(s, Label.class, labels);
					labels.stream().filter(l -> !l.getText().isEmpty()).findFirst().ifPresent(l -> shown[0] = l.getText());
					s.close();
				}
			}
		};
		// The timer is armed before OK is pressed, because the message box runs its own loop
		// inside okPressed, and only there can the timer fire and close it.
		display.timerExec(200, answer);
		List<Button> buttons = new ArrayList<>();
		collect(dlg.getShell(), Button.class, buttons);
		Button ok = buttons.stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get();
		ok.notifyListeners(SWT.Selection, new Event());
		// A negative delay cancels the pending timer, so it cannot fire during a later call.
		display.timerExec(-1, answer); // no box opened

		// A dialog still open after OK counts as a rejected entry. It is closed so that the next
		// call starts with no dialog left over.
		boolean stillOpen = dlg.getShell() != null && !dlg.getShell().isDisposed();
		if (stillOpen) dlg.close();
		assertEquals(expectedCode == Window.CANCEL, stillOpen);
		assertEquals(expectedCode, expectedCode == Window.OK ? dlg.getReturnCode() : Window.CANCEL);
		return shown[0];
	}

	private static <T extends Control> void collect(Composite parent, Class<T> type, List<T> out) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) out.add(type.cast(c));
			// The recursion also enters composites that matched the type themselves.
			if (c instanceof Composite) collect((Composite) c, type, out);
		}
	}
}
