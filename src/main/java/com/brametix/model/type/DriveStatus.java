/*
 * Two drive states, Online and Offline; the enum has no other members.
 */
package com.brametix.model.type;

public enum DriveStatus {
	Online, Offline
}
