/*
 * Holds the video module settings: page size, which ratings and details are shown, actor image
 * size, the name and category languages, and the external player path.
 */
package com.brametix.conf.entity;

import com.brametix.model.type.LanguageType;

import org.eclipse.swt.graphics.Point;

/** Video module settings of ConfigManager. */
public class VideoConfig {
	public int pageSize;
	public boolean showNetRate;
	public boolean showMyRate;
	public boolean showScreenSize;
	public boolean showCdNo;
	public Point actorImageSize = new Point(130, 130);
	public LanguageType entNameLang;
	public LanguageType categoryLang;
	/** "" = the default player of the system. */
	public String playerExternalPath = "";

	/**
	 * Gives the size as WIDTHxHEIGHT, for example "130x130" by default, the form used in the actor
	 * thumbnail size choices.
	 */
	public String getActorImageSizeStr() {
		return actorImageSize.x + "x" + actorImageSize.y;
	}
}
