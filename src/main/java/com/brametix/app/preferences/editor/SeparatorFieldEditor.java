/*
 * A field editor that draws a horizontal line across a whole row of the page grid. It has no label
 * text and keeps no value.
 */
package com.brametix.app.preferences.editor;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A horizontal separator across all columns; stores nothing.
 */
public class SeparatorFieldEditor extends FieldEditor {

	private Label separator;

	public SeparatorFieldEditor(Composite parent) {
		// Empty name and label because nothing is stored. createControl then calls doFillIntoGrid,
		// which creates the separator.
		init("", "");
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) separator.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// FILL with horizontal grab stretches the line across the full width of the spanned
		// columns.
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = numColumns;
		separator.setLayoutData(data);
	}

	@Override
	protected void doLoad() {
	}

	@Override
	protected void doLoadDefault() {
	}

	@Override
	protected void doStore() {
	}

	@Override
	public int getNumberOfControls() {
		// Reports one control; the horizontal span, not this count, is what makes the line cover
		// every column.
		return 1;
	}
}
