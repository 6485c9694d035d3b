/*
 * Modal dialog that asks the user to choose an existing folder as the data directory. open builds
 * the shell, the header, the folder picker group and the OK and Cancel buttons in that order, then
 * runs the event loop until the shell is disposed and returns brametixDataDir. Choosing a folder
 * through the picker writes its path into a read-only text field and enables OK. OK stores the
 * absolute path and closes the dialog only if the path exists. Otherwise it warns, sets the result
 * to "" and keeps the dialog open, and Cancel closes it with "".
 */
package com.brametix.app.dialog;

import com.brametix.app.internal.AppMessages;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.nebula.header.Header;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.commons.SWTGraphicUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BRAMETIXDataDirChoiceDialog
 {
  /**
   * The shell is disposed only by a successful OK or by Cancel, and either one ends the loop in
   * openShell.
   */
  private Shell shell;

  /**
   * Read-only, so the picker's selection is its only source of text.
   */
  Text dirPathTxt;

  private Button buttonOk;

  /**
   * Null until OK or Cancel sets it.
   */
  private String brametixDataDir;

  private String initFolder;

  /** The folder the folder dialog starts in; unset, the parent of the install folder. */
  public void setInitFolder(String initFolder)
  {
    this.initFolder = initFolder;
  }

  public String open()
  {
    // The build order matters: each builder adds its controls to the four-column grid in turn, so
    // the header comes first and the buttons last.
    buildDialog();

    openShell();

    // Reached only after openShell's loop ends, so this holds the result set by the button
    // handlers.
    return this.brametixDataDir;
  }

  private void buildDialog()
  {
    buildShell();

    buildHeader();

    buildDirChoice();

    buildButtons();
  }

  private void buildShell()
  {
    // The shell is created without a parent and blocks input to the rest of the system while open.
    shell = new Shell(SWT.SYSTEM_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
    shell.setText(AppMessages.BRAMETIXDataDirChoiceDialog_titile);
    // Four columns let the header and group span the full width, while OK takes three columns and
    // Cancel the fourth.
    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(4).applyTo(shell);
  }

  private void buildHeader()
  {
    String sizeCheck = "중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중중";
    // The pixel width of this fixed sample string becomes the header's width hint, independent of
    // the message lengths.
    int width = SWTGraphicUtil.computeWidth(sizeCheck);

    Header header = new Header(shell, SWT.NONE);
    header.setTitle(AppMessages.BRAMETIXDataDirChoiceDialog_header);
    header.setImage(null);

    // The description is assembled as markup, with <br> for line breaks and <b> around the help
    // title.
    StringBuffer sb = new StringBuffer();
    sb.append(AppMessages.BRAMETIXDataDirChoiceDialog_header_desc1).append("<br>");
    sb.append(AppMessages.BRAMETIXDataDirChoiceDialog_header_desc2).append("<br><br>");
    sb.append("<b>").append(AppMessages.BRAMETIXDataDirChoiceDialog_help_title).append("</b>").append("<br>");
    sb.append(AppMessages.BRAMETIXDataDirChoiceDialog_help_desc1).append("<br>");
    sb.append(AppMessages.BRAMETIXDataDirChoiceDialog_help_desc2).append("<br>");
    sb.append(AppMessages.BRAMETIXDataDirChoiceDialog_help_desc3).append("<br>");
    sb.append(AppMessages.BRAMETIXDataDirChoiceDialog_help_desc4).append("<br>");

    header.setDescription(sb.toString());

    // The header has a fixed 180-pixel height hint and does not grow with the shell.
    GridDataFactory.fillDefaults().grab(false, false).hint(width, 180).span(4, 1).align(SWT.BEGINNING, SWT.TOP).applyTo(header);
  }

  private void buildDirChoice()
  {
    Group group = new Group(shell, SWT.SMOOTH);
    group.setText(AppMessages.BRAMETIXDataDirChoiceDialog_select_folder_loc);
    GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).applyTo(group);
    // Inside the group, two columns place the path field, which takes extra width, beside a
    // 50-pixel picker button.
    GridDataFactory.fillDefaults().grab(true, true).span(4, 1).align(SWT.FILL, SWT.CENTER).applyTo(group);

    // File Selection
    dirPathTxt = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(dirPathTxt);

    // Files Choice Button
    Button dirChoiceBtn = new Button(group, SWT.PUSH);
    dirChoiceBtn.setImage(AMImages.Folder.getImage());

    GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).grab(false, false).applyTo(dirChoiceBtn);

    dirChoiceBtn.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // Select File
        String appDirPath = AppDirDescriptor.getInstance().getAppInstallDirPath();

        // getParent returns null when the install path has no parent component.
        File appDir = new File(appDirPath);

        // The folder dialog starts in the given folder, else in the parent of the install folder.
        String appParentDir = appDir.getParent();

        DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SHEET);
        dialog.setText(AppMessages.BRAMETIXDataDirChoiceDialog_e_select_folder_job);
        dialog.setFilterPath(initFolder != null ? initFolder : appParentDir);

        String dir = dialog.open();
        // A null result means the user cancelled the picker, so the field and the OK state stay as
        // they were.
        if (dir != null)
        {
          dirPathTxt.setText(dir);

          // The OK state is re-evaluated here because this is the only place the field's text
          // changes.
          changeButtonOkState();
        }
      }
    });
  }

  private void buildButtons()
  {
    buildOkButton();

    buildCancelButton();

  }

  private void buildOkButton()
  {
    buttonOk = new Button(shell, SWT.PUSH);

    // Aligned to the end of its three columns, OK sits right beside Cancel, and the 60-pixel
    // indent sets both apart from the group.
    GridData gdOk = new GridData(GridData.END, GridData.CENTER, true, false, 3, 1);
    gdOk.verticalIndent = 60;
    gdOk.minimumWidth = 80;
    buttonOk.setLayoutData(gdOk);

    buttonOk.setText(AppMessages.BRAMETIXDataDirChoiceDialog_confirm);
    // OK starts disabled and is enabled once a folder has been picked.
    buttonOk.setEnabled(false);

    buttonOk.addListener(SWT.Selection, event -> {
      try
      {
        String dataDirPath = dirPathTxt.getText().trim();

        // An empty path warns and sets the result to "", but the dialog stays open.
        if (Utils.isEmpty(dataDirPath))
        {
          AMDialog.warning(AppMessages.BRAMETIXDataDirChoiceDialog_e_error, AppMessages.BRAMETIXDataDirChoiceDialog_e_do_not_selected);

          this.brametixDataDir = "";
          return;
        }

        File dataDir = new File(dataDirPath);

        // exists() is also true for a plain file. A folder removed after it was picked gives the
        // warning below, and the dialog stays open.
        if (dataDir.exists())
        {
          // The path is stored before dispose, because dispose ends the loop in open, which then
          // returns this value.
          this.brametixDataDir = dataDir.getAbsolutePath();

          shell.dispose();
        }
        else
        {
          AMDialog.warning(AppMessages.BRAMETIXDataDirChoiceDialog_e_error, AppMessages.BRAMETIXDataDirChoiceDialog_e_do_not_exist_folder);
          this.brametixDataDir = "";
        }
      }
      catch (Exception e)
      {
        // The error is only printed, and the dialog stays open.
        e.printStackTrace();
      }

    });

  }

  private void buildCancelButton()
  {
    Button buttonCancel = new Button(shell, SWT.PUSH);
    GridData gdCancel = new GridData(GridData.FILL, GridData.CENTER, false, false);
    gdCancel.widthHint = 80;
    gdCancel.verticalIndent = 60;
    buttonCancel.setLayoutData(gdCancel);
    buttonCancel.setText(AppMessages.BRAMETIXDataDirChoiceDialog_cancel);

    buttonCancel.addListener(SWT.Selection, event -> {

      // Cancel returns the same empty string that a failed OK attempt leaves.
      this.brametixDataDir = "";

      shell.dispose();
    });
  }

  private void openShell()
  {
    // Pressing Enter triggers OK, subject to its enabled state.
    shell.setDefaultButton(buttonOk);
    shell.pack();
    shell.open();
    // The shell is centered after pack and open, so its final size is known.
    SWTGraphicUtil.centerShell(shell);

    // This standard SWT dispatch loop blocks the caller until a button handler disposes the shell.
    while (!shell.isDisposed())
    {
      if (!shell.getDisplay().readAndDispatch())
        shell.getDisplay().sleep();
    }
  }

  private void changeButtonOkState()
  {
    String dirText = this.dirPathTxt.getText();

    // OK is enabled exactly when Utils.isEmpty reports the field as non-empty.
    if (Utils.isEmpty(dirText))
      buttonOk.setEnabled(false);
    else
      buttonOk.setEnabled(true);
  }
}
