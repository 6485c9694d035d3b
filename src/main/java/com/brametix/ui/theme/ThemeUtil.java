package com.brametix.ui.theme;

import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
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
	 * Applies the theme: the display's CSS theme engine (if one is set up) switches to the dark or
	 * default theme and keeps it as the theme the workbench restores, the native dark-mode hints are
	 * set on the display (used by Windows for scroll bars, trees and title bars; ignored elsewhere)
	 * and the shell, if there is one, is coloured.
	 */
	public static void setupTheme(Shell shell, boolean dark) {
		Display display = shell != null ? shell.getDisplay() : Display.getCurrent();
		if (display != null) {
			Object engine = display.getData("org.eclipse.e4.ui.css.swt.theme");
			if (engine instanceof IThemeEngine) {
				((IThemeEngine) engine).setTheme(dark ? "com.brametix.app.theme.dark" : "com.brametix.app.theme.default", true);
			}
			display.setData("org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", dark);
			display.setData("org.eclipse.swt.internal.win32.useShellTitleColoring", dark);
		}
		if (shell != null && !shell.isDisposed()) {
			shell.setBackground(dark ? DARK_BACKGROUND : null);
			shell.setForeground(dark ? DARK_FOREGROUND : null);
		}
	}
}
