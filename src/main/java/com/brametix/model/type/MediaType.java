package com.brametix.model.type;

/**
 * name() is the value stored in the DB and in entities; toString() is deliberately not overridden,
 * so both give the same text.
 */
public enum MediaType {
	Adult, Movie, TV, Music, AdultImage, Image, Document, Temp, Adult_DB, AdultImage_DB
}
