package com.brametix.model.preferences;

/**
 * A setting kept in table MyConf(confName, confValue) of amrcpdb.db, keyed by {@link #getPropName()}.
 * BRAMETIX_Data_Dir is the exception: it locates that database, so it lives in the user-home config.
 */
public enum PropType {
	APP_CheckStatus(""),
	Actor_Size("130x130"),
	Movie_Thumb_Size("160x120"),
	Adult_Thumb_Size("150x200"),
	Auth_Info(""),
	BRAMETIX_Data_Dir(""),
	ClearPersistedState("false"),
	DB_Check(""),
	DB_Version(""),
	Display_Info("FileName"),
	Freezing_Mode("false"),
	Grouping_Movie("yes"),
	Grouping_TV("yes"),
	Movie_Preview("yes"),
	Update_Check("yes"),
	Use_LiveView("no"),
	Web_Block("no"),
	Use_Login("no"),
	ImageView_Type("Thumbnail"),
	Lang_EntName(""),
	Lang_Category(""),
	Page_Size("100"),
	Player_Type("BRAMETIX"),
	Theme("Default"),
	Thumb_Title("FileName"),
	User_ID(""),
	User_Pass(""),
	Version(""),
	Web_Port("8887"),
	Welcome_MediaType("Movie"),
	Window_Size(""),
	Media_Display_Type("Gallery"),
	Image_Fix_Window("false"),
	Active_Perspective(""),
	// index versions (2 = upgraded) and the external player
	IndexFile_Version(""),
	IndexMaster_Version(""),
	IndexLire_Version(""),
	TimelineIndex_Version(""),
	AMDBIndex_Version(""),
	Player_External_Type("Basic"),
	Player_External_Path(""),
	// module settings of ConfigManager
	Show_NetRate("true"),
	Show_MyRate("true"),
	Show_ScreenSize("true"),
	Show_CdNo("true"),
	Image_Page_Size("100"),
	Image_Lang_Category(""),
	Artist_Size("130x130"),
	Music_Lang_EntName("");

	private final String defaultValue;

	PropType(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/** The confName in MyConf. */
	public String getPropName() {
		return name();
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
