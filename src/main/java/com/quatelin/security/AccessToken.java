/*
 * Wraps one AccessTokenMember; Security.verify reads the package-private member field and checks
 * it against the current call stack.
 */
package com.quatelin.security;

/**
 * A token that {@link Security#verify(AccessToken)} checks against the current call stack.
 */
public class AccessToken {
    final AccessTokenMember member;

    /**
     * @param member The stack frame the caller's call stack must hold
     */
    public AccessToken(AccessTokenMember member) {
        this.member = member;
    }
}
