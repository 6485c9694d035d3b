/*
 * Builds a small application model by hand. One trimmed window has a trim bar holding the freezing
 * tool item and a perspective stack with Main and Management. Main holds a left stack with part
 * "tree" and a right stack with part "active". The real ModelServiceImpl runs on an Eclipse
 * context, while the event broker, the part service and IAMPartService are proxies that append to
 * calls. Each test therefore asserts on what was posted, switched or opened.
 */
package com.brametix.app.e4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.app.e4.addon.PerspectiveSwitchAddon;
import com.brametix.app.e4.perspective.ConstructPerspectiveFromExternalSource;
import com.brametix.app.e4.perspective.SavePerspectiveHandler;
import com.brametix.app.handlers.OpenPartHandler;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.PerspectiveType;
import com.brametix.ui.DialogAnswer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.perspectiveswitcher.handlers.ShowPerspectiveHandler;
import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.service.event.Event;

/** Perspective switch, layout save/load and opening parts, on a small application model with the real EModelService. */
@SuppressWarnings("restriction")
class WorkbenchModelTest {

	/**
	 * Labels in JFace's current language, handed to DialogAnswer.buttons for the save and load
	 * prompts.
	 */
	static final String YES = JFaceResources.getString(IDialogLabelKeys.YES_LABEL_KEY);
	static final String OK = JFaceResources.getString(IDialogLabelKeys.OK_LABEL_KEY);

	/**
	 * Shared record of the proxy calls. The broker adds each posted topic, the part service adds
	 * the first argument of every call except getActivePart, and IAMPartService proxies add whole
	 * argument lists.
	 */
	final List<Object> calls = new ArrayList<>();
	final IEclipseContext context = EclipseContextFactory.create();
	final MApplication app = MApplicationFactory.INSTANCE.createApplication();
	final MTrimmedWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
	/**
	 * Field initialisers run in order, so this stack exists before perspective adds Main and
	 * Management to it. Main likewise exists before its two part stacks are built.
	 */
	final MPerspectiveStack perspectives = MAdvancedFactory.INSTANCE.createPerspectiveStack();
	final MPerspective main = perspective(PerspectiveType.Main, "Main");
	final MPerspective management = perspective(PerspectiveType.Management, "관리");
	final MPartStack left = stack(main, "com.brametix.app.partstack.leftmain", "tree");
	/**
	 * The right stack has no id. Its part "active" is what the part service proxy returns as the
	 * active part.
	 */
	final MPartStack right = stack(main, null, "active");
	final MToolItem freezing = MMenuFactory.INSTANCE.createHandledToolItem();
	EModelService modelService;
	EPartService partService;

	MPerspective perspective(PerspectiveType type, String label) {
		MPerspective p = MAdvancedFactory.INSTANCE.createPerspective();
		p.setElementId(type.getID());
		p.setLabel(label);
		perspectives.getChildren().add(p);
		return p;
	}

	static MPart part(String id) {
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setElementId(id);
		return part;
	}

	/**
	 * Each stack is created with one part and appended to the perspective, so Main's children are
	 * left, then right.
	 */
	static MPartStack stack(MPerspective perspective, String id, String partId) {
		MPartStack stack = MBasicFactory.INSTANCE.createPartStack();
		stack.setElementId(id);
		stack.getChildren().add(part(partId));
		perspective.getChildren().add(stack);
		return stack;
	}

