package com.brametix.app.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brametix.app.UiTestSupport;
import com.brametix.app.handlers.DBInitHandler;
import com.brametix.config.AppUserHomeConfig;
import com.brametix.config.InitType;
import com.brametix.ui.DialogAnswer;

import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 도구 › DB 초기화 opens the reset dialog, which saves the chosen reset for the next start. */
class AppInitDialogTest {

	@Test
	void confirmedDbResetIsSavedForTheNextStartAndNoChangesNothing(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		Shell shell = new Shell(Display.getDefault());
		DialogAnswer.buttons("DB 초기화 하기", IDialogConstants.NO_LABEL, "닫기");
		new DBInitHandler().execute(shell, null);
		AppUserHomeConfig.getInstance().load();
		assertEquals(InitType.None, AppUserHomeConfig.getInstance().initType);

		// Yes to the reset, No to the restart: the reset waits for the next start
		DialogAnswer.buttons("DB 초기화 하기", IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, "닫기");
		new DBInitHandler().execute(shell, null);
		AppUserHomeConfig.getInstance().load();
		assertEquals(InitType.DB, AppUserHomeConfig.getInstance().initType);
		shell.dispose();
	}
}
