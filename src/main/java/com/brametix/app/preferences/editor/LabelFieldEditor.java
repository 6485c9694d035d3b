/*
 * A field editor that only shows its label text, in a row spanning every column of the page grid.
 * Load, default and store do nothing.
 */
package com.brametix.app.preferences.editor;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A text line across all columns; stores nothing.
 */
public class LabelFieldEditor extends FieldEditor {

	public LabelFieldEditor(String text, Composite parent) {
		// The preference name is empty because nothing is stored; the superclass constructor
		// creates the label here.
		super("", text, parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// The span is set when the label is created and set again in adjustForNumColumns when the
		// page changes its column count.
		GridData data = new GridData();
		data.horizontalSpan = numColumns;
		getLabelControl(parent).setLayoutData(data);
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
		// Only the label.
		return 1;
	}
}
