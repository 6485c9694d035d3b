/*
 * Stand-in for Greip's Separator (not on Maven Central): a horizontal separator with a leading text
 * and a line in the chosen style filling the rest, inside the given margins. Has only what this
 * bundle calls.
 */
package org.greip.separator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class Separator extends Composite {
	private static final int GAP = 5;

	private String text = "";
	private int marginWidth;
	private int marginHeight;
	private LineStyle lineStyle = LineStyle.Solid;

	/** style: SWT.HORIZONTAL. */
	public Separator(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setMarginWidth(int marginWidth) {
		this.marginWidth = marginWidth;
		redraw();
	}

	public void setMarginHeight(int marginHeight) {
		this.marginHeight = marginHeight;
		redraw();
	}

	public void setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		try {
			Point extent = gc.textExtent(text);
			return new Point(wHint == SWT.DEFAULT ? extent.x + GAP + 2 * marginWidth : wHint,
					hHint == SWT.DEFAULT ? extent.y + 2 * marginHeight : hHint);
		} finally {
			gc.dispose();
		}
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setFont(getFont());
		Point extent = gc.textExtent(text);
		gc.setForeground(getForeground());
		gc.drawText(text, marginWidth, (area.height - extent.y) / 2, true);

		int start = marginWidth + (text.isEmpty() ? 0 : extent.x + GAP);
		int end = area.width - marginWidth;
		int middle = area.height / 2;
		if (start < end) {
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.setLineStyle(lineStyle.swtStyle);
			gc.drawLine(start, middle, end, middle);
		}
	}
}
