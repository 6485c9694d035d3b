package com.brametix.indexer.service;

import com.brametix.indexer.service.IndexStore.Table;

/**
 * The timeline index (media files by day). Its layout version is kept in
 * IndexConfig.versionTimelineIndex.
 */
public class TimelineIndexer {
	private static final int INDEX_VERSION = 2;
	private static final TimelineIndexer instance = new TimelineIndexer();

	public static TimelineIndexer getInstance() {
		return instance;
	}

	public boolean isBroken() {
		return IndexStore.instance.isBroken(Table.Timeline);
	}

	public void rebuild() throws Exception {
		IndexStore.instance.rebuild(Table.Timeline);
	}

	public int getIndexVersionNo() {
		return INDEX_VERSION;
	}
}
