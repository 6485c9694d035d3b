/*
 * Configures a NatTable for editing folder rules, keyed on cell labels. Each column label from
 * PropData.Folder gets a horizontal alignment style. The labels ending in Edit, which
 * FolderTableLabelAccumulator gives to editable cells, get a text editor or a combo box, and the
 * updatable label gets a checkbox. Every editor shares one kind of validator that never rejects
 * input; it compares the new value with the row's current one and marks the row updatable when
 * they differ.
 */
package com.brametix.app.parts.management.folder;

import com.brametix.app.parts.PropData;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.FolderMediaGroupType;
import com.brametix.model.type.FolderNameType;
import com.brametix.model.type.NationType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ComboBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;

public class FolderTableGridConfig extends AbstractRegistryConfiguration {

	/**
	 * Supplies the row entity that each validator reads and marks. It is set once, at
	 * construction.
	 */
	ListDataProvider<MyFileFolder> dataProvider;

	public FolderTableGridConfig(ListDataProvider<MyFileFolder> dataProvider) {
		this.dataProvider = dataProvider;
	}

	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {

		// PROP_NAMES is indexed with the ALIGNS index, so it needs at least as many entries.
		// Styles go under the plain property name, which cells labelled with the Edit suffix do
		// not carry.
		for (int i = 0; i < PropData.Folder.ALIGNS.length; i++) {
			HorizontalAlignmentEnum align = PropData.Folder.ALIGNS[i];
			String propName = PropData.Folder.PROP_NAMES[i];

			Style style = new Style();
			style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
			configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL,
					propName);
		}

		// The accumulator gives sortNoStrEdit to every sortNoStr cell, so sort numbers are
		// editable for all folder types.
		registerEditLeftLabel(configRegistry, "sortNoStrEdit");

		// Yes and No are the strings the validator compares with getUsePartNoStr.
		List<String> usePartNoList = new ArrayList<>();
		usePartNoList.add("Yes");
		usePartNoList.add("No");

		registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(usePartNoList, -1),
				"usePartNoStrEdit");

		List<String> mediaGroupTypeList = new ArrayList<>();
		mediaGroupTypeList.add(FolderMediaGroupType.Censored.name());
		mediaGroupTypeList.add(FolderMediaGroupType.UnCensored.name());
		mediaGroupTypeList.add(FolderMediaGroupType.Gravia.name());
		mediaGroupTypeList.add(FolderMediaGroupType.MosaicRemoved.name());
		mediaGroupTypeList.add(FolderMediaGroupType.UnCensoredLeaked.name());
		mediaGroupTypeList.add(FolderMediaGroupType.None.name());

		registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(mediaGroupTypeList, -1),
				"folderMediaGroupTypeEdit");

		List<String> folderNameTypeList = new ArrayList<>();
		folderNameTypeList.add(FolderNameType.Actor.name());
		folderNameTypeList.add(FolderNameType.None.name());

		registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(folderNameTypeList, -1),
				"folderNameTypeEdit");

		// Nation choices use toString rather than name, so the validator compares the row's
		// folderNationType against that text.
		List<String> folderNationTypeList = new ArrayList<>();
		for (NationType nationType : NationType.values()) {
			folderNationTypeList.add(nationType.toString());
		}
		registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(folderNationTypeList, -1),
				"folderNationTypeEdit");

		registerCheckLabel(configRegistry, "updatable");
	}

	/**
	 * Registers the checkbox editor and editable rule for EDIT mode, and the painter and boolean
	 * display converter for NORMAL mode.
	 */
	private void registerCheckLabel(IConfigRegistry configRegistry, String colName) {
		CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, checkBoxCellEditor, DisplayMode.EDIT,
				colName);

		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
				DisplayMode.EDIT, colName);

		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(),
				DisplayMode.NORMAL, colName);

		configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
				new DefaultBooleanDisplayConverter(), DisplayMode.NORMAL, colName);

		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(dataProvider),
				DisplayMode.EDIT, colName);

	}

	/**
	 * Sets up a text editor with its error decoration at the top left. The editor is registered
	 * for NORMAL mode, while the editable rule and validator are registered for EDIT mode.
	 */
	private void registerEditLeftLabel(IConfigRegistry configRegistry, String colName) {
		TextCellEditor textCellEditor = new TextCellEditor();
		textCellEditor.setErrorDecorationEnabled(true);
		textCellEditor.setDecorationPositionOverride(SWT.LEFT | SWT.TOP);

		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, textCellEditor, DisplayMode.NORMAL,
				colName);
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
				DisplayMode.EDIT, colName);

		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(dataProvider),
				DisplayMode.EDIT, colName);
	}

	private void registerComboBox(IConfigRegistry configRegistry, ICellPainter comboBoxCellPainter,
			ComboBoxCellEditor comboBoxCellEditor, String colName) {

		// Free edit lets the user type text that is not in the list, so the validator may receive
		// values outside these choices.
		comboBoxCellEditor.setFreeEdit(true);

		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, comboBoxCellPainter,
				DisplayMode.NORMAL, colName);

		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
				DisplayMode.EDIT, colName);
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, comboBoxCellEditor, DisplayMode.EDIT,
				colName);

		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(dataProvider),
				DisplayMode.EDIT, colName);

	}

	/**
	 * Builds a new validator on each call. The column index looks up the property name and the row
	 * index fetches the entity, so both must be valid for PROP_NAMES and the provider.
	 */
	private static IDataValidator getValidator(final IRowDataProvider<MyFileFolder> dataProvider) {
		return new DataValidator() {

			@Override
			public boolean validate(int columnIndex, int rowIndex, Object newValue) {

				String propName = PropData.Folder.PROP_NAMES[columnIndex];

				boolean valid = true;
				boolean isUpdate = true;

				MyFileFolder entity = dataProvider.getRowObject(rowIndex);

				// Strings pass through and Booleans become true or false. Null or any other type
				// becomes an empty string before comparison.
				String value = "";
				if (newValue != null) {
					if (newValue instanceof String) {
						value = (String) newValue;
					} else if (newValue instanceof Boolean) {
						value = String.valueOf((boolean) newValue);
					}
				}

				// Each check clears isUpdate when the new value equals the row's current one. For
				// example, sortNoStr 3 edited to 3 makes isUpdate false, while 3 edited to 5
				// leaves it true. The updatable column matches no check, so isUpdate stays true
				// there.
				if ("usePartNoStr".equals(propName)) {
					if (value.equals(entity.getUsePartNoStr())) {
						isUpdate = false;
					}
				}

				if ("sortNoStr".equals(propName)) {
					if (value.equals(entity.getSortNoStr())) {
						isUpdate = false;
					}
				}

				if ("folderMediaGroupType".equals(propName)) {
					if (value.equals(entity.getFolderMediaGroupType())) {
						isUpdate = false;
					}
				}

				if ("folderNameType".equals(propName)) {
					if (value.equals(entity.getFolderNameType())) {
						isUpdate = false;
					}
				}

				if ("folderNationType".equals(propName)) {
					if (value.equals(entity.getFolderNationType())) {
						isUpdate = false;
					}
				}

				// Only a row not yet marked is changed, so once updatable is true, a later edit
				// back to the original value does not clear it.
				if (!entity.getUpdatable()) {
					entity.setUpdatable(isUpdate);
				}

				// Always true, so this validator never blocks a commit and acts only through its
				// effect on updatable.
				return valid;
			}

		};
	}
}
