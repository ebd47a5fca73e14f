/*
 * Stand-in for the helper over the DX8000 card terminal's vendor SDK, which cannot be had here (the
 * terminal is a device). It binds to no terminal service, so its state stays null and the app shows
 * that the terminal service is not available; a payment started anyway is refused.
 */
package pos;

import android.content.Context;

import java.math.BigDecimal;

import dx8000.Dx8000Callback;

public class Dx8000Helper {
    private String state = null;

    public void init(Context context) {
        state = null;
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
    }
}
