package com.brametix.core.service;

import com.brametix.web.LocalURL;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Maps parts to their help pages on the local web server.
 */
public final class HelpUrlService {

	private static final HelpUrlService INSTANCE = new HelpUrlService();

	/** Part element-id prefix to help page path. */
	private final Map<String, String> helpPages = new LinkedHashMap<>();

	private HelpUrlService() {
		helpPages.put("com.brametix.app.partdescriptor.FolderTablePart", "/web/help/folder/foldermanage.html");
		helpPages.put("com.brametix.movie.partdescriptor.EntPart", "/web/help/actor/actormanage.html");
		helpPages.put("com.brametix.app.partdescriptor.CategoryManageTablePart", "/web/help/category/categorymanage.html");
	}

	public static HelpUrlService getInstance() {
		return INSTANCE;
	}

	/** The full help URL for the part, or "" when it has no help page. */
	public String getHelpUrl(MPart part) {
		String id = part.getElementId();
		if (id != null) {
			for (Map.Entry<String, String> page : helpPages.entrySet()) {
				if (id.startsWith(page.getKey())) {
					return getHelpUrl(page.getValue());
				}
			}
		}
		return "";
	}

	/** Turns a server path such as "/web/help/..." into a full local URL. */
	public String getHelpUrl(String relativePath) {
		return LocalURL.getLocalUrl(relativePath);
	}
}
