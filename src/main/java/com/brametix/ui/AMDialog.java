package com.brametix.ui;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Static message boxes. Must be called on the UI thread. The overloads without a Shell use the
 * active shell, or no parent at all before the workbench window exists.
 */
public final class AMDialog {

	private static final String PLUGIN_ID = "com.brametix.app";

	private AMDialog() {
	}

	public static void inform(String msg) {
		inform(null, "Information", msg);
	}

	public static void inform(String title, String msg) {
		inform(null, title, msg);
	}

	public static void inform(Shell shell, String title, String msg) {
		MessageDialog.openInformation(parent(shell), title, msg);
	}

	public static void error(String msg) {
		error("Error", msg);
	}

	public static void error(String title, String msg) {
		MessageDialog.openError(parent(null), title, msg);
	}

	public static void warning(String title, String msg) {
		warning(null, title, msg);
	}

	public static void warning(Shell shell, String title, String msg) {
		MessageDialog.openWarning(parent(shell), title, msg);
	}

	/** True when the user answers Yes. */
	public static boolean isConfirmed(String msg) {
		return isConfirmed(null, "Confirm", msg);
	}

	public static boolean isConfirmed(String title, String msg) {
		return isConfirmed(null, title, msg);
	}

	public static boolean isConfirmed(Shell shell, String title, String msg) {
		return MessageDialog.openQuestion(parent(shell), title, msg);
	}

	/** Returns the entered text, or null when cancelled. */
	public static String ask(Shell shell, String title, String text, String initialValue) {
		InputDialog dlg = new InputDialog(parent(shell), title, text, initialValue, null);
		return dlg.open() == Window.OK ? dlg.getValue() : null;
	}

	/** Shows the exception message, with its stack trace under Details. */
	public static void showException(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, t.toString(), t);
		for (String line : sw.toString().split("\\R")) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
		}
		String msg = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
		ErrorDialog.openError(parent(null), "Error", msg, status);
	}

	private static Shell parent(Shell shell) {
		// A null parent is allowed: JFace then parents to the default modal shell, if any.
		return shell != null && !shell.isDisposed() ? shell : GUIHelper.getActiveShell();
	}
}
