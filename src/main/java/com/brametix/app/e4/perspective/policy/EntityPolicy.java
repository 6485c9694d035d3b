/*
 * Keeps, for one entity class, two lists of part descriptor id prefixes. An id counts as allowed
 * or denied when it starts with any prefix in the matching list.
 */
package com.brametix.app.e4.perspective.policy;

import java.util.ArrayList;
import java.util.List;

public final class EntityPolicy {
	private final Class<?> entityClass;
	List<String> allowPartList = new ArrayList<String>();
	List<String> denyPartList = new ArrayList<String>();

	public EntityPolicy(Class<?> entityClass) {
		this.entityClass = entityClass;
	}
	public Class<?> getEntityClass() {
		return this.entityClass;
	}
	
	public void addAllowPart(String partDescId) {
		allowPartList.add(partDescId);
	}

	public boolean isAllowPart(String partDescId) {
		// Matching is by prefix. With "a.b.Gallery" added, the id "a.b.GalleryPart" gives true. An
		// empty list gives false. The id itself must be non-null, since startsWith is called on
		// it.
		long cnt = allowPartList.stream().filter( s -> partDescId.startsWith(s)).count();
		if(cnt > 0 ) {
			return true;
		}
		return false;
	}
	
	
	public void addDenyPart(String partDescId) {
		denyPartList.add(partDescId);
	}
	
	public boolean isDenyPart(String partDescId) {
		long cnt = denyPartList.stream().filter( s -> partDescId.startsWith(s)).count();
		if(cnt > 0 ) {
			return true;
		}
		return false;
	}
}
