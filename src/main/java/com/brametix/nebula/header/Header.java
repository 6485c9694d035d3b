/*
 * A composite for the top of a dialog, laid out in two columns: the title and a wrapped read-only
 * description on the left, the image in the right column spanning both rows. setDescription turns
 * a small markup into plain text plus bold StyleRanges and hands both to the StyledText. Each
 * setter relayouts because text or image size may change.
 */
package com.brametix.nebula.header;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Dialog header on a white band: a bold title, a description and an optional image at the right.
 * The description understands {@code <br>} (line break) and {@code <b>...</b>} (bold).
 */
public class Header extends Composite {

	private final Label titleLabel;
	private final StyledText descText;
	private final Label imageLabel;

	public Header(Composite parent, int style) {
		super(parent, style);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayoutFactory.fillDefaults().margins(10, 10).spacing(10, 6).numColumns(2).applyTo(this);

		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setFont(JFaceResources.getHeaderFont());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(titleLabel);

		imageLabel = new Label(this, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.BEGINNING).span(1, 2).applyTo(imageLabel);

		descText = new StyledText(this, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		descText.setEditable(false);
		descText.setCaret(null);
		GridDataFactory.fillDefaults().grab(true, true).indent(10, 0).applyTo(descText);
	}

	public void setTitle(String title) {
		checkWidget();
		titleLabel.setText(title == null ? "" : title);
		layout(true);
	}

	/** Sets the image at the right; null removes it. */
	public void setImage(Image image) {
		checkWidget();
		imageLabel.setImage(image);
		layout(true);
	}

	public void setDescription(String description) {
		checkWidget();
		// Line breaks are replaced first, matching <br>, <br/> and <BR /> case-insensitively, so
		// the bold scan below sees only b tags.
		String markup = description == null ? "" : description.replaceAll("(?i)<br\\s*/?>", "\n");
		StringBuilder plain = new StringBuilder();
		List<StyleRange> ranges = new ArrayList<>();
		int boldStart = -1;
		int i = 0;
		while (i < markup.length()) {
			// Range offsets are counted in the plain text, not the markup; e.g. "a<b>bc</b>"
			// yields "abc" with a bold range at 1, length 2. A repeated <b> before </b> moves the
			// start forward.
			if (markup.regionMatches(true, i, "<b>", 0, 3)) {
				boldStart = plain.length();
				i += 3;
			} else if (markup.regionMatches(true, i, "</b>", 0, 4)) {
				// A </b> with no open <b>, or an empty <b></b>, adds no range; an unclosed <b> at
				// the end is dropped.
				if (boldStart >= 0 && plain.length() > boldStart) {
					ranges.add(new StyleRange(boldStart, plain.length() - boldStart, null, null, SWT.BOLD));
				}
				boldStart = -1;
				i += 4;
			} else {
				plain.append(markup.charAt(i++));
			}
		}
		descText.setText(plain.toString());
		descText.setStyleRanges(ranges.toArray(new StyleRange[0]));
		layout(true);
	}
}
