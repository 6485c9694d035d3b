/*
 * Stand-in for Nebula Opal's TitledSeparator (not on Maven Central): a text with a horizontal line
 * filling the rest of the width. Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.opal.titledseparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class TitledSeparator extends Composite {
	private static final int GAP = 5;

	private String text = "";
	private int alignment = SWT.LEFT;

	public TitledSeparator(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	/** SWT.LEFT, SWT.CENTER or SWT.RIGHT: where the text sits on the line. */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			Point extent = gc.textExtent(text);
			return new Point(wHint == SWT.DEFAULT ? extent.x + 2 * GAP : wHint,
					hHint == SWT.DEFAULT ? extent.y + 2 : hHint);
		} finally {
			gc.dispose();
		}
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setFont(getFont());
		Point extent = gc.textExtent(text);
		int textX = alignment == SWT.RIGHT ? area.width - extent.x
				: alignment == SWT.CENTER ? (area.width - extent.x) / 2 : 0;
		int middle = area.height / 2;

		gc.setForeground(getForeground());
		gc.drawText(text, textX, (area.height - extent.y) / 2, true);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		int before = textX - (text.isEmpty() ? 0 : GAP);
		int after = textX + extent.x + (text.isEmpty() ? 0 : GAP);
		if (before > 0) gc.drawLine(0, middle, before, middle);
		if (after < area.width) gc.drawLine(after, middle, area.width, middle);
	}
}
