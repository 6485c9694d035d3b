/*
 * Preference page that edits the image module's page size and category language.
 * createFieldEditors first copies the current values from ConfigManager's image config into the
 * preference store, so the editors added afterward load them from there. On OK, performOk lets the
 * editors write back to the store, then copies the store values into the image config and saves
 * it.
 */
package com.brametix.app.preferences.pages.module;

import com.brametix.app.preferences.editor.EnumFieldEditor;
import com.brametix.app.preferences.editor.LabelFieldEditor;
import com.brametix.app.preferences.editor.SeparatorFieldEditor;
import com.brametix.conf.ConfigManager;
import com.brametix.model.type.LanguageType;
import com.brametix.ui.AMColor;

import jakarta.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;



public final class PrefPageImage extends FieldEditorPreferencePage {
	
	@Inject
	IEventBroker eventBroker;
	
	
	public PrefPageImage() {
		super(FieldEditorPreferencePage.GRID);
		setDescription("[ 성인2 / 만화 ] 이미지 관리 모듈 설정");
	}
	
	private void initData() {
		IPreferenceStore store = getPreferenceStore();
		
		store.setValue( "pageSize", ConfigManager.instance().imageConfig().pageSize );
		
		// The language is stored as an int position: ordinalSupportBrametix converts it here and
		// getSupportBrametix converts it back in performOk.
		final int categoryLangOrd = LanguageType.ordinalSupportBrametix( ConfigManager.instance().imageConfig().categoryLang );
		store.setValue("categoryLang", categoryLangOrd);
	}
	
	@Override
	protected void createFieldEditors() {
		initData();
		
		addField(new SeparatorFieldEditor(getFieldEditorParent()));
		
		IntegerFieldEditor pageField = new IntegerFieldEditor("pageSize", "페이지당 한번에 보여질 이미지 수 : ", getFieldEditorParent());
		// Entries outside 10 to 5000, for example 5, make the field invalid, and JFace keeps the
		// page invalid until the value is corrected.
		pageField.setValidRange(10, 5000);
		addField(pageField);
		
		addField(new LabelFieldEditor(" ", getFieldEditorParent()));
		
		EnumFieldEditor categoryLang =new EnumFieldEditor("categoryLang", "카테고리(분류) : ", LanguageType.supportBrametix(), getFieldEditorParent() );
		addField( categoryLang );
		
		// Runs after all editors are added so the theme colours reach the widgets created above.
		AMColor.applyAllThemeColor((Composite) getControl());
	}
	
	@Override
	public boolean performOk() {
		// super.performOk stores every field editor's value into the preference store, so the
		// reads below see what the user entered rather than what initData seeded.
		boolean result = super.performOk();
		
		final IPreferenceStore store = getPreferenceStore();
		
		final int pageSize = store.getInt( "pageSize" );
		
		final int cateOrd = store.getInt("categoryLang");
		
		ConfigManager.instance().imageConfig().pageSize = pageSize;
		ConfigManager.instance().imageConfig().categoryLang = LanguageType.getSupportBrametix(cateOrd);
		
		ConfigManager.instance().saveBrametixConfig();
		
		System.out.println("Image Conf - pageSize : %d, cateOrd : %d ".formatted(pageSize,cateOrd));
		
		
		return result;
	}
	
}
