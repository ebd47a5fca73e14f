package app.support;

public final class PowerOfTwo {

    /**
     * Returns the next power-of-two number that is greater than or equal to the input number.
     *
     * @param input the input number
     * @return the next power-of-two
     */
    public static int roundUpToPowerOfTwo(final int input) {
        // Examples: 5 gives 8, 8 stays 8, and 0 and 1 give 1.
        return 1 << (32 - Integer.numberOfLeadingZeros(input - 1));
    }
}
