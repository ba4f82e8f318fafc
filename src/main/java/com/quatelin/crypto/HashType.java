/*
 * Names digest algorithms; Cryptography passes each name straight to MessageDigest.
 */
package com.quatelin.crypto;

/**
 * The hash algorithms that {@link Cryptography#getHash} computes; each name is the JDK's algorithm name.
 */
public enum HashType {
    MD5
}
