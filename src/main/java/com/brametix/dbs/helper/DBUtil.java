package com.brametix.dbs.helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBUtil {

	/** Closes each argument that is not null; failures are printed. */
	public static void close(ResultSet rs, Statement st, Connection conn) {
		if (rs != null) try { rs.close(); } catch (Exception e) { e.printStackTrace(); }
		if (st != null) try { st.close(); } catch (Exception e) { e.printStackTrace(); }
		if (conn != null) try { conn.close(); } catch (Exception e) { e.printStackTrace(); }
	}
}
