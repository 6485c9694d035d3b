package com.brametix.dbs.dao;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MediaFileEntity;

import java.io.File;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/** Path changes of media file rows (MovieFile table). */
public class MediaFileDB {

	public interface Mapper {
		/** folderPath becomes the longest registered folder holding the new path. */
		@Update("update MovieFile set filePath = #{newPath}, dirPath = #{dirPath}, folderPath = coalesce((select path from MyFolder"
				+ " where substr(#{newPath}, 1, length(path) + 1) = path || #{sep} order by length(path) desc limit 1), folderPath)"
				+ " where filePath = #{oldPath}")
		void renameFilePath(@Param("oldPath") String oldPath, @Param("newPath") String newPath, @Param("dirPath") String dirPath,
				@Param("sep") String sep);
	}

	/** Moves the row of file.getFilePath() to file.getNewFilePath(). */
	public void renameFilePath(MediaFileEntity file) {
		String newPath = file.getNewFilePath();
		DBSession.exec(DBType.AMDB, Mapper.class,
				m -> m.renameFilePath(file.getFilePath(), newPath, new File(newPath).getParent(), File.separator));
	}
}
