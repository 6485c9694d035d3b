/*
 * Two drive kinds: a general drive or a network drive.
 */
package com.brametix.model.type;

public enum DriveType {
	General, Network
}
