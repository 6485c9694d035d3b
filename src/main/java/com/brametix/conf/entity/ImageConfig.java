package com.brametix.conf.entity;

import com.brametix.model.type.LanguageType;

/** Image module settings of ConfigManager. */
public class ImageConfig {
	public int pageSize;
	public LanguageType categoryLang;
}
