/*
 * Tests that resourceCopy writes a classpath resource to a file only when the file's bytes differ
 * from it.
 */
package com.quatelin.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resourceCopyWritesOnlyWhenTheContentDiffers() throws Exception {
		URL resource = Utils.class.getResource("/data/firewalls.xml");
		byte[] expected = Files.readAllBytes(new File(resource.toURI()).toPath());
		File dest = new File(tmp.getRoot(), "firewalls.xml");

		Utils.resourceCopy(resource, dest);
		assertArrayEquals(expected, Files.readAllBytes(dest.toPath()));

		// An old timestamp shows whether the second copy rewrote the file; it must still read
		// 1000000 afterwards.
		dest.setLastModified(1000000L);
		Utils.resourceCopy(resource, dest);
		assertEquals("an unchanged file is not rewritten", 1000000L, dest.lastModified());

		// Changed content forces the next copy to write the file again.
		Files.write(dest.toPath(), "stale".getBytes("UTF-8"));
		Utils.resourceCopy(resource, dest);
		assertArrayEquals(expected, Files.readAllBytes(dest.toPath()));
	}
}
