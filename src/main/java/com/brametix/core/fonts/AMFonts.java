package com.brametix.core.fonts;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

/**
 * Font helpers. Fonts returned for a Font argument and the default font are shared (JFace
 * resources, never disposed by callers); the bold font for a Control is new and owned by the caller.
 */
public final class AMFonts {

	private AMFonts() {
	}

	/** The JFace default font. */
	public static Font getDefaultFont() {
		return JFaceResources.getDefaultFont();
	}

	/** A shared bold variant of the font, cached in the JFace resource manager. */
	public static Font makeBoldFont(Font font) {
		return JFaceResources.getResources().create(FontDescriptor.createFrom(font).setStyle(SWT.BOLD));
	}

	/** A new bold variant of the control's font; the caller must dispose it. */
	public static Font makeBoldFont(Control control) {
		return FontDescriptor.createFrom(control.getFont()).setStyle(SWT.BOLD).createFont(control.getDisplay());
	}
}
