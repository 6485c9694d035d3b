/*
 * When the e4 framework calls this processor, it adds a set of model elements to the injected
 * application. These are a Perspectives category, and a showPerspective command in that category
 * with three optional parameters: perspective ID, window and new window. It also adds an
 * application-level handler for that command, backed by ShowPerspectiveHandler. The category is
 * created first so the command can reference it, and the command is created before the handler
 * that binds to it. Every element is stamped with the platform URI from AMActivator as its
 * contributor.
 */
package org.eclipse.e4.ui.workbench.perspectiveswitcher;

import com.brametix.app.AMActivator;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCategory;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MCommandParameter;
import org.eclipse.e4.ui.model.application.commands.MCommandsFactory;
import org.eclipse.e4.ui.model.application.commands.MHandler;
import org.eclipse.e4.ui.workbench.perspectiveswitcher.handlers.ShowPerspectiveHandler;

public class E4PerspectiveSwitcherProcessor {
	@Inject
	private MApplication application;

	MCommandsFactory commandsFactory = MCommandsFactory.INSTANCE;
	String contributorURI = AMActivator.getDefault().getPlatformURI();

	/**
	 * The framework calls this after injection, so application is set by the time it runs.
	 */
	@Execute
	void init() {
		MCategory perspectivesCategory = commandsFactory.createCategory();
		perspectivesCategory.setContributorURI(contributorURI);
		perspectivesCategory.setDescription("Manipulation of workbench perspectives");
		perspectivesCategory.setElementId("org.eclipse.e4.ui.perspectives");
		perspectivesCategory.setName("Perspectives");
		application.getCategories().add(perspectivesCategory);

		MCommand showPerspectiveCommand = commandsFactory.createCommand();
		showPerspectiveCommand.setContributorURI(contributorURI);
		// Other code that executes this command has to use exactly this element ID.
		showPerspectiveCommand.setElementId("org.eclipse.e4.ui.perspectives.showPerspective");
		showPerspectiveCommand.setCategory(perspectivesCategory);
		showPerspectiveCommand.setCommandName("Show Perspective");
		showPerspectiveCommand.setDescription("Opens a new perspective");
		application.getCommands().add(showPerspectiveCommand);

		MCommandParameter parameterPerspectiveId = commandsFactory.createCommandParameter();
		parameterPerspectiveId.setContributorURI(contributorURI);
		parameterPerspectiveId.setElementId("org.eclipse.e4.ui.perspectives.parameters.perspectiveId");
		parameterPerspectiveId.setName("Perspective ID");
		// Optional, so the command can be executed without a perspective ID.
		parameterPerspectiveId.setOptional(true);
		showPerspectiveCommand.getParameters().add(parameterPerspectiveId);

		MCommandParameter parameterWindow = commandsFactory.createCommandParameter();
		parameterWindow.setContributorURI(contributorURI);
		parameterWindow.setElementId("org.eclipse.e4.ui.perspectives.parameters.window");
		parameterWindow.setName("The Current Window");
		parameterWindow.setOptional(true);
		showPerspectiveCommand.getParameters().add(parameterWindow);

		MCommandParameter parameterNewWindow = commandsFactory.createCommandParameter();
		parameterNewWindow.setContributorURI(contributorURI);
		parameterNewWindow.setElementId("org.eclipse.e4.ui.perspectives.parameters.newWindow");
		parameterNewWindow.setName("Open in New Window");
		parameterNewWindow.setOptional(true);
		showPerspectiveCommand.getParameters().add(parameterNewWindow);

		MHandler showPerspectiveHandler = commandsFactory.createHandler();
		showPerspectiveHandler.setContributorURI(contributorURI);
		showPerspectiveHandler.setElementId("org.eclipse.e4.ui.perspectives.handlers.showPerspective");
		showPerspectiveHandler.setCommand(showPerspectiveCommand);
		// Tells e4 which class to create when the command is run.
		showPerspectiveHandler.setContributionURI(AMActivator.getDefault().getResourceURI(ShowPerspectiveHandler.class)); 
		application.getHandlers().add(showPerspectiveHandler);

	}
}
