/*
 * Stand-in for Nebula PGroup (not on Maven Central): a group box with a shaded title bar (rounded
 * with SWT.SMOOTH) whose client area, below the title, holds the children and their layout.
 * Has only what this bundle calls.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class PGroup extends Canvas {
	private static final int PAD = 4;
	private static final int BORDER = 1;
	private static final int ARC = 8;

	private String text = "";
	private int headerHeight = -1;

	public PGroup(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.Resize, e -> redraw());
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		headerHeight = -1;
		layout();
	}

	private int headerHeight() {
		if (headerHeight < 0) {
			GC gc = new GC(this);
			try {
				headerHeight = gc.getFontMetrics().getHeight() + 2 * PAD;
			} finally {
				gc.dispose();
			}
		}
		return headerHeight;
	}

	/** The area below the title bar and inside the border. */
	@Override
	public Rectangle getClientArea() {
		Rectangle all = super.getClientArea();
		int header = headerHeight();
		return new Rectangle(all.x + BORDER, all.y + header, Math.max(0, all.width - 2 * BORDER),
				Math.max(0, all.height - header - BORDER));
	}

	@Override
	public Rectangle computeTrim(int x, int y, int width, int height) {
		int header = headerHeight();
		return super.computeTrim(x - BORDER, y - header, width + 2 * BORDER, height + header + BORDER);
	}

	private void paint(GC gc) {
		Rectangle all = super.getClientArea();
		int header = headerHeight();
		boolean smooth = (getStyle() & SWT.SMOOTH) != 0;
		int arc = smooth ? ARC : 0;
		gc.setAntialias(smooth ? SWT.ON : SWT.DEFAULT);

		// title bar; its lower corners are covered by the body, so only the top is rounded
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		gc.fillRoundRectangle(0, 0, all.width, header + arc, arc, arc);
		gc.setBackground(getBackground());
		gc.fillRectangle(0, header, all.width, all.height - header);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		gc.setFont(getFont());
		gc.drawText(text, PAD + arc / 2, PAD, true);

		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRoundRectangle(0, 0, all.width - 1, all.height - 1, arc, arc);
	}
}
