package com.brametix.app.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WindowsUtil {
	/**
	 * Returns process names sorted, or an empty list on failure. /nh leaves out the header row, and
	 * /fo csv gives each name whole as the first quoted field, spaces included.
	 */
	public static List<String> listRunningProcesses() {
		List<String> processList = new ArrayList<>();
		
		try {
			String line;
			Process p = Runtime.getRuntime().exec("tasklist.exe /fo csv /nh");
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((line = input.readLine()) != null) {
				if (!line.trim().equals("")) {
					// keep only the process name
					line = line.substring(1, line.indexOf("\","));
					processList.add(line);
				}
			}
			input.close();
			p.destroy();
			Collections.sort(processList);
			return processList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return processList;
	}
	// to kill a running process
	public static void processKill(String processName) {
		// A forced kill of every process with this image name.
		String cmd = "taskkill /f /IM \"" + processName + "\"";
		System.out.println(cmd);
		try {
			Process p1 = Runtime.getRuntime().exec(cmd);
			p1.waitFor();
			p1.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void runAsAdmin(String exeprg, String arg) throws Exception {
		// RunAs asks for elevation. exec returns without waiting for the process.
		Runtime.getRuntime().exec("powershell.exe Start-Process " + "\"" + exeprg + "\" -Argument '" + arg + "' -verb RunAs");
	}
	public static void runAsAdmin(String exeprg) throws Exception {
		 Runtime.getRuntime().exec("powershell.exe Start-Process " + "\"" + exeprg + "\" -verb RunAs");
	}

	public static void main(String[] args) {
		List<String> processList = WindowsUtil.listRunningProcesses();
		for (String process : processList) {
			System.out.println(process);
		}
		
		try {
			runAsAdmin("taskkill", "/f /IM goodbyedpi.exe");
		} catch(Exception e ) {
			e.printStackTrace();
		}
    	
	}

}
