package com.brametix.app;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

/** Shared set-up for the app tests: a temporary data folder with the DB schema, service stand-ins. */
public final class UiTestSupport {

	private UiTestSupport() {
	}

	/** Points the data folder at tmp/data and creates the DB tables there. */
	public static void useDataFolder(Path tmp) throws Exception {
		System.setProperty(AppUserHomeConfig.HOME_PROPERTY, tmp.resolve("home").toString());
		File data = tmp.resolve("data").toFile();
		data.mkdirs();
		AppDirConfig.getInstance().setBRAMETIXDataDirPath(data.getAbsolutePath());
		for (IDBConnection.DBType type : IDBConnection.DBType.values()) {
			IDBConnection conn = AMDB.getConnection(type);
			conn.schemaTableCheck();
			conn.schemaColumnCheck();
			conn.schemaIndexCheck(null);
		}
	}

	/** A stand-in for a service interface; calls go to handler (null handler: every call returns null). */
	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(UiTestSupport.class.getClassLoader(), new Class<?>[] { type },
				handler != null ? handler : (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null);
	}
}
