/*
 * Lazily created singleton that collects the paths of MovieFile rows with a missing or malformed
 * hash. loadingNoExistFileList queries the AMDB database and appends each path to a copy-on-write
 * list, then prints how many paths the list holds. A private helper can start a daemon thread that
 * wakes once a minute, and the pause flag is written under the instance lock.
 */
package com.brametix.app;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.dbs.helper.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ibatis.session.SqlSession;

public class DemonService {

	private static DemonService instance;

	public static DemonService getInstance() {
		// The instance is created on the first call, and later calls return that same object.
		if (instance == null) {
			instance = new DemonService();
		}
		return instance;
	}
	Thread thread;
	/**
	 * The list is never cleared, so each load call appends again and repeated calls add the same
	 * paths again.
	 */
	private List<String> noExistHashList = new CopyOnWriteArrayList<>();

	private boolean pause = false;

	public void start() {
	}

	public synchronized void setPause(boolean pause) {
		this.pause = pause;
	}

	private void threadStart() {

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// The thread sleeps 60,000 ms per pass; an interrupt is swallowed and the
						// loop goes on.
						Thread.sleep(1 * 1000 * 60);
					} catch (InterruptedException e) {
					}
				}
			}
		});

		// As a daemon thread, it does not keep the JVM alive when the other threads end.
		thread.setDaemon(true);
		thread.setName("File Hash Task");
		thread.start();
	}

	public void loadingNoExistFileList() {
		SqlSession session = AMDB.getConnection(IDBConnection.DBType.AMDB).openSession();

		Connection conn = session.getConnection();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			// fileHash 가 비었거나 길이가 8 이 아닌 파일
			String sql = "select filePath from MovieFile where fileHash = '' or fileHash is null or length(fileHash) != 8 order by filePath";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();

			while (rs.next()) {
				String filePath = rs.getString("filePath");
				noExistHashList.add(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs even when the query fails: the result set, statement and connection are
			// closed first, then the session is committed and closed.
			DBUtil.close(rs, ps, conn);
			session.commit();
			session.close();
		}

		// The count includes paths added by earlier calls.
		System.out.println("No Hash file no : " + noExistHashList.size());
	}

	public static void main(String[] args) {
	}
}
