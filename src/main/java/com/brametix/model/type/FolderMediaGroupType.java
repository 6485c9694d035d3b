package com.brametix.model.type;

/** Combo order in the folder table follows the declaration order. */
public enum FolderMediaGroupType {
	Censored, UnCensored, Gravia, MosaicRemoved, UnCensoredLeaked, None
}
