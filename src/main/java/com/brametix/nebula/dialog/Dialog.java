/*
 * Builds and runs a modal choice dialog in code, parented to the active shell when there is one.
 * Each ChoiceItem becomes a push button whose listener records its index in a one-element array
 * and disposes the shell. The method spins the SWT event loop until the shell is disposed and then
 * returns that index, which stays -1 when the window is closed instead.
 */
package com.brametix.nebula.dialog;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.brametix.ui.GUIHelper;

/**
 * Modal choice dialog: one button per {@link ChoiceItem}, each with its description below it.
 */
public final class Dialog {

	private Dialog() {
	}

	/**
	 * Opens the dialog and blocks until an item is chosen or the dialog is closed.
	 *
	 * @return the 0-based index of the chosen item, or -1 when the dialog was closed
	 */
	public static int choice(String title, String text, int defaultSelection, ChoiceItem... items) {
		Shell parent = GUIHelper.getActiveShell();
		int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		Shell shell = parent != null ? new Shell(parent, style) : new Shell(GUIHelper.getDisplay(), style);
		shell.setText(title);
		GridLayoutFactory.swtDefaults().margins(15, 15).spacing(5, 4).applyTo(shell);

		if (text != null && !text.isEmpty()) {
			Label msg = new Label(shell, SWT.WRAP);
			msg.setText(text);
			GridDataFactory.fillDefaults().grab(true, false).hint(360, SWT.DEFAULT).applyTo(msg);
		}

		// An array so the button lambdas can write the result; -1 survives when the title-bar
		// close disposes the shell without any button firing.
		int[] result = { -1 };
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			Button button = new Button(shell, SWT.PUSH | SWT.LEFT);
			button.setText(items[i].getInstruction());
			button.setFont(JFaceResources.getBannerFont());
			GridDataFactory.fillDefaults().grab(true, false).indent(0, i == 0 ? 0 : 8).applyTo(button);
			button.addListener(SWT.Selection, e -> {
				result[0] = index;
				shell.dispose();
			});
			// A defaultSelection outside 0..items.length-1 leaves the dialog with no default
			// button.
			if (i == defaultSelection) {
				shell.setDefaultButton(button);
			}
			String desc = items[i].getText();
			// A description equal to the instruction is skipped so the same text is not shown
			// twice.
			if (desc != null && !desc.isEmpty() && !desc.equals(items[i].getInstruction())) {
				Label descLabel = new Label(shell, SWT.WRAP);
				descLabel.setText(desc);
				GridDataFactory.fillDefaults().grab(true, false).hint(360, SWT.DEFAULT).indent(20, 0).applyTo(descLabel);
			}
		}

		shell.pack();
		// Centres over the parent's bounds, or over the primary monitor's client area when there
		// is no parent.
		Rectangle area = parent != null ? parent.getBounds() : shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
		shell.open();

		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result[0];
	}
}
