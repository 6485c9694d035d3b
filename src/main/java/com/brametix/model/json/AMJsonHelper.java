package com.brametix.model.json;

import com.google.gson.Gson;

/** JSON text of list columns (e.g. MovieFile.entName). */
public class AMJsonHelper {
	private static final Gson gson = new Gson();

	public static String toJson(Object value) {
		return gson.toJson(value);
	}
}
