/*
 * Base for parts that show a list of beans in a NatTable grid with a hideable contains-filter row
 * and a hideable group-by column. createNatTable must run before any other method here. It builds
 * the body stack over the list field, wraps the column header (or a subclass column-group header)
 * in the filter row, and puts a GroupByHeaderLayer beside the row header. It then calls the
 * subclass hooks for labels, registry configuration and UI bindings before configuring the table.
 * Filtering and grouping both read cells through one reflective property accessor: filtering hides
 * row indexes, and grouping sorts the list in place and adds row groups.
 */
package com.brametix.core.parts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.ReflectiveColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditBindings;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowHeaderComposite;
import org.eclipse.nebula.widgets.nattable.filterrow.IFilterStrategy;
import org.eclipse.nebula.widgets.nattable.filterrow.config.DefaultFilterRowConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.group.performance.RowGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.swt.widgets.Composite;

/**
 * NatTable part over a live row list. The grid has a filter row (hidden at first) above the column
 * header and a group-by column (hidden at first) beside the row header. Subclasses call
 * {@link #createNatTable} from their own @PostConstruct and supply the hooks.
 */
public abstract class AbstractTablePart<T> extends AMPart<T> {

	/**
	 * Pixel width of the group column while grouping is shown; width 0 keeps it hidden.
	 */
	private static final int GROUP_COLUMN_WIDTH = 120;

	protected NatTable natTable;
	protected MyBodyLayerStack<T> bodyLayerStack;
	protected ColumnHeaderLayer columnHeaderLayer;
	protected GroupByHeaderLayer groupByHeaderLayer;
	protected FilterRowHeaderComposite<T> filterRowHeaderLayer;

	/**
	 * The only row storage: the body data provider reads this list by position, so sorting it
	 * reorders the displayed rows and list indexes equal row indexes.
	 */
	private final List<T> list = new ArrayList<>();
	private IColumnPropertyAccessor<T> columnPropertyAccessor;

	/**
	 * Builds the NatTable under parent. The properties name bean properties of T; propToLabel gives
	 * their header text; widths (may be shorter) the column widths.
	 */
	protected void createNatTable(Composite parent, String[] propNames, Map<String, String> propToLabel, int[] widths) {
		ConfigRegistry configRegistry = new ConfigRegistry();
		// Column index i reads property propNames[i] of a row by reflection; filtering and
		// grouping use this same accessor.
		columnPropertyAccessor = new ReflectiveColumnPropertyAccessor<>(propNames);

		bodyLayerStack = new MyBodyLayerStack<>(list, columnPropertyAccessor);
		SelectionLayer selectionLayer = bodyLayerStack.getSelectionLayer();
		// Stops at the shorter array: with 5 properties and 3 widths, columns 0–2 get widths and
		// 3–4 keep the DataLayer default.
		for (int i = 0; i < widths.length && i < propNames.length; i++) {
			bodyLayerStack.getBodyDataLayer().setColumnWidthByPosition(i, widths[i]);
		}

		DefaultColumnHeaderDataProvider columnHeaderDataProvider = new DefaultColumnHeaderDataProvider(propNames, propToLabel);
		// Linked to the body stack and selection layer so the header scrolls and highlights along
		// with the body.
		columnHeaderLayer = new ColumnHeaderLayer(new DefaultColumnHeaderDataLayer(columnHeaderDataProvider), bodyLayerStack, selectionLayer);
		ColumnGroupHeaderLayer columnGroupHeaderLayer = columnGrouping(new ColumnGroupModel());
		// A subclass group header wraps columnHeaderLayer; without one, the plain header goes
		// under the filter row.
		ILayer columnHeader = columnGroupHeaderLayer != null ? columnGroupHeaderLayer : columnHeaderLayer;
		filterRowHeaderLayer = new FilterRowHeaderComposite<>(new ContainsFilterStrategy(), columnHeader, columnHeaderDataProvider, configRegistry);
		// Starts hidden; toggleFilter flips it.
		filterRowHeaderLayer.setFilterRowVisible(false);

		DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyLayerStack.getBodyDataProvider());
		RowHeaderLayer rowHeaderLayer = new RowHeaderLayer(new DefaultRowHeaderDataLayer(rowHeaderDataProvider), bodyLayerStack, selectionLayer);
		// Its constructor sets width 0, so the group column takes no space until setVisible(true).
		groupByHeaderLayer = new GroupByHeaderLayer(rowHeaderLayer, selectionLayer);

		// The corner is sized from the group layer and the filter composite, so it spans the extra
		// column and the filter row.
		CornerLayer cornerLayer = new CornerLayer(new DataLayer(new DefaultCornerDataProvider(columnHeaderDataProvider, rowHeaderDataProvider)),
				groupByHeaderLayer, filterRowHeaderLayer);
		// false skips the grid's default configuration; the table's configurations are added
		// explicitly below.
		GridLayer gridLayer = new GridLayer(bodyLayerStack, filterRowHeaderLayer, groupByHeaderLayer, cornerLayer, false);
		// Runs before the NatTable exists, so the hook can only work on layers.
		configLabelAccumulator(gridLayer);
		gridLayer.addConfiguration(new DefaultEditConfiguration());

