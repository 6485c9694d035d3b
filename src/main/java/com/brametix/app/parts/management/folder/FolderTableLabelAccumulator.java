/*
 * Gives each folder table cell one label: its property name, with Edit appended when the cell
 * should be editable. FolderTableGridConfig uses these labels to attach editors.
 */
package com.brametix.app.parts.management.folder;

import com.brametix.app.parts.PropData;
import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class FolderTableLabelAccumulator extends ColumnOverrideLabelAccumulator {

	ListDataProvider<MyFileFolder> dataProvider;

	MyBodyLayerStack<MyFileFolder> bodyLayerStack;

	public FolderTableLabelAccumulator(MyBodyLayerStack<MyFileFolder> bodyLayerStack) {
		super(bodyLayerStack);
		this.dataProvider = bodyLayerStack.getBodyDataProvider();
		this.bodyLayerStack = bodyLayerStack;
	}

	@Override
	public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
		// Positions are turned into indexes through the body layer stack, so the label matches the
		// underlying data column and row rather than the visible position.
		int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);
		int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
		Object obj = dataProvider.getRowObject(rowIndex);
		String colName = PropData.Folder.PROP_NAMES[colIndex];
		if (obj instanceof MyFileFolder) {
			MyFileFolder folder = (MyFileFolder) obj;

			// Sort numbers are editable for every folder, and this is checked before the folder
			// type.
			if ("sortNoStr".equals(colName)) {
				colName += "Edit";

			} else if (folder.getType().equals(MediaType.Adult.name())) {

				// Adult folders get editable part number use, name type and media group cells.
				if ("usePartNoStr".equals(colName) || "folderNameType".equals(colName)
						|| "folderMediaGroupType".equals(colName)) {
					colName += "Edit";
				}

				// Nation type becomes editable only when the Adult folder's getUsePartNo is -1.
				if (folder.getUsePartNo() == -1 && "folderNationType".equals(colName)) {
					colName += "Edit";
				}
			}

			configLabels.addLabel(colName);
		} else {
			configLabels.addLabel(colName);
		}

	}

}
