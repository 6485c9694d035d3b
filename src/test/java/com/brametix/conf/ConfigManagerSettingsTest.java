/*
 * Checks that AMPropService and ConfigManager see each other's saved values. It points the user
 * home and data folder at temp folders and creates the amrcpdb tables, then writes through one
 * side and reads through the other in both directions. It also checks that a ConfigManager save
 * keeps a value it did not change. Last, it deletes the config file, which makes the next load
 * fall back to defaults and clear the stored values.
 */
package com.brametix.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.graphics.Point;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AMPropService and ConfigManager share one store (MyConf in amrcpdb.db). */
class ConfigManagerSettingsTest {

	@TempDir
	Path tmp;

	@Test
	void valueSavedByOneIsReadByTheOther() throws Exception {
		// The home property must be set before load() so the home config comes from the temp
		// folder.
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		AppUserHomeConfig.getInstance().load();
		Path data = Files.createDirectories(tmp.resolve("data"));
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(data.toString());
		// The MyConf table must exist before the first load or save.
		AMDB.getConnection(DBType.AMDB).schemaTableCheck();
		ConfigManager config = ConfigManager.instance();
		AMPropService props = AMPropService.getInstance();
		config.loadAppConfig();

		// AMPropService -> ConfigManager
		props.setProp(PropType.Web_Port, "9123");
		props.setProp(PropType.Use_Login, "yes");
		props.setProp(PropType.Window_Size, "800x600");
		// ConfigManager sees these values only after save() has written them and loadAppConfig
		// runs again.
		props.save();
		config.loadAppConfig();
		assertEquals(9123, config.webConfig().webPort);
		assertTrue(config.appConfig().useLogin);
		// The stored "800x600" text is parsed into a Point of width 800 and height 600.
		assertEquals(new Point(800, 600), config.appConfig().windowSize);

		// ConfigManager -> AMPropService
		config.appConfig().authInfo = "CODE-1";
		config.videoConfig().showCdNo = false;
		config.saveBrametixConfig();
		// reload() is needed for AMPropService to see what ConfigManager just wrote.
		props.reload();
		assertEquals("CODE-1", props.getString(PropType.Auth_Info));
		assertFalse(props.getBoolean(PropType.Show_CdNo));

		// a later ConfigManager save leaves a value it did not change alone
		props.setPropAndSave(PropType.Auth_Info, "CODE-2");
		config.saveBrametixConfig();
		props.reload();
		assertEquals("CODE-2", props.getString(PropType.Auth_Info));

		// Setting reset: the config file is deleted, the next load clears the stored settings
		Files.delete(new File(config.getBrametixConfigFilePath()).toPath());
		config.loadAppConfig();
		// 8887 is the web port a load gives when no config file exists.
		assertEquals(8887, config.webConfig().webPort);
		assertEquals("", props.getString(PropType.Auth_Info));
	}
}
