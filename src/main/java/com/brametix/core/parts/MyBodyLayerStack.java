/*
 * Stacks a table part's body layers bottom-up over a caller-owned list: list data, column reorder,
 * column hide/show, row hide/show, row-group expand/collapse, selection and viewport. The data
 * provider wraps the given list itself, so list changes show after a refresh. The getters expose
 * the layers other code drives: the data layer for column widths, the row hide/show layer for
 * filtering, and the selection layer for header layers and grouping.
 */
package com.brametix.core.parts;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.group.performance.RowGroupExpandCollapseLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.RowHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

/**
 * Body of a table part over a live list: data, column reorder/hide, row hide (filter), row group
 * expand/collapse (grouping), selection and viewport.
 */
public class MyBodyLayerStack<T> extends AbstractLayerTransform {

	private final ListDataProvider<T> bodyDataProvider;
	private final DataLayer bodyDataLayer;
	private final RowHideShowLayer rowHideShowLayer;
	private final SelectionLayer selectionLayer;

	public MyBodyLayerStack(List<T> list, IColumnPropertyAccessor<T> columnPropertyAccessor) {
		bodyDataProvider = new ListDataProvider<>(list, columnPropertyAccessor);
		bodyDataLayer = new DataLayer(bodyDataProvider);
		ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(bodyDataLayer);
		ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
		rowHideShowLayer = new RowHideShowLayer(columnHideShowLayer);
		// Selection sits above both row-hiding layers, so selection positions count only rows
		// still shown.
		selectionLayer = new SelectionLayer(new RowGroupExpandCollapseLayer(rowHideShowLayer));
		// The viewport is the top layer this transform delegates to, so scrolling applies last
		// over the whole stack.
		setUnderlyingLayer(new ViewportLayer(selectionLayer));
	}

	public ListDataProvider<T> getBodyDataProvider() {
		return bodyDataProvider;
	}

	public DataLayer getBodyDataLayer() {
		return bodyDataLayer;
	}

	public RowHideShowLayer getRowHideShowLayer() {
		return rowHideShowLayer;
	}

	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}
}
