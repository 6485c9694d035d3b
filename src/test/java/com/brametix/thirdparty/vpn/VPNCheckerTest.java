/*
 * Restores the VPN executable into the ext folder through VPNChecker.checkResource, then starts it
 * with Elevator and stops it through VPNStopHandler. The checks confirm that the stop handler is
 * executable exactly while the process runs. awaitRunning polls TaskChecker, because starting and
 * stopping take effect only after a delay.
 */
package com.brametix.thirdparty.vpn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.handlers.VPNStopHandler;
import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.core.jna.Elevator;
import com.brametix.core.jna.TaskChecker;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** VPN start and stop as VPNStartHandler and VPNStopHandler run them, against the stand-in. */
class VPNCheckerTest {

	/**
	 * Polls every 100 ms for up to 50 rounds, about 5 seconds, and returns whether the final state
	 * matches instead of throwing.
	 */
	static boolean awaitRunning(String name, boolean running) throws InterruptedException {
		for (int i = 0; i < 50 && TaskChecker.isRunning(name) != running; i++) {
			Thread.sleep(100);
		}
		return TaskChecker.isRunning(name) == running;
	}

	@Test
	void restoreStartAndStop(@TempDir Path tmp) throws Exception {
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		tmp.resolve("data").toFile().mkdirs();
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(tmp.resolve("data").toString());

		File vpnFile = VPNChecker.getVpnExeFile();
		// The data folder is new, so the executable must be absent until checkResource restores
		// it.
		assertFalse(vpnFile.exists());
		VPNChecker.checkResource();
		assertTrue(vpnFile.isFile() && vpnFile.canExecute(), "restored at the same path");
		assertEquals(new File(AppDirConfig.getInstance().getExtDirPath(), "SecretDNS.exe"), vpnFile);

		VPNStopHandler stop = new VPNStopHandler();
		assertFalse(TaskChecker.isRunning("SecretDNS.exe"));
		// The stop handler must refuse to run while no VPN process is running.
		assertFalse(stop.canExecute(null));
		Elevator.runCommandAsAdmin(vpnFile.getAbsolutePath(), "-1");
		assertTrue(awaitRunning("SecretDNS.exe", true), "VPN started");
		assertTrue(stop.canExecute(null));

		// After execute, the process must disappear and the handler must refuse to run again.
		stop.execute(null);
		assertTrue(awaitRunning("SecretDNS.exe", false), "VPN stopped");
		assertFalse(stop.canExecute(null));
	}
}
