package com.brametix.dbs;

import java.sql.SQLException;

import org.apache.ibatis.session.SqlSession;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One SQLite database file in the dbs folder of the data folder.
 */
public interface IDBConnection {

	enum DBType {
		/** User data: amrcpdb.db */
		AMDB("amrcpdb.db"),
		/** The downloadable media catalogue: media.db */
		MediaDB("media.db");

		private final String fileName;

		DBType(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}
	}

	/** Creates the tables of the schema resource that are missing. */
	void schemaTableCheck() throws SQLException;

	/** Adds the schema columns that are missing from existing tables. */
	void schemaColumnCheck() throws SQLException;

	/** Creates the missing schema indexes; a null monitor runs without progress. */
	void schemaIndexCheck(IProgressMonitor monitor);

	/** True when every schema index of an existing table is present. */
	boolean isValidIndex() throws SQLException;

	void vacuum();

	/** A MyBatis session (not auto-commit) over this database file. */
	SqlSession openSession();
}
