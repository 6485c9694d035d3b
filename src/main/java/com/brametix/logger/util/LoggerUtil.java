package com.brametix.logger.util;

public class LoggerUtil {
	/** Written from its one caller (AMScheduler) only: false lets the rlJob be scheduled. */
	public static boolean isencsesefse() {
		return false;
	}
}
