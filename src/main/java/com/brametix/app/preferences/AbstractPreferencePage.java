package com.brametix.app.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Preference page with small grid-layout helpers.
 */
public abstract class AbstractPreferencePage extends PreferencePage {

  public AbstractPreferencePage() {
    super();
  }

  protected void setLayout(Composite composite, int numColumns) {
    GridLayout layout = new GridLayout(numColumns, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  protected Label createLabel(Composite parent, String text, int hSpan) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(text);
    // FILL: a status label set later (PrefPageAuth) gets the column's width, not its first text's
    GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
    data.horizontalSpan = hSpan;
    label.setLayoutData(data);
    return label;
  }

  /** A wrapping multi-line text whose layout data is a GridData. */
  protected Text createTextMulti(Composite parent, int hSpan) {
    Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
    data.horizontalSpan = hSpan;
    text.setLayoutData(data);
    return text;
  }
}
