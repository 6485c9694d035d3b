/*
 * Holds one fixed user-facing string for opening a perspective.
 */
package org.eclipse.e4.ui.workbench.perspectiveswitcher;

public class E4WorkbenchMessages {
	public static final String OpenSelectPerspectiveWindow = "Open Perspective...";
}
