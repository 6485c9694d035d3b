/*
 * Keeps the workbench in step with the selected perspective. subscribeTopicSelectedElement handles
 * every selection change in the model, but acts only when the new value is a perspective. It
 * stores the perspective's ID, posts PERSPECTIVE_CHANGE, which MediaTypeChangeProcessAddon reads,
 * and retitles the window. Only a change from the window's first perspective stack goes on to
 * reactivate the window context, open that perspective's part and update the toolbar.
 * subscribeTopicAppStartupComplete feeds the startup perspective through the same path.
 */
package com.brametix.app.e4.addon;

import com.brametix.app.e4.perspective.PerspectiveHelper;
import com.brametix.core.service.IAMPartService;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.PerspectiveType;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Composite;
import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class PerspectiveSwitchAddon {
	private static final Logger logger = LoggerFactory.getLogger(PerspectiveSwitchAddon.class);

	@Inject
	private MApplication application;

	@Inject
	private EModelService modelService;

	@Inject
	private IEventBroker eventBroker;

	@Inject IAMPartService amPartService;

	@Inject
	@Optional
	public void subscribeTopicSelectedElement(@EventTopic(//
			"org/eclipse/e4/ui/model/ui/ElementContainer/selectedElement/*") //
			Event event) {
		// NEW_VALUE is the newly selected child and ELEMENT is the container whose selection
		// changed. Non-perspective selections return here.
		Object newValue = event.getProperty(UIEvents.EventTags.NEW_VALUE);
		Object changedElement = event.getProperty(UIEvents.EventTags.ELEMENT);

		if (!(newValue instanceof MPerspective))
			return;

		MPerspective perspective = (MPerspective) newValue;
		// Stored before the post below, so listeners on the perspective-change topic already see
		// this perspective as active.
		AMPropService.getInstance().setActivePerspective(perspective.getElementId());

		eventBroker.post("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE", perspective);
		MWindow topLevelWindowOfPerspective = modelService.getTopLevelWindowFor(perspective);

		String label = perspective.getLabel();
		//메인 퍼스펙티브이면 버전을 보임
		if (PerspectiveType.Main.getID().equals(perspective.getElementId())) {
			String version = AppDescriptor.getInstance().getAppPlainVersion();
			// Only the Main title carries the version: the label, a space, "v", then the plain
			// version string.
			label = label +" v" + version;
		}
		topLevelWindowOfPerspective.setLabel(label);

		List<MPerspectiveStack> theStack = modelService.findElements(topLevelWindowOfPerspective, null,
				MPerspectiveStack.class, null);
		if (theStack.isEmpty())
			return;

		// Compared by identity with the first perspective stack only. Any other container stops
		// here, after the title and the post above have already happened.
		if (changedElement != theStack.get(0))
			return;
		// 스택안에 있는 퍼스펙티브가 아니면 부품을 재생하지 않음.

		// 부품 설정 복귀
		IEclipseContext context = application.getContext();
		// Requires the application's first child to be a trimmed window. Its context is
		// re-parented under the application context and its branch activated, so the EPartService
		// fetched next belongs to that active window.
		MTrimmedWindow window = (MTrimmedWindow) application.getChildren().get(0);
		IEclipseContext windowContext = window.getContext();

		context.activate();
		windowContext.setParent(context);
		windowContext.activateBranch();
		EPartService partService = windowContext.get(EPartService.class);

		// Main opens the message part and Management opens the item part in its left stack. Other
		// perspectives get no part.
		if (PerspectiveType.Main.getID().equals(perspective.getElementId())) {
			mainPartGenerate(partService);
		} else if (PerspectiveType.Management.getID().equals(perspective.getElementId())) {
			managementGenerate(partService);
		}

		// ToolBar menu update
		toolBarMenuUpdate(perspective);
	}

	/**
	 * A restored start selects no perspective, so the one it shows is handled here as if chosen.
	 */
	@Inject
	@Optional
	public void subscribeTopicAppStartupComplete(@UIEventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event event) {
		MPerspective perspective = PerspectiveHelper.getActivePerspective(application, modelService);
		if (perspective == null)
			return;
		// ELEMENT is set to the perspective's parent, so the stack check passes only when that
		// parent is the window's first perspective stack.
		subscribeTopicSelectedElement(new Event(event.getTopic(), Map.of(UIEvents.EventTags.NEW_VALUE, perspective,
				UIEvents.EventTags.ELEMENT, perspective.getParent())));
		// A switch lays the window out again. At a restored start the last layout came before the
		// menu bar, so the bottom trim would lie below the window.
		((Composite) modelService.getTopLevelWindowFor(perspective).getWidget()).layout();
	}

	private void mainPartGenerate(EPartService partService) {
		String partDescId = "com.brametix.app.partdescriptor.MessagePart";
		amPartService.showPart(partDescId, "", -1);
	}

	private void managementGenerate(EPartService partService) {
		String partDescId = "com.brametix.app.partdescriptor.ManagementItemPart";
		amPartService.showPart(partDescId, "com.brametix.app.partstack.management.left", -1);
	}

	private void toolBarMenuUpdate(MPerspective mp) {
		// Requires the freezing tool item to exist in the model. It is visible only while Main is
		// selected.
		MToolItem freezingItem = (MToolItem) modelService.find("com.brametix.app.handledtoolitem.freezing", application);

		if(PerspectiveType.Main.getID().equals(mp.getElementId()))
			freezingItem.setVisible(true);
		else
			freezingItem.setVisible(false);
	}
}
