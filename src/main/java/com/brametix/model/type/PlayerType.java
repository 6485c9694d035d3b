package com.brametix.model.type;

/** BRAMETIX is the internal player, Basic the system default program. */
public enum PlayerType {
	BRAMETIX, Basic
}
