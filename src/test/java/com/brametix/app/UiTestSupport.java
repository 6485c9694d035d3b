package com.brametix.app;

import com.brametix.config.AppDirConfig;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Shared set-up for the app tests: a temporary data folder with the DB schema, service stand-ins, dialog answers. */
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

	/** Once a modal dialog with a button labelled buttonLabel shows, types input (if any) and presses it. */
	public static void answerLater(String input, String buttonLabel) {
		Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			int tries;

			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					Button button = find(shell, Button.class, buttonLabel);
					if (button != null && shell.isVisible()) {
						Text text = find(shell, Text.class, null);
						if (input != null && text != null) {
							text.setText(input);
						}
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				if (++tries < 50) {
					display.timerExec(100, this);
				}
			}
		});
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String label) {
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c) && (label == null || label.equals(((Button) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Composite) {
				T found = find((Composite) c, type, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
