/*
 * Opens the folder table part through the part service each time the command runs, with no
 * enablement check.
 */
package com.brametix.app.parts.tree.folder.handlers;

import com.brametix.core.service.IAMPartService;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;

public class FolderManageHandler {
	@Inject IAMPartService amPartService;
	
	@Execute
	public void execute() { 
		amPartService.showPart("com.brametix.app.partdescriptor.FolderTablePart", true);
	}

}
