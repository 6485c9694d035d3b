package com.brametix.core.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Carries application entities between viewers of this application. The entities stay in memory;
 * only a marker crosses the native drag and drop layer.
 */
public final class AMEntityTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.brametix.amentity-transfer";
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final AMEntityTransfer INSTANCE = new AMEntityTransfer();

	private Object data;

	private AMEntityTransfer() {
	}

	public static AMEntityTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		data = object;
		super.javaToNative(TYPE_NAME.getBytes(), transferData);
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		return super.nativeToJava(transferData) == null ? null : data;
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}
}
