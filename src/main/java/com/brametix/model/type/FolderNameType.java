package com.brametix.model.type;

/** Whether the names of a folder's sub folders denote actors. */
public enum FolderNameType {
	Actor, None
}
