/*
 * A JFace field editor that shows a label and a read-only combo of the given enum values in array
 * order. It stores the selected position as an int preference. Loading selects the stored index;
 * an index outside the array leaves the combo as it was.
 */
package com.brametix.app.preferences.editor;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only combo of enum values; the preference stores the index of the chosen value.
 */
public class EnumFieldEditor extends FieldEditor {

	/**
	 * The stored int is an index into this array, so reordering the values changes what already
	 * stored numbers mean.
	 */
	private final Enum<?>[] values;
	private Combo combo;

	public EnumFieldEditor(String name, String labelText, Enum<?>[] values, Composite parent) {
		// values must be set before createControl, because createControl calls doFillIntoGrid,
		// which fills the combo from values.
		this.values = values;
		init(name, labelText);
		createControl(parent);
	}

	/**
	 * The label takes the first column and the combo spans the rest.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent);
		combo = new Combo(parent, SWT.READ_ONLY);
		for (Enum<?> value : values) {
			combo.add(value.toString());
		}
		GridData data = new GridData();
		data.horizontalSpan = numColumns - 1;
		combo.setLayoutData(data);
		combo.setFont(parent.getFont());
	}

	@Override
	protected void doLoad() {
		// For example, with three values a stored 2 selects the third one, while a stored 5 or -1
		// changes nothing.
		select(getPreferenceStore().getInt(getPreferenceName()));
	}

	@Override
	protected void doLoadDefault() {
		select(getPreferenceStore().getDefaultInt(getPreferenceName()));
	}

	private void select(int index) {
		if (index >= 0 && index < values.length) {
			combo.select(index);
		}
	}

	@Override
	protected void doStore() {
		// With no selection the index is -1, and the store is left unchanged.
		if (combo.getSelectionIndex() >= 0) {
			getPreferenceStore().setValue(getPreferenceName(), combo.getSelectionIndex());
		}
	}

	@Override
	public int getNumberOfControls() {
		// One label and one combo.
		return 2;
	}
}
