package com.brametix.ui;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * UI-thread helpers that work with or without a workbench window.
 */
public final class GUIHelper {

	private GUIHelper() {
	}

	/** The display of the calling UI thread, otherwise the default display. */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/** The active shell, else the first visible shell, else null. UI thread only. */
	public static Shell getActiveShell() {
		Display display = getDisplay();
		Shell shell = display.getActiveShell();
		if (shell != null) {
			return shell;
		}
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && s.isVisible()) {
				return s;
			}
		}
		return null;
	}

	/** Runs on the UI thread and waits. Does nothing once the display is disposed. */
	public static void syncExec(Runnable runnable) {
		Display display = getDisplay();
		if (!display.isDisposed()) {
			display.syncExec(runnable);
		}
	}

	/** Queues on the UI thread. Does nothing once the display is disposed. */
	public static void asyncExec(Runnable runnable) {
		Display display = getDisplay();
		if (!display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	/** Disposes the resources together with the widget. */
	public static void addDisposer(Widget widget, Resource[] resources) {
		widget.addDisposeListener(e -> {
			for (Resource r : resources) {
				if (r != null && !r.isDisposed()) {
					r.dispose();
				}
			}
		});
	}
}
