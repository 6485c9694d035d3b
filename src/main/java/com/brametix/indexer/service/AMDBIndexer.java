package com.brametix.indexer.service;

import com.brametix.indexer.service.IndexStore.Table;

/**
 * The indexes over the two databases (media files of AMDB, catalogue of MediaDB). The version of
 * their layout is kept in IndexConfig.versionAMDBIndex; a higher {@link #getIndexVersionNo()} means
 * a rebuild.
 */
public class AMDBIndexer {
	private static final int INDEX_VERSION = 2;
	private static final AMDBIndexer instance = new AMDBIndexer();

	public static AMDBIndexer getInstance() {
		return instance;
	}

	public boolean isBroken() {
		return IndexStore.instance.isBroken(Table.AMFile, Table.Master);
	}

	public void rebuild() throws Exception {
		IndexStore.instance.rebuild(Table.AMFile);
		IndexStore.instance.rebuild(Table.Master);
	}

	public int getIndexVersionNo() {
		return INDEX_VERSION;
	}
}