		// Autoconfigure is off, so the configurations below apply only when configure() runs at
		// the end.
		natTable = new NatTable(parent, gridLayer, false);
		natTable.setConfigRegistry(configRegistry);
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());
		natTable.addConfiguration(new DefaultFilterRowConfiguration());
		natTable.addConfiguration(new DefaultEditBindings());
		AbstractRegistryConfiguration registryConfiguration = getRegistryConfiguration();
		if (registryConfiguration != null) {
			natTable.addConfiguration(registryConfiguration);
		}
		// Added last so the subclass can replace the default bindings registered before it.
		natTable.addConfiguration(new AbstractUiBindingConfiguration() {
			@Override
			public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
				AbstractTablePart.this.configureUiBindings(uiBindingRegistry);
			}
		});
		// Applies every configuration added above in order; it must come after all of them.
		natTable.configure();
	}

	/** The live list behind bodyLayerStack.getBodyDataProvider(); refresh the table after changing it. */
	protected List<T> getList() {
		return list;
	}

	public void collapseAll() {
		// Acts only on groups built while grouping is visible; with grouping hidden there are
		// none.
		groupByHeaderLayer.collapseAllGroups();
	}

	public void expandAll() {
		groupByHeaderLayer.expandAllGroups();
	}

	public void toggleGrouping() {
		// Each switch-on rebuilds the groups from the current selection and list order.
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}

	/** Runs after the default bindings, so replacements win. */
	protected abstract void configureUiBindings(UiBindingRegistry uiBindingRegistry);

	/** Receives the grid layer; sets the label accumulator on bodyLayerStack. */
	protected abstract void configLabelAccumulator(CompositeLayer layer);

	/** Editors, painters and styles; null for none. */
	protected abstract AbstractRegistryConfiguration getRegistryConfiguration();

	/** Column group header over {@link #columnHeaderLayer}; null for none. */
	protected abstract ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel);

	/** Hides the rows whose cell text does not contain the filter text (case-insensitive). */
	private class ContainsFilterStrategy implements IFilterStrategy<T> {
		@Override
		public void applyFilter(Map<Integer, Object> filterIndexToObjectMap) {
			// Collects list indexes of rows to hide; they equal data-layer row indexes because the
			// provider reads the list by position.
			Set<Integer> hidden = new HashSet<>();
			for (int row = 0; row < list.size(); row++) {
				for (Map.Entry<Integer, Object> filter : filterIndexToObjectMap.entrySet()) {
					// A cleared filter cell imposes nothing, and a row is hidden as soon as any
					// set filter fails. With filters {0:"ab", 2:"x"}, a row whose cells read
					// "Cabin" and "Y" passes column 0 but fails column 2, so it is hidden.
					if (filter.getValue() == null) {
						continue;
					}
					String text = cellText(list.get(row), filter.getKey()).toLowerCase(Locale.ROOT);
					if (!text.contains(filter.getValue().toString().toLowerCase(Locale.ROOT))) {
						hidden.add(row);
						break;
					}
				}
			}
			// Showing all rows first brings back rows hidden by an earlier, stricter filter; with
			// nothing to hide, every row stays shown.
			bodyLayerStack.getRowHideShowLayer().showAllRows();
			if (!hidden.isEmpty()) {
				bodyLayerStack.getRowHideShowLayer().hideRowIndexes(hidden);
			}
		}
	}

	private String cellText(T row, int columnIndex) {
		// A null value becomes "", so it sorts first when grouping and fails any non-empty filter
		// text.
		return Objects.toString(columnPropertyAccessor.getDataValue(row, columnIndex), "");
	}

	/**
	 * Groups rows by the values of one column (the column of the last selected cell, else the first)
	 * while visible; each group can be collapsed and expanded.
	 */
	public class GroupByHeaderLayer extends RowGroupHeaderLayer {

		/**
		 * Remembered here, while the column width is what actually shows or hides the column.
		 */
		private boolean visible;

		GroupByHeaderLayer(ILayer rowHeaderLayer, SelectionLayer selectionLayer) {
			super(rowHeaderLayer, selectionLayer);
			setColumnWidth(0);
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
			// Groups are expanded before they are cleared so that rows hidden by a collapsed group
			// come back.
			expandAllGroups();
			clearAllGroups();
			if (visible) {
				PositionCoordinate cell = bodyLayerStack.getSelectionLayer().getLastSelectedCellPosition();
				// The selected position is converted to a column index, because positions shift
				// when columns are reordered or hidden; a negative index falls back to column 0.
				int column = cell == null ? 0 : bodyLayerStack.getSelectionLayer().getColumnIndexByPosition(cell.columnPosition);
				int groupColumn = Math.max(column, 0);
				// Sorts the shared list in place by case-sensitive cell text, and this order stays
				// after grouping is switched off.
				list.sort(Comparator.comparing(row -> cellText(row, groupColumn)));
				int start = 0;
				// A run-length scan: sorted texts ["a","a","b"] add group "a" (start 0, size 2) at
				// row 2 and group "b" (start 2, size 1) at row 3 == size. An empty list adds no
				// groups.
				for (int row = 1; row <= list.size(); row++) {
					if (row == list.size() || !cellText(list.get(row), groupColumn).equals(cellText(list.get(start), groupColumn))) {
						addGroup(cellText(list.get(start), groupColumn), start, row - start);
						start = row;
					}
				}
			}
			// The width is set after the groups are built, and refresh redraws the grid with both
			// changes.
			setColumnWidth(visible ? GROUP_COLUMN_WIDTH : 0);
			natTable.refresh();
		}
	}
}