	@BeforeEach
	void setUp(@TempDir Path tmp) throws Exception {
		UiTestSupport.useDataFolder(tmp);
		AMPropService.getInstance().reload();
		System.setProperty("eclipse.home.location", tmp.toUri().toString());
		freezing.setElementId("com.brametix.app.handledtoolitem.freezing");
		MToolBar toolBar = MMenuFactory.INSTANCE.createToolBar();
		toolBar.getChildren().add(freezing);
		MTrimBar trim = MBasicFactory.INSTANCE.createTrimBar();
		trim.getChildren().add(toolBar);
		window.getTrimBars().add(trim);
		// Main is the selected perspective at the start of every test.
		perspectives.setSelectedElement(main);
		window.getChildren().add(perspectives);
		window.setContext(EclipseContextFactory.create());
		app.getChildren().add(window);
		app.setSelectedElement(window);
		app.setContext(context);
		context.set(MApplication.class, app);
		// Only post is recorded, by its first argument, the topic.
		context.set(IEventBroker.class, UiTestSupport.proxy(IEventBroker.class, (p, m, a) -> m.getName().equals("post") && calls.add(a[0])));
		context.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, this, this));
		context.set(EModelService.class, modelService = new ModelServiceImpl(context));
		// getActivePart always answers the right stack's part. Every other call records its first
		// argument and returns null.
		partService = UiTestSupport.proxy(EPartService.class,
				(p, m, a) -> m.getName().equals("getActivePart") ? right.getChildren().get(0) : calls.add(a[0]) ? null : null);
		context.set(EPartService.class, partService);
	}

	@AfterEach
	void close() {
		System.clearProperty("eclipse.home.location");
	}

	/**
	 * Clears calls, then delivers a selectedElement SET event with the perspective stack as
	 * ELEMENT and the chosen element as NEW_VALUE.
	 */
	void select(Object newValue, PerspectiveSwitchAddon addon) {
		calls.clear();
		addon.subscribeTopicSelectedElement(new Event("org/eclipse/e4/ui/model/ui/ElementContainer/selectedElement/SET",
				Map.of(UIEvents.EventTags.NEW_VALUE, newValue, UIEvents.EventTags.ELEMENT, perspectives)));
	}

	@Test
	void switchingStoresThePerspectiveRetitlesAndShowsItsParts() {
		// The handler finds Management by id and passes it to switchPerspective, the only call
		// recorded here.
		new ShowPerspectiveHandler().execute(app, modelService, partService, PerspectiveType.Management.getID());
		assertEquals(List.of(management), calls);

		context.set(IAMPartService.class, UiTestSupport.proxy(IAMPartService.class, (p, m, a) -> calls.add(List.of(a)) ? null : null));
		PerspectiveSwitchAddon addon = ContextInjectionFactory.make(PerspectiveSwitchAddon.class, context);
		select(management, addon);
		assertEquals(PerspectiveType.Management.getID(), AMPropService.getInstance().getActivePerspectiveID());
		assertEquals("관리", window.getLabel());
		// Choosing Management posts the change topic and opens ManagementItemPart in the
		// management left stack, with -1 as the last argument.
		assertEquals(List.of("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE",
				List.of("com.brametix.app.partdescriptor.ManagementItemPart", "com.brametix.app.partstack.management.left", -1)), calls);
		assertFalse(freezing.isVisible());

		select(main, addon);
		// Main's title is its label followed by " v" and more text. Its second recorded call opens
		// MessagePart with an empty stack id.
		assertTrue(window.getLabel().startsWith("Main v"), window.getLabel());
		assertEquals(List.of("com.brametix.app.partdescriptor.MessagePart", "", -1), calls.get(1));
		assertTrue(freezing.isVisible());
		// A NEW_VALUE that is not a perspective leaves calls empty, so nothing is posted or
		// opened.
		select(part("x"), addon);
		assertTrue(calls.isEmpty(), "a selected part is no perspective switch");
	}

	@Test
	void aStartRestoredInManagementIsSetUpAsIfChosen() {
		perspectives.setSelectedElement(management);
		Shell shell = new Shell(Display.getDefault());
		window.setWidget(shell);
		context.set(IAMPartService.class, UiTestSupport.proxy(IAMPartService.class, (p, m, a) -> calls.add(List.of(a)) ? null : null));
		PerspectiveSwitchAddon addon = ContextInjectionFactory.make(PerspectiveSwitchAddon.class, context);
		// With Management already selected, the start-up event alone must store the id, retitle
		// the window, open the part and hide the freezing item, as a selection does.
		addon.subscribeTopicAppStartupComplete(new Event(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, Map.of()));
		assertEquals(PerspectiveType.Management.getID(), AMPropService.getInstance().getActivePerspectiveID());
		assertEquals("관리", window.getLabel());
		assertEquals(List.of("TOPIC_BRAMETIX/PERSPECTIVE_CHANGE",
				List.of("com.brametix.app.partdescriptor.ManagementItemPart", "com.brametix.app.partstack.management.left", -1)), calls);
		assertFalse(freezing.isVisible());
		shell.dispose();
	}

	@Test
	void savedLayoutComesBackOnLoad() throws Exception {
		// ClearPersistedState is set first so that the test can see the save reset it.
		AMPropService.getInstance().setPropAndSave(PropType.ClearPersistedState, true);
		ConstructPerspectiveFromExternalSource load = new ConstructPerspectiveFromExternalSource();
		assertFalse(load.canExecute(), "nothing saved yet");
		DialogAnswer.buttons(YES, OK);
		new SavePerspectiveHandler().execute(modelService, window, null);
		assertFalse(AMPropService.getInstance().getBoolean(PropType.ClearPersistedState));
		assertTrue(load.canExecute());

		// Removing the left stack after the save shows that the loaded copy comes from the saved
		// layout, not from the live model.
		main.getChildren().remove(left);
		DialogAnswer.buttons(YES, OK);
		load.execute(partService, modelService, window, null);
		MPerspective loaded = (MPerspective) perspectives.getChildren().get(1);
		// Loading drops Main and appends the loaded copy after Management. The single recorded
		// part-service call has the copy as its argument.
		assertEquals(List.of(management, loaded), perspectives.getChildren());
		assertNotSame(main, loaded);
		assertEquals(List.of(loaded), calls);
		assertEquals("tree", ((MPartStack) loaded.getChildren().get(0)).getChildren().get(0).getElementId());
	}

	@Test
	void openPartShowsAndRefreshesAndNewPartsGoToTheirStack() {
		MPart message = part("com.brametix.app.partdescriptor.MessagePart");
		int[] refreshed = { 0 };
		// Counts refresh calls on the part that the service proxy hands back.
		message.setObject(new AMPart<Object>() {
			@Override
			public void refresh() {
				refreshed[0]++;
			}

			@Override
			protected void receiveSelectedEntity(List<Object> entityList) {
			}
		});
		context.set(IAMPartService.class, UiTestSupport.proxy(IAMPartService.class, (p, m, a) -> calls.add(List.of(a)) ? message : null));
		OpenPartHandler handler = ContextInjectionFactory.make(OpenPartHandler.class, context);
		handler.execute(null, null, message.getElementId());
		handler.execute(null, part("active"), "");
		// An active part with no id, and an id with no active part, each open nothing.
		assertEquals(List.of(), calls, "no active part or no id opens nothing");
		handler.execute(null, part("active"), message.getElementId());
		// With both present, one call records the id and true, and the returned part is refreshed
		// once.
		assertEquals(List.of(List.of(message.getElementId(), true)), calls);
		assertEquals(1, refreshed[0]);

		PartInstantiator instantiator = ContextInjectionFactory.make(PartInstantiator.class, context);
		MPartDescriptor descriptor = org.eclipse.e4.ui.model.application.descriptor.basic.MBasicFactory.INSTANCE.createPartDescriptor();
		MPart view = part("view");
		// A descriptor without a category places the part in the active part's stack. A category
		// that names a stack id places it in that stack.
		instantiator.addPartToAppropriateContainer(view, descriptor);
		assertSame(right, view.getParent(), "without a category: the active part's stack");
		descriptor.setCategory("com.brametix.app.partstack.leftmain");
		MPart tree = part("tree2");
		instantiator.addPartToAppropriateContainer(tree, descriptor);
		assertSame(left, tree.getParent());
	}
}
