/*
 * Sends each message to slf4j at the matching level, then to every registered listener, which
 * receives both the text and its LogType.
 */
package com.brametix.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** User-visible log: each message goes to slf4j and to every registered listener. */
public class Log {
	private static final Logger logger = LoggerFactory.getLogger(Log.class);
	private static final List<ILogListener> listeners = new CopyOnWriteArrayList<>();

	public static void addListener(ILogListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(ILogListener listener) {
		listeners.remove(listener);
	}

	public static void sendInfo(String msg) {
		logger.info(msg);
		send(LogType.Info, msg);
	}

	public static void sendError(String msg) {
		logger.error(msg);
		send(LogType.Error, msg);
	}

	private static void send(LogType type, String msg) {
		// Iterates a snapshot of the copy-on-write list, so listeners added or removed during a
		// call do not change this pass.
		for (ILogListener listener : listeners) {
			listener.loggedMessage(type, msg);
		}
	}
}
