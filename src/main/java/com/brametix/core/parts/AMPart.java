package com.brametix.core.parts;

import com.brametix.model.type.MediaType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Root of the application's parts. Subclasses build their own UI in their own @PostConstruct;
 * the part service hands selected entities to them through {@link #deliverSelectedEntity(List)}.
 */
public abstract class AMPart<T> {

	@Inject
	protected MPart mPart;

	/** Null until the part (or a caller) sets it. */
	private MediaType mediaType;

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/** Reloads the part's content. */
	public abstract void refresh();

	/** Receives the entities selected elsewhere that this part shows; the list is never empty. */
	protected abstract void receiveSelectedEntity(List<Object> entityList);

	/** Public entry for the part service, which lives in another package. */
	public void deliverSelectedEntity(List<Object> entityList) {
		receiveSelectedEntity(entityList);
	}
}
