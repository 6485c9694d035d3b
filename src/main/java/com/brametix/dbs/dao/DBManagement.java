/*
 * Runs data conversions on the stored databases. convertJson reads every MovieFile row in one
 * session, rewrites entName and category values that are not yet JSON arrays, and commits once at
 * the end. The two public JSON methods differ only in progress reporting and in how SQLException
 * surfaces. changeIndexFromXML goes through both database types; for each existing file it drops
 * indexes the schema does not define and then creates the missing ones.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.DBConnection;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.model.json.AMJsonHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/** One-time conversions of the stored data. */
public class DBManagement {

	/** The list columns of MovieFile, stored as JSON arrays of strings. */
	private static final String[] JSON_COLUMNS = { "entName", "category" };

	/** Rewrites list columns that are not JSON arrays; runs without progress. */
	public void jsonColumnVerifyAndUpdate() {
		try {
			convertJson(null);
		} catch (SQLException e) {
			throw new PersistenceException(e);
		}
	}

	/** Converts the comma-separated list columns of AMDB to JSON arrays. */
	public void amDBConvertJson(IProgressMonitor monitor) throws SQLException {
		convertJson(monitor);
	}

	/** Replaces the indexes of both databases by those of the schema resources. */
	public void changeIndexFromXML(IProgressMonitor monitor) throws SQLException, InterruptedException {
		// Each type gets two work units, one for the drop and one handed to schemaIndexCheck. A
		// skipped file leaves its units unused.
		SubMonitor sub = SubMonitor.convert(monitor, "DB index", DBType.values().length * 2);
		for (DBType type : DBType.values()) {
			DBConnection conn = (DBConnection) AMDB.getConnection(type);
			// A database file that does not exist is skipped.
			if (!new File(conn.getDbFilePath()).exists()) {
				continue;
			}
			// Cancellation is checked only between databases, never in the middle of one.
			if (sub.isCanceled()) {
				throw new InterruptedException();
			}
			conn.dropForeignIndexes();
			sub.worked(1);
			conn.schemaIndexCheck(sub.newChild(1));
		}
	}

	private void convertJson(IProgressMonitor monitor) throws SQLException {
		try (SqlSession session = AMDB.getConnection(DBType.AMDB).openSession()) {
			Connection conn = session.getConnection();
			// All rows are read before any update, so the select is closed before MovieFile is
			// written.
			List<String[]> rows = new ArrayList<>();
			try (PreparedStatement ps = conn.prepareStatement("select filePath, entName, category from MovieFile");
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
				}
			}
			SubMonitor sub = SubMonitor.convert(monitor, "JSON", rows.size());
			for (String[] row : rows) {
				for (int c = 0; c < JSON_COLUMNS.length; c++) {
					// row[0] holds filePath, so column c of JSON_COLUMNS is at row[c + 1].
					String value = row[c + 1];
					// Null, blank and already-JSON values are skipped, so running this again
					// changes nothing. For example, "A, B,,C" becomes the list [A, B, C].
					if (value == null || value.isBlank() || value.trim().startsWith("[")) {
						continue;
					}
					List<String> list = new ArrayList<>();
					for (String item : value.split(",")) {
						if (!item.isBlank()) {
							list.add(item.trim());
						}
					}
					try (PreparedStatement ps = conn.prepareStatement(
							"update MovieFile set " + JSON_COLUMNS[c] + " = ? where filePath = ?")) {
						ps.setString(1, AMJsonHelper.toJson(list));
						ps.setString(2, row[0]);
						ps.executeUpdate();
					}
				}
				sub.worked(1);
			}
			// All rewritten rows are committed together here.
			conn.commit();
		}
	}
}
