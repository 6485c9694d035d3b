package com.brametix.core.jna;

import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Tlhelp32;
import com.sun.jna.platform.win32.WinDef.DWORD;
import com.sun.jna.platform.win32.WinNT.HANDLE;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Whether a process with a given image name (e.g. "SecretDNS.exe") runs. Windows: a Toolhelp32
 * snapshot, which also names elevated processes. Elsewhere: the process list of ProcessHandle, where
 * the image name is the kernel's process name (/proc/PID/comm: the name of the executed file, also
 * of a script, cut to 15 characters), checked against the executable's file name when longer.
 */
public class TaskChecker {
	private static final Logger logger = LoggerFactory.getLogger(TaskChecker.class);

	/** Longest process name the Linux kernel keeps. */
	private static final int COMM_LENGTH = 15;

	public static boolean isRunning(String imageName) {
		try {
			if (Platform.isWindows()) {
				return isRunningWindows(imageName);
			}
			return !findProcesses(imageName).isEmpty();
		} catch (Throwable e) {
			logger.error("Process check failed: " + imageName, e);
			return false;
		}
	}

	/** The live processes with this image name (not on Windows). */
	static List<ProcessHandle> findProcesses(String imageName) {
		return ProcessHandle.allProcesses().filter(p -> p.isAlive() && matches(p, imageName)).collect(Collectors.toList());
	}

	private static boolean matches(ProcessHandle p, String imageName) {
		String comm;
		try {
			comm = Files.readString(Path.of("/proc", String.valueOf(p.pid()), "comm"), StandardCharsets.UTF_8).trim();
		} catch (IOException | RuntimeException e) {
			return imageName.equals(commandName(p)); // gone meanwhile, or no /proc
		}
		if (imageName.length() <= COMM_LENGTH) {
			return imageName.equals(comm);
		}
		return imageName.startsWith(comm) && comm.length() == COMM_LENGTH && imageName.equals(commandName(p));
	}

	private static String commandName(ProcessHandle p) {
		Path command = Path.of(p.info().command().orElse("")).getFileName();
		return command == null ? "" : command.toString();
	}

	private static boolean isRunningWindows(String imageName) {
		HANDLE snapshot = Kernel32.INSTANCE.CreateToolhelp32Snapshot(Tlhelp32.TH32CS_SNAPPROCESS, new DWORD(0));
		try {
			Tlhelp32.PROCESSENTRY32.ByReference entry = new Tlhelp32.PROCESSENTRY32.ByReference();
			boolean more = Kernel32.INSTANCE.Process32First(snapshot, entry);
			while (more) {
				if (imageName.equalsIgnoreCase(Native.toString(entry.szExeFile))) {
					return true;
				}
				more = Kernel32.INSTANCE.Process32Next(snapshot, entry);
			}
			return false;
		} finally {
			Kernel32.INSTANCE.CloseHandle(snapshot);
		}
	}
}
