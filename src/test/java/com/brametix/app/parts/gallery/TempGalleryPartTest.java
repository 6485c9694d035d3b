/*
 * Checks that TempGalleryPart fills its gallery from a selected Temp folder and leaves it
 * unchanged for other folder types. A real PNG, a 100,000-byte mp4, a subtitle file and a text
 * file named .jpg are written to a temp folder. The part is built through an Eclipse context with
 * UiTestSupport proxies created with a null handler, and its gallery is read by reflection. The
 * test also checks image lifetime: refresh disposes the thumbnails it replaces, and disposing the
 * shell disposes the current ones.
 */
package com.brametix.app.parts.gallery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.app.UiTestSupport;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MyFileFolder;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.impl.BasicFactoryImpl;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Selecting a Temp folder fills the gallery with its files (largest first, no subtitles); other types leave it. */
class TempGalleryPartTest {

	@TempDir
	Path tmp;

	@Test
	void loadsTempFolderOnly() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("temp"));
		ImageLoader png = new ImageLoader();
		// A 40x30 image with 24 bits per pixel and a direct red/green/blue mask, saved as PNG so
		// it can be decoded into a thumbnail.
		png.data = new ImageData[] { new ImageData(40, 30, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		png.save(dir.resolve("pic.png").toString(), SWT.IMAGE_PNG);
		// 100,000 zero bytes make this the largest file, so it must be listed first.
		Files.write(dir.resolve("big.mp4"), new byte[100_000]);
		// The subtitle file must be missing from the list.
		Files.writeString(dir.resolve("big.srt"), "sub");
		// Text content under a .jpg name: it is still listed, but it cannot be decoded as a
		// picture.
		Files.writeString(dir.resolve("bad.jpg"), "no");
		Shell shell = new Shell(Display.getDefault());
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Composite.class, shell);
		context.set(MPart.class, BasicFactoryImpl.eINSTANCE.createPart());
		context.set(ESelectionService.class, UiTestSupport.proxy(ESelectionService.class, null));
		context.set(IAMPartService.class, UiTestSupport.proxy(IAMPartService.class, null));
		context.set(IEventBroker.class, UiTestSupport.proxy(IEventBroker.class, null));
		TempGalleryPart part = ContextInjectionFactory.make(TempGalleryPart.class, context);

		part.deliverSelectedEntity(List.of(folder(dir, "Temp")));
		GalleryItem[] items = gallery(part).getItems()[0].getItems();
		// Files are ordered by size, largest first: big (100,000 bytes), then the small PNG, then
		// bad (2 bytes). Names are shown without their extensions.
		assertArrayEquals(new String[] { "big", "pic", "bad" }, Arrays.stream(items).map(GalleryItem::getText).toArray());
		// items[1] is pic, the only file that decodes into an image.
		Image thumb = items[1].getImage();
		assertNotNull(thumb);
		part.refresh();
		assertTrue(thumb.isDisposed(), "a reload frees the pictures it replaces");
		// Takes the thumbnail created by the reload so the end of the test can check that shell
		// disposal frees it.
		thumb = gallery(part).getItems()[0].getItems()[1].getImage();

		// A Movie-type selection must leave the Temp listing in place.
		part.deliverSelectedEntity(List.of(folder(tmp, "Movie")));
		assertArrayEquals(new String[] { "big", "pic", "bad" }, Arrays.stream(gallery(part).getItems()[0].getItems()).map(GalleryItem::getText).toArray());
		shell.dispose();
		assertTrue(thumb.isDisposed());
	}

	static MyFileFolder folder(Path path, String type) {
		MyFileFolder folder = new MyFileFolder();
		folder.setPath(path.toString());
		folder.setType(type);
		return folder;
	}

	static Gallery gallery(Object part) throws Exception {
		// The field is declared in AbstractGalleryPart, and getDeclaredField only sees fields
		// declared by that exact class, so the lookup uses the superclass.
		Field f = AbstractGalleryPart.class.getDeclaredField("gallery");
		f.setAccessible(true);
		return (Gallery) f.get(part);
	}
}
