/*
 * Static helpers that find the main window and perspective in the e4 application model, collect
 * the part selected in each part stack, and manage layout files in the install directory.
 * getActivePerspective depends on getActiveWindow, and both part-list methods build on
 * getPartStacks. deleteSavedPerspectiveXML removes the file written by the save handler.
 * clearPersistedStateEnabled edits brametix.ini by renaming the clearPersistedState key.
 */
package com.brametix.app.e4.perspective;

import com.brametix.core.service.PartsHelper;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.type.PerspectiveType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerspectiveHelper {
	private static final Logger logger =  LoggerFactory.getLogger(PerspectiveHelper.class);
	/**
	 * Get the perspective ID from the active window
	 * @param part
	 * @return
	 * - if you need MPerspective model, use getActivePerspective()
	 */
	@Deprecated
	public static String getActivePerspectiveId(MPart part) {
		if (part == null || part.getContext() == null) {
			return null;
		} else {
			MWindow mWindow;
			String perspId = null;

			// EModelService is taken from the part's own context, so the lookup is scoped to the
			// window that hosts the part.
			EModelService emp = part.getContext().get(EModelService.class);

			mWindow = emp.getTopLevelWindowFor(part);
			MPerspective perspective = emp.getActivePerspective(mWindow);
			// A window with no active perspective yields a null id instead of an exception.
			if (perspective != null) {
				perspId = perspective.getElementId();
			}

			return perspId;
		}
	}

	public static MPerspective getActivePerspective(MApplication application, EModelService emp) {
		MTrimmedWindow mWindow = getActiveWindow(application, emp);
		
		// A null window, from getActiveWindow finding nothing, gives a null perspective.
		if (mWindow != null) {
			return emp.getActivePerspective(mWindow);
		} else {
			return null;
		}
	}

	public static MTrimmedWindow getActiveWindow(MApplication application, EModelService emp) {
		// Perspective가 올라와있는 mainframe window 가져옴.
		MTrimmedWindow mWindow = (MTrimmedWindow) emp.find("com.brametix.app.window.main", application);

		// 찾지 못한 경우, 하나만 있어야 되므로 0번째것 그대로 가져옴.
		if(mWindow == null) {
			// The fallback takes the application's first window only when it is an MTrimmedWindow;
			// otherwise the method returns null.
			List<MWindow> windowList = application.getChildren();
			if(windowList.isEmpty() == false && windowList.get(0) instanceof MTrimmedWindow ) {
				mWindow = (MTrimmedWindow)windowList.get(0);
			}
		}
		return mWindow;
	}
	
	public static void mainPerspectiveLayoutCheck(MApplication application, EModelService emp, EPartService epartservice) {
		logger.debug(">> perspectiveInitLayout");

		// Does nothing when the application has no element with the Main perspective id.
		MPerspective perspective = (MPerspective) emp.find(PerspectiveType.Main.getID(), application);

		if (perspective == null) return;

		List<MPartStack> partStackList = getPartStacks(emp, perspective);
		List<MPart> partList = new ArrayList<MPart>();
		// partStack 기준으로 선택된 element를 가져와 part 목록 생성
		for (MPartStack partStack: partStackList) {
			logger.debug("partStack:" + partStack.getElementId());

			MStackElement selectedElement = partStack.getSelectedElement();
			if (selectedElement != null) {

				if (selectedElement instanceof MPlaceholder) {
					// A placeholder is resolved through getRef to its shared element, which is
					// then cast to MPart.
					partList.add((MPart)((MPlaceholder)selectedElement).getRef());
				} else if (selectedElement instanceof MPart) {
					partList.add((MPart)selectedElement);
				}

				logger.debug("part:" + selectedElement.getElementId());
			} else {
				logger.debug("not has part:" + partStack.getElementId());
			}
		}

		MPart folderPart = PartsHelper.createPart(application, emp, epartservice, "com.brametix.app.partdescriptor.AMMainTreePart", "com.brametix.app.partstack.leftmain", 0, 0);
		folderPart.setCloseable(false);

		if(folderPart != null) {
			// A part not yet rendered is shown with CREATE; one already rendered is shown with
			// ACTIVATE, bringing it to front.
			if ( !folderPart.isToBeRendered() ) {
				logger.debug("part CREATE : folderPart");
				epartservice.showPart(folderPart, EPartService.PartState.CREATE);
			} else {
				logger.debug("part ACTIVATE : folderPart");
				epartservice.showPart(folderPart, EPartService.PartState.ACTIVATE);
			}
		}	
	}

	public static List<MPart> getAllPartList(MApplication application, EModelService emp, PerspectiveType type) {
		MPerspective perspective = (MPerspective) emp.find(type.getID(), application);
		// A missing perspective passes null on, which the overload turns into an empty list.
		return getAllPartList(emp, perspective);
	}

	public static List<MPart> getAllPartList(EModelService emp, MPerspective perspective) {
		if (perspective == null) return Collections.<MPart>emptyList();

		List<MPartStack> partStackList = getPartStacks(emp, perspective);
		List<MPart> partList = new ArrayList<MPart>();

		//partStack 기준으로 선택된 element를 가져와 part 목록 생성 (*삭제되었을때에는 스킵함으로써 int for처리시 제외된 상태임)
		for (MPartStack partStack: partStackList) {
			// A stack with no selection matches neither branch and is skipped, so three stacks
			// with one empty one give two parts.
			MStackElement selectedElement = partStack.getSelectedElement();

			if (selectedElement instanceof MPlaceholder) {
				partList.add((MPart)((MPlaceholder)selectedElement).getRef());
			} else if (selectedElement instanceof MPart) {
				partList.add((MPart)selectedElement);
			}
		}

		return partList;
	}

	/**
	 * A null id in findElements matches every id, so every MPartStack under the perspective is
	 * returned, nested ones included.
	 */
	public static List<MPartStack> getPartStacks(EModelService emp, MPerspective perspective) {
		if (perspective == null) return Collections.<MPartStack>emptyList();

		//partStack 가져옴
		return emp.findElements(perspective, null, MPartStack.class, null);
	}

	/**
	 * Uses the same path as the save handler, so after this the load command's canExecute returns
	 * false.
	 */
	public static void deleteSavedPerspectiveXML() {
		String fileName = SavePerspectiveHandler.getFileNameForPersistence();
		File file = new File(fileName);

		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Enable 혹은 disable clearPersistedState key. Normal state key name is "clearPersistedState"
	 * @param isOn
	 * true mean enable clearPersistedState.<br>false mean disable clearPersistedState.
	 */
	@Deprecated
	public static void clearPersistedStateEnabled(boolean isOn) {
		// Rewrites brametix.ini through a temporary .bak copy, then replaces the original only when
		// every line was copied.
		String filePathNormal = AppDirDescriptor.getInstance().getAppInstallDirPath() + File.separator + "brametix.ini";
		String filePathTemporary = AppDirDescriptor.getInstance().getAppInstallDirPath() + File.separator + "brametix.ini.bak";
		File inputFile = new File(filePathNormal);
		File outFile = new File(filePathTemporary);

		// A leftover .bak from an earlier run is removed first so output starts from an empty
		// file.
		if(outFile.exists()) outFile.delete();

		FileInputStream fis = null;
		BufferedReader in = null;
		FileOutputStream fos = null;
		BufferedWriter out = null;
		// isSuccess turns true only after every input line has been written without an exception.
		boolean isSuccess = false;
		try {
			fis = new FileInputStream(inputFile);
			// The reader wraps the input before the output is opened, so the finally block closes
			// the input even when the output cannot be created.
			in = new BufferedReader(new InputStreamReader(fis));
			fos = new FileOutputStream(outFile);
			out = new BufferedWriter(new OutputStreamWriter(fos));

			String line = null;
			// readLine drops line terminators and newLine writes the platform separator, so line
			// endings may change in the rewritten file.
			while ((line = in.readLine()) != null) {
				if(isOn)  {
					// replaceAll treats the first argument as a regex. With isOn false,
					// "clearPersistedState=true" becomes "clearPersistedState_notUsed=true", and a
					// line already holding "_notUsed" keeps its single suffix.
					line = line.replaceAll("clearPersistedState_notUsed", "clearPersistedState");
					out.write(line, 0, line.length());
					out.newLine();
				} else {
					line = line.replaceAll("clearPersistedState(?!_notUsed)", "clearPersistedState_notUsed");
					out.write(line, 0, line.length());
					out.newLine();
				}
			}

			isSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If opening failed, in or out is still null; the NullPointerException is caught
				// and printed, so the second close and the move check still run.
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(isSuccess) {
				// The original is deleted first because FileUtils.moveFile throws if the
				// destination already exists.
				inputFile.delete();

				try {
					FileUtils.moveFile(outFile, new File(filePathNormal));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
}
