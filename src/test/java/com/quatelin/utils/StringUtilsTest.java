/*
 * Tests quoted-value lookup and getLastChar.
 */
package com.quatelin.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void findQuotedAssignmentReadsTheNextQuotedText() {
		// The key matches regardless of case, and the text between the next pair of quotes is
		// returned.
		assertEquals("Bob Smith", StringUtils.findQuotedAssignment("ID=7 Name=\"Bob Smith\" x=\"y\"", "name"));
		assertNull(StringUtils.findQuotedAssignment("Name=Bob", "age"));
		// An unclosed quote gives null.
		assertNull(StringUtils.findQuotedAssignment("Name=\"Bob", "name"));
	}

	@Test
	public void getLastChar() {
		assertEquals('c', StringUtils.getLastChar("abc"));
		try {
			// An empty string throws rather than returning a default.
			StringUtils.getLastChar("");
			fail();
		} catch (StringIndexOutOfBoundsException expected) {
		}
	}
}
