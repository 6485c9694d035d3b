package com.brametix.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.brametix.ui.theme.ThemeUtil;

/**
 * Shared colours. They are device-independent (SWT 3.114+), need no Display and are never
 * disposed by callers.
 */
public final class AMColor {

	public static final Color COLOR_BLUE = new Color(0, 0, 255);
	public static final Color COLOR_DARK_GRAY = new Color(128, 128, 128);
	public static final Color COLOR_BLACK = new Color(0, 0, 0);
	public static final Color COLOR_WHITE = new Color(255, 255, 255);

	private static final Color TREE_HEADER_DARK = new Color(64, 64, 64);

	private static final Map<RGB, Color> CACHE = new ConcurrentHashMap<>();

	private AMColor() {
	}

	/** A cached colour; callers must not dispose it. */
	public static Color getColor(int r, int g, int b) {
		return CACHE.computeIfAbsent(new RGB(r, g, b), Color::new);
	}

	/**
	 * In the dark theme gives the composite and every control below it the dark background and
	 * foreground. In the default theme nothing changes.
	 */
	public static void applyAllThemeColor(Composite composite) {
		if (composite != null && ThemeUtil.isDarkTheme()) {
			applyDark(composite);
		}
	}

	/** Header colour for trees: dark in the dark theme, otherwise null (the system default). */
	public static Color getTreeHeaderBackColor() {
		return ThemeUtil.isDarkTheme() ? TREE_HEADER_DARK : null;
	}

	private static void applyDark(Control control) {
		control.setBackground(ThemeUtil.DARK_BACKGROUND);
		control.setForeground(ThemeUtil.DARK_FOREGROUND);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				applyDark(child);
			}
		}
	}
}
