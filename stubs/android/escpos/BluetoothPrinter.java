/*
 * Stand-in for the Bluetooth ESC/POS receipt printer (a device; not a real driver): the printer's
 * paper is the file escpos-printer.bin in the app's files folder (Context.getFilesDir()). Each
 * print appends the bytes it was sent, as the printer prints them one after the other.
 */
package escpos;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BluetoothPrinter {
    private static final String OUTPUT_FILE = "escpos-printer.bin";

    private final File output;

    public BluetoothPrinter(Context context) {
        output = new File(context.getFilesDir(), OUTPUT_FILE);
    }

    /** Sends the bytes to the printer; false when it did not take them. */
    public boolean print(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(output, true)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w("BluetoothPrinter", "print failed", e);
            return false;
        }
    }
}
