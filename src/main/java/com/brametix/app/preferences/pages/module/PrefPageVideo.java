/*
 * Preference page for the video module: gallery page size, which details appear on gallery images,
 * actor image size, two language choices and an optional external player executable. initData
 * reloads the config and copies the video settings into the preference store before the editors
 * are built and load from it. performOk lets the editors store their values, rejects a player path
 * that does not exist, then copies every store value into ConfigManager's video config and saves
 * it. Languages travel through the store as int positions and image sizes as "WxH" strings.
 */
package com.brametix.app.preferences.pages.module;

import com.brametix.app.preferences.editor.EnumFieldEditor;
import com.brametix.app.preferences.editor.LabelFieldEditor;
import com.brametix.app.preferences.editor.SeparatorFieldEditor;
import com.brametix.conf.ConfigManager;
import com.brametix.model.type.LanguageType;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;

public final class PrefPageVideo extends FieldEditorPreferencePage {
	
	String[][] THUMB_SIZE_SET = {
			{ "80x60", 		"80x60" 		},
			{ "120x90", 		"120x90" 	},
			{ "160x120", 	"160x120" 	},
			{ "150x200", 	"150x200" 	},
			{ "200x150", 	"200x150" 	},
			{ "195x220", 	"195x220" 	},
			{ "220x195", 	"220x195" 	},
			{ "260x195", 	"260x195" 	},
			{ "300x220", 	"300x220" 	},
			{ "350x330", 	"350x330" 	},
			{ "400x330", 	"400x330" 	},
			{ "400x450", 	"400x450" 	},
			{ "500x375", 	"500x375" 	},
			{ "500x550", 	"500x550" 	},
			{ "600x450", 	"600x450" 	}
	};
	
	public static String[][] ACTOR_THUMB_SIZE_SET = {
			{ "130x130", "130x130" },
			
			{ "120x120", "120x120" },
			{ "110x100", "110x100" },
			{ "95x95", "95x95" },
			{ "85x85", "85x85" },
			{ "70x70", "70x70" }
	};
	
	
	
	public PrefPageVideo() {
		super(FieldEditorPreferencePage.GRID);
		setDescription("[ 영화 / 성인1 / TV ] 동영상 관리 모듈 설정");
	}
	
	private void initData() {
		// 화면, 언어 and 외부 플레이어 store some of these settings too.
		ConfigManager.instance().reloadBrametixConfig();
		IPreferenceStore store = getPreferenceStore();
		
		store.setValue( "pageSize", ConfigManager.instance().videoConfig().pageSize );
		store.setValue( "showNetRate", ConfigManager.instance().videoConfig().showNetRate );
		store.setValue( "showMyRate", ConfigManager.instance().videoConfig().showMyRate );
		store.setValue( "showScreenSize", ConfigManager.instance().videoConfig().showScreenSize );
		store.setValue( "showCdNo", ConfigManager.instance().videoConfig().showCdNo );
		
		
		String sizeString = ConfigManager.instance().videoConfig().getActorImageSizeStr();
		// The actor size combo shows this as selected only when it equals one of the values in
		// ACTOR_THUMB_SIZE_SET.
		store.setValue( "actorImageSize", sizeString );
		
		
		final int entNameLangOrd = LanguageType.ordinalSupportBrametix( ConfigManager.instance().videoConfig().entNameLang );
		final int categoryLangOrd = LanguageType.ordinalSupportBrametix( ConfigManager.instance().videoConfig().categoryLang );
		
		store.setValue("entNameLang", entNameLangOrd);
		store.setValue("categoryLang", categoryLangOrd);
		
		final String playerExternalPath = ConfigManager.instance().videoConfig().playerExternalPath;
		store.setValue("playerExternalPath", playerExternalPath);
	}
	
	@Override
	protected void createFieldEditors() {
		initData();
		
		addField(new SeparatorFieldEditor(getFieldEditorParent()));
		
		IntegerFieldEditor pageSizeField = new IntegerFieldEditor("pageSize", "페이지당 한번에 보여질 영상 수 : ", getFieldEditorParent());
		// Same 10 to 5000 bounds as the image page; a value outside them, such as 0, makes the
		// page invalid.
		pageSizeField.setValidRange(10, 5000);
		addField(pageSizeField);
		
		
		addField(new LabelFieldEditor(" ", getFieldEditorParent()));
		
		
		// The group spans three columns of the page grid and lays out its own children in two
		// columns.
		Group displayGroup = new Group(getFieldEditorParent(), SWT.SMOOTH);
		displayGroup.setText("갤러리 이미지에 표기될 정보");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).applyTo(displayGroup);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(3,1).applyTo(displayGroup);
		
		// Each checkbox editor gets its own composite so the two-column group places them as a 2x2
		// grid in creation order: net rate and CD number on the first row, my rate and screen size
		// on the second, matching the corners named in their labels.
		Composite netRateComp = new Composite(displayGroup, SWT.NONE);
		Composite cdNoComp = new Composite(displayGroup, SWT.NONE);
		Composite myRateComp = new Composite(displayGroup, SWT.NONE);
		Composite screenSizeComp = new Composite(displayGroup, SWT.NONE);
		
		addField(new BooleanFieldEditor("showNetRate", "네티즌 평가 (좌측 상단)", netRateComp ) );
		addField(new BooleanFieldEditor("showCdNo", "분할영상 번호 (우측 상단)", cdNoComp ) );
		
