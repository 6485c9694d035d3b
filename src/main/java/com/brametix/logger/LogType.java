/*
 * Two levels separating informational messages from error messages sent through Log.
 */
package com.brametix.logger;

public enum LogType {
	Info, Error
}
