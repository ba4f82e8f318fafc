/*
 * Pairs a file with an expected MD5 hex hash. setComparativeHash should come before verify, which
 * streams the whole file through Cryptography.getHash and compares the two hashes.
 */
package com.quatelin.io;

import com.quatelin.crypto.Cryptography;
import com.quatelin.crypto.HashType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A file whose content is checked against a known MD5 hash.
 */
public class VerifiableDataObject {
    private final File file;
    private String comparativeHash = null;

    /**
     * @param file The file to verify
     */
    public VerifiableDataObject(File file) {
        this.file = file;
    }

    /**
     * Sets the hash the file must have
     * 
     * @param hash The expected MD5 hash in hex
     */
    public void setComparativeHash(String hash) {
        comparativeHash = hash;
    }

    /**
     * Checks the file against the comparative hash
     * 
     * @return true when the file's MD5 hash equals the comparative hash
     * @throws Exception If the file can't be read
     */
    public boolean verify() throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            // The case-insensitive comparison lets an upper-case expected hash match the
            // lower-case hex that getHash returns. With no hash set, equalsIgnoreCase(null) is
            // false, so verify returns false.
            return Cryptography.getHash(HashType.MD5, in).equalsIgnoreCase(comparativeHash);
        }
        finally {
            // Closed in finally whether hashing succeeds or throws, since getHash leaves the
            // stream open.
            in.close();
        }
    }
}
