package com.brametix.entity;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.brametix.model.type.DriveStatus;

/**
 * A folder on disk: a registered root (table MyFolder) or one of its sub folders. The *Str
 * properties are the folder table's editable columns (read and written by reflection).
 * usePartNo is 1 ("Yes") or -1 ("No").
 */
public class MyFileFolder extends MyFolder {
	private String folderGroup;
	private String volumeSN;
	private int usePartNo = 1;
	private String folderMediaGroupType;
	private String folderNameType;
	private String folderNationType;
	private boolean updatable;
	private boolean virtual;
	private boolean subOpen;
	private String newPath;

	/** The last path segment. */
	public String getFolderName() {
		return new File(getPath()).getName();
	}

	/** Offline when the drive (root) of the path is not reachable. */
	public DriveStatus getDriveStatus() {
		Path root = getPath() == null ? null : Paths.get(getPath()).getRoot();
		return root != null && root.toFile().exists() ? DriveStatus.Online : DriveStatus.Offline;
	}

	/** The registered top folder this folder lies under (itself for a top folder). */
	public MyFolder getRootFolder() {
		MyFolder folder = this;
		while (folder.getParent() != null) {
			folder = folder.getParent();
		}
		return folder;
	}

	public String getSortNoStr() {
		return String.valueOf(getSortNo());
	}

	/** Text that is not a number leaves the sort number unchanged. */
	public void setSortNoStr(String sortNoStr) {
		try {
			setSortNo(Integer.parseInt(sortNoStr.trim()));
		} catch (NumberFormatException e) {
		}
	}

	public String getUsePartNoStr() {
		return usePartNo == -1 ? "No" : "Yes";
	}

	public void setUsePartNoStr(String usePartNoStr) {
		usePartNo = "No".equals(usePartNoStr) ? -1 : 1;
	}

	public int getUsePartNo() {
		return usePartNo;
	}

	public void setUsePartNo(int usePartNo) {
		this.usePartNo = usePartNo;
	}

	/** A DriveType name. */
	public String getFolderGroup() {
		return folderGroup;
	}

	public void setFolderGroup(String folderGroup) {
		this.folderGroup = folderGroup;
	}

	public String getVolumeSN() {
		return volumeSN;
	}

	public void setVolumeSN(String volumeSN) {
		this.volumeSN = volumeSN;
	}

	/** A FolderMediaGroupType name. */
	public String getFolderMediaGroupType() {
		return folderMediaGroupType;
	}

	public void setFolderMediaGroupType(String folderMediaGroupType) {
		this.folderMediaGroupType = folderMediaGroupType;
	}

	/** A FolderNameType name. */
	public String getFolderNameType() {
		return folderNameType;
	}

	public void setFolderNameType(String folderNameType) {
		this.folderNameType = folderNameType;
	}

	/** A NationType toString() value. */
	public String getFolderNationType() {
		return folderNationType;
	}

	public void setFolderNationType(String folderNationType) {
		this.folderNationType = folderNationType;
	}

	/** Set when the folder table edited the row; such rows are saved. */
	public boolean getUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	/** Open the folder together with all its sub folders. */
	public boolean isSubOpen() {
		return subOpen;
	}

	public void setSubOpen(boolean subOpen) {
		this.subOpen = subOpen;
	}

	/** Path after a rename; the DB path update moves path (and the file rows under it) to it. */
	public String getNewPath() {
		return newPath;
	}

	public void setNewPath(String newPath) {
		this.newPath = newPath;
	}
}
