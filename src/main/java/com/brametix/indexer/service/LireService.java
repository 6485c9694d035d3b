/*
 * A singleton over the Lire table of the shared IndexStore; clear drops and recreates that table
 * and logs SQL failures instead of throwing them.
 */
package com.brametix.indexer.service;

import com.brametix.indexer.service.IndexStore.Table;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The image-feature index of the thumbnails (similar-image search). */
public class LireService {
	private static final Logger logger = LoggerFactory.getLogger(LireService.class);
	private static final LireService instance = new LireService();

	public static LireService getInstance() {
		return instance;
	}

	/** Removes every stored image feature. */
	public void clear() {
		try {
			IndexStore.instance.clear(Table.Lire);
		} catch (SQLException e) {
			logger.error("Image index clear failed", e);
		}
	}

	/**
	 * Closes the one connection that every index service shares; the next call on any of them
	 * reopens it.
	 */
	public void allIndexerClose() throws Exception {
		IndexStore.instance.close();
	}
}
