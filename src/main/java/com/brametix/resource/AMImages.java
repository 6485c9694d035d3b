package com.brametix.resource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Bundle images. Each is loaded from the class path (works in OSGi and in plain tests), created
 * once on first use and shared: callers never dispose it. A missing file gives JFace's missing
 * image.
 */
public enum AMImages {

	Browser_Backward("browser/backward.png"),
	Browser_Forward("browser/forward.png"),
	Browser_Stop("browser/stop.png"),
	Browser_Refresh("browser/refresh.png"),
	Browser_Home("browser/home.png"),
	Browser_Download("browser/download.png"),
	Browser_Go("browser/go.png"),
	Browser_Search("browser/search.png"),
	Clean("toolbar/clean.png"),
	Stop("toolbar/stop.png"),
	Gallery("toolbar/gallery.png"),
	Table("toolbar/table.png"),
	Live("toolbar/live.png"),
	Fav_Site("tree/fav_site.png"),
	Playlist("tree/playlist.png"),
	Virtual_Folder("tree/virtual_folder.png"),
	Folder("common/folder.png"),
	Folder_Open("common/folder_open.png"),
	Folder256("common/folder256.png"),
	Url("common/url.png"),
	Star("common/star.png"),
	Has_Movie48("gallery/has_movie48.png"),
	Site256("gallery/site256.png"),
	Woman("gallery/woman.png");

	private static final int MAX_STARS = 5;

	private final String path;
	private ImageDescriptor descriptor;
	private Image image;

	AMImages(String path) {
		this.path = "/icons/" + path;
	}

	public synchronized ImageDescriptor getDescriptor() {
		if (descriptor == null) {
			descriptor = ImageDescriptor.createFromFile(AMImages.class, path);
		}
		return descriptor;
	}

	/** The shared image; UI thread only. */
	public synchronized Image getImage() {
		if (image == null || image.isDisposed()) {
			image = getDescriptor().createImage(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault());
		}
		return image;
	}

	/** One star image per rating point (0 to 5), drawn side by side as a rating overlay. */
	public static Image[] getMyStarImg(int rate) {
		Image[] stars = new Image[Math.max(0, Math.min(MAX_STARS, rate))];
		for (int i = 0; i < stars.length; i++) {
			stars[i] = Star.getImage();
		}
		return stars;
	}
}
