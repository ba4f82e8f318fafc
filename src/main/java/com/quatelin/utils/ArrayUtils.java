/*
 * Finds where one list occurs as a contiguous run inside another, returning the start index or -1.
 */
package com.quatelin.utils;

import java.util.Collections;
import java.util.List;

public class ArrayUtils {
	public static int containsSubset(List<?> needle, List<?> haystack) {
		return Collections.indexOfSubList(haystack, needle);
	}
}
