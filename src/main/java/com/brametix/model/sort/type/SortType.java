/*
 * Two sort keys for files: by file name or by size.
 */
package com.brametix.model.sort.type;

public enum SortType {
	FileName, FileSize
}
