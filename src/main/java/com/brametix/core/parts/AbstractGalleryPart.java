package com.brametix.core.parts;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;

/**
 * Part showing entities in a Nebula Gallery. Subclasses create {@link #gallery} themselves.
 */
public abstract class AbstractGalleryPart<T> extends AMPart<T> {

	protected Gallery gallery;

	/** An item deleted from this gallery (its handler posts the item itself) leaves it. */
	@Inject
	@Optional
	public void deletedItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") GalleryItem item) {
		if (!item.isDisposed() && item.getParent() == gallery) {
			item.dispose();
		}
	}

	/** Removes every item and group. */
	protected void galleryClear() {
		gallery.removeAll();
	}

	/** The entities of the selected items; group items and items without data are skipped. */
	@SuppressWarnings("unchecked")
	protected List<T> getSelectedItem() {
		List<T> list = new ArrayList<>();
		GalleryItem[] selection = gallery.getSelection();
		if (selection == null) {
			return list;
		}
		for (GalleryItem item : selection) {
			if (item.getItems().length > 0 || item.getData() == null) {
				continue;
			}
			list.add((T) item.getData());
		}
		return list;
	}
}
