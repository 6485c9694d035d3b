/*
 * Reads the Lire and timeline index version numbers from the index configuration held by the
 * configuration manager.
 */
package com.brametix.app.checker;

import com.brametix.conf.ConfigManager;
import com.brametix.conf.entity.IndexConfig;

public class IndexerChecker {

    public static void check() {
        IndexConfig indexConfig = ConfigManager.instance().indexConfig();
        int lireIndexVersion = indexConfig.versionLireIndex;
        int timelineIndexVersion = indexConfig.versionTimelineIndex;
    }
}
