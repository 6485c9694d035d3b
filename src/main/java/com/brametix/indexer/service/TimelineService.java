package com.brametix.indexer.service;

import com.brametix.indexer.service.IndexStore.Table;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The timeline index as the start-up steps use it (version in PropType.TimelineIndex_Version). */
public class TimelineService {
	private static final Logger logger = LoggerFactory.getLogger(TimelineService.class);
	private static final TimelineService instance = new TimelineService();

	public static TimelineService getInstance() {
		return instance;
	}

	/** Builds the timeline index anew in its current layout. */
	public void upgradeTime() {
		try {
			IndexStore.instance.rebuild(Table.Timeline);
		} catch (SQLException e) {
			logger.error("Timeline index upgrade failed", e);
		}
	}

	public void allIndexerClose() throws Exception {
		IndexStore.instance.close();
	}
}
