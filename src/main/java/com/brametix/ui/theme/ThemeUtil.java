package com.brametix.ui.theme;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

/**
 * Theme state. The theme is the value stored under {@link PropType#Theme} ("Default" or "Dark").
 */
public final class ThemeUtil {

	/** The stored value of the dark theme, as written by the UI preference page. */
	private static final String DARK = "Dark";

	public static final Color DARK_BACKGROUND = new Color(47, 47, 47);
	public static final Color DARK_FOREGROUND = new Color(221, 221, 221);

	private ThemeUtil() {
	}

	public static boolean isDarkTheme() {
		return DARK.equals(AMPropService.getInstance().getString(PropType.Theme));
	}

	/**
	 * Sets the native dark-mode hints on the display (used by Windows for scroll bars, trees and
	 * title bars; ignored elsewhere) and colours the shell, if there is one, for the dark theme.
	 */
	public static void setupTheme(Shell shell, boolean dark) {
		Display display = shell != null ? shell.getDisplay() : Display.getCurrent();
		if (display != null) {
			display.setData("org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", dark);
			display.setData("org.eclipse.swt.internal.win32.useShellTitleColoring", dark);
		}
		if (shell != null && !shell.isDisposed()) {
			shell.setBackground(dark ? DARK_BACKGROUND : null);
			shell.setForeground(dark ? DARK_FOREGROUND : null);
		}
	}
}
