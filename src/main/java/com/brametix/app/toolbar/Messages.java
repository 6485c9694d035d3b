/*
 * Holds the three localized labels for the media toolbar items, which NLS fills from the toolbar
 * messages bundle when the class loads.
 */
package com.brametix.app.toolbar;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.brametix.app.toolbar.messages"; //$NON-NLS-1$
	public static String MediaToolCtrl_0;
	public static String MediaToolCtrl_1;
	public static String MediaToolCtrl_2;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
