/*
 * Finds the Windows Program Files folder from the ProgramFiles environment variable, and falls
 * back to a fixed path when the variable is unset.
 */
package com.quatelin.os.windows;

/**
 * Windows utilities.
 */
public class WinUtils {

    /**
     * Gets the Program Files folder
     * 
     * @return The folder the ProgramFiles environment variable names, else C:\Program Files
     */
    public static String getProgramFilesDir() {
        String dir = System.getenv("ProgramFiles");
        return dir != null ? dir : "C:\\Program Files";
    }
}
