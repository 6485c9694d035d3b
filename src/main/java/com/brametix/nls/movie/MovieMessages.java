/*
 * Exposes localized movie labels as static strings that NLS fills from the messages bundle when
 * the class loads.
 */
package com.brametix.nls.movie;

import org.eclipse.osgi.util.NLS;

public class MovieMessages extends NLS {
	private static final String BUNDLE_NAME = "com.brametix.nls.movie.messages"; //$NON-NLS-1$
	/**
	 * NLS matches each field by its name to a bundle key, so renaming a field breaks its lookup.
	 */
	public static String Director;
	public static String Studio;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, MovieMessages.class);
	}

	private MovieMessages() {
	}
}
