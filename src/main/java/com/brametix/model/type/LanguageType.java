package com.brametix.model.type;

/**
 * getCode() is the Eclipse NL code (the -nl value in brametix.ini). Only some languages have
 * BRAMETIX data (actor and category names); the module preference pages store a language as its
 * index into {@link #supportBrametix()}.
 */
public enum LanguageType {
	Korean("ko"),
	English("en"),
	Japanese("ja"),
	Chinese("zh");

	private static final LanguageType[] SUPPORT_BRAMETIX = { Korean, English, Japanese };

	private final String code;

	LanguageType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static LanguageType[] supportBrametix() {
		return SUPPORT_BRAMETIX.clone();
	}

	/** Index of the language in supportBrametix(); 0 (the first) when it has no BRAMETIX data. */
	public static int ordinalSupportBrametix(LanguageType type) {
		for (int i = 0; i < SUPPORT_BRAMETIX.length; i++) {
			if (SUPPORT_BRAMETIX[i] == type) return i;
		}
		return 0;
	}

	public static LanguageType getSupportBrametix(int ordinal) {
		return SUPPORT_BRAMETIX[ordinal];
	}
}
