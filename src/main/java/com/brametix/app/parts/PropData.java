package com.brametix.app.parts;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;

/**
 * Column metadata of the table parts: bean property names, header labels, widths, extra config
 * labels and alignments, all indexed by column.
 */
public final class PropData {

	private PropData() {
	}

	/** Folder management table (rows are MyFileFolder). Column 3 takes Ctrl+V pastes. */
	public static final class Folder {

		public static final String[] PROP_NAMES = { "path", "type", "folderGroup", "folderMediaGroupType",
				"folderNameType", "folderNationType", "usePartNoStr", "sortNoStr", "updatable" };

		public static final String[] HEADERS = { "폴더 경로", "관리 타입", "폴더 그룹", "미디어 그룹",
				"폴더명 유형", "국가", "품번 사용", "정렬 순서", "수정" };

		public static final Map<String, String> PROP_MAP = new LinkedHashMap<>();

		public static final int[] PROP_WIDTHS = { 400, 90, 90, 130, 120, 90, 80, 80, 60 };

		public static final String[] PROP_LABELS = { "FOLDER_COL_0", "FOLDER_COL_1", "FOLDER_COL_2", "FOLDER_COL_3",
				"FOLDER_COL_4", "FOLDER_COL_5", "FOLDER_COL_6", "FOLDER_COL_7", "FOLDER_COL_8" };

		public static final HorizontalAlignmentEnum[] ALIGNS = { HorizontalAlignmentEnum.LEFT,
				HorizontalAlignmentEnum.CENTER, HorizontalAlignmentEnum.CENTER, HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER, HorizontalAlignmentEnum.CENTER, HorizontalAlignmentEnum.CENTER,
				HorizontalAlignmentEnum.CENTER, HorizontalAlignmentEnum.CENTER };

		static {
			for (int i = 0; i < PROP_NAMES.length; i++) {
				PROP_MAP.put(PROP_NAMES[i], HEADERS[i]);
			}
		}

		private Folder() {
		}
	}
}
