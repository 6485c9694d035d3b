package com.brametix.app.parts.tree;

/**
 * The tabs of the main tree part, in tab order.
 */
public enum AMTreeViewerType {
	Folder, VirtualFolder, FavPlayList, FavSite
}
