package com.brametix.core.jna;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.ShellAPI;
import com.sun.jna.platform.win32.WinUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a program with administrator rights. Windows: ShellExecuteEx with the verb "runas" (the UAC
 * prompt), on a background thread so the caller never waits for the prompt. Elsewhere the program is
 * started as the current user, and "taskkill /im NAME [/f]" ends the processes of that image name.
 */
public class Elevator {
	private static final Logger logger = LoggerFactory.getLogger(Elevator.class);

	public static void runCommandAsAdmin(String file, String params) {
		try {
			if (Platform.isWindows()) {
				Thread thread = new Thread(() -> shellExecuteRunAs(file, params), "Elevator");
				thread.setDaemon(true);
				thread.start();
			} else if (isTaskkill(file)) {
				taskkill(params);
			} else {
				List<String> command = new ArrayList<>();
				command.add(file);
				command.addAll(split(params));
				new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
						.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			}
		} catch (Exception e) {
			logger.error("Run failed: " + file + " " + params, e);
		}
	}

	private static void shellExecuteRunAs(String file, String params) {
		ShellAPI.SHELLEXECUTEINFO info = new ShellAPI.SHELLEXECUTEINFO();
		info.lpVerb = "runas";
		info.lpFile = file;
		info.lpParameters = params;
		info.nShow = WinUser.SW_SHOWNORMAL;
		if (!Shell32.INSTANCE.ShellExecuteEx(info)) {
			logger.warn("ShellExecuteEx runas refused or failed: " + file);
		}
	}

	private static boolean isTaskkill(String file) {
		return "taskkill".equalsIgnoreCase(file) || "taskkill.exe".equalsIgnoreCase(file);
	}

	/** taskkill's "/im NAME" and "/f" on the process list. */
	private static void taskkill(String params) {
		List<String> args = split(params);
		int im = -1;
		for (int i = 0; i < args.size(); i++) {
			if ("/im".equalsIgnoreCase(args.get(i))) {
				im = i;
			}
		}
		if (im < 0 || im + 1 >= args.size()) {
			logger.warn("taskkill without /im: " + params);
			return;
		}
		boolean force = args.stream().anyMatch("/f"::equalsIgnoreCase);
		for (ProcessHandle p : TaskChecker.findProcesses(args.get(im + 1))) {
			if (force) {
				p.destroyForcibly();
			} else {
				p.destroy();
			}
		}
	}

	private static List<String> split(String params) {
		if (params == null || params.isBlank()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(Arrays.asList(params.trim().split("\\s+")));
	}
}
