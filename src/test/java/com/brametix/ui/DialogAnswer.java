package com.brametix.ui;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Test support: answers the next modal dialog from a Display timer, and pumps events until a condition holds. */
public final class DialogAnswer {

	private static boolean pending;

	private DialogAnswer() {
	}

	/**
	 * Once a visible shell holds a button with this label, fills its editable text fields in order
	 * with the given texts (null keeps a field) and presses the button. Gives up after 10 s.
	 */
	public static void later(String buttonLabel, String... texts) {
		Display display = Display.getDefault();
		pending = true;
		display.timerExec(100, new Runnable() {
			int tries;

			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					Button button = shell.isVisible() ? find(shell, buttonLabel) : null;
					if (button != null) {
						int i = 0;
						for (Text text : texts(shell, new java.util.ArrayList<>())) {
							if (i < texts.length && texts[i] != null) {
								text.setText(texts[i]);
							}
							i++;
						}
						pending = false;
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				if (++tries < 100) {
					display.timerExec(100, this);
				} else {
					pending = false;
				}
			}
		});
	}

	/** Answers the next dialogs in turn, pressing one button of each. */
	public static void buttons(String... labels) {
		if (labels.length > 0) {
			later(labels[0]);
			Display.getDefault().timerExec(50, new Runnable() {
				@Override
				public void run() {
					if (!pending) {
						buttons(java.util.Arrays.copyOfRange(labels, 1, labels.length));
					} else {
						Display.getDefault().timerExec(50, this);
					}
				}
			});
		}
	}

	/** Runs the event loop until the condition holds or the timeout passes; returns the condition. */
	public static boolean pumpUntil(BooleanSupplier condition, long timeoutMs) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> { });
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	private static Button find(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && label.equals(((Button) c).getText())) {
				return (Button) c;
			}
			if (c instanceof Composite) {
				Button found = find((Composite) c, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static java.util.List<Text> texts(Composite parent, java.util.List<Text> out) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Text && ((Text) c).getEditable()) {
				out.add((Text) c);
			} else if (c instanceof Composite) {
				texts((Composite) c, out);
			}
		}
		return out;
	}
}
