/*
 * A single static boolean check that returns false on every call.
 */
package com.brametix.logger.util;

public class LoggerUtil {
	public static boolean isencsesefse() {
		return false;
	}
}
