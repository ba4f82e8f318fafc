/*
 * Tests platform detection in OS, which is settled when the class loads. The class already loaded
 * is checked as Android, then detect loads a fresh copy under chosen properties for each other
 * platform.
 */
package com.quatelin.os;

import static org.junit.Assert.*;

import com.quatelin.mobile.os.MobileOS;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class OSTest {

    @Test
    public void detectsThePlatformWhenLoaded() throws Exception {
        // The build reports the runtime as a device does
        assertEquals(OS.OSType.ANDROID, OS.name);
        assertTrue(OS.getInstance() instanceof MobileOS);
        // The Android case leaves the program data path null.
        assertNull(OS.programDataPath);

        assertEquals("ANDROID MobileOS", detect("Dalvik", "Java", "Linux"));
        assertEquals("LINUX PcOS", detect("OpenJDK", "OpenJDK Runtime Environment", "Linux"));
        assertEquals("WINDOWS PcOS", detect("OpenJDK", "OpenJDK Runtime Environment", "Windows 11"));
        assertEquals("MAC PcOS", detect("OpenJDK", "OpenJDK Runtime Environment", "Mac OS X"));
        // An os.name it does not know gives UNKNOWN and a null instance.
        assertEquals("UNKNOWN null", detect("OpenJDK", "OpenJDK Runtime Environment", "SunOS"));
    }

    /** Loads OS afresh in its own class loader under the given system properties. */
    private static String detect(String vmName, String runtimeName, String osName) throws Exception {
        String[] keys = { "java.vm.name", "java.runtime.name", "os.name" };
        String[] values = { vmName, runtimeName, osName };
        String[] saved = new String[keys.length];
        // setProperty returns the old value, which is kept so the finally block can restore each
        // key.
        for (int i = 0; i < keys.length; i++) saved[i] = System.setProperty(keys[i], values[i]);
        try {
            URL classes = OS.class.getProtectionDomain().getCodeSource().getLocation();
            // A new loader whose parent is the platform loader cannot reuse the OS already loaded,
            // so its static set-up runs again under the new properties.
            Class<?> os = Class.forName(OS.class.getName(), true,
                    new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader()));
            Object instance = os.getMethod("getInstance").invoke(null);
            // Gives the name field and the instance's simple class name, such as "ANDROID
            // MobileOS".
            return os.getField("name").get(null) + " " + (instance == null ? null : instance.getClass().getSimpleName());
        }
        finally {
            for (int i = 0; i < keys.length; i++) System.setProperty(keys[i], saved[i]);
        }
    }
}
