/*
 * Reports whether both the application and the database are current according to AppDescriptor. At
 * startup, when either one is out of date, it opens an UpdateCheckDialog in close-only mode.
 */
package com.brametix.app.update;

import com.brametix.model.app.AppDescriptor;
import com.brametix.model.app.WebEntity;
import com.brametix.ui.GUIHelper;

public class UpdateChecker {

	public static boolean isLatestVersion() {
		
		boolean isAppLatest = AppDescriptor.getInstance().isAppLatest();
		boolean isDBLatest = AppDescriptor.getInstance().isDBLatest();
		
		if ( isAppLatest && isDBLatest ) {
			return true;
		}		
		
		return false;
	}
	
	public static void showUpdateDialogForStartup( WebEntity webEntity ) {
		if ( UpdateChecker.isLatestVersion() == false ) {
			
			UpdateCheckDialog dlg = new UpdateCheckDialog( GUIHelper.getActiveShell(), false );
			dlg.open();
		}
	}
}
