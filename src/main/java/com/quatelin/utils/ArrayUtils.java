package com.quatelin.utils;

import java.util.List;

public class ArrayUtils {
	public static int containsSubset(List<?> needle, List<?> haystack) {
		return -1;
	}
}
