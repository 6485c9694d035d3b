package com.brametix.nebula.dialog;

/**
 * One answer of {@link Dialog#choice}: a short instruction and a longer description.
 */
public class ChoiceItem {

	private final String instruction;
	private final String text;

	public ChoiceItem(String instruction, String text) {
		this.instruction = instruction;
		this.text = text;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getText() {
		return text;
	}
}
