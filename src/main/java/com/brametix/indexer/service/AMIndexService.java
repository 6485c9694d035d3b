package com.brametix.indexer.service;

import com.brametix.indexer.entity.IndexerType;
import com.brametix.indexer.service.IndexStore.Table;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The file and master indexes, as the start-up steps use them (versions in PropType.IndexFile_Version
 * and IndexMaster_Version). Failures of clear and re-index are logged.
 */
public class AMIndexService {
	private static final Logger logger = LoggerFactory.getLogger(AMIndexService.class);
	private static final AMIndexService instance = new AMIndexService();

	public static AMIndexService getInstance() {
		return instance;
	}

	/** Rebuilds the indexes when the index file is missing or damaged. */
	public void indexCheck() throws Exception {
		if (AMDBIndexer.getInstance().isBroken()) {
			AMDBIndexer.getInstance().rebuild();
		}
	}

	public void clearIndex(IndexerType type) {
		try {
			IndexStore.instance.clear(type == IndexerType.AMFile ? Table.AMFile : Table.Master);
		} catch (SQLException e) {
			logger.error("Index clear failed: " + type, e);
		}
	}

	public void reIndexMovieFile() {
		reIndex(Table.AMFile);
	}

	public void reIndexMaster() {
		reIndex(Table.Master);
	}

	public void allIndexerClose() throws Exception {
		IndexStore.instance.close();
	}

	private void reIndex(Table table) {
		try {
			IndexStore.instance.rebuild(table);
		} catch (SQLException e) {
			logger.error("Re-index failed: " + table, e);
		}
	}
}
