package com.brametix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;

import com.brametix.conf.ConfigManager;

/** Image bytes: encoding SWT ImageData, shrinking to thumbnail boxes, downloading. Needs no Display. */
public class ImageUtil {

	/** The box a stored image is shrunk into; NoneThumb keeps the size and only re-encodes. */
	public static enum ImageThumbType {
		Actor, NoneThumb, MovieFile;

		Point maxSize() {
			switch (this) {
			case Actor:
				return ConfigManager.instance().videoConfig().actorImageSize;
			case MovieFile:
				return new Point(600, 450);
			default:
				return null;
			}
		}
	}

	private static final int JPEG_QUALITY = 85;

	/** PNG bytes of the image data. */
	public static byte[] byteFromImageData(ImageData imageData) {
		return encode(imageData, SWT.IMAGE_PNG);
	}

	/**
	 * The image scaled down (aspect kept) to fit the type's box and encoded as JPEG; null when the
	 * bytes are not a readable image.
	 */
	public static byte[] toImageByte(byte[] image, ImageThumbType type) {
		ImageData data;
		try {
			data = new ImageLoader().load(new ByteArrayInputStream(image))[0];
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
		Point max = type.maxSize();
		if (max != null && (data.width > max.x || data.height > max.y)) {
			double scale = Math.min((double) max.x / data.width, (double) max.y / data.height);
			data = data.scaledTo(Math.max(1, (int) Math.round(data.width * scale)),
					Math.max(1, (int) Math.round(data.height * scale)));
		}
		return encode(data, SWT.IMAGE_JPEG);
	}

	/** Like {@link #toImageByte(byte[], ImageThumbType)} for an image file; null when it cannot be read. */
	public static byte[] toImageByte(File file, ImageThumbType type) {
		try {
			return toImageByte(Files.readAllBytes(file.toPath()), type);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Downloads the bytes at the URL with a browser user agent. */
	public static byte[] getImage(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setRequestProperty("User-Agent", NetworkUtil.USER_AGENT);
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Downloads a cover and shrinks it to the MovieFile box; null when it is not an image. */
	public static byte[] getThumbImage(String url) throws IOException {
		return toImageByte(getImage(url), ImageThumbType.MovieFile);
	}

	/** Downloads an actor image and shrinks it to the actor size; null when it is not an image. */
	public static byte[] getActorThumbImage(String url) throws IOException {
		return toImageByte(getImage(url), ImageThumbType.Actor);
	}

	/** Parses "WxH", e.g. "130x130". */
	public static Point extractImageSize(String size) {
		String[] wh = size.trim().toLowerCase().split("x");
		return new Point(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()));
	}

	private static byte[] encode(ImageData data, int format) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		if (format == SWT.IMAGE_JPEG) loader.compression = JPEG_QUALITY;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, format);
		return out.toByteArray();
	}
}
