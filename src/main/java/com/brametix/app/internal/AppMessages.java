/*
 * Holds the localized UI strings as public static String fields that Eclipse NLS assigns from the
 * properties bundle named by BUNDLE_NAME when the class is initialized. Callers read a field such
 * as AppMessages.DBOptDialog_title directly; there is no lookup method, and the private
 * constructor prevents instances. The fields are grouped by the prefix before the first underscore
 * and sorted within the list. Adding a string takes both a new field here and a key with exactly
 * the same name in the bundle.
 */
package com.brametix.app.internal;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills these public static fields from the bundle when the class loads. Each field name must
 * match a key in the bundle.
 */
public class AppMessages extends NLS {
	/**
	 * The bundle base name is written in dotted form like a class name. NLS resolves it to the
	 * messages properties file in this package and prefers a locale-specific variant when one
	 * exists.
	 */
	private static final String BUNDLE_NAME = "com.brametix.app.internal.messages"; //$NON-NLS-1$
	/**
	 * The fields are not final because NLS writes them by reflection during static initialization;
	 * marking them final would stop them from being filled.
	 */
	public static String AME4LifeCycle_e_amrcpdatadir;
	public static String AME4LifeCycle_e_db_update;
	public static String AME4LifeCycle_e_exit_msg_amrcpdatadir;
	public static String AME4LifeCycle_error;
	public static String AME4LifeCycle_exit;
	public static String AME4LifeCycle_m_startup_check1;
	public static String AME4LifeCycle_m_startup_check2;
	public static String AME4LifeCycle_m_startup_check3;
	public static String AME4LifeCycle_m_startup_check4;
	/**
	 * Field names must match the bundle keys character for character, including the prefix case
	 * and a spelling such as _titile below. Renaming only one side breaks that lookup.
	 */
	public static String BRAMETIXDataDirChoiceDialog_cancel;
	public static String BRAMETIXDataDirChoiceDialog_confirm;
	public static String BRAMETIXDataDirChoiceDialog_e_do_not_exist_folder;
	public static String BRAMETIXDataDirChoiceDialog_e_do_not_selected;
	public static String BRAMETIXDataDirChoiceDialog_e_error;
	public static String BRAMETIXDataDirChoiceDialog_e_select_folder_job;
	public static String BRAMETIXDataDirChoiceDialog_header;
	public static String BRAMETIXDataDirChoiceDialog_header_desc1;
	public static String BRAMETIXDataDirChoiceDialog_header_desc2;
	public static String BRAMETIXDataDirChoiceDialog_help_desc1;
	public static String BRAMETIXDataDirChoiceDialog_help_desc2;
	public static String BRAMETIXDataDirChoiceDialog_help_desc3;
	public static String BRAMETIXDataDirChoiceDialog_help_desc4;
	public static String BRAMETIXDataDirChoiceDialog_help_title;
	public static String BRAMETIXDataDirChoiceDialog_select_folder_loc;
	public static String BRAMETIXDataDirChoiceDialog_titile;
	/**
	 * The DBOptDialog_ keys are the largest group. Prefixes m_ and e_ inside the names are part of
	 * the key and must be kept as written.
	 */
	public static String DBOptDialog_act_info_update;
	public static String DBOptDialog_close;
	public static String DBOptDialog_db_opt_desc1;
	public static String DBOptDialog_db_opt_desc2;
	public static String DBOptDialog_db_opt_desc3;
	public static String DBOptDialog_db_opt_desc4;
	public static String DBOptDialog_db_opt_do_you_execute;
	public static String DBOptDialog_db_opt_execute;
	public static String DBOptDialog_db_opt_execute_devlop_notice;
	public static String DBOptDialog_db_opt_if_not_search_data;
	public static String DBOptDialog_db_opt_title;
	public static String DBOptDialog_desc1;
	public static String DBOptDialog_desc2;
	public static String DBOptDialog_desc3;
	public static String DBOptDialog_desc4;
	public static String DBOptDialog_desc5;
	public static String DBOptDialog_do_you_actinfo_update;
	public static String DBOptDialog_do_you_mediainfo_update;
	public static String DBOptDialog_e_can_not_get_fileinfo;
	public static String DBOptDialog_m_add_actor;
	public static String DBOptDialog_m_check_fileinfo_thumb;
	public static String DBOptDialog_m_complete;
	public static String DBOptDialog_m_cover_size_correct;
	public static String DBOptDialog_m_db_opt_complete;
	public static String DBOptDialog_m_extract_folder_info;
	public static String DBOptDialog_m_file_check;
	public static String DBOptDialog_m_file_volume_update;
	public static String DBOptDialog_m_folder_check;
	public static String DBOptDialog_m_optimizing;
	public static String DBOptDialog_m_refresh_actinfo;
	public static String DBOptDialog_m_refresh_media_info;
	public static String DBOptDialog_m_thumb_size_correct;
	public static String DBOptDialog_media_act_info_update_title;
	public static String DBOptDialog_media_info_update;
	public static String DBOptDialog_title;
	/**
	 * Add and edit titles are separate keys (_title_add, _title_edit) because one dialog serves
	 * both modes.
	 */
	public static String FavGroupAddModifyDialog_add;
	public static String FavGroupAddModifyDialog_apply_top_parent;
	public static String FavGroupAddModifyDialog_cancel;
	public static String FavGroupAddModifyDialog_label_group;
	public static String FavGroupAddModifyDialog_label_parent;
	public static String FavGroupAddModifyDialog_m_input_site_group;
	public static String FavGroupAddModifyDialog_modify;
	public static String FavGroupAddModifyDialog_title_add;
	public static String FavGroupAddModifyDialog_title_edit;
	public static String FavSiteAddModifyDialog_add;
	public static String FavSiteAddModifyDialog_cancel;
	public static String FavSiteAddModifyDialog_label_group;
	public static String FavSiteAddModifyDialog_label_site_name;
	public static String FavSiteAddModifyDialog_label_url;
	public static String FavSiteAddModifyDialog_m_all_input_site_name_url;
	public static String FavSiteAddModifyDialog_m_error_site_url_pattern;
	public static String FavSiteAddModifyDialog_modify;
	public static String FavSiteAddModifyDialog_title_add;
	public static String FavSiteAddModifyDialog_title_edit;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, AppMessages.class);
	}

	/**
	 * Private because only the static fields are used; NLS does not need an instance.
	 */
	private AppMessages() {
	}
}
