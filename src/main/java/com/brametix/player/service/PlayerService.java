package com.brametix.player.service;

import com.brametix.config.AppDirConfig;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.PlayerExternalType;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The players: the VLC library (libvlc, loaded through JNA from the ext folder or the system) for the
 * internal player, and the external player settings.
 */
public class PlayerService {
	private static final Logger logger = LoggerFactory.getLogger(PlayerService.class);
	private static final PlayerService instance = new PlayerService();

	private NativeLibrary libvlc;
	private boolean vlcTried;
	private Boolean usePotPlayer;

	public static PlayerService getInstance() {
		return instance;
	}

	/** Loads libvlc once; false when it is not installed. */
	public synchronized boolean isVLCLoaded() {
		if (!vlcTried) {
			vlcTried = true;
			String name = Platform.isWindows() ? "libvlc" : "vlc";
			NativeLibrary.addSearchPath(name, AppDirConfig.getInstance().getExtDirPath() + File.separator + "vlc");
			try {
				libvlc = NativeLibrary.getInstance(name);
				libvlc.getFunction("libvlc_get_version");
				logger.info("VLC loaded: " + libvlc.getFile());
			} catch (UnsatisfiedLinkError e) {
				libvlc = null;
				logger.warn("VLC not loaded: " + String.valueOf(e.getMessage()).lines().findFirst().orElse(""));
			}
		}
		return libvlc != null;
	}

	/**
	 * Whether PotPlayer is the external player: its type is chosen and its program exists.
	 * @param refresh re-read the saved settings
	 */
	public synchronized boolean isUsePotPlayer(boolean refresh) {
		if (refresh || usePotPlayer == null) {
			AMPropService props = AMPropService.getInstance();
			String path = props.getString(PropType.Player_External_Path).trim();
			usePotPlayer = PlayerExternalType.PotPlayer.name().equals(props.getString(PropType.Player_External_Type))
					&& !path.isEmpty() && new File(path).isFile();
		}
		return usePotPlayer;
	}
}
