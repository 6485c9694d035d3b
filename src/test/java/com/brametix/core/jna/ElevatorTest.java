/*
 * Writes a shell script under an ".exe" name made unique by this JVM's process id, starts it with
 * Elevator.runCommandAsAdmin and polls TaskChecker.isRunning until it is listed and then no longer
 * listed. The first run sleeps 1 second and ends by itself. The second sleeps 30 seconds and must
 * be ended by the taskkill command sent through runCommandAsAdmin.
 */
package com.brametix.core.jna;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElevatorTest {

	/** Waits up to 5 s for the process to be (or stop being) listed. */
	static boolean awaitRunning(String name, boolean running) throws InterruptedException {
		// At most 50 tries of 100 ms, 5 seconds in all; the loop stops early once the state
		// matches.
		for (int i = 0; i < 50 && TaskChecker.isRunning(name) != running; i++) {
			Thread.sleep(100);
		}
		return TaskChecker.isRunning(name) == running;
	}

	@Test
	void startedProcessIsSeenUntilItEnds(@TempDir Path tmp) throws Exception {
		// The process id keeps the name from clashing with other test runs.
		String name = "h10p" + ProcessHandle.current().pid() + ".exe";
		File program = tmp.resolve(name).toFile();
		Files.writeString(program.toPath(), "#!/bin/sh\nsleep \"$1\"\n");
		// Without the executable bit the script cannot be started.
		program.setExecutable(true);

		assertFalse(TaskChecker.isRunning(name));
		Elevator.runCommandAsAdmin(program.getAbsolutePath(), "1");
		assertTrue(awaitRunning(name, true), "started process listed");
		assertTrue(awaitRunning(name, false), "ended process no longer listed");

		Elevator.runCommandAsAdmin(program.getAbsolutePath(), "30");
		assertTrue(awaitRunning(name, true));
		Elevator.runCommandAsAdmin("taskkill", "/im " + name);
		assertTrue(awaitRunning(name, false), "taskkill /im ends it");
	}
}
