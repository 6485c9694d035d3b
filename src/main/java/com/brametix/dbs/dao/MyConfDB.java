package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

import org.apache.ibatis.annotations.Delete;

/** MyConf(confName, confValue): the stored settings. */
public class MyConfDB {

	public interface Mapper {
		@Delete("delete from MyConf where confName = #{confName}")
		void deleteMyConf(String confName);
	}

	/** Deletes the setting's row and drops the value the settings service holds in memory. */
	public void deleteMyConf(PropType propType, DBType dbType) {
		DBSession.exec(dbType, Mapper.class, m -> m.deleteMyConf(propType.getPropName()));
		AMPropService.getInstance().clearCachedProp(propType);
	}
}
