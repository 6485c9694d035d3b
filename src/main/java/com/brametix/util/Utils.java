/*
 * Emptiness tests for char sequences and collections, where each isNotEmpty is the exact negation
 * of isEmpty, so a null argument makes isNotEmpty return false.
 */
package com.brametix.util;

import java.util.Collection;

/** Null-safe emptiness checks; null counts as empty. */
public class Utils {
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmpty(CharSequence str) {
		return !isEmpty(str);
	}

	public static boolean isNotEmpty(Collection<?> list) {
		return !isEmpty(list);
	}
}
