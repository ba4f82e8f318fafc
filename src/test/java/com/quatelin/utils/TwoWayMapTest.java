/*
 * Tests that TwoWayMap keeps its value-to-key index in step with put, putAll, remove and clear,
 * and how its equals compares with other maps.
 */
package com.quatelin.utils;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class TwoWayMapTest {

	@Test
	public void keysFollowTheirValues() {
		TwoWayMap<String, Integer> map = new TwoWayMap<String, Integer>();
		// put returns the value just stored, not the previous one as Map.put does.
		assertEquals(Integer.valueOf(1), map.put("a", 1));
		map.put("a", 4);
		// Replacing a's value drops the old value 1 from the reverse index.
		assertNull(map.getKey(1));
		assertEquals("a", map.getKey(4));
		HashMap<String, Integer> more = new HashMap<String, Integer>();
		more.put("b", 2);
		more.put("c", 3);
		map.putAll(more);
		assertEquals("b", map.getKey(2));

		map.remove("a");
		assertNull(map.getKey(1));
		assertEquals("c", map.getKey(3));
		map.clear();
		assertNull(map.getKey(3));
	}

	@Test
	public void equalsAcceptsAnyMapWhoseEntriesItHolds() {
		TwoWayMap<String, Integer> map = new TwoWayMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 2);
		HashMap<String, Integer> other = new HashMap<String, Integer>();
		other.put("a", 1);
		// equals holds when every entry of the other map is in this one, even though this map also
		// has b.
		assertTrue(map.equals(other));
		other.put("b", 3);
		assertFalse(map.equals(other));
		assertFalse(map.equals("a=1"));
	}
}
