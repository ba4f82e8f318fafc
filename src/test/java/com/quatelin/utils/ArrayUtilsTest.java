/*
 * Checks that containsSubset returns the index where the first list starts as a contiguous run in
 * the second, or -1.
 */
package com.quatelin.utils;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayUtilsTest {

	@Test
	public void containsSubsetFindsWhereAContiguousRunStarts() {
		// 3,4 first starts at index 2; the later run at index 4 is not reported.
		assertEquals(2, ArrayUtils.containsSubset(asList(3, 4), asList(1, 2, 3, 4, 3, 4)));
		assertEquals(-1, ArrayUtils.containsSubset(asList(2, 4), asList(1, 2, 3, 4)));
		assertEquals(-1, ArrayUtils.containsSubset(asList(4, 5, 6), asList(3, 4, 5)));
	}
}
