package com.brametix.ui.widgets;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows one image, scaled down to fit and centred. Owns the image and disposes it.
 */
public class ImageViewer extends Canvas {

	private Image image;

	public ImageViewer(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(e -> paint(e.gc));
		addDisposeListener(e -> disposeImage());
	}

	/**
	 * Replaces the current image with the one decoded from the stream.
	 *
	 * @throws org.eclipse.swt.SWTException if the data is not a supported image
	 */
	public void loadImage(InputStream in) {
		Image newImage = new Image(getDisplay(), in);
		disposeImage();
		image = newImage;
		redraw();
	}

	/** The current image, or null before the first load. */
	public Image getImage() {
		return image;
	}

	private void paint(GC gc) {
		if (image == null) {
			return;
		}
		Rectangle area = getClientArea();
		Rectangle img = image.getBounds();
		double scale = Math.min(1.0, Math.min((double) area.width / img.width, (double) area.height / img.height));
		int w = (int) Math.round(img.width * scale);
		int h = (int) Math.round(img.height * scale);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, img.width, img.height, area.x + (area.width - w) / 2, area.y + (area.height - h) / 2, w, h);
	}

	private void disposeImage() {
		if (image != null && !image.isDisposed()) {
			image.dispose();
		}
		image = null;
	}
}
