/*
 * Deletes categories by name, not by id, in whichever database the caller names. Every row with
 * that name is removed.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.CategoryEntity;

import org.apache.ibatis.annotations.Delete;

/** Category table (categories and the user's "my tag" categories). */
public class CategoryDB {

	public interface Mapper {
		@Delete("delete from Category where cateName = #{cateName}")
		void deleteCategory(CategoryEntity category);
	}

	public void deleteCategory(CategoryEntity category, DBType dbType) {
		DBSession.exec(dbType, Mapper.class, m -> m.deleteCategory(category));
	}
}
