package com.brametix.core.util;

/**
 * Browser engine selection for SWT; must run before the first Browser is created.
 */
public final class SWTBrowserRegistry {

	private SWTBrowserRegistry() {
	}

	/** Makes SWT Browsers use Edge (WebView2). */
	public static void useEdgeBrowser() {
		System.setProperty("org.eclipse.swt.browser.DefaultType", "edge");
	}
}
