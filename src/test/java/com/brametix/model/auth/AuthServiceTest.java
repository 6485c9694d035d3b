/*
 * Points AuthService at the licence path of a local UpdateServer and checks that a refused code
 * leaves the level Anonymous, updates disallowed and VirtualFolder access denied, and that the
 * same holds once the URL property is cleared.
 */
package com.brametix.model.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brametix.stub.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence server stand-in refuses every code, so updates and the VirtualFolder stay blocked. */
class AuthServiceTest {

	@TempDir
	Path tmp;
	private HttpServer server;

	@AfterEach
	void stop() {
		if (server != null) server.stop(0);
		// Cleared so that later tests do not keep using the licence URL of a stopped server.
		System.clearProperty(AuthService.URL_PROPERTY);
	}

	@Test
	void refusedCodeKeepsTheGatesClosed() throws Exception {
		server = UpdateServer.start(tmp.toFile(), 0, "1.0.0", "1.0.0");
		System.setProperty(AuthService.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/license");
		AuthService auth = AuthService.getInstance();

		// The code is passed with surrounding spaces, and the server's refusal text ends up as the
		// entity's comment.
		auth.changedAuthCode("  SOME-CODE-1234  ");
		assertEquals("등록되지 않은 인증코드입니다.", auth.getAuthEntity().getComment()); // the server's answer
		assertEquals(AuthLevel.Anonymous, auth.getAuthEntity().getAuthLevel());
		assertFalse(auth.canUpdate());
		// A non-empty message from checkAccessMsg means access to that function is denied.
		assertFalse(auth.checkAccessMsg(BRAMETIXFunction.VirtualFolder).isEmpty());

		// With no URL set, changing the code must still keep both updates and VirtualFolder
		// closed.
		System.clearProperty(AuthService.URL_PROPERTY);
		auth.changedAuthCode("SOME-CODE-1234");
		assertFalse(auth.canUpdate());
		assertFalse(auth.checkAccessMsg(BRAMETIXFunction.VirtualFolder).isEmpty());
	}
}
