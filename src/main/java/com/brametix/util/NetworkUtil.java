package com.brametix.util;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class NetworkUtil {
	public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
			+ "(KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36";

	/**
	 * Lets HttpsURLConnection talk to servers that only offer TLS 1.0-1.2: widens https.protocols and
	 * installs a TLSv1.2 socket factory with the default trust managers. Certificates are still
	 * verified. A failure is only printed.
	 */
	public static void relaxSSLSecurityIfRequired() {
		System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
		try {
			SSLContext ssl = SSLContext.getInstance("TLSv1.2");
			ssl.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}
}
