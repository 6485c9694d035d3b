/*
 * Holds the music module settings: the artist image size, 130x130 by default, and the entity name
 * language.
 */
package com.brametix.conf.entity;

import com.brametix.model.type.LanguageType;

import org.eclipse.swt.graphics.Point;

/** Music module settings of ConfigManager. */
public class MusicConfig {
	public Point artistSize = new Point(130, 130);
	public LanguageType entNameLang;

	public String getArtistSizeStr() {
		return artistSize.x + "x" + artistSize.y;
	}
}
