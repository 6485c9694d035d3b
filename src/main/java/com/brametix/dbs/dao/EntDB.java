/*
 * Writes artists through ArtistDB's mapper. Updates always go to AMDB; inserts go to the database
 * the caller names and keep the entity's own id.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ArtistEntity;

/** Writes of entertainer entities (artists) keeping their ids. */
public class EntDB {

	public void updateEntity(ArtistEntity entity) {
		DBSession.exec(DBType.AMDB, ArtistDB.Mapper.class, m -> m.updateArtist(entity));
	}

	public void insertEntity(ArtistEntity entity, DBType dbType) {
		DBSession.exec(dbType, ArtistDB.Mapper.class, m -> m.insertArtist(entity));
	}
}