		addField(new BooleanFieldEditor("showMyRate", "내평가 (좌측 하단)", myRateComp ));
		addField(new BooleanFieldEditor("showScreenSize", "해상도 정보 (우측 하단)", screenSizeComp ));
		
		addField( new LabelFieldEditor( " ", getFieldEditorParent() ) );
		

		ComboFieldEditor actorImageSizeEditor = new ComboFieldEditor("actorImageSize", "배우 이미지 크기 : ", ACTOR_THUMB_SIZE_SET, getFieldEditorParent());
		addField(actorImageSizeEditor);
		
		addField( new LabelFieldEditor( " ", getFieldEditorParent() ) );
		
		
		EnumFieldEditor entNameLang =new EnumFieldEditor("entNameLang", "성인 배우 이름 : ", LanguageType.supportBrametix(), getFieldEditorParent() );
		addField( entNameLang );
		EnumFieldEditor categoryLang =new EnumFieldEditor("categoryLang", "성인 카테고리(분류) : ", LanguageType.supportBrametix(), getFieldEditorParent() );
		addField( categoryLang );
		
		addField( new LabelFieldEditor( " ", getFieldEditorParent() ) );
		
		// Overrides the browse button to filter for .exe files; cancelling the dialog returns null
		// and leaves the current text as it was.
		FileFieldEditor playerFileEditor = new FileFieldEditor("playerExternalPath", "외부 동영상 플레이어 직접 지정 : ", getFieldEditorParent()) {
			@Override
			protected String changePressed() {
				FileDialog dialog = new FileDialog( getShell() );
				dialog.setFilterExtensions( new String[]{ "*.exe" } );
				dialog.setFilterNames( new String[]{ "Exe File (*.exe)" } );
				
				String path = dialog.open();
				if ( path != null ) {
					getTextControl().setText( path );
				}
				
				return path;
			}
		};
		addField( playerFileEditor );
		
		LabelFieldEditor descLbl = new LabelFieldEditor( " (❈ 지정하지 않을 경우, 윈도우에 연결된 기본 플레이어가 적용됨)", getFieldEditorParent() );
		// Colours the hint text dark gray before the theme colours are applied at the end of the
		// method.
		descLbl.getLabelControl( getFieldEditorParent() ).setForeground( AMColor.COLOR_DARK_GRAY );
		addField( descLbl );
		
		AMColor.applyAllThemeColor((Composite) getControl());
	}
	
	@Override
	public boolean performOk() {
		// super.performOk has already written every editor value, including the path exactly as
		// typed, into the store before the check below runs.
		boolean result = super.performOk();
		
		
		final IPreferenceStore store = getPreferenceStore();
		
		
		String playerPath = store.getString("playerExternalPath");
		// Surrounding whitespace is removed before both the existence check and the save, so "
		// player.exe  " is checked and stored in the config as "player.exe".
		playerPath = playerPath.strip();
		
		if( Utils.isNotEmpty(playerPath) ) {
			File file = new File( playerPath );
			// A path that does not exist is rejected: the stored value is cleared and returning
			// false keeps the dialog open. It is checked before any config field is assigned, so
			// a refused page leaves nothing behind to be saved.
			if( !file.exists() ) {
				store.setValue("playerExternalPath", "");
				AMDialog.warning("파일 경로 오류", "지정한 파일이 존재하지 않습니다. 파일 경로를 확인해주세요.");
				return false;
			}
		}
		
		final int pageSize = store.getInt("pageSize");
		ConfigManager.instance().videoConfig().pageSize = pageSize;
		
		final boolean showNetRate = store.getBoolean("showNetRate");
		final boolean showCdNo = store.getBoolean("showCdNo");
		final boolean showMyRate = store.getBoolean("showMyRate");
		final boolean showScreenSize = store.getBoolean("showScreenSize");
		
		ConfigManager.instance().videoConfig().showNetRate = showNetRate;
		ConfigManager.instance().videoConfig().showCdNo = showCdNo;
		ConfigManager.instance().videoConfig().showMyRate = showMyRate;
		ConfigManager.instance().videoConfig().showScreenSize = showScreenSize;
		
		
		// The "WxH" string chosen in the combo becomes a Point, so selecting "130x130" sets a 130
		// by 130 actor image size.
		final Point actorImageSize = ImageUtil.extractImageSize( store.getString("actorImageSize") );
		
		ConfigManager.instance().videoConfig().actorImageSize = actorImageSize;
		
		final int entNameLangOrd = store.getInt("entNameLang");
		
		final int categoryLangOrd = store.getInt("categoryLang");
		
		// Positions read from the store are turned back into LanguageType values by
		// getSupportBrametix, the counterpart of the ordinalSupportBrametix calls in initData.
		final LanguageType entNameLang = LanguageType.getSupportBrametix(entNameLangOrd);
		final LanguageType categoryLang = LanguageType.getSupportBrametix(categoryLangOrd);
		
		ConfigManager.instance().videoConfig().entNameLang = entNameLang;
		ConfigManager.instance().videoConfig().categoryLang = categoryLang;
		
		// The stripped path goes into the config, while the store keeps the text as entered.
		ConfigManager.instance().videoConfig().playerExternalPath = playerPath;
		
		// One save covers all the fields assigned above.
		ConfigManager.instance().saveBrametixConfig();
		
		// Reached only when the path check passed; a rejected path has already returned false
		// above.
		return result;
	}
	
}
