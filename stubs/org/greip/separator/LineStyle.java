/*
 * Stand-in for Greip's LineStyle (not on Maven Central): how the stand-in Separator draws its line.
 * Has only what this bundle calls.
 */
package org.greip.separator;

import org.eclipse.swt.SWT;

public enum LineStyle {
	Solid(SWT.LINE_SOLID),
	Dot(SWT.LINE_DOT);

	final int swtStyle;

	LineStyle(int swtStyle) {
		this.swtStyle = swtStyle;
	}
}
