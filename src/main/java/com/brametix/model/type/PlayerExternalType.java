package com.brametix.model.type;

/** External player. Basic is the program the system opens "mp4" files with. */
public enum PlayerExternalType {
	Basic("기본 프로그램"),
	PotPlayer("PotPlayer");

	private final String label;

	PlayerExternalType(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}
}
