/*
 * Opens a session on the chosen database, runs one mapper call on it, commits, and closes the
 * session through try-with-resources. exec wraps a void call as a query that returns null.
 */
package com.brametix.dbs.dao;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;

import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.ibatis.session.SqlSession;

/** Runs one mapper call in its own session and commits it. */
final class DBSession {

	private DBSession() {
	}

	static <M, R> R query(DBType type, Class<M> mapper, Function<M, R> call) {
		try (SqlSession session = AMDB.getConnection(type).openSession()) {
			R result = call.apply(session.getMapper(mapper));
			// The commit runs after reads too. An exception from the call skips it.
			session.commit();
			return result;
		}
	}

	static <M> void exec(DBType type, Class<M> mapper, Consumer<M> call) {
		query(type, mapper, m -> {
			call.accept(m);
			return null;
		});
	}
}
