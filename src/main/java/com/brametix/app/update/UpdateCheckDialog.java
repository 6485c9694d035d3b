/*
 * Modal dialog that shows the current and newest application and database versions, with the
 * version history page loaded from the web into an embedded Browser. The newest versions come from
 * the WebEntityDescriptor, and a newest-version label turns blue when AppDescriptor reports that
 * part as out of date. launchUpdate selects the title and buttons: Upgrade (OK) plus Close
 * (Cancel), or a single Close mapped to OK. The history page is fetched synchronously while the
 * dialog area is built, so opening the dialog waits on the network.
 */
package com.brametix.app.update;

import com.brametix.model.app.AppDescriptor;
import com.brametix.model.app.WebEntity;
import com.brametix.model.app.WebEntityDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.nls.AMMessages;
import com.brametix.util.NetworkUtil;
import com.brametix.util.Utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UpdateCheckDialog extends Dialog {

	/**
	 * Created in createDialogArea before loadingHistory writes into it.
	 */
	Browser browser;
	boolean launchUpdate;

	public UpdateCheckDialog(Shell parentShell, boolean launchUpdate) {
		super( parentShell );
		// PRIMARY_MODAL blocks input only to the parent shell, not to every window of the
		// application.
		setShellStyle( SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL );
		
		this.launchUpdate = launchUpdate;
		
		//center location.
		Point point = getMonitorCenter( parentShell );
		// Null when there is no parent or no display, and then the parent keeps its position.
		if ( point != null ) {
			parentShell.setLocation( point );
		}
	}	
	
	@Override
	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );

		// launchUpdate is already set here, because the shell is configured only when the dialog
		// is created, after the constructor has returned.
		if ( launchUpdate ) {
			newShell.setText(AMMessages.Upgrade);//업그레이드
		}
		else {
			newShell.setText(AMMessages.Close);//닫기
		}
	}	
	
	private Point getMonitorCenter( Shell shell) {
		if ( shell == null || shell.getDisplay() == null ) return null;
		int x = 0;
		int y = 0;
		
		Monitor primary = shell.getDisplay().getPrimaryMonitor();
		
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		
		// Example: a 1920x1080 primary monitor at 0,0 and an 800x600 shell give x=560 and y=240. A
		// shell larger than the monitor gets a negative offset.
		x = bounds.x + (bounds.width - rect.width) / 2;
		y = bounds.y + (bounds.height - rect.height) / 2;

		return new Point( x, y );
	}
	
	@Override
	protected Control createDialogArea( Composite parent ) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginWidth = 5;
		gl_container.verticalSpacing = 3;
		
		container.setLayout( gl_container );
		
		Composite comp = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins( 3, 3 ).numColumns( 2 ).applyTo( comp );
		GridDataFactory.fillDefaults().grab( true, true ).hint( SWT.DEFAULT, 450 ).applyTo( comp );
		
		WebEntityDescriptor webEntityDesc = AppDescriptor.getInstance().getWebEntityDescriptor();
		
		// Empty defaults make the newest-version labels show no value when no web descriptor is
		// available.
		String latestAppVersion = "";
		String latestDbVersion = "";
		if ( webEntityDesc != null ) {
			latestAppVersion = webEntityDesc.getLatestAppVersion();
			latestDbVersion = webEntityDesc.getLatestDBVersion();
		}
		String currentAppVersion = AppDescriptor.getInstance().getAppPlainVersion();
		
		Group group1 = new Group(comp, SWT.NULL );
		group1.setText(AMMessages.App_version);
		GridLayoutFactory.fillDefaults().margins( 3, 3 ).numColumns( 3 ).applyTo( group1 );
		GridDataFactory.fillDefaults().grab( true, false ).applyTo( group1 );
		
		Label lbl = new Label(group1, SWT.NONE);
		lbl.setText(AMMessages.Current_version + ": " + currentAppVersion);
		
		lbl = new Label(group1, SWT.NONE);
		lbl.setText( "/" );

		Label lbl2 = new Label(group1, SWT.NONE);		
		if ( AppDescriptor.getInstance().isAppLatest() == false ) {
			lbl2.setForeground( GUIHelper.getColor( 0, 0, 255 ) );
		}
		lbl2.setText( AMMessages.Newest_version + ": " + latestAppVersion );
		
		
		// The database version comes from the preferences and is shown as the Unknown message when
		// it is empty.
		String dbVersion = AMPropService.getInstance().getString( PropType.DB_Version );
		if ( Utils.isEmpty( dbVersion ) ) {
			dbVersion = AMMessages.Unknown;//알수없음
		}
		Group group2 = new Group(comp, SWT.NULL );
		group2.setText(AMMessages.Db_version);
		GridLayoutFactory.fillDefaults().margins( 3, 3 ).numColumns( 3 ).applyTo( group2 );
		GridDataFactory.fillDefaults().grab( true, false ).applyTo( group2 );
		
		lbl = new Label(group2, SWT.NONE);
		lbl.setText(AMMessages.Current_version + ": " + dbVersion );
		
		lbl = new Label(group2, SWT.NONE);
		lbl.setText("/");

		Label lbl3 = new Label(group2, SWT.NONE);
		if ( AppDescriptor.getInstance().isDBLatest() == false ) {
			lbl3.setForeground( GUIHelper.getColor( 0, 0, 255 ) );
		}
		lbl3.setText( AMMessages.Newest_version + ": " + latestDbVersion );
		
		browser = new Browser( comp, SWT.BORDER );		
		// The two version groups share the first row. The browser spans both columns and takes the
		// remaining height of the 450-pixel area.
		GridDataFactory.fillDefaults().grab( true, true ).span( 2, 1 ).applyTo( browser );
		
		// Must follow the browser's creation, because loadingHistory writes into the browser
		// field.
		loadingHistory();
		
		return container;
	}	
	
	/**
	 * Shows a fixed fallback message when either the descriptor or its web entity is missing, and
	 * returns without any network access.
	 */
	private void loadingHistory() {
		WebEntityDescriptor webDesc = AppDescriptor.getInstance().getWebEntityDescriptor();
		if ( webDesc == null ) {
			browser.setText( getHtml( "<br><br><br>Application의 상태 및 업데이트 여부를 확인할 수 없습니다.<br><br>첫 메인화면의 블로그 사이트를 참조하세요." ) );
			return;
		}
		
		WebEntity webEntity = webDesc.getWebEntity();
		if ( webEntity == null ) {
			browser.setText( getHtml( "<br><br><br>Application의 상태 및 업데이트 여부를 확인할 수 없습니다.<br><br>첫 메인화면의 블로그 사이트를 참조하세요." ) );
			return;
		}
		String url = webEntity.getUrlVersionHistory();
		// Any exception from connecting, fetching or parsing, including a malformed URL, falls
		// through to the fallback message.
		try {
			// The user agent is sent twice, as the standard User-Agent and as a custom "userAgent"
			// header. get() blocks the UI thread until it gets a response or times out.
			Document doc = Jsoup.connect( url )
					.header("userAgent", NetworkUtil.USER_AGENT)
					.userAgent( NetworkUtil.USER_AGENT )
					.get();
			
			browser.setText( getHtml( doc.html() ) );
			
		} catch (Exception e) {
			browser.setText( getHtml( "<br><br><br>버전 히스토리를 확인 할 수 없습니다.<br><br>첫 메인화면의 블로그 사이트를 참조하세요." ) );
			e.printStackTrace();
		} 
	}
	
	/**
	 * Wraps the contents in a white body and a 12px black div. The contents are inserted as markup
	 * without escaping, so a fetched full document ends up nested inside this wrapper.
	 */
	private String getHtml(String contents) {
		StringBuffer html = new StringBuffer();
		html.append( "<html><body style=\"margin: 0px; background: #FFFFFF;\">" );
		html.append( "<div style='font-size:12px; color:rgb(0,0,0);'>" );
		html.append( contents );	
		html.append( "</div>" );
		html.append( "</body></html>" );
		
		
		return html.toString();
	}	
	
	@Override
	protected void createButtonsForButtonBar( Composite parent ) {
		// Only with launchUpdate does the dialog distinguish OK from Cancel. Otherwise Close
		// returns OK.
		if ( launchUpdate ) {
			createButton( parent, IDialogConstants.OK_ID, AMMessages.Upgrade, false );//업그레이드
			createButton( parent, IDialogConstants.CANCEL_ID, AMMessages.Close, false );//닫기
		}
		else {
			createButton(parent, IDialogConstants.OK_ID, AMMessages.Close, false);//닫기
		}
	}	
	
	@Override
	protected void okPressed() {
		// Only defers to Dialog, which sets the OK return code and closes the dialog.
		super.okPressed();
	}	
}
