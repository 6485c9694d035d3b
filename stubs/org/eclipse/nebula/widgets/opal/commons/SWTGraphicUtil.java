/*
 * Stand-in for Nebula Opal's SWTGraphicUtil (not on Maven Central): text measuring and shell
 * centring. Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.opal.commons;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTGraphicUtil {
	private SWTGraphicUtil() {
	}

	/** Width in pixels of text drawn in the system font. */
	public static int computeWidth(String text) {
		GC gc = new GC(Display.getDefault());
		try {
			return gc.textExtent(text).x;
		} finally {
			gc.dispose();
		}
	}

	/** Moves shell, at its current size, to the centre of the primary monitor's work area. */
	public static void centerShell(Shell shell) {
		Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}
}
