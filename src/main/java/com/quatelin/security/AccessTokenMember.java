/*
 * Describes a stack-frame pattern whose non-null fields must equal the matching parts of a
 * StackTraceElement; Security.verify tries it against each frame of the current thread.
 */
package com.quatelin.security;

/**
 * One stack frame that an {@link AccessToken} requires: the frame's file name, class name, method name
 * and line number.<br>
 * A null field matches any value.
 */
public class AccessTokenMember {
    private final String fileName;
    private final String className;
    private final String methodName;
    private final Integer lineNumber;

    /**
     * @param fileName The source file name, e.g. "Main.java", or null for any
     * @param className The fully qualified class name, or null for any
     * @param methodName The method name, or null for any
     * @param lineNumber The line number, or null for any
     */
    public AccessTokenMember(String fileName, String className, String methodName, Integer lineNumber) {
        this.fileName = fileName;
        this.className = className;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }

    boolean matches(StackTraceElement frame) {
        // A member with all four fields null matches any frame, and a frame with no file name
        // never matches a non-null fileName. lineNumber is unboxed for the comparison, so it is
        // compared by value, not by reference.
        return (fileName == null || fileName.equals(frame.getFileName()))
                && (className == null || className.equals(frame.getClassName()))
                && (methodName == null || methodName.equals(frame.getMethodName()))
                && (lineNumber == null || lineNumber == frame.getLineNumber());
    }
}
