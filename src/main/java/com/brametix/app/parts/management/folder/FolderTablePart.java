/*
 * Shows the folder records stored for one media type in a row-selectable table, with a read-only
 * combo above it that switches the media type and reloads the rows. Loading goes through
 * updateTable, which falls back to the configured media type when none is set, fetches folders
 * from the folder database by the type's name and refills the inherited list the table reads. Cell
 * selections are turned into row objects and published through the selection service. A save event
 * writes back loaded folders flagged as updatable, and Ctrl+C copies the last selected cell's text
 * to the system clipboard.
 */
package com.brametix.app.parts.management.folder;

import com.brametix.app.parts.PropData;
import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.ui.theme.ThemeUtil;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IRowIdAccessor;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultRowSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FolderTablePart extends AbstractTablePart<MyFileFolder> {

	@Inject
	private ESelectionService selectionService;
	
	@Inject
	private UISynchronize sync;

	@Inject
	public FolderTablePart() {
	}

	/**
	 * Rows from the last updateTable call; stays null until the first load, which getEvent checks
	 * before saving.
	 */
	private List<MyFileFolder> list;
	/**
	 * Each item label is also stored as a data key holding its MediaType, so the selected text can
	 * be mapped back to the enum value.
	 */
	private Combo mediaTypeCmb;

	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {
		parent.setLayout(new FillLayout());
		Composite comp = new Composite(parent, SWT.NONE);
		// One column, so the settings group sits above the table that createNatTable adds to the
		// same composite.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		// -------------------------------------------------------------------------------------------------------------------------
		// 기본적인 정보를 설정하는 부분
		// -------------------------------------------------------------------------------------------------------------------------
		PGroup generalGroup = new PGroup(comp, SWT.SMOOTH);
		GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(4).applyTo(generalGroup);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(generalGroup);

		Label lbl = new Label(generalGroup, SWT.NONE);
		lbl.setText("관리 타입");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		mediaTypeCmb = new Combo(generalGroup, SWT.READ_ONLY);
		mediaTypeCmb.setBounds(50, 50, 150, 65);
		GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).grab(false, false).applyTo(mediaTypeCmb);
		for (MediaType type : MediaType.values()) {
			// These three types are never added, so they cannot be chosen from this combo.
			if (type == MediaType.Temp || type == MediaType.Adult_DB || type == MediaType.AdultImage_DB) {
				continue;
			}
			// Example: an item shown as type.toString() is stored under that same text, so getData
			// on the selected text later returns this type.
			mediaTypeCmb.setData(type.toString(), type);
			mediaTypeCmb.add(type.toString());
		}

		mediaTypeCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Text that was never registered gives null, and then neither the media type nor
				// the rows change.
				MediaType mediaType = (MediaType) mediaTypeCmb.getData(mediaTypeCmb.getText());
				if (mediaType != null) {
					FolderTablePart.this.setMediaType(mediaType);
					// refresh goes through updateTable, which now queries with the newly set media
					// type.
					refresh();
				}
			}
		});

		// -------------------------------------------------------------------------------------------------------------------------
		// 리스트 테이블 부분
		// -------------------------------------------------------------------------------------------------------------------------
		createNatTable(comp, PropData.Folder.PROP_NAMES, PropData.Folder.PROP_MAP, PropData.Folder.PROP_WIDTHS);

		// -------------------------------------------------------------------------------------------------------------------------
		// 선택시 컨트롤을 호출하는 부분
		// -------------------------------------------------------------------------------------------------------------------------
		natTable.addLayerListener(new ILayerListener() {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				// Every cell selection republishes the selected row objects, which is an empty
				// list when nothing is selected.
				if (event instanceof CellSelectionEvent) {
					List<MyFileFolder> selectList = getSelectedEntity();
					selectionService.setSelection(selectList);
					if (selectList.size() > 0) {
						sync.asyncExec(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				} else if (event instanceof RowSelectionEvent) {
				}

			}
		});

		// Rows are identified by folder path, so the row selection model keys selected rows by
		// that path.
		bodyLayerStack.getSelectionLayer()
				.setSelectionModel(new RowSelectionModel<MyFileFolder>(bodyLayerStack.getSelectionLayer(), bodyLayerStack.getBodyDataProvider(), new IRowIdAccessor<MyFileFolder>() {
					@Override
					public Serializable getRowId(MyFileFolder rowObject) {
						return rowObject.getPath();
					}
				}));

		bodyLayerStack.getSelectionLayer().addConfiguration(new DefaultRowSelectionLayerConfiguration());

		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		natTable.refresh();
		// Runs last because updateTable writes to both the combo and the table created above.
		updateTable();

		if (ThemeUtil.isDarkTheme()) {
			// The CSS class name lets the dark theme's stylesheet style this table.
			natTable.setData("org.eclipse.e4.ui.css.CssClassName", "dark");
		}
	}

	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		uiBindingRegistry.registerDoubleClickBinding(MouseEventMatcher.bodyLeftClick(SWT.NONE), new IMouseAction() {
			@Override
			public void run(NatTable natTable, MouseEvent event) {
			}
		});

		// The existing Ctrl+C binding is removed first so this action replaces it.
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CONTROL, 'c'));
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CONTROL, 'c'), new IKeyAction() {
			@Override
			public void run(NatTable natTable, KeyEvent event) {
				PositionCoordinate lastSelectedCell = bodyLayerStack.getSelectionLayer().getLastSelectedCellPosition();
				// Nothing is copied when no cell has been selected yet.
				if (lastSelectedCell == null) {
					return;
				}
				ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(lastSelectedCell.columnPosition, lastSelectedCell.rowPosition);
				if (cell == null) {
					return;
				}
				// The cell value is cast to String before it is wrapped for the clipboard.
				String value = (String) cell.getDataValue();
				StringSelection stringSelection = new StringSelection(value);
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				// A null owner means no callback when another program later replaces the clipboard
				// contents.
				clpbrd.setContents(stringSelection, null);
			}
		});

		// Same replacement for Ctrl+V.
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CONTROL, 'v'));
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CONTROL, 'v'), new IKeyAction() {
			@Override
			public void run(NatTable natTable, KeyEvent event) {
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				Transferable content = clpbrd.getContents(null);

				try {
					// Requesting stringFlavor throws when the clipboard holds no text; the catch
					// then prints the stack trace and the table is not redrawn.
					String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
					dstData = dstData.trim();

					PositionCoordinate[] selectedCells = bodyLayerStack.getSelectionLayer().getSelectedCellPositions();
					for (PositionCoordinate selectedCell : selectedCells) {
						ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition);
						int cIndex = cell.getColumnIndex();
						// Only selected cells in column index 3 have their row object looked up.
						if (cIndex == 3) {
							MyFileFolder rowObject = bodyLayerStack.getBodyDataProvider().getRowObject(cell.getRowIndex());
						}
					}
					natTable.redraw();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Reloads rows for the current media type and syncs the combo and tab label with it.
	 */
	private void updateTable() {
		if (getMediaType() == null) {
			// A null media type is replaced by the configured default before it is first used
			// below.
			MediaType mediaType = ConfigManager.instance().getMediaType();
			setMediaType(mediaType);
		}
		mPart.setLabel("[폴더 관리] ");
		mediaTypeCmb.setText(getMediaType().toString());
		// The query uses the enum's name() while the combo shows toString(); the two strings can
		// differ if toString is overridden.
		list = AMDB.getFolderDB().getMyFolderList(getMediaType().name());
		// Clearing and refilling keeps the same inherited list object and only swaps its contents
		// before the table is refreshed.
		getList().clear();
		getList().addAll(list);
		natTable.refresh();
	}

	/**
	 * Collects the row objects for every selected row position.
	 */
	private List<MyFileFolder> getSelectedEntity() {
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		List<MyFileFolder> selectList = new ArrayList<>();
		for (Range r : selections) {
			// Range end is exclusive: a range from 2 to 5 yields positions 2, 3 and 4.
			for (int i = r.start; i < r.end; i++) {
				// Positions are converted to row indexes first, so the object fetched matches what
				// is shown even when the view is sorted or filtered.
				MyFileFolder entity = bodyLayerStack.getBodyDataProvider().getRowObject(bodyLayerStack.getSelectionLayer().getRowIndexByPosition(i));
				if (entity != null) {
					selectList.add(entity);
				}
			}
		}
		return selectList;
	}

	@Override
	public void toggleGrouping() {
		// Flips the group-by header between shown and hidden.
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	@Override
	public void toggleFilter() {
		// Flips the filter row between shown and hidden.
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}

	public void refresh() {
		updateTable();
	}

	/**
	 * Installs the folder label accumulator on the body and registers one override per column.
	 */
	protected void configLabelAccumulator(CompositeLayer layer) {
		FolderTableLabelAccumulator columnLabelAccumulator = new FolderTableLabelAccumulator(bodyLayerStack);
		bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);

		for (int i = 0; i < PropData.Folder.PROP_NAMES.length; i++) {
			// PROP_LABELS is indexed by the same i, so it needs at least as many entries as
			// PROP_NAMES.
			columnLabelAccumulator.registerColumnOverrides(i, PropData.Folder.PROP_NAMES[i], PropData.Folder.PROP_LABELS[i]);
		}
	}

	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		// The grid configuration receives the body data provider that holds the folder rows.
		return new FolderTableGridConfig(bodyLayerStack.getBodyDataProvider());
	}

	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		return null;
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/save") MyFileFolder obj) {
		if (list == null) {
			return;
		}
		for (MyFileFolder entity : list) {
			// Only rows whose updatable flag is set are written to the folder database.
			if (entity.getUpdatable()) {
				AMDB.getFolderDB().updateMyFolder(entity);
			}
		}

		// The completion dialog appears even when no row was written.
		AMDialog.inform("저장이 완료되었습니다.");
	}

	protected void receiveSelectedEntity(List<Object> entityList) {

	}


}
