package com.brametix.logger;

/** Receives every message sent through {@link Log}; calls may arrive on any thread. */
public interface ILogListener {
	void loggedMessage(LogType logType, String log);
}
