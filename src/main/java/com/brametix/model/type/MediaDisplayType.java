/*
 * Enumerates three display modes (Gallery, Table and Live) by their names.
 */
package com.brametix.model.type;

public enum MediaDisplayType {
	Gallery, Table, Live
}
