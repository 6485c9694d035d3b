package com.brametix.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

import com.brametix.util.ImageUtil.ImageThumbType;

class ImageUtilTest {
	@Test
	void movieThumbFitsBoxAndKeepsAspect() {
		ImageData big = new ImageData(1200, 600, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < 40; y++) for (int x = 0; x < 600; x++) big.setPixel(x, y, 0xFF0000);
		byte[] png = ImageUtil.byteFromImageData(big);

		byte[] thumb = ImageUtil.toImageByte(png, ImageThumbType.MovieFile);
		ImageData out = new ImageLoader().load(new ByteArrayInputStream(thumb))[0];
		assertEquals(600, out.width);
		assertEquals(300, out.height);
		RGB left = out.palette.getRGB(out.getPixel(100, 10));
		assertTrue(left.red > 200 && left.green < 60, left.toString());
	}

	@Test
	void unreadableBytesGiveNull() {
		assertNull(ImageUtil.toImageByte(new byte[] { 1, 2, 3 }, ImageThumbType.NoneThumb));
	}
}
