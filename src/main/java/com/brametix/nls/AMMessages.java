/*
 * Exposes localized UI strings as public static fields, so callers read a value such as
 * AMMessages.Cancel directly, with no lookup call.
 */
package com.brametix.nls;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills these public static fields from the bundle when the class loads. Each field name must
 * match a key in the bundle.
 */
public class AMMessages extends NLS {
	/**
	 * Base name of the properties bundle on the class path; NLS chooses locale-suffixed variants
	 * of it for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.brametix.nls.messages"; //$NON-NLS-1$
	public static String App_version;
	public static String Cancel;
	public static String Change_folder_name;
	public static String Close;
	public static String Current_version;
	public static String Db_version;
	public static String Enter_least_4_char;
	public static String Enter_your_id_password;
	public static String Fav_recommend;
	public static String Favorites;
	public static String File_folder;
	public static String General_drive;
	public static String General_drive_desc;
	public static String Group_site;
	public static String Gubun;
	public static String Input_new_folder_name;
	public static String Invalid_id_password;
	public static String Network_drive;
	public static String Network_drive_desc;
	public static String Newest_version;
	public static String Not_exist_folder;
	public static String Password;
	public static String Password_does_not_match;
	public static String Password_repeat;
	public static String Register_your_id_password;
	public static String Select_drive_type;
	public static String Unknown;
	public static String Upgrade;
	public static String User_id;
	public static String Virtual_folder;
	public static String Virtual_folder_donot_support;
	public static String Work_count;
	public static String Writer;
	public static String You_can_disable_login;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, AMMessages.class);
	}

	/**
	 * Private, because the class only carries static fields and is never instantiated.
	 */
	private AMMessages() {
	}
}
