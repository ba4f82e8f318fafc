/*
 * Provides AES-GCM encryption keyed by a string, and hex hashing of text or streams. Both string
 * methods wrap the byte methods with UTF-8 and Base64. Encrypting draws a fresh IV, turns the key
 * string into an AES key through SHA-256 and puts the IV in front of the ciphertext and tag, so
 * decrypt reads everything back from the one buffer. Hashing is static and passes the enum name as
 * the JDK algorithm name.
 */
package com.quatelin.crypto;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption with a key derived from a key string, and hashing.<br>
 * Data is encrypted with AES in GCM mode under the SHA-256 of the key string; each result starts with
 * its own random IV, and decrypting with another key fails.
 */
public class Cryptography {
    private static final String CIPHER = "AES/GCM/NoPadding";
    /**
     * 12 bytes is the standard 96-bit GCM nonce. encrypt writes exactly this many bytes in front
     * and decrypt reads them back, so both must use this same value.
     */
    private static final int IV_SIZE = 12;
    /**
     * doFinal appends a 16-byte tag, so the output is 12 + data length + 16 bytes. A 5-byte text
     * gives 33 bytes, which is 44 Base64 characters.
     */
    private static final int TAG_BITS = 128;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static Cryptography instance = null;
    private final SecureRandom random = new SecureRandom();

    /**
     * Gets the instance of the Cryptography
     * 
     * @return The instance of this object
     */
    public static synchronized Cryptography getInstance() {
        // Synchronized so that concurrent first calls create only one instance. Each encrypt and
        // decrypt call makes its own Cipher, so one shared instance is enough.
        if (instance == null) instance = new Cryptography();
        return instance;
    }

    /**
     * Encrypts a text
     * 
     * @param data The text to encrypt
     * @param key The key string
     * @return The encrypted text in Base64
     * @throws Exception If the data can't be encrypted
     */
    public String encrypt(String data, String key) throws Exception {
        return Base64.getEncoder().encodeToString(encrypt(data.getBytes(StandardCharsets.UTF_8), key));
    }

    /**
     * Decrypts a text made by {@link #encrypt(String, String)}
     * 
     * @param data The encrypted text in Base64
     * @param key The key string it was encrypted with
     * @return The original text
     * @throws Exception If the data is not valid or the key is not the one it was encrypted with
     */
    public String decrypt(String data, String key) throws Exception {
        return new String(decrypt(Base64.getDecoder().decode(data), key), StandardCharsets.UTF_8);
    }

    /**
     * Encrypts data
     * 
     * @param data The data to encrypt
     * @param key The key string
     * @return The IV followed by the encrypted data
     * @throws Exception If the data can't be encrypted
     */
    public byte[] encrypt(byte[] data, String key) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        // A new random IV on every call means the same text and key give a different result each
        // time.
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] enc = cipher.doFinal(data);

        byte[] out = new byte[IV_SIZE + enc.length];
        System.arraycopy(iv, 0, out, 0, IV_SIZE);
        System.arraycopy(enc, 0, out, IV_SIZE, enc.length);
        return out;
    }

    /**
     * Decrypts data made by {@link #encrypt(byte[], String)}
     * 
     * @param data The IV followed by the encrypted data
     * @param key The key string it was encrypted with
     * @return The original data
     * @throws Exception If the data is not valid or the key is not the one it was encrypted with
     */
    public byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The IV is read from the first 12 bytes of data. Data that is too short, any changed byte
        // or a different key makes init or doFinal throw rather than return wrong text.
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE));
        return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }

    /**
     * Hashes a text
     * 
     * @param type The hash algorithm
     * @param data The text to hash, as UTF-8
     * @return The hash in lower case hex
     */
    public static String getHash(HashType type, String data) {
        MessageDigest md = digest(type);
        return toHex(md.digest(data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Hashes a stream to its end; the stream is not closed
     * 
     * @param type The hash algorithm
     * @param in The stream to hash
     * @return The hash in lower case hex
     * @throws Exception If the stream can't be read
     */
    public static String getHash(HashType type, InputStream in) throws Exception {
        MessageDigest md = digest(type);
        // The buffer size only sets how much is read per call; the digest is the same for any
        // size.
        byte[] buffer = new byte[2048];
        int len;
        while ((len = in.read(buffer)) != -1) md.update(buffer, 0, len);
        return toHex(md.digest());
    }

    private static SecretKeySpec deriveKey(String key) throws Exception {
        // A key string of any length hashes to 32 bytes, which selects AES-256. The same string
        // always gives the same key, which is what lets decrypt match encrypt.
        byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(raw, "AES");
    }

    private static MessageDigest digest(HashType type) {
        try {
            // An unknown name becomes an IllegalStateException, so the text form of getHash
            // declares no checked exception for it.
            return MessageDigest.getInstance(type.name());
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Each byte becomes two lower-case digits, high nibble first. Masking after the shift
        // undoes sign extension, so byte -1 gives ff and 0x0A gives 0a.
        for (byte b : bytes) sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        return sb.toString();
    }
}
