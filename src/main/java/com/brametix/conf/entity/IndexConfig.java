package com.brametix.conf.entity;

/** Versions of the search indexes last built; a newer indexer version triggers a rebuild. */
public class IndexConfig {
	public int versionLireIndex;
	public int versionTimelineIndex;
	public int versionAMDBIndex;
}
