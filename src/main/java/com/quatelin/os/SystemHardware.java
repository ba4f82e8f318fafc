/*
 * Reads the processor count and the os.arch property once, when the object is built.
 */
package com.quatelin.os;

/**
 * The hardware of the machine the program runs on.
 */
public class SystemHardware {
    public final int processors = Runtime.getRuntime().availableProcessors();
    public final String architecture = System.getProperty("os.arch");
}
