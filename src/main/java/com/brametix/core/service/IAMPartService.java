package com.brametix.core.service;

import com.brametix.entity.AMEntity;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

/**
 * Shows parts and hands selected entities to the parts that show them. Provided to e4 injection by
 * {@link AMPartServiceContextFunction}.
 */
public interface IAMPartService {

	/** Shows (activate=true: activates) the part with this id, creating it when needed; null without a descriptor. */
	MPart showPart(String partDescId, boolean activate);

	/** Shows the parts that display this entity's type and delivers the entity to them. */
	void showPart(AMEntity entity, boolean activate);

	/** Like {@link #showPart(AMEntity, boolean)} for an entity selected inside sourcePart, which is left out. */
	void showPart(MPart sourcePart, AMEntity entity);

	/**
	 * Shows the part with this id; a new one goes into the container with containerId (empty: default
	 * placement). percent &gt;= 0 becomes the container's share in its sash.
	 */
	MPart showPart(String partDescId, String containerId, int percent);

	void activate(MPart part);

	/** Delivers the entity to the parts that display it, without bringing them to the front unless activate. */
	void selectedEntity(AMEntity entity, boolean activate);
}
