/*
 * Checks that Log.sendInfo and Log.sendError reach a registered listener in call order, with each
 * message prefixed by its type name.
 */
package com.brametix.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LogTest {
	@Test
	void messagesReachListenerWithType() {
		List<String> got = new ArrayList<>();
		Log.addListener((type, msg) -> got.add(type + ":" + msg));
		Log.sendInfo("files 3");
		Log.sendError("server down");
		assertEquals(List.of("Info:files 3", "Error:server down"), got);
	}
}
