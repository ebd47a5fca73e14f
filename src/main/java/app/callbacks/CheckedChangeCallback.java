package app.callbacks;

import android.widget.CompoundButton;

/**
 * Check box listener of a binding class: forwards each change to the binding's handler together
 * with the id the binding gave this listener, so one handler can serve several views.
 */
public final class CheckedChangeCallback implements CompoundButton.OnCheckedChangeListener {
    private final CheckedChangeHandler handler;
    private final int sourceId;

    public CheckedChangeCallback(CheckedChangeHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        handler.onCheckedChanged(sourceId, buttonView, isChecked);
    }

    public interface CheckedChangeHandler {
        void onCheckedChanged(int sourceId, CompoundButton buttonView, boolean isChecked);
    }
}
