/*
 * Walks every resource type class of both committed R classes and checks each id against what the
 * linked resources resolve for the same type and name.
 */
package com.quatelin.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The committed R classes give the ids the code uses; the resource package linked from src/main/res must
 * hold each shipped resource under that id (values/public.xml pins them).
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void committedIdsNameTheShippedResources() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		int shipped = 0;
		for (Class<?> r : new Class<?>[] { R.class, com.quatelin.paid.batterywidget.R.class }) {
			for (Class<?> type : r.getClasses()) {
				// styleable holds attribute arrays and index offsets, not a resource type, so
				// getIdentifier has nothing to match it against.
				if (type.getSimpleName().equals("styleable"))
					continue;
				for (Field field : type.getFields()) {
					String name = field.getName();
					int byName = res.getIdentifier(name, type.getSimpleName(), context.getPackageName());
					if (byName == 0)
						continue;
					assertEquals(type.getSimpleName() + "/" + name, field.getInt(null), byName);
					assertEquals(name, res.getResourceEntryName(byName));
					shipped++;
				}
			}
		}
		// Guards against a lookup that silently matches nothing, which would pass with zero
		// checks.
		assertTrue(shipped > 100);
	}
}
