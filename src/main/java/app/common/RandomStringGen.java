/*
 * Produces random strings by drawing each character independently and uniformly from a fixed
 * alphabet. It uses SecureRandom unless a Random is supplied, and ALPHANUMERIC unless an alphabet
 * is given.
 */
package app.common;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

/**
 * Generates random strings of a fixed length from the given alphabet.
 */
public class RandomStringGen {
    /**
     * Locale.ROOT keeps the lowercasing independent of the device locale.
     */
    public final static String LOWER_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT);
    /**
     * 62 symbols: upper case letters, then lower case letters, then digits.
     */
    public final static String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            + LOWER_LETTERS
            + "0123456789";

    private final Random random;

    private final char[] alphabet;
    private final char[] buffer;

    public RandomStringGen(final int length) {
        this(length, new SecureRandom());
    }

    /**
     * @throws IllegalArgumentException                  If the length is less than 1 or the alphabet has fewer than 2 symbols.
     */
    public RandomStringGen(final int length, final Random random, final String alphabet) {
        if (length < 1) {
            throw new IllegalArgumentException();
        }
        // A null alphabet throws NullPointerException here, before random is checked.
        if (alphabet.length() < 2) {
            throw new IllegalArgumentException();
        }

        this.random = Objects.requireNonNull(random);
        this.alphabet = alphabet.toCharArray();
        this.buffer = new char[length];
    }
    public String next() {
        // The buffer is reused: each call overwrites every slot and then copies the buffer into a
        // new String. For example, length 8 with ALPHANUMERIC makes 8 draws of nextInt(62).
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = alphabet[random.nextInt(alphabet.length)];
        }
        return new String(buffer);
    }

    public RandomStringGen(int i, Random r) {
        this(i, r, ALPHANUMERIC);
    }

}
