package com.brametix.core.helper;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.ImageViewType;

import java.io.ByteArrayInputStream;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;

/** Images of media files for the galleries. */
public class BRAMETIXHelper {

	/**
	 * The thumbnail (or, for Cover, the cover; each falls back to the other) of the file as an
	 * image that is disposed with the gallery item; null when the file has none.
	 */
	public static Image getMovieFileImage(MovieFileEntity entity, ImageViewType viewType, GalleryItem item) {
		byte[] first = viewType == ImageViewType.Cover ? entity.getCover() : entity.getThumb();
		byte[] second = viewType == ImageViewType.Cover ? entity.getThumb() : entity.getCover();
		byte[] data = first != null && first.length > 0 ? first : second;
		if (data == null || data.length == 0) return null;
		try {
			Image image = new Image(item.getDisplay(), new ByteArrayInputStream(data));
			item.addDisposeListener(e -> image.dispose());
			return image;
		} catch (SWTException e) {
			return null;
		}
	}
}
