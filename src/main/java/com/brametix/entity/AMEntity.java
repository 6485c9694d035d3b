package com.brametix.entity;

import java.util.ArrayList;
import java.util.List;

/** Common supertype of everything the parts, trees and galleries show or pass around. */
public abstract class AMEntity {

	/**
	 * Reads a list column stored as a JSON array of strings (e.g. MovieFile.entName, category).
	 * Null or blank gives an empty list; a value that is not an array is one item.
	 */
	static List<String> toList(String json) {
		List<String> list = new ArrayList<>();
		if (json == null || json.isBlank()) return list;
		String s = json.trim();
		if (!s.startsWith("[")) {
			list.add(s);
			return list;
		}
		StringBuilder sb = null;
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (sb == null) {
				if (c == '"') sb = new StringBuilder();
			} else if (c == '"') {
				list.add(sb.toString());
				sb = null;
			} else if (c == '\\' && i + 1 < s.length()) {
				char e = s.charAt(++i);
				switch (e) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
				default: sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		return list;
	}
}
