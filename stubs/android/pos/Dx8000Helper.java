/*
 * Stand-in for the helper over the DX8000 card terminal's vendor SDK, which cannot be had here (the
 * terminal is a device). init binds the stand-in terminal, whose state is then "READY"; a payment
 * started on it is taken: its amount goes to the log (tag Dx8000Helper). The terminal answers
 * nothing back (the app's callback has no members).
 */
package pos;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;

import dx8000.Dx8000Callback;

public class Dx8000Helper {
    private static final String TAG = "Dx8000Helper";

    private String state = null;

    public void init(Context context) {
        state = "READY";
    }

    public void release(Context context) {
        state = null;
    }

    /** The terminal service's state; null while no terminal is bound. */
    public String getState() {
        return state;
    }

    public void startPayment(BigDecimal amount, Dx8000Callback callback) {
        if (state == null) {
            throw new IllegalStateException("DX8000 terminal service not bound");
        }
        Log.i(TAG, "payment started: " + amount.toPlainString());
    }
}
