package com.brametix.model.auth;

import java.util.List;

/**
 * The licence server's verdict on an auth code (JSON, read with Gson by field name). Only what the
 * server grants is granted: a missing field means no.
 */
public class AuthEntity {
	private boolean valid;
	private AuthLevel level;
	private boolean remainDay;
	private boolean update;
	private List<BRAMETIXFunction> functions;
	private String comment;

	/** Nothing granted. */
	static AuthEntity anonymous(String comment) {
		AuthEntity entity = new AuthEntity();
		entity.comment = comment;
		return entity;
	}

	public AuthLevel getAuthLevel() {
		return valid && level != null ? level : AuthLevel.Anonymous;
	}

	/** false when the licence period is over (or there is none). */
	public boolean isRemainDay() {
		return valid && remainDay;
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public String getDisplayName() {
		String name = getAuthLevel().toString();
		if (!isRemainDay() && getAuthLevel() != AuthLevel.Anonymous) name += " (기간 만료)";
		return getComment().isEmpty() ? name : name + " - " + getComment();
	}

	boolean grantsUpdate() {
		return isRemainDay() && update;
	}

	boolean grants(BRAMETIXFunction function) {
		return isRemainDay() && functions != null && functions.contains(function);
	}
}
