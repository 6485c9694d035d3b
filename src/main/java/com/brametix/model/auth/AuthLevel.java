package com.brametix.model.auth;

/** Licence level; Anonymous without a code the licence server accepted. */
public enum AuthLevel {
	Anonymous, Trial, Licensed
}
