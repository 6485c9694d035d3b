/*
 * Starts the VPN program. It locates the executable, rechecks resources once if the file is
 * missing, and warns and stops if it is still absent. When the process is not already in the task
 * list, it shows a notice and launches the executable elevated with argument -1; otherwise it
 * reports that the program is already running.
 */
package com.brametix.app.handlers;

import com.brametix.core.jna.Elevator;
import com.brametix.core.jna.TaskChecker;
import com.brametix.thirdparty.vpn.VPNChecker;
import com.brametix.ui.AMDialog;

import java.io.File;
import java.util.List;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class VPNStartHandler {
	@Execute
	public void execute(Shell shell) {
		
		// 1. check file exist
		File vpnFile = VPNChecker.getVpnExeFile();
		if (!vpnFile.exists()) {
			VPNChecker.checkResource(); // 파일 다시 체크 
		}
		
		// The same File is tested again because exists() queries the disk on each call, so a file
		// placed by the recheck is found.
		if (!vpnFile.exists()) {
			AMDialog.warning(shell, "VPN File Error",  "VPN 실행 파일이 존재하지 않습니다." 
					+ System.lineSeparator()
					+ System.lineSeparator()
						+ "업데이트에 문제가 발생했을수 있습니다."
						+ System.lineSeparator()
					+ System.lineSeparator()
						+ "프로그램이 최신버전인지 확인해주세요.");
			return;
		}
		
		// 2. check task list
		boolean isRunning = TaskChecker.isRunning("SecretDNS.exe");
		if (!isRunning) {
			AMDialog.inform(shell, "SecretDNS", "SecretDNS의 라이센스 - https://license.example"
					+ System.lineSeparator()
					+ System.lineSeparator()
					+ "속도저하 없는 VPN을 활성화할수 있습니다.");
			// run as admin
			Elevator.runCommandAsAdmin(vpnFile.getAbsolutePath(), "-1");
			
		} else {
			AMDialog.inform(shell, "SecretDNS", "이미 실행중입니다.");
		}

	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
		return true;
	}
	
	
}
