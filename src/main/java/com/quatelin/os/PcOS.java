/*
 * Desktop implementation of OS that shuts down and restarts by running the system shutdown
 * command. It uses Windows flags when OS.name is WINDOWS and Unix-style flags otherwise.
 */
package com.quatelin.os;

/**
 * The OS of Windows, Mac and Linux computers.
 */
public class PcOS extends OS {

    @Override
    public SystemHardware getSystemHardware() throws Exception {
        return new SystemHardware();
    }

    /**
     * Shuts the computer down with the platform's shutdown command
     * 
     * @return true when the command succeeded
     */
    @Override
    public boolean shutDown() {
        return OS.name == OSType.WINDOWS ? run("shutdown", "-s", "-t", "0") : run("shutdown", "-h", "now");
    }

    /**
     * Restarts the computer with the platform's shutdown command
     * 
     * @return true when the command succeeded
     */
    @Override
    public boolean reboot() {
        return OS.name == OSType.WINDOWS ? run("shutdown", "-r", "-t", "0") : run("shutdown", "-r", "now");
    }

    private static boolean run(String... command) {
        try {
            // Blocks until the command exits and counts only exit code 0 as success; inheritIO
            // sends the command's output to this process's console.
            return new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
        }
        catch (Exception e) {
            // A missing command, a failed start and an interrupted wait all return false.
            return false;
        }
    }
}
