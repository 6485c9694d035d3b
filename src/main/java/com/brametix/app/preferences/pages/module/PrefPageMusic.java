/*
 * Preference page for the music module's artist image size and artist name language, following the
 * same order as the other module pages. initData seeds the preference store from ConfigManager's
 * music config before the editors are created and load from it. performOk first lets the editors
 * store their values, then converts the size string to a Point and the language position to a
 * LanguageType, assigns both to the music config and saves it.
 */
package com.brametix.app.preferences.pages.module;

import com.brametix.app.preferences.editor.EnumFieldEditor;
import com.brametix.app.preferences.editor.LabelFieldEditor;
import com.brametix.app.preferences.editor.SeparatorFieldEditor;
import com.brametix.conf.ConfigManager;
import com.brametix.model.type.LanguageType;
import com.brametix.ui.AMColor;
import com.brametix.util.ImageUtil;

import jakarta.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public final class PrefPageMusic extends FieldEditorPreferencePage {
	
	@Inject
	IEventBroker eventBroker;
	
	/**
	 * Rows are {label, value} pairs as ComboFieldEditor expects; both halves hold the same "WxH"
	 * text, and the value is what performOk hands to ImageUtil.extractImageSize, so choosing
	 * "95x95" becomes the artist size Point.
	 */
	public static String[][] ARTIST_THUMB_SIZE_SET = {
			{ "130x130", "130x130" },
			
			{ "120x120", "120x120" },
			{ "110x100", "110x100" },
			{ "95x95", "95x95" },
			{ "85x85", "85x85" },
			{ "70x70", "70x70" }
	};
	
	
	
	public PrefPageMusic() {
		super(FieldEditorPreferencePage.GRID);
		setDescription("[ 음악 ] 관리 모듈 설정");
	}
	
	private void initData() {
		IPreferenceStore store = getPreferenceStore();
		
		
		String sizeString = ConfigManager.instance().musicConfig().getArtistSizeStr();
		// The combo preselects the entry whose value equals this string, so the config's size text
		// has to use the same "WxH" form as ARTIST_THUMB_SIZE_SET for the current size to show.
		store.setValue( "artistSize", sizeString );
		
		// Stored as an int position; getSupportBrametix in performOk turns it back into a
		// LanguageType.
		final int entNameLangOrd = LanguageType.ordinalSupportBrametix( ConfigManager.instance().musicConfig().entNameLang );
		store.setValue("entNameLang", entNameLangOrd);
		
	}
	
	@Override
	protected void createFieldEditors() {
		initData();
				
		addField(new SeparatorFieldEditor(getFieldEditorParent()));
		
		ComboFieldEditor artistSizeEditor = new ComboFieldEditor("artistSize", "아티스트 이미지 크기 : ", ARTIST_THUMB_SIZE_SET, getFieldEditorParent());
		addField(artistSizeEditor);
		
		addField( new LabelFieldEditor( " ", getFieldEditorParent() ) );
		
		EnumFieldEditor entNameLang =new EnumFieldEditor("entNameLang", "아티스트 이름 : ", LanguageType.supportBrametix(), getFieldEditorParent() );
		addField( entNameLang );
		
		addField( new LabelFieldEditor( " ", getFieldEditorParent() ) );

		
		AMColor.applyAllThemeColor((Composite) getControl());
	}
	
	@Override
	public boolean performOk() {
		// super.performOk writes each editor's value to the store before it is read back below.
		boolean result = super.performOk();
		
		final IPreferenceStore store = getPreferenceStore();
		
		String artistSizeStr = store.getString("artistSize");
		Point artistSize = ImageUtil.extractImageSize(artistSizeStr);
		
		int entNameLangOrd = store.getInt("entNameLang");
		
		ConfigManager.instance().musicConfig().artistSize = artistSize;
		ConfigManager.instance().musicConfig().entNameLang = LanguageType.getSupportBrametix(entNameLangOrd);
		
		
		ConfigManager.instance().saveBrametixConfig();
		
		System.out.println("Music Conf - artistSize : %s, entNameLang : %d ".formatted(artistSizeStr,entNameLangOrd));
		
		
		return result;
	}
	
}
