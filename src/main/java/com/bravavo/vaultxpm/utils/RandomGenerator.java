package com.bravavo.vaultxpm.utils;

import java.security.SecureRandom;

public class RandomGenerator {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A password of the given length drawn from upper case letters, lower case letters and digits.
     */
    public static String generatePassword(int length) {
        // A length of 0 gives an empty string; a negative length throws.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the 62 characters is equally likely; e.g. length 12 gives about 71 bits.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
