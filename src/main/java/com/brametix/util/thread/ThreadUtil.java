package com.brametix.util.thread;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class ThreadUtil {
	/**
	 * Runs the runnable in a forked thread under a progress dialog on the active shell. Must be
	 * called on the UI thread.
	 */
	public static void runProgressDialog(IRunnableWithProgress runnable, boolean cancelable)
			throws InvocationTargetException, InterruptedException {
		new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, cancelable, runnable);
	}
}
