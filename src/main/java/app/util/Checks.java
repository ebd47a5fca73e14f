/*
 * Static helpers for comparison without overflow, argument checks that return their input, and a
 * shared identity function.
 */
package app.util;

import java.util.Objects;

import io.reactivex.functions.Function;

public final class Checks {
    static final Function<Object, Object> IDENTITY = new IdentityFunction();

    public static int compareInts(int x, int y) {
        // Comparing rather than subtracting avoids overflow. compareInts(Integer.MIN_VALUE, 1)
        // gives -1, whereas the subtraction would wrap to a positive number.
        return x < y ? -1 : x > y ? 1 : 0;
    }

    public static int compareLongs(long x, long y) {
        return x < y ? -1 : x > y ? 1 : 0;
    }

    public static <T> T requireNonNull(T obj, String errorMessage) {
        Objects.requireNonNull(obj, errorMessage);
        return obj;
    }

    public static int requirePositive(int value, String name) {
        // Zero is rejected as well as negative values.
        if (value <= 0)
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        return value;
    }

    static final class IdentityFunction implements Function<Object, Object> {
        @Override
        public Object apply(Object value) {
            return value;
        }
    }
}
