/*
 * Holds the translated UI strings for the preference pages as public static fields. The static
 * block has Eclipse NLS load the properties bundle named by BUNDLE_NAME and copy each value into
 * the field whose name matches its key. Field names must therefore match bundle keys exactly. The
 * class is never instantiated; pages read the fields directly, for example PrefMessages.Auth_code.
 */
package com.brametix.app.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * preference messages
 *
 *
 */
public class PrefMessages extends NLS {
  /**
   * Base name of the properties bundle; NLS resolves it to the file for the current locale.
   */
  private static final String BUNDLE_NAME = "com.brametix.app.preferences.prefMessages"; //$NON-NLS-1$

  // MYCONF message
  public static String MyPreferenceDilog_9;
  public static String MyPreferenceDilog_10;
  public static String MyPreferenceDilog_11;
  public static String MyPreferenceDilog_12;

  // etc
  public static String Pref_m_restart;

  public static String PrefPageUI_3;
  public static String PrefPageUI_4;
  public static String PrefPageUI_5;
  public static String PrefPageUI_6;
  public static String PrefPageUI_7;
  public static String PrefPageUI_8;
  public static String PrefPageUI_9;
  public static String PrefPageUI_10;
  public static String PrefPageUI_11;
  public static String PrefPageUI_12;
  public static String PrefPageUI_13;
  public static String PrefPageUI_14;
  public static String PrefPageUI_15;
  public static String PrefPageUI_16;

  public static String PrefPageLanguage_1;
  public static String PrefPageLanguage_4;
  public static String PrefPageLanguage_6;

  public static String PrefPageEtc_1;
  public static String PrefPageEtc_2;
  public static String PrefPageEtc_3;
  public static String PrefPageEtc_4;
  public static String PrefPageEtc_5;
  public static String PrefPageEtc_6;
  public static String PrefPageEtc_8;
  public static String PrefPageEtc_9;
  public static String PrefPageEtc_amrcpdata_folder;

  public static String PrefPageAuth_1;
  public static String Auth_code;
  public static String Auth_status;

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, PrefMessages.class);
  }

  /**
   * Private so no instance is created; everything is reached through the static fields.
   */
  private PrefMessages() {
  }
}
