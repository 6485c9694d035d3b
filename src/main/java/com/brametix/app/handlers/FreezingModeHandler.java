/*
 * Switches between freezing (browse) mode and sync mode. The switch follows the tool item's
 * selected state when execute runs. The handler updates the item's icon, label and selection,
 * stores the Freezing_Mode preference and tells the user what the new mode means. changeMenuItem
 * is public static and needs only the item and a flag, so it can set the item's look without
 * running the handler.
 */
package com.brametix.app.handlers;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.ui.AMDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.swt.widgets.Shell;

/**
 * 폴더 Freezing 설정 Handler
 * 
 *
 */
public class FreezingModeHandler {

	
	@Execute
	public void execute(Shell shell
						, MToolItem menuItem ) {

		// A selected item means freezing mode is requested; an unselected one means sync mode.
		if( menuItem.isSelected()) {
			
			changeMenuItem(menuItem, true);
			
			AMPropService.getInstance().setProp(PropType.Freezing_Mode, true);
			
            AMDialog.inform("폴더 조회 모드로 변경되었습니다.\n\n" +
            		"[중요] 폴더 내용 조회시 속도가 향상되며, 하위 전부 열기가 기본으로 적용됩니다.\n" +
        			"폴더 내용은  싱크 또는 썸네일생성을 수행시에만 동기화되어집니다.\n" +
            		"폴더의 변경내용이 자동으로 동기화되지 않습니다." );
           	
        } else {

        	changeMenuItem(menuItem, false);
			
			// The preference is written before the message, so the mode is already stored while
			// the dialog is open.
			AMPropService.getInstance().setProp(PropType.Freezing_Mode, false);
			
            AMDialog.inform("폴더 동기화 모드로 변경되었습니다.\n\n" +
            		"[중요] 폴더의 내용이 실시간으로 동기화가 되어집니다.\n" +
            		"폴더를 신규로 추가하여 싱크작업 하는 경우에는, 작업이 완료되기 전까지는 해당 모드 사용을 권장합니다." );
            
        	
        }
	}

	
	/**
	 * Sets icon, label and selected state together so the three always match the given mode. true
	 * gives the fixed-folder icon and browse label; false gives the refresh icon and sync label.
	 */
	public static void changeMenuItem(MToolItem menuItem, boolean freezing) {
		
		if(freezing) {
			menuItem.setIconURI("platform:/plugin/com.brametix.app/icons/toolbar/folder_fixed32_2.png");
			menuItem.setLabel("조회모드");
			menuItem.setSelected(true);
		} else {
			menuItem.setIconURI("platform:/plugin/com.brametix.app/icons/toolbar/folder_refresh32.png");
			menuItem.setLabel("동기화모드");
			menuItem.setSelected(false);
		}
		
	}


	
}
