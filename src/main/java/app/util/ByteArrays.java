/*
 * Concatenates byte arrays by summing their lengths, then copying each at a running offset.
 */
package app.util;

public class ByteArrays {

    /**
     * Joins the arrays in order into one new array.
     */
    public static byte[] concat(byte[][] arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        // For {1,2} and {3}, length is 3 and {3} lands at offset 2.
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
