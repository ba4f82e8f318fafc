package com.quatelin.utils;

public class StringUtils {

	/**
	 * Searches the lowercased source for key, so only a lowercase key can match, then returns the
	 * text between the next two double quotes; for example, key name in Name="x" gives x. Returns
	 * null if any part is missing.
	 */
	public static String findQuotedAssignment(String source, String key) {
		int idx = source.toLowerCase().indexOf(key);
		int idx2;
		if (idx != -1) {
			idx2 = source.indexOf("\"", idx);

			if (idx2 != -1) {
				int idx3 = source.indexOf("\"", idx2 + 1);
				if (idx3 != -1) {
					return source.substring(idx2 + 1, idx3);
				}
			}
		}
		return null;
	}

	public static char getLastChar(String s) {
		return s.charAt(s.length() - 1);

	}
	
}
