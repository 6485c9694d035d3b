/*
 * Opens the contents of a single selected folder through the part service, from a menu item that
 * is hidden in freezing mode. canExecute shows and enables the item only when exactly one folder
 * is selected. execute marks that folder for sub-opening and then passes it on as the selected
 * entity.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

public class FolderSubOpenHandler {

    @Inject
    IAMPartService amPartService;

    @Execute
    public void execute(Shell shell,
                        @Named(IServiceConstants.ACTIVE_SELECTION) @Optional List<?> selection) {
        if (selection.isEmpty()) {
            return;
        }
        if (selection.get(0) instanceof MyFileFolder) {
            MyFileFolder folder = (MyFileFolder) selection.get(0);
            System.out.println("-" + folder.getPath());
            // The flag is set before the hand-off so the part service receives the folder already
            // marked.
            folder.setSubOpen(true);
            amPartService.selectedEntity(folder, true);
        }
    }

    @CanExecute
    public boolean canExecute(MMenuItem menuItem, @Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
        // Freezing mode overrides the selection: the item is hidden and disabled whatever is
        // selected.
        boolean isFreezing = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);
        if (isFreezing) {
            menuItem.setVisible(false);
            return false;
        }
        if (object instanceof List<?>) {
            List<?> list = (List<?>) object;
            if (!list.isEmpty() && list.size() == 1 && list.get(0) instanceof MyFileFolder) {
                // Visibility follows enablement, so the item appears in the menu only when it can
                // run.
                menuItem.setVisible(true);
                return true;
            }
        }
        menuItem.setVisible(false);
        return false;
    }

}
