/*
 * Two image view modes; AMPropService falls back to Thumbnail for unknown stored values.
 */
package com.brametix.model.type;

public enum ImageViewType {
	Thumbnail, Cover
}
