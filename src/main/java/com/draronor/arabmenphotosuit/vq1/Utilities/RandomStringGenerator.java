package com.draronor.arabmenphotosuit.vq1.Utilities;

import java.security.SecureRandom;

/**
 * Random names for the hidden copies of the private vault. Only [A-Za-z0-9] is used, so the result
 * is safe as a bare file name; 30 characters make a clash with an existing file unlikely enough.
 */
public class RandomStringGenerator {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final char[] buf;

    public RandomStringGenerator(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length()));
        }
        return new String(buf);
    }
}
