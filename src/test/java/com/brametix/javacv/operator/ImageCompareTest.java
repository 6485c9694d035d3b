/*
 * Checks ImageCompare.compareFeature on generated JPEG thumbnails: identical bytes score above
 * 100, a downscaled copy scores above 0, images from ten other seeds score exactly 0, and bytes
 * that do not decode score 0. thumb draws a seeded picture, so the same seed always yields the
 * same shapes before scaling.
 */
package com.brametix.javacv.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageCompareTest {

	/** A 150x200 JPEG of random shapes, or the same scaled to w x h. */
	static byte[] thumb(long seed, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(150, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The fixed seed makes the colours, positions and sizes repeat, so seed 1 drawn twice
		// gives the same picture.
		Random r = new Random(seed);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 150, 200);
		for (int i = 0; i < 40; i++) {
			// nextInt(0xffffff) yields values from 0 to 0xfffffe, a colour with no alpha bits.
			g.setColor(new Color(r.nextInt(0xffffff)));
			if (r.nextBoolean()) {
				// Shapes start anywhere on the canvas and measure 10 to 49 pixels per side, so
				// shapes near the right or bottom edge are clipped.
				g.fillRect(r.nextInt(150), r.nextInt(200), 10 + r.nextInt(40), 10 + r.nextInt(40));
			} else {
				g.fillOval(r.nextInt(150), r.nextInt(200), 10 + r.nextInt(40), 10 + r.nextInt(40));
			}
		}
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D o = out.createGraphics();
		o.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The drawing is always redrawn at w x h; at 150x200 this is a plain copy, and at 120x160
		// it is a bilinear 0.8 scale.
		o.drawImage(image, 0, 0, w, h, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}

	@Test
	void equalAndRescaledMatchDifferentDoNot() throws Exception {
		byte[] a = thumb(1, 150, 200);
		assertTrue(ImageCompare.compareFeature(a, a.clone()) > 100, "equal images");
		assertTrue(ImageCompare.compareFeature(a, thumb(1, 120, 160)) > 0, "rescaled copy");
		// Seeds 2 to 11 give ten unrelated images, and each one must score 0.
		for (long seed = 2; seed < 12; seed++) {
			assertEquals(0, ImageCompare.compareFeature(a, thumb(seed, 150, 200)), "different image " + seed);
		}
		// Three bytes do not decode as an image, so the call must return 0 instead of throwing.
		assertEquals(0, ImageCompare.compareFeature(a, new byte[] { 1, 2, 3 }), "unreadable data");
	}
}
