package com.brametix.model.type;

/** getID() is the elementId of the perspective in Application.e4xmi. */
public enum PerspectiveType {
	Main("com.brametix.app.perspective.main"),
	Management("com.brametix.app.perspective.management");

	private final String id;

	PerspectiveType(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
