/*
 * Walks the current thread's stack trace and accepts the token as soon as any frame matches its
 * member.
 */
package com.quatelin.security;

/**
 * Verifies access tokens against the current call stack.
 */
public class Security {

    /**
     * Verifies that the current call stack holds a frame matching the token's member
     * 
     * @param token The token to verify
     * @return true when a frame of the current thread's call stack matches
     */
    public static boolean verify(AccessToken token) {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            // The loop stops at the first match, so an all-null member succeeds on the first frame
            // examined.
            if (token.member.matches(frame)) return true;
        }
        return false;
    }
}
