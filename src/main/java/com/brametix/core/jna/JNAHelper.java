package com.brametix.core.jna;

import com.sun.jna.Platform;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The installed Edge WebView2 runtime, from the EdgeUpdate "Clients" key of the registry (machine
 * wide, 64/32-bit view, then per user). Outside Windows there is no WebView2: "".
 */
public class JNAHelper {
	private static final Logger logger = LoggerFactory.getLogger(JNAHelper.class);

	private static final String CLIENT_ID = "{F3017226-FE2A-4295-8BDF-00C3A9A7E4C5}";
	private static final String[] KEYS = {
			"SOFTWARE\\WOW6432Node\\Microsoft\\EdgeUpdate\\Clients\\" + CLIENT_ID,
			"SOFTWARE\\Microsoft\\EdgeUpdate\\Clients\\" + CLIENT_ID };

	/** The folder of the WebView2 runtime ("location\version"), or "" when none is installed. */
	public static String getWebviewLocation() {
		if (!Platform.isWindows()) {
			return "";
		}
		try {
			WinReg.HKEY[] roots = { WinReg.HKEY_LOCAL_MACHINE, WinReg.HKEY_LOCAL_MACHINE, WinReg.HKEY_CURRENT_USER };
			String[] keys = { KEYS[0], KEYS[1], KEYS[1] };
			for (int i = 0; i < roots.length; i++) {
				if (!Advapi32Util.registryValueExists(roots[i], keys[i], "location")
						|| !Advapi32Util.registryValueExists(roots[i], keys[i], "pv")) {
					continue;
				}
				String version = Advapi32Util.registryGetStringValue(roots[i], keys[i], "pv");
				File dir = new File(Advapi32Util.registryGetStringValue(roots[i], keys[i], "location"), version);
				// "0.0.0.0" is left behind by an uninstalled runtime
				if (!"0.0.0.0".equals(version) && dir.isDirectory()) {
					return dir.getAbsolutePath();
				}
			}
		} catch (Throwable e) {
			logger.error("WebView2 lookup failed", e);
		}
		return "";
	}
}
