/*
 * Shared constant strings: the ini file name, the platform URIs of the default and dark theme
 * stylesheets, and a contact mail address.
 */
package com.brametix.app;

public final class AMConstants
 {

  // Path
  public static final String INI_FILE_NAME = "brametix.ini";

  // CSS File
  public static final String THEME_FILE_DEFAULT = "platform:/plugin/com.brametix.app/css/default.css";
  public static final String THEME_FILE_DARK = "platform:/plugin/com.brametix.app/css/dark.css";

  public static final String MAIL = "contact@mail.example";
}
