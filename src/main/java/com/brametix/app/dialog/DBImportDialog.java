/*
 * Provides a dialog for choosing the install directory of an older installation, checking that two
 * database files exist under its "dbs" folder, and importing user-changed data from them. Choosing
 * a directory fills in both file paths and enables the import button only when both files exist.
 * The import handler reads those same path fields, so it depends on a directory having been chosen
 * first. After the user confirms, ImportOldDB.checkDB decides whether anything runs; if it passes,
 * an actor database upgrade is followed by three import steps.
 */
package com.brametix.app.dialog;

import static org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter;

import com.brametix.app.update.ImportOldDB;
import com.brametix.dbs.helper.DBHelper;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

@Deprecated
public class DBImportDialog  extends Dialog {
	
	/**
	 * Assigned in createDialogArea after the directory listener is registered; the listener only
	 * runs on a click, so the label exists by then.
	 */
	Label msgLabel;

	boolean isPathOk = false;
	
	/**
	 * Created disabled, and only the directory listener turns it on, after both files are found.
	 */
	Button migBtn;
	
	/**
	 * Both paths stay null until a directory is chosen, and the import handler reads them.
	 */
	String mediaDBPath;
	String brametixDBPath;
	
	public DBImportDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("구버전 데이타 가져오기");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		Group gGeneral = new Group(container, SWT.SMOOTH);
		gGeneral.setText("");
		// Four columns. The label, the text spanning two and the button fill the first row, and
		// the later spans line up against them.
		GridLayoutFactory.fillDefaults().margins(3, 3).numColumns(4).applyTo(gGeneral);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(gGeneral);

		Label lbl = new Label(gGeneral, SWT.NONE);
		lbl.setText("구버전 설치 디렉토리:");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);

		
		// Read-only, so the path can only change through the directory chooser.
		Text dirPathTxt = new Text(gGeneral, SWT.READ_ONLY | SWT.BORDER );
		GridDataFactory.fillDefaults().grab(false, false).hint(300, SWT.DEFAULT).span(2, 1).applyTo(dirPathTxt);		

		Button dirOpenBtn = new Button(gGeneral, SWT.NONE);
		dirOpenBtn.setText("디렉토리 지정");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(dirOpenBtn);
		dirOpenBtn.addSelectionListener(widgetSelectedAdapter(e -> {
			DirectoryDialog dirDialog = new DirectoryDialog(parent.getShell(), SWT.OPEN);
			
			String path = dirDialog.open();
			
			// When nothing is chosen, the earlier paths and button state stay as they were.
			if (Utils.isEmpty(path)) {
				return;
			}
			dirPathTxt.setText(path);
			
			// For example, choosing /opt/old on a system that uses "/" gives /opt/old/dbs/media.db
			// and /opt/old/dbs/amrcpdb.db.
			mediaDBPath = path + File.separator + "dbs"   + File.separator + "media.db";
			brametixDBPath =  path + File.separator + "dbs"   + File.separator + "amrcpdb.db";
			
			File mediaDBFile = new File(mediaDBPath);
			File brametixDBFile = new File(brametixDBPath);
			
			// Both files must exist; if either is missing, the import button is turned off.
			if (mediaDBFile.exists() && brametixDBFile.exists()) {
				msgLabel.setText("올바른 경로를 지정하였습니다.");
				isPathOk = false;
				migBtn.setEnabled(true);
			} else {
				msgLabel.setText("경로가 올바르지 않습니다.");
				isPathOk = true;
				migBtn.setEnabled(false);
			}			
		}));

		lbl = new Label(gGeneral, SWT.NONE);
		lbl.setText("가져오는  항목");		
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		
		lbl = new Label(gGeneral, SWT.BORDER);
		lbl.setText("미디어와 배우의 평가 점수, 사용자에 의해  변경된 배우 이미지,즐겨찾기");		
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).align(SWT.CENTER, SWT.CENTER).applyTo(lbl);
		
		msgLabel = new Label(gGeneral, SWT.NONE);
		msgLabel.setText("");
		GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).span(4, 1).align(SWT.CENTER, SWT.CENTER).applyTo(msgLabel);
		
		// Blank label spanning two columns that pushes the import button to the right.
		lbl = new Label(gGeneral, SWT.NONE);
		lbl.setText("");
		GridDataFactory.fillDefaults().grab(false, false).span(2, 1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		migBtn = new Button(gGeneral, SWT.NONE);
		migBtn.setText("데이타 가져오기");
		migBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false, false).hint(150, SWT.DEFAULT).applyTo(migBtn);
		migBtn.setEnabled(false);
		migBtn.addSelectionListener(widgetSelectedAdapter(e -> {
			
			// Declining the confirmation leaves every database untouched.
			if (AMDialog.isConfirmed("구버전의 데이타중 사용자에 의해 변경된 데이타만 가져옵니다. 실행하시겠습니까?")) {
				ImportOldDB upgrade= new ImportOldDB(mediaDBPath, brametixDBPath);
				
				// When this check fails, no upgrade step runs and the user is only informed.
				if (upgrade.checkDB()) {
					// The actor database at the chosen path is upgraded first, then the movie,
					// favourite-site and artist steps run in that order.
					DBHelper.upgradeActorDB(brametixDBPath);
					upgrade.upgradeMovieDB();
					upgrade.upgradeFavSiteDB();
					upgrade.upgradeArtistDB();
					AMDialog.inform("가져오기가 완료되었습니다.");
				} else {
					AMDialog.inform("가져오기를 할수 없는 버전입니다. 1.8.0 버전  이상부터 데이타 가져오기를 지원합니다.");
				}
			}
		}));
		
		return container;
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	/**
	 * Replaces the default buttons with a single close button bound to the cancel ID.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, "닫기", false);
	}
}
