package com.brametix.core.e4.application;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Delivers messages from code outside the UI to the e4 event broker of the given context.
 */
public class EclipseDispatcher {

	private final IEclipseContext context;

	public EclipseDispatcher(IEclipseContext context) {
		this.context = context;
	}

	/** Posts the message asynchronously. */
	public boolean post(String topic, Object data) {
		IEventBroker broker = context.get(IEventBroker.class);
		return broker != null && broker.post(topic, data);
	}
}
