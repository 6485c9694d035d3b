/*
 * Ends the VPN process by running taskkill elevated on its image name; the command is enabled only
 * while that process shows as running.
 */
package com.brametix.app.handlers;

import com.brametix.core.jna.Elevator;
import com.brametix.core.jna.TaskChecker;

import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class VPNStopHandler {
	@Execute
	public void execute(Shell shell) {
		
		 Elevator.runCommandAsAdmin("taskkill" , "/im SecretDNS.exe");
		
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		// Each evaluation queries the task list afresh.
		boolean isRunning = TaskChecker.isRunning("SecretDNS.exe");
		return isRunning;
	}
}
