/*
 * Builds file names from random UUIDs.
 */
package com.quatelin.io;

import java.util.UUID;

/**
 * File utilities.
 */
public class FileUtil {

    /**
     * Generates a new unique file name
     * 
     * @param ext The extension to end the name with, including its dot, e.g. ".jpg"
     * @return A file name that no earlier call returned
     */
    public static String generateFileName(String ext) {
        // A UUID string is 36 characters, so ".jpg" gives a 40-character name.
        return UUID.randomUUID().toString() + ext;
    }
}
