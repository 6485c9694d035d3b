package com.brametix.core.helper;

import com.brametix.model.type.DisplayInfoType;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaType;

import java.util.ArrayList;
import java.util.List;

/** Choices of the preference combos; the stored value is the chosen element (or its name()). */
public class PrefHelper {
	private static final String[] YES_NO = { "yes", "no" };
	private static final String[] THUMB_SIZES = { "80x60", "120x90", "160x120", "150x200", "200x150", "195x220",
			"220x195", "260x195", "300x220", "350x330", "400x330", "400x450", "500x375", "500x550", "600x450" };
	private static final String[] ACTOR_THUMB_SIZES = { "130x130", "120x120", "110x100", "95x95", "85x85", "70x70" };

	/** "yes" (true) and "no" (false). */
	public static String[] getYesNoSet() {
		return YES_NO.clone();
	}

	/** Names of the media types a user can start with. */
	public static List<String> getMediaTypeSet() {
		List<String> names = new ArrayList<>();
		for (MediaType type : MediaType.values()) {
			if (type != MediaType.Temp && !type.name().endsWith("_DB")) names.add(type.name());
		}
		return names;
	}

	public static ImageViewType[] getImageViewSet() {
		return ImageViewType.values();
	}

	public static String[] getThumbSizeSet() {
		return THUMB_SIZES.clone();
	}

	public static String[] getActorThumbSizeSet() {
		return ACTOR_THUMB_SIZES.clone();
	}

	public static DisplayInfoType[] getDisplayInfoTypeSet() {
		return DisplayInfoType.values();
	}

	/** What is written under a thumbnail. */
	public static String[] getThumbTitleSet() {
		return new String[] { "FileName", "Title", "PartNo" };
	}
}
