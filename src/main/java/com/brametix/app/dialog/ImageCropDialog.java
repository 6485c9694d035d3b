/*
 * A deprecated dialog that shows an image from a byte array in an ImageViewer. Without an actor it
 * is view-only with a single Close button. With an actor, URL and File buttons replace the shared
 * imgData field and call loadImage to redraw the view. OK then turns the shown image into
 * Actor-sized image bytes, stores them on the actor and updates the actor's image in both the AMDB
 * and MediaDB databases.
 */
package com.brametix.app.dialog;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.ui.AMDialog;
import com.brametix.ui.widgets.ImageViewer;
import com.brametix.util.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class ImageCropDialog extends Dialog{

	ImageViewer imgViewer;
	Label imgLabel;
	/**
	 * The image bytes currently shown; the URL and File handlers replace them before calling
	 * loadImage.
	 */
	byte[] imgData;
	ActorEntity actor;

	public ImageCropDialog(Shell parentShell, byte[] imgData)
	{
		super(parentShell);
		init(imgData, null);
	}
	
	public ImageCropDialog(Shell parentShell, byte[] imgData, ActorEntity actor)
	{
		super(parentShell);
		init(imgData, actor);
	}
	
	/**
	 * Shared by both constructors. A null actor makes the dialog view-only, which controls the
	 * buttons created and what OK does.
	 */
	public void init(byte[] imgData, ActorEntity actor)
	{
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
		this.imgData = imgData;
		this.actor = actor;
	}
	

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("배우 이미지 교체");
	}
	
	@Override
	protected Point getInitialSize() {
		
		// Fixed starting size that leaves room around the 980x760 viewer hint.
		return new Point(1000, 800);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		
		imgViewer = new ImageViewer(container, SWT.NONE);
		GridDataFactory.fillDefaults().hint(980, 760).grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(imgViewer);
		
		// Must run after imgViewer is created, because loadImage draws into it.
		loadImage();
		
		return container;
	}
	
	
	/**
	 * Does nothing when imgData is null. An SWTException while decoding, for example on bytes that
	 * are not a supported image format, is printed and shown to the user instead of being thrown.
	 */
	public void loadImage()
	{
		if( imgData != null)
		{
			ByteArrayInputStream is = new ByteArrayInputStream(imgData);
			if(is != null)
			{
				try {
					imgViewer.loadImage(is);					
				}
				catch(SWTException e)
				{
					e.printStackTrace();
					AMDialog.error("이미지 로딩 중 오류가 발생했습니다. : " + e.getMessage());
				}
			}
		}
	}
	
	public Image getImage()
	{
		return imgViewer.getImage();
	}
	
	@Override
	protected void okPressed() {
		// Runs only when an actor is set. It takes the image currently shown (the original or a
		// replacement), encodes it, converts it with the Actor thumbnail type and then writes it
		// to AMDB first and MediaDB second. super.okPressed closes the dialog in both cases.
		if( actor != null) {
			ImageData imgData = imgViewer.getImage().getImageData();
			byte[] imgByte = ImageUtil.byteFromImageData(imgData);
			imgByte = ImageUtil.toImageByte(imgByte, ImageUtil.ImageThumbType.Actor);
			actor.setEntImage(imgByte);
			
			AMDB.getActorDB().updateActorImage(actor, IDBConnection.DBType.AMDB);
			AMDB.getActorDB().updateActorImage(actor, IDBConnection.DBType.MediaDB);
		}
		super.okPressed();
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		// No actor means nothing can be changed, so Close uses CANCEL_ID and is the only button.
		if( actor == null ) {
			createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
		}
		else {
			Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(group);
			group.setText("Image 변경");
			
			Button urlBtn = new Button(group, SWT.NONE);
			urlBtn.setText("URL");
			GridDataFactory.fillDefaults().grab(false, false).applyTo(urlBtn);
			// Asks for a URL through InputValueDialog and downloads the bytes. If the download
			// throws, imgData is not reassigned, so the previous image stays and an error box is
			// shown.
			urlBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				InputValueDialog dlg = new InputValueDialog(parent.getShell(), "", InputValueDialog.InputValueType.Url);
				
				if( dlg.open() == Dialog.OK ) {
					String url = dlg.getName();
					try {
						imgData = ImageUtil.getImage(url);
						loadImage();
					}
					catch(Exception ex) {
						ex.printStackTrace();
						MessageDialog.openError(parent.getShell(), "이미지 오류", "이미지 URL 로딩중 오류가 발생했습니다. URL 주소를 확인해주세요.");
					}
				}
			}));
			
			Button fileBtn = new Button(group, SWT.NONE);
			fileBtn.setText("File");
			GridDataFactory.fillDefaults().grab(false, false).applyTo(fileBtn);
			// Lists only .jpg and .png files in one filter entry and starts in C:/. A cancelled
			// chooser returns null and changes nothing. The file is read with NoneThumb; the Actor
			// conversion happens only when OK is pressed.
			fileBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
				FileDialog fd = new FileDialog(parent.getShell(), SWT.OPEN);
				fd.setText("Image Load");
				fd.setFilterPath("C:/");
				String[] filterExt = { "*.jpg;*.png" };
				fd.setFilterExtensions(filterExt);
				String filePath = fd.open();
				
				if (filePath != null ) {
					imgData = ImageUtil.toImageByte(new File(filePath), ImageUtil.ImageThumbType.NoneThumb);
					loadImage();
				}
				
			}));
			
			// Caps the group's height at 25 pixels and aligns it to the end of its cell so it sits
			// beside the buttons.
			GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 25).grab(false, false).align(SWT.END,  SWT.CENTER).applyTo(group);
			
			createButton(parent, IDialogConstants.OK_ID, "적용", false);
			createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
		}
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// Right-aligns the whole button bar, unlike the centred bar in the auth-level dialog.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);
		
		// create a layout with spacing and margins appropriate for the font
		// size.
		GridLayout layout = new GridLayout();
		// Starts at one column for the URL/File group. createButton adds a column per button, so
		// the actor case ends with 3 columns (group, Apply, Cancel) and the view-only case with 2,
		// where the first column holds nothing.
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		composite.setLayout(layout);
		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);
		return composite;
	}
	
}
