package com.brametix.thirdparty.vpn;

import com.brametix.config.AppDirConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The VPN program SecretDNS.exe in the ext folder. The bundle carries it as a resource beside this
 * class (on this build: a script of the same name) and restores it from there.
 */
public class VPNChecker {
	private static final Logger logger = LoggerFactory.getLogger(VPNChecker.class);

	static final String EXE_NAME = "SecretDNS.exe";

	public static File getVpnExeFile() {
		return new File(AppDirConfig.getInstance().getExtDirPath(), EXE_NAME);
	}

	/** Copies the program out of the bundle to {@link #getVpnExeFile()} when it is missing there. */
	public static void checkResource() {
		File exe = getVpnExeFile();
		if (exe.isFile()) {
			return;
		}
		try (InputStream in = VPNChecker.class.getResourceAsStream(EXE_NAME)) {
			if (in == null) {
				logger.error("VPN program missing from the bundle");
				return;
			}
			exe.getAbsoluteFile().getParentFile().mkdirs();
			File tmp = new File(exe.getAbsoluteFile().getParentFile(), EXE_NAME + ".tmp");
			Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			tmp.setExecutable(true);
			Files.move(tmp.toPath(), exe.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			logger.error("VPN program restore failed: " + exe, e);
		}
	}
}
