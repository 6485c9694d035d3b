package com.brametix.model.auth;

/** Functions a licence may grant. */
public enum BRAMETIXFunction {
	VirtualFolder
}
