/*
 * Reads and writes the MyFolder rows of AMDB through a MyBatis annotation mapper, and keeps the
 * MovieFile rows in step when a folder is deleted or moved. Each public method passes the Mapper
 * interface and a lambda to DBSession against DBType.AMDB: query for reads and exec for writes.
 * Deleting and moving each issue two statements in one exec call, the MyFolder statement first and
 * then the MovieFile one. Rows are matched by the exact folder path, or by that path plus
 * File.separator as a prefix.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MyFileFolder;

import java.io.File;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/** MyFolder table of AMDB: the registered folders. */
public class FolderDB {

	public interface Mapper {
		/**
		 * The selects and the insert share this list, so the insert's column order must line up
		 * with its values list. A new column has to be added here and also to the insert values
		 * and the update set clause.
		 */
		String COLUMNS = "path, type, folderGroup, volumeSN, sortNo, usePartNo, folderMediaGroupType, folderNameType, folderNationType";

		/**
		 * Puts higher sortNo first and breaks ties by ascending path; myFolderListByType uses the
		 * same order.
		 */
		@Select("select " + COLUMNS + " from MyFolder order by sortNo desc, path")
		List<MyFileFolder> myFolderList();

		@Select("select " + COLUMNS + " from MyFolder where type = #{type} order by sortNo desc, path")
		List<MyFileFolder> myFolderListByType(String type);

		@Insert("insert into MyFolder (" + COLUMNS + ") values (#{path}, #{type}, #{folderGroup}, #{volumeSN}, #{sortNo}, #{usePartNo},"
				+ " #{folderMediaGroupType}, #{folderNameType}, #{folderNationType})")
		void insertFolder(MyFileFolder folder);

		/**
		 * path is the key and is never changed here; moving a folder to a new path goes through
		 * moveFolderPath instead.
		 */
		@Update("update MyFolder set type = #{type}, folderGroup = #{folderGroup}, volumeSN = #{volumeSN}, sortNo = #{sortNo},"
				+ " usePartNo = #{usePartNo}, folderMediaGroupType = #{folderMediaGroupType}, folderNameType = #{folderNameType},"
				+ " folderNationType = #{folderNationType} where path = #{path}")
		void updateMyFolder(MyFileFolder folder);

		@Delete("delete from MyFolder where path = #{old}")
		void deleteFolder(@Param("old") String old);

		/**
		 * The prefix ends with the separator so that a folder "D:\m" does not catch files under a
		 * sibling such as "D:\mx". Rows whose folderPath is exactly the folder are deleted even
		 * when their filePath lies elsewhere.
		 */
		@Delete("delete from MovieFile where folderPath = #{old} or substr(filePath, 1, length(#{prefix})) = #{prefix}")
		void deleteFolderFiles(@Param("old") String old, @Param("prefix") String prefix);

		/**
		 * Cuts the first length(old) characters off each matched path and puts newPath in front.
		 * For example, with old "D:\m" and newPath "E:\v", the subfolder row "D:\m\sub" becomes
		 * "E:\v" plus substr from 5, which is "\sub", giving "E:\v\sub".
		 */
		@Update("update MyFolder set path = #{newPath} || substr(path, length(#{old}) + 1)"
				+ " where path = #{old} or substr(path, 1, length(#{prefix})) = #{prefix}")
		void moveFolderPath(@Param("old") String old, @Param("prefix") String prefix, @Param("newPath") String newPath);

		/**
		 * Only rows whose filePath lies under the prefix are touched. Within them, dirPath is
		 * rewritten only when it is the folder itself or lies under it, and is otherwise left as
		 * it is.
		 */
		@Update("update MovieFile set filePath = #{newPath} || substr(filePath, length(#{old}) + 1),"
				+ " dirPath = case when dirPath = #{old} or substr(dirPath, 1, length(#{prefix})) = #{prefix}"
				+ " then #{newPath} || substr(dirPath, length(#{old}) + 1) else dirPath end"
				+ " where substr(filePath, 1, length(#{prefix})) = #{prefix}")
		void moveFilePath(@Param("old") String old, @Param("prefix") String prefix, @Param("newPath") String newPath);
	}

	public List<MyFileFolder> getMyFolderList() {
		return DBSession.query(DBType.AMDB, Mapper.class, Mapper::myFolderList);
	}

	public List<MyFileFolder> getMyFolderList(String mediaTypeName) {
		return DBSession.query(DBType.AMDB, Mapper.class, m -> m.myFolderListByType(mediaTypeName));
	}

	public void insertFolder(MyFileFolder folder) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.insertFolder(folder));
	}

	public void updateMyFolder(MyFileFolder folder) {
		DBSession.exec(DBType.AMDB, Mapper.class, m -> m.updateMyFolder(folder));
	}

	/** Deletes the DB data of the folder: its row and the file rows below it. Files on disk stay. */
	public void deleteFolder(MyFileFolder folder) {
		// The path is read once so that both statements in the lambda get the same value.
		String path = folder.getPath();
		DBSession.exec(DBType.AMDB, Mapper.class, m -> {
			m.deleteFolder(path);
			m.deleteFolderFiles(path, path + File.separator);
		});
	}

	/** Moves the folder's rows and the file rows below it from getPath() to getNewPath(). */
	public void updateMyFolderPath(MyFileFolder folder) {
		String old = folder.getPath();
		String newPath = folder.getNewPath();
		DBSession.exec(DBType.AMDB, Mapper.class, m -> {
			// Uses the same prefix and cut rule as moveFolderPath, so folder rows and file rows
			// end up with matching new paths.
			m.moveFolderPath(old, old + File.separator, newPath);
			m.moveFilePath(old, old + File.separator, newPath);
		});
	}
}
