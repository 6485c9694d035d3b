package com.brametix.model.type;

/** toString() is the stored value (MyFileFolder.folderNationType, MovieFile.region). */
public enum NationType {
	Japan, Korea, China, USA, Europe, Etc
}
