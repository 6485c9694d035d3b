/*
 * Drives FolderTablePart over a temp database holding two Movie folders, working through its
 * NatTable. The test edits a sort number in the cell editor, queues an OK dialog answer and calls
 * getEvent, then reads the database to confirm the new value. After a reload it filters the rows
 * and selects the only visible one, checking the selection published to a recording
 * ESelectionService. UISynchronize runs everything inline on the test thread, so no event pumping
 * is needed.
 */
package com.brametix.app.parts.management.folder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brametix.app.UiTestSupport;
import com.brametix.ui.DialogAnswer;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MyFileFolder;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.IDialogLabelKeys;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.EditController;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowHeaderComposite;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer.MoveDirectionEnum;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The management folder table: rows from the DB, a sort-number edit saved back, the selection under a filter. */
class FolderTablePartTest {

	@TempDir
	Path tmp;

	@Test
	void editSaveAndFilteredSelection() throws Exception {
		// Runs before the inserts so the folders go into this test's temp database.
		UiTestSupport.useDataFolder(tmp);
		for (String path : new String[] { "/m/aaa", "/m/bbb" }) {
			MyFileFolder folder = new MyFileFolder();
			folder.setPath(path);
			folder.setType("Movie");
			AMDB.getFolderDB().insertFolder(folder);
		}
		List<Object> published = new ArrayList<>();
		Shell shell = new Shell(Display.getDefault());
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Composite.class, shell);
		context.set(MPart.class, BasicFactoryImpl.eINSTANCE.createPart());
		context.set(MApplication.class, ApplicationFactoryImpl.eINSTANCE.createApplication());
		// Records the first argument of each setSelection call; every other call returns null.
		context.set(ESelectionService.class, UiTestSupport.proxy(ESelectionService.class, (p, m, a) -> {
			if (m.getName().equals("setSelection")) {
				published.add(a[0]);
			}
			return null;
		}));
		// asyncExec and syncExec run tasks immediately and isUIThread is always true, so the
		// part's updates finish before the next line of the test.
		context.set(UISynchronize.class, new UISynchronize() {
			public void syncExec(Runnable r) { r.run(); }
			public void asyncExec(Runnable r) { r.run(); }
			protected boolean isUIThread(Thread t) { return true; }
			protected void showBusyWhile(Runnable r) { r.run(); }
			protected boolean dispatchEvents() { return false; }
		});
		FolderTablePart part = ContextInjectionFactory.make(FolderTablePart.class, context);
		// The media type is set before refresh so the Movie rows are the ones loaded.
		part.setMediaType(com.brametix.model.type.MediaType.Movie);
		part.refresh();
		// Gives the shell a real size and opens it so the table lays out visible cells before
		// editing.
		shell.setSize(1200, 400);
		shell.open();
		NatTable natTable = field(part, "natTable");
		MyBodyLayerStack<MyFileFolder> body = field(part, "bodyLayerStack");

		// sort number of /m/bbb (row 1, column "sortNoStr") 0 -> 5 through the cell editor and its validator
		EditController.editCell(body.getCellByPosition(7, 1), natTable, "5", natTable.getConfigRegistry());
		// Commits the typed "5" through the editor's validator without moving the selection.
		natTable.getActiveCellEditor().commit(MoveDirectionEnum.NONE);
		// Queues the OK label as the answer for a dialog that may be raised during the save below.
		DialogAnswer.later(JFaceResources.getString(IDialogLabelKeys.OK_LABEL_KEY));
		// Delivers an empty folder to getEvent; the assertion after it shows the edited sort
		// number has reached the database.
		part.getEvent(new MyFileFolder());
		assertEquals(5, AMDB.getFolderDB().getMyFolderList("Movie").stream().filter(f -> f.getPath().equals("/m/bbb")).findFirst()
				.get().getSortNo());

		// after the save /m/bbb sorts first; filtering on "aaa" leaves one visible row: selecting it publishes /m/aaa
		part.refresh();
		// Shows the filter row; the filter value is then written straight into its data provider
		// at column 0, row 0.
		part.toggleFilter();
		FilterRowHeaderComposite<MyFileFolder> filter = field(part, "filterRowHeaderLayer");
		filter.getFilterRowDataLayer().getFilterRowDataProvider().setDataValue(0, 0, "aaa");
		SelectionLayer selection = body.getSelectionLayer();
		// Selects column 0, row 0 in selection-layer coordinates, which after filtering is the
		// only row left.
		selection.doCommand(new SelectCellCommand(selection, 0, 0, false, false));
		// Each recorded selection is a list; the last one holds the folder of the selected row.
		List<?> last = (List<?>) published.get(published.size() - 1);
		assertEquals("/m/aaa", ((MyFileFolder) last.get(0)).getPath());
		shell.dispose();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object target, String name) throws Exception {
		// The fields are declared in AbstractTablePart. The unchecked cast means a wrong target
		// type only fails with ClassCastException when the caller assigns the result.
		Field f = AbstractTablePart.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(target);
	}
}
