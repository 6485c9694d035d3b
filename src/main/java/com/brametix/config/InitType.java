package com.brametix.config;

/** What the next start resets (InitChecker); None = nothing. */
public enum InitType {
	None, Setting, DB, ExtModule, All
}
