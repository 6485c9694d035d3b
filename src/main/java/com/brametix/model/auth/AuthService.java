package com.brametix.model.auth;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The licence: the stored auth code is checked by the licence server at the system property
 * {@value #URL_PROPERTY} (POST "code=..."; the answer is an {@link AuthEntity} as JSON). Without the
 * property, without an answer or without a code nothing is licensed.
 */
public class AuthService {
	private static final Logger logger = LoggerFactory.getLogger(AuthService.class);

	public static final String URL_PROPERTY = "brametix.license.url";
	private static final int TIMEOUT_MS = 5000;
	private static final AuthService instance = new AuthService();

	private volatile AuthEntity authEntity = AuthEntity.anonymous("");

	public static AuthService getInstance() {
		return instance;
	}

	/** Checks the code with the licence server; the verdict replaces the current one. */
	public void changedAuthCode(String code) {
		String authCode = code == null ? "" : code.trim();
		String url = System.getProperty(URL_PROPERTY, "").trim();
		if (authCode.isEmpty()) {
			authEntity = AuthEntity.anonymous("");
		} else if (url.isEmpty()) {
			authEntity = AuthEntity.anonymous("인증 서버가 설정되지 않았습니다.");
		} else {
			authEntity = check(url, authCode);
		}
	}

	private static AuthEntity check(String url, String authCode) {
		try {
			HttpURLConnection conn = (HttpURLConnection) URI.create(url).toURL().openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("code=" + URLEncoder.encode(authCode, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			}
			try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
				AuthEntity entity = new Gson().fromJson(in, AuthEntity.class);
				return entity == null ? AuthEntity.anonymous("") : entity;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			logger.warn("Licence check failed", e);
			return AuthEntity.anonymous("인증 서버에 연결할 수 없습니다.");
		}
	}

	public AuthEntity getAuthEntity() {
		return authEntity;
	}

	/** true only if the licence server granted updates for a running licence. */
	public boolean canUpdate() {
		return authEntity.grantsUpdate();
	}

	/** "" if the licence grants the function, otherwise the warning to show. */
	public String checkAccessMsg(BRAMETIXFunction function) {
		if (authEntity.grants(function)) {
			return "";
		}
		return "사용자의 현재 인증레벨에서 접근 할수 없는 기능입니다.\n인증코드를 확인하세요.\n\n[현재 인증 레벨] "
				+ authEntity.getDisplayName();
	}
}
