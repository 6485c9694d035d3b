package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/** Actor table, present in both databases. */
public class ActorDB {

	public interface Mapper {
		@Select("select entId, entName, entImage, entImageUrl from Actor where entName = #{entName} order by entId limit 1")
		ActorEntity actorByName(String entName);

		/** The id is assigned by this database. */
		@Insert("insert into Actor (entName, entImage, entImageUrl) values (#{entName}, #{entImage}, #{entImageUrl})")
		void insertActor(ActorEntity actor);

		/** By name, since an actor copied between the databases has a different id in each. */
		@Update("update Actor set entImage = #{entImage} where entName = #{entName}")
		void updateActorImage(ActorEntity actor);

		@Delete("delete from Actor where entId = #{entId}")
		void deleteActorById(long entId);

		/** Removes the name from the JSON name list of the MovieFile rows. */
		@Update("update MovieFile set entName = (select json_group_array(j.value) from json_each(MovieFile.entName) j where j.value <> #{entName})"
				+ " where json_valid(entName) and exists (select 1 from json_each(MovieFile.entName) j where j.value = #{entName})")
		void deleteActorFromMovieFile(String entName);

		/** Image and its URL, by name. */
		@Update("update Actor set entImage = #{entImage}, entImageUrl = #{entImageUrl} where entName = #{entName}")
		void updateActorImageAndUrl(ActorEntity actor);
	}

	public void updateActorImageAndUrl(ActorEntity actor, DBType dbType) {
		DBSession.exec(dbType, Mapper.class, m -> m.updateActorImageAndUrl(actor));
	}

	/** The actor with this name in the given database, or null. */
	public ActorEntity getActorByName(String entName, DBType dbType) {
		return DBSession.query(dbType, Mapper.class, m -> m.actorByName(entName));
	}

	public void insertActor(ActorEntity actor, DBType dbType) {
		DBSession.exec(dbType, Mapper.class, m -> m.insertActor(actor));
	}

	public void updateActorImage(ActorEntity actor, DBType dbType) {
		DBSession.exec(dbType, Mapper.class, m -> m.updateActorImage(actor));
	}

	public void deleteActorById(long entId, DBType dbType) {
		DBSession.exec(dbType, Mapper.class, m -> m.deleteActorById(entId));
	}

	public void deleteActorFromMovieFile(String entName) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.deleteActorFromMovieFile(entName));
	}
}
