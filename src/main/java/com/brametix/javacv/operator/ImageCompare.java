package com.brametix.javacv.operator;

import nu.pattern.OpenCV;

import org.opencv.core.Core;
import org.opencv.core.DMatch;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.BFMatcher;
import org.opencv.features2d.ORB;
import org.opencv.imgcodecs.Imgcodecs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image likeness by OpenCV feature matching: ORB key points of both images, matched by Hamming
 * distance (BFMatcher with cross check). The native library comes out of the OpenCV jar on the class
 * path (one per OS and processor).
 */
public class ImageCompare {
	private static final Logger logger = LoggerFactory.getLogger(ImageCompare.class);

	/**
	 * Two ORB features (256 bits) count as the same below this Hamming distance: a rescaled,
	 * recompressed copy keeps many matches under it, unrelated images only a few.
	 */
	static final int MAX_DISTANCE = 20;
	/**
	 * Fewer shared features than this are chance (unrelated images share up to about 3), and count
	 * as none; a rescaled copy of a thumbnail shares well over 10.
	 */
	static final int MIN_MATCHES = 5;

	private static Boolean loaded;

	private static synchronized boolean load() {
		if (loaded == null) {
			try {
				OpenCV.loadLocally();
				logger.debug("OpenCV " + Core.VERSION + " loaded");
				loaded = true;
			} catch (Throwable e) {
				logger.error("OpenCV not loaded", e);
				loaded = false;
			}
		}
		return loaded;
	}

	/**
	 * The number of features the two encoded images (JPEG, PNG...) share; 0 when they share too few
	 * or either cannot be read.
	 */
	public static int compareFeature(byte[] imgA, byte[] imgB) {
		if (imgA == null || imgB == null || imgA.length == 0 || imgB.length == 0 || !load()) {
			return 0;
		}
		Mat descA = null;
		Mat descB = null;
		MatOfDMatch matches = new MatOfDMatch();
		try {
			descA = descriptors(imgA);
			descB = descriptors(imgB);
			if (descA.empty() || descB.empty()) {
				return 0;
			}
			BFMatcher.create(Core.NORM_HAMMING, true).match(descA, descB, matches);
			int count = 0;
			for (DMatch match : matches.toArray()) {
				if (match.distance < MAX_DISTANCE) {
					count++;
				}
			}
			return count >= MIN_MATCHES ? count : 0;
		} catch (RuntimeException e) {
			logger.error("Image compare failed", e);
			return 0;
		} finally {
			matches.release();
			if (descA != null) descA.release();
			if (descB != null) descB.release();
		}
	}

	private static Mat descriptors(byte[] encoded) {
		MatOfByte data = new MatOfByte(encoded);
		Mat image = Imgcodecs.imdecode(data, Imgcodecs.IMREAD_GRAYSCALE);
		MatOfKeyPoint keyPoints = new MatOfKeyPoint();
		Mat mask = new Mat();
		Mat descriptors = new Mat();
		try {
			if (!image.empty()) {
				ORB.create().detectAndCompute(image, mask, keyPoints, descriptors);
			}
			return descriptors;
		} finally {
			data.release();
			image.release();
			keyPoints.release();
			mask.release();
		}
	}
}
