package org.eclipse.nebula.widgets.gallery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GalleryTest {
	private final Shell shell = new Shell(Display.getDefault());
	private final Gallery gallery = new Gallery(shell, SWT.V_SCROLL | SWT.MULTI);
	private final GalleryItem[] items = new GalleryItem[5];
	private int top; // y where the first row starts, below the group header

	GalleryTest() {
		gallery.setBounds(0, 0, 450, 600);
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setItemWidth(100);
		gr.setItemHeight(80);
		gr.setAlwaysExpanded(true);
		gallery.setGroupRenderer(gr);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		for (int i = 0; i < items.length; i++) {
			items[i] = new GalleryItem(group, SWT.NONE);
			items[i].setText("item" + i);
		}
		assertSame(group, gallery.getItem(new Point(5, 1)));
		while (gallery.getItem(new Point(5, top)) != items[0]) top++;
	}

	@AfterEach void dispose() {
		shell.dispose();
	}

	private void click(int x, int y, int stateMask) {
		Event e = new Event();
		e.x = x; e.y = y; e.button = 1; e.stateMask = stateMask;
		gallery.notifyListeners(SWT.MouseDown, e);
	}

	@Test
	void laysItemsOfAGroupOutInAGrid() {
		int columns = gallery.getClientArea().width / 100;
		assertSame(items[1], gallery.getItem(new Point(150, top + 10)));
		assertSame(items[columns], gallery.getItem(new Point(50, top + 90)));
		assertEquals(null, gallery.getItem(new Point(50, top + 500)));
	}

	@Test
	void clickSelectsItemAndNotifiesWithIt() {
		List<Object> notified = new ArrayList<>();
		gallery.addListener(SWT.Selection, e -> notified.add(e.item));
		GalleryItem[][] seenByMouseListener = new GalleryItem[1][];
		gallery.addMouseListener(MouseListener.mouseDownAdapter(e -> seenByMouseListener[0] = gallery.getSelection()));

		click(150, top + 10, SWT.NONE);
		assertArrayEquals(new GalleryItem[] { items[1] }, seenByMouseListener[0]);
		click(50, top + 10, SWT.MOD1);
		assertArrayEquals(new GalleryItem[] { items[1], items[0] }, gallery.getSelection());
		assertEquals(List.of(items[1], items[0]), notified);

		click(50, top + 500, SWT.NONE);
		assertEquals(0, gallery.getSelection().length);
		gallery.removeAll();
		assertEquals(0, gallery.getItems().length);
	}
}
