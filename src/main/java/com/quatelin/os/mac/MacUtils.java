/*
 * Returns the fixed macOS shared-folder path as a File, without checking that it exists.
 */
package com.quatelin.os.mac;

import java.io.File;

/**
 * Mac OS utilities.
 */
public class MacUtils {

    /**
     * Gets the folder that all users share
     * 
     * @return /Users/Shared
     */
    public static File getPublicDir() {
        return new File("/Users/Shared");
    }
}
