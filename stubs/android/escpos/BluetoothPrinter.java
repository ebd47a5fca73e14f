/*
 * Stand-in for the Bluetooth ESC/POS printer transport (not a real driver): no printer can be
 * reached here, so every print reports that there is none.
 */
package escpos;

import android.content.Context;

public class BluetoothPrinter {
    public BluetoothPrinter(Context context) {
    }

    /** Sends the bytes to the paired printer; false when no printer took them. */
    public boolean print(byte[] data) {
        return false;
    }
}
