/*
 * Stores favourite sites as a tree in one table, where each row points to its parent through
 * parentFavSiteId. Reads return flat rows, and link() turns them into a tree by setting each row's
 * parent and sub-list. Sub-tree reads and deletes use a recursive CTE, so a whole branch is
 * handled in one statement. Entities read here, and entities inserted through insertFavSite, are
 * marked as persisted.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.FavSiteEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/** FavSite table of AMDB: groups (empty favUrl) and sites, linked by parentFavSiteId. */
public class FavSiteDB {

	public interface Mapper {
		/**
		 * Starts at #{id} and keeps adding rows whose parent is already in the set. UNION, not
		 * UNION ALL, drops repeats, so a cycle in the parent links still ends. For example, group
		 * 1 with child 2 and grandchild 5 gives {1, 2, 5}, including the start row.
		 */
		String SUB_TREE = "with recursive sub(id) as (select #{id} union select f.favSiteId from FavSite f join sub on f.parentFavSiteId = sub.id) ";

		/**
		 * Rows with a higher sortNo come first; ties are ordered by name.
		 */
		@Select("select * from FavSite where favType = #{favType} order by sortNo desc, favName")
		List<FavSiteEntity> favSiteListByType(String favType);

		@Select(SUB_TREE + "select * from FavSite where favSiteId in (select id from sub)")
		List<FavSiteEntity> favSiteSubTree(long id);

		/**
		 * ifnull on both sides lets a null URL match a null or empty one. A plain '=' would not
		 * match two NULLs.
		 */
		@Select("select * from FavSite where favName = #{favName} and ifnull(favUrl, '') = ifnull(#{favUrl}, '') limit 1")
		FavSiteEntity favSiteByNameUrl(@Param("favName") String favName, @Param("favUrl") String favUrl);

		@Insert("insert into FavSite (favSiteId, parentFavSiteId, favName, favUrl, favType, favImage, favGroup, favRate, sortNo)"
				+ " values (#{favSiteId}, #{parentFavSiteId}, #{favName}, #{favUrl}, #{favType}, #{favImage}, #{favGroup}, #{favRate}, #{sortNo})")
		void insertFavSite(FavSiteEntity entity);

		@Update("update FavSite set parentFavSiteId = #{parentFavSiteId}, favName = #{favName}, favUrl = #{favUrl}, favType = #{favType},"
				+ " favImage = #{favImage}, favGroup = #{favGroup}, favRate = #{favRate}, sortNo = #{sortNo} where favSiteId = #{favSiteId}")
		void updateFavSite(FavSiteEntity entity);

		@Delete(SUB_TREE + "delete from FavSite where favSiteId in (select id from sub)")
		void deleteFavSiteTree(long id);
	}

	public void insertFavSite(FavSiteEntity entity) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.insertFavSite(entity));
		// The flag is set only after the insert has committed. If the insert throws, the flag
		// stays unset.
		entity.setPersist(true);
	}

	public void updateFavSite(FavSiteEntity entity) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.updateFavSite(entity));
	}

	/** Deletes the entry and, for a group, everything below it. */
	public void deleteFavSite(FavSiteEntity entity) {
		// The recursive CTE removes the row and all its descendants. For a site with no children,
		// only its own row is deleted.
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.deleteFavSiteTree(entity.getFavSiteId()));
	}

	/** The entry with this name and URL, or null. */
	public FavSiteEntity getFavSiteFromNameUrl(String favName, String favUrl) {
		FavSiteEntity entity = DBSession.query(DBType.AMDB, Mapper.class, m -> m.favSiteByNameUrl(favName, favUrl));
		if (entity != null) {
			entity.setPersist(true);
		}
		return entity;
	}

	/** The sites (not groups) anywhere below the group, each with its parent set. */
	public List<FavSiteEntity> getAllSubFavSiteList(FavSiteEntity group) {
		List<FavSiteEntity> rows = DBSession.query(DBType.AMDB, Mapper.class, m -> m.favSiteSubTree(group.getFavSiteId()));
		link(rows);
		List<FavSiteEntity> sites = new ArrayList<>();
		for (FavSiteEntity row : rows) {
			// The group itself and rows without a URL (sub-groups) are left out. The sub-groups
			// are still linked, so every kept site has a complete parent chain up to the group.
			if (row.getFavSiteId() != group.getFavSiteId() && row.getFavUrl() != null && !row.getFavUrl().isEmpty()) {
				sites.add(row);
			}
		}
		return sites;
	}

	/** The top-level entries of the media type, with their sub-entries linked below them. */
	public List<FavSiteEntity> getFavSiteList(String mediaTypeName) {
		// Only rows of this type are loaded, so a row whose parent has another type ends up among
		// the roots.
		return link(DBSession.query(DBType.AMDB, Mapper.class, m -> m.favSiteListByType(mediaTypeName)));
	}

	/** Links each row to its parent among the rows; returns the rows without a parent there. */
	private static List<FavSiteEntity> link(List<FavSiteEntity> rows) {
		Map<Long, FavSiteEntity> byId = new HashMap<>();
		for (FavSiteEntity row : rows) {
			// Every row read from the table is marked persisted here, including rows that are not
			// returned as roots.
			row.setPersist(true);
			byId.put(row.getFavSiteId(), row);
		}
		List<FavSiteEntity> roots = new ArrayList<>();
		for (FavSiteEntity row : rows) {
			FavSiteEntity parent = byId.get(row.getParentFavSiteId());
			// A row becomes a root when its parent is not among the rows or when it names itself
			// as parent. Without the self check, such a row would be added as its own child.
			if (parent == null || parent == row) {
				roots.add(row);
			} else {
				row.setParent(parent);
				parent.getSubList().add(row);
			}
		}
		return roots;
	}
}
