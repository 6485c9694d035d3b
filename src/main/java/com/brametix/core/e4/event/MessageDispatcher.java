package com.brametix.core.e4.event;

import com.brametix.core.e4.application.EclipseDispatcher;

/**
 * Static message bridge: code without an e4 context publishes through the registered dispatcher.
 */
public final class MessageDispatcher {

	private static volatile EclipseDispatcher dispatcher;

	private MessageDispatcher() {
	}

	public static void registerDispatcher(EclipseDispatcher eclipseDispatcher) {
		dispatcher = eclipseDispatcher;
	}

	/** Posts topic/data through the registered dispatcher; false when none is registered. */
	public static boolean post(String topic, Object data) {
		EclipseDispatcher current = dispatcher;
		return current != null && current.post(topic, data);
	}
}
