/*
 * A preference page where the user enters an authentication code and sees the resulting status.
 * createContents builds a two-column form and adds a focus-out listener that trims the code,
 * passes it to AuthService and shows the entity's display name. It then calls performDefaults,
 * which loads the stored code and refreshes the status the same way. Apply and OK both go through
 * saveValues, which writes the text back to AMPropService under PropType.Auth_Info.
 * performDefaults needs both widgets, so it must only run after they are built.
 */
package com.brametix.app.preferences.pages;

import com.brametix.app.preferences.AbstractPreferencePage;
import com.brametix.model.auth.AuthEntity;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.app.preferences.PrefMessages;
import com.brametix.ui.AMColor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * 인증 선호설정 페이지
 */
public final class PrefPageAuth extends AbstractPreferencePage {

  private Text authText;
  Label authLabel;

  public PrefPageAuth() {
    super();
  }

  /**
   * Constructor.
   *
   * @param title
   */
  public PrefPageAuth(String title) {
    super();
    setTitle(title);
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    int lColumns = 2;
    // Two columns, so each caption label sits beside its field or status label.
    setLayout(composite, lColumns);
    composite.setFont(parent.getFont());
    {
      // 인증코드
      createLabel(composite, PrefMessages.Auth_code, 1);
      authText = createTextMulti(composite, 1);
      // The cast assumes createTextMulti gave the text GridData layout data; the hints then fix
      // its size at 400 by 30 pixels.
      GridData data = (GridData) authText.getLayoutData();
      data.widthHint = 400;
      data.heightHint = 30;
    }
    {
      // 라이센스 정보 표시
      createLabel(composite, PrefMessages.Auth_status, 1);
      // Starts empty; performDefaults and the focus-out listener fill it with the auth entity's
      // display name.
      authLabel = createLabel(composite, "", 1);
      authLabel.setForeground(AMColor.COLOR_BLUE);
    }
    // start event
    authText.addListener(SWT.FocusOut, new Listener() {
      @Override
      public void handleEvent(Event event) {
        String authCode = authText.getText();
        // Trims surrounding spaces and rewrites the field only when something changed; for example
        // " AB12 " becomes "AB12" both on screen and in what is sent to AuthService.
        if (authCode != null) {
          // 공백제거
          String authCode2 = authCode.trim();
          if (!authCode.equals(authCode2)) {
            authText.setText(authCode2);
            authCode = authCode2;
          }
        }
        // authCode 변화시
        AuthService.getInstance().changedAuthCode(authCode);
        // Reads the entity after changedAuthCode so the label reflects the new code.
        AuthEntity authEntity = AuthService.getInstance().getAuthEntity();
        authLabel.setText(authEntity.getDisplayName());
      }
    });

    // Runs last because performDefaults writes to authText and authLabel.
    performDefaults();
    return composite;
  }

  @Override
  protected void performDefaults() {
    // [인증text]
    String authCode = AMPropService.getInstance().getString(PropType.Auth_Info);
    // Setting the text from code does not produce a focus-out, so AuthService is updated
    // explicitly on the next lines.
    authText.setText(authCode);
    // 인증정보변경
    AuthService.getInstance().changedAuthCode(authCode);
    // 표시
    AuthEntity authEntity = AuthService.getInstance().getAuthEntity();
    authLabel.setText(authEntity.getDisplayName());
    super.performDefaults();
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.preference.PreferencePage#performApply()
   */
  @Override
  protected void performApply() {
    // Saves before the superclass handles Apply.
    saveValues();
    super.performApply();
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.preference.IPreferencePage#performOk()
   */
  @Override
  public boolean performOk() {
    saveValues();
    return super.performOk();
  }

  /**
   * [save]
   */
  private void saveValues() {
    // Returns early when the page was never shown, so authText was never built.
    if (authText == null) {
      return; // createContents가 호출되지 않아서 초기화 되지 않으면...
    }
    // [인증text]
    String authInfo = authText.getText();
    // Stores the field text as it is; trimming happens only in the focus-out listener.
    AMPropService.getInstance().setProp(PropType.Auth_Info, authInfo);
  }
}
