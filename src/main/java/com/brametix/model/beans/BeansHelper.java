package com.brametix.model.beans;

import com.brametix.entity.ArtistEntity;

/** Merging of entities imported from an old database. */
public class BeansHelper {

	/**
	 * Prepares an artist imported from an old database for saving over the current row: the
	 * imported image and rating stay, the name comes from the current row.
	 */
	public static void updateArtistInfo(ArtistEntity dbEntity, ArtistEntity imported) {
		imported.setEntName(dbEntity.getEntName());
	}
}
