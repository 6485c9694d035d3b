/*
 * Tests AMDialog.isConfirmed and AMDialog.ask, both of which block until the dialog closes. Each
 * answer is therefore queued first with answerLater, whose timer looks through visible shells for
 * the labelled button, types the given input and sends a Selection event. If the timer gives up,
 * it records the label in unanswered and closes every shell so the call returns, and the AfterEach
 * check then fails the test.
 */
package com.brametix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs with only a Display (no workbench window): each dialog is answered from a timer. */
class AMDialogTest {

	/**
	 * The timers run on this display, so a dialog must open on it for its shells to be found.
	 */
	private final Display display = Display.getDefault();
	/**
	 * Holds the button label of a timer that gave up, and stays null otherwise.
	 */
	private String unanswered;

	@AfterEach
	void allDialogsAnswered() {
		assertNull(unanswered, "no dialog with button");
	}

	@Test
	void isConfirmedAnswersYesAndNo() {
		// Labels come from JFaceResources, so the search matches whatever text the dialog buttons
		// carry in the current locale.
		answerLater(null, JFaceResources.getString(IDialogLabelKeys.YES_LABEL_KEY));
		assertTrue(AMDialog.isConfirmed("delete?"));
		answerLater(null, JFaceResources.getString(IDialogLabelKeys.NO_LABEL_KEY));
		assertFalse(AMDialog.isConfirmed("title", "delete?"));
	}

	@Test
	void askReturnsInputOrNullOnCancel() {
		answerLater("  new folder ", JFaceResources.getString(IDialogLabelKeys.OK_LABEL_KEY));
		// The input comes back exactly as typed, with its leading and trailing spaces.
		assertEquals("  new folder ", AMDialog.ask(null, "title", "name", ""));
		answerLater("ignored", JFaceResources.getString(IDialogLabelKeys.CANCEL_LABEL_KEY));
		// Cancel must give null even though text was typed into the field.
		assertNull(AMDialog.ask(null, "title", "name", "old"));
	}

	/** Once a dialog shows, types text (if any) into its field and presses the button. */
	private void answerLater(String input, String buttonLabel) {
		// The first try runs after 100 ms and each retry 100 ms later, so up to 50 tries give
		// about 5 seconds.
		display.timerExec(100, new Runnable() {
			int tries;

			@Override
			public void run() {
				if (++tries > 50) {
					// Give up: close the dialog so the call returns, and fail the test.
					unanswered = buttonLabel;
					// Closing every shell lets the blocked dialog call return, so the test reaches
					// its AfterEach check instead of hanging.
					for (Shell shell : display.getShells()) {
						shell.close();
					}
					return;
				}
				for (Shell shell : display.getShells()) {
					Button button = find(shell, Button.class, buttonLabel);
					if (button != null && shell.isVisible()) {
						// Only the first Text found depth-first receives the input.
						Text text = find(shell, Text.class, null);
						if (input != null && text != null) {
							text.setText(input);
						}
						// Sends the Selection event directly to the button's listeners, without a
						// real click.
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String label) {
		for (Control c : parent.getChildren()) {
			// The cast to Button runs only when a label is given, which the callers do only
			// together with Button.class; the search is depth-first in child order.
			if (type.isInstance(c) && (label == null || label.equals(((Button) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
