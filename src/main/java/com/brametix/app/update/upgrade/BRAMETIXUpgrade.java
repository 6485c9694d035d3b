/*
 * Runs two one-time upgrade steps. Each is guarded by a stored preference and runs on a worker
 * thread inside a modal progress dialog. upgradeJsonField runs while DB_Check is empty and stores
 * the plain app version there on success. upgradeFileSystem runs while APP_CheckStatus is below 2
 * and stores 2 on success. On failure, each step resets its guard value, and errors other than an
 * interruption are shown in a dialog.
 */
package com.brametix.app.update.upgrade;

import com.brametix.dbs.AMDB;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class BRAMETIXUpgrade {

	static public void upgradeJsonField() {
		String dbCheck = AMPropService.getInstance().getString(PropType.DB_Check);
		if (Utils.isEmpty(dbCheck) ) {
			ProgressMonitorDialog lDialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
			try {
				// Forks to a non-UI thread, and passes false so the user cannot cancel this step.
				lDialog.run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						try {
							AMDB.getDBManagement().amDBConvertJson(monitor);
							String appVersion = AppDescriptor.getInstance().getAppPlainVersion();
							// A non-empty version makes the emptiness check fail on later calls,
							// so the conversion is skipped.
							AMPropService.getInstance().setPropAndSave(PropType.DB_Check, appVersion);

						} catch( Exception e ) {
							e.printStackTrace();
							AMPropService.getInstance().setPropAndSave(PropType.DB_Check, "");
							// This code runs on the worker thread, so the dialog is posted to the
							// UI thread.
							GUIHelper.asyncExec( () -> {
								AMDialog.showException(e);
							});
						}
					}
				});

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	static public void upgradeFileSystem() {
		int appStatus = AMPropService.getInstance().getInt(PropType.APP_CheckStatus);
		if (appStatus < 2 ) {
			ProgressMonitorDialog lDialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
			try {
				// The second true makes the progress monitor cancelable.
				lDialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						try {
							AMDB.getDBManagement().changeIndexFromXML(monitor);
							AMPropService.getInstance().setProp(PropType.APP_CheckStatus, 2L);
							AMPropService.getInstance().save();
						} catch( Exception e ) {
							e.printStackTrace();
							// Zero is below the threshold of 2, so the check still admits this
							// step.
							AMPropService.getInstance().setProp(PropType.APP_CheckStatus, 0L);
							// An interruption is recorded but shows no dialog, unlike every other
							// error.
							if( e instanceof InterruptedException )
								;
							else
								GUIHelper.asyncExec( () -> {
									AMDialog.showException(e);
								});
						}
					}
				});

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

}
