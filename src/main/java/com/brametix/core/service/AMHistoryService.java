package com.brametix.core.service;

import com.brametix.entity.AMEntity;
import com.brametix.entity.MyFolder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.e4.core.services.events.IEventBroker;

/**
 * Folder history: the part service records every selected folder; backward and forward select the
 * previous or next one again. Every change is posted on TOPIC_BRAMETIX/FORWARD_BACKWARD with this
 * service as the payload.
 */
@Creatable
@Singleton
public class AMHistoryService {

	public static final String TOPIC_FORWARD_BACKWARD = "TOPIC_BRAMETIX/FORWARD_BACKWARD";

	@Inject
	private IEclipseContext context;
	@Inject
	private IEventBroker eventBroker;

	private final List<AMEntity> entries = new ArrayList<>();
	private int index = -1;
	private boolean navigating;

	/** Records a selected folder; other entities and re-selections from backward/forward are ignored. */
	public synchronized void add(AMEntity entity) {
		if (navigating || !(entity instanceof MyFolder) || entity.equals(getRecentEntity())) {
			return;
		}
		entries.subList(index + 1, entries.size()).clear();
		entries.add(entity);
		index = entries.size() - 1;
		eventBroker.post(TOPIC_FORWARD_BACKWARD, this);
	}

	public void backward() {
		move(-1);
	}

	public void forward() {
		move(1);
	}

	public synchronized boolean hasBackward() {
		return index > 0;
	}

	public synchronized boolean hasForward() {
		return index < entries.size() - 1;
	}

	/** The folder selected last (the current history entry), or null. */
	public synchronized Object getRecentEntity() {
		return index < 0 ? null : entries.get(index);
	}

	private void move(int step) {
		AMEntity entity;
		synchronized (this) {
			int target = index + step;
			if (target < 0 || target >= entries.size()) {
				return;
			}
			index = target;
			entity = entries.get(index);
		}
		navigating = true;
		try {
			context.get(IAMPartService.class).selectedEntity(entity, false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
		} finally {
			navigating = false;
		}
		eventBroker.post(TOPIC_FORWARD_BACKWARD, this);
	}
}
