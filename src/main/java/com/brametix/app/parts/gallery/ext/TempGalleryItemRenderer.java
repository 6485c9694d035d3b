/*
 * Draws gallery items with the default renderer, then handles items that have no image and whose
 * data is a FileTypeEntity. For these it paints the icon of the program the system associates with
 * the file's extension, centred above the text line. Icons are created once per extension and kept
 * in a map until dispose() frees them.
 */
package com.brametix.app.parts.gallery.ext;

import com.brametix.entity.FileTypeEntity;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;

/**
 * Temp folder items: like the default renderer, but a file without a picture shows the icon of the
 * program registered for its extension.
 */
public class TempGalleryItemRenderer extends DefaultGalleryItemRenderer {

	/** Program icons by lower-case extension; null when the system has none. */
	private final Map<String, Image> icons = new HashMap<>();

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		super.draw(gc, item, index, x, y, width, height);
		// Items that already have a picture, or carry other data, keep only the default look.
		if (item.getImage() != null || !(item.getData() instanceof FileTypeEntity)) {
			return;
		}
		Image icon = getIcon(((FileTypeEntity) item.getData()).getFilePath(), item);
		if (icon != null) {
			Rectangle b = icon.getBounds();
			int textHeight = gc.getFontMetrics().getHeight();
			// Centres the icon horizontally, and vertically in the height left after one text
			// line. For example, height 120, text height 15 and icon height 32 give y + 36.
			gc.drawImage(icon, x + (width - b.width) / 2, y + (height - textHeight - b.height) / 2);
		}
	}

	private Image getIcon(String path, GalleryItem item) {
		// Without a dot there is no extension and no icon. For "a.TXT" the lookup key becomes
		// ".txt".
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		String ext = path.substring(dot).toLowerCase();
		// containsKey is used instead of get, so a null stored for an extension without a program
		// is remembered too. findProgram is then not asked again for that extension.
		if (!icons.containsKey(ext)) {
			Program program = Program.findProgram(ext);
			ImageData data = program == null ? null : program.getImageData();
			icons.put(ext, data == null ? null : new Image(item.getDisplay(), data));
		}
		return icons.get(ext);
	}

	@Override
	public void dispose() {
		// Null entries are skipped. Clearing the map stops a later dispose from disposing the same
		// images a second time.
		icons.values().stream().filter(i -> i != null).forEach(Image::dispose);
		icons.clear();
		super.dispose();
	}
}
