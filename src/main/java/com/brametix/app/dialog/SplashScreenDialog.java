package com.brametix.app.dialog;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Start-up splash: a borderless shell with a message and a progress bar. open() does not block.
 * The shell is neither ON_TOP nor modal, so dialogs raised during start-up show above it.
 */
public class SplashScreenDialog {

	private Shell shell;
	private Label messageLabel;
	private ProgressBar progressBar;
	private int steps;
	private int current;

	public SplashScreenDialog() {
	}

	/** Shows the splash for nbSteps progress steps and returns at once. */
	public void open(int nbSteps) {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		steps = Math.max(1, nbSteps);
		current = 0;

		shell = new Shell(display, SWT.NO_TRIM);
		GridLayoutFactory.fillDefaults().margins(20, 20).spacing(0, 12).applyTo(shell);

		Label title = new Label(shell, SWT.NONE);
		title.setText("AM RCP");
		title.setFont(JFaceResources.getHeaderFont());
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(title);

		messageLabel = new Label(shell, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(messageLabel);

		progressBar = new ProgressBar(shell, SWT.HORIZONTAL | SWT.SMOOTH);
		progressBar.setMinimum(0);
		progressBar.setMaximum(steps);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(progressBar);

		shell.setSize(460, 180);
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
		shell.open();
		// Let the shell map and paint once; the caller keeps the UI thread busy afterwards.
		while (display.readAndDispatch()) {
			// drain
		}
	}

	/** Shows the message and advances the bar one step; calls beyond the step count stay at full. */
	public void setProgress(String message) {
		if (shell == null || shell.isDisposed()) {
			return;
		}
		current = Math.min(current + 1, steps);
		messageLabel.setText(message == null ? "" : message);
		progressBar.setSelection(current);
		shell.layout(true);
		// Paints the new text and bar now; under GTK update() alone paints nothing while the UI
		// thread is busy.
		while (shell.getDisplay().readAndDispatch()) {
			// drain
		}
	}

	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}
