/*
 * Opens a resizable window that shows a cover image fetched from a URL. The window appears at
 * once, with a loading label above an ImageViewer. A daemon thread downloads the bytes and hands
 * them back to the UI thread through asyncExec. There they are decoded into the viewer and the
 * label is removed; on failure the label shows the error text instead.
 */
package com.brametix.movie.handlers;

import com.brametix.ui.widgets.ImageViewer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A window showing a cover at large size (scaled down to fit), loaded from its URL in the background.
 */
public class CoverLargeViewHandler {
	private static final Logger logger = LoggerFactory.getLogger(CoverLargeViewHandler.class);

	/**
	 * Opens the cover window; does nothing without a URL.
	 * @param modal whether the window blocks the application until closed
	 */
	public static void openCoverDialog(Shell parent, String coverUrl, boolean modal) {
		if (coverUrl == null || coverUrl.isBlank()) {
			return;
		}
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | (modal ? SWT.APPLICATION_MODAL : SWT.MODELESS));
		shell.setText(coverUrl);
		GridLayoutFactory.fillDefaults().applyTo(shell);
		Label status = new Label(shell, SWT.CENTER);
		status.setText("Loading...");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(status);
		ImageViewer viewer = new ImageViewer(shell, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer);

		Rectangle screen = parent.getDisplay().getPrimaryMonitor().getClientArea();
		// Caps the window at 900x700, and at 90% of the primary monitor's client area; e.g. a
		// 1280x720 area gives min(900,1152) by min(700,648) = 900x648, then centred on the next
		// line.
		shell.setSize(Math.min(900, screen.width * 9 / 10), Math.min(700, screen.height * 9 / 10));
		shell.setLocation(screen.x + (screen.width - shell.getSize().x) / 2, screen.y + (screen.height - shell.getSize().y) / 2);
		shell.open();

		Display display = shell.getDisplay();
		Thread loader = new Thread(() -> {
			byte[] data = null;
			String error = null;
			try {
				URLConnection conn = new URL(coverUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				try (InputStream in = conn.getInputStream()) {
					data = in.readAllBytes();
				}
			} catch (Exception e) {
				logger.warn("Cover load failed: " + coverUrl + " " + e);
				error = e.toString();
			}
			// Copied into effectively final locals so the UI-thread lambda can capture them.
			byte[] image = data;
			String message = error;
			// Skips posting when the display is already gone, e.g. the application closed
			// mid-download.
			if (display.isDisposed()) {
				return;
			}
			display.asyncExec(() -> {
				// The user may have closed the window while the download ran.
				if (shell.isDisposed()) {
					return;
				}
				try {
					if (image != null) {
						viewer.loadImage(new ByteArrayInputStream(image));
						status.dispose();
						shell.layout(true);
						return;
					}
				} catch (RuntimeException e) {
					logger.warn("Cover decode failed: " + coverUrl + " " + e);
				}
				status.setText("이미지를 불러올 수 없습니다. " + (message == null ? "" : message));
			});
		}, "CoverLoader");
		loader.setDaemon(true);
		loader.start();
	}
}
