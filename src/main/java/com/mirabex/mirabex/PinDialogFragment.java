/*
 * Shows a masked, digits-only PIN field in an alert dialog and reports the outcome to the host
 * activity, which must implement PinDialogListener or the casts throw ClassCastException. OK
 * parses the text and calls onCheckPin; the Cancel button or back go through onCancel.
 */
package com.mirabex.mirabex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks the user's PIN and hands it to the host activity, which checks it.
 */
public class PinDialogFragment extends DialogFragment {
    public static final String TAG = "PinDialogFragment";

    public interface PinDialogListener {
        void onCheckPin(int pin);

        void onCancel();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText pinEdit = new EditText(requireContext());
        // The id lets the framework save and restore the typed digits when the dialog is
        // recreated.
        pinEdit.setId(R.id.pin_edit);
        pinEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.pin_title)
                .setView(pinEdit)
                .setPositiveButton(R.string.dlg_ok, (dialog, which) -> {
                    int pin;
                    try {
                        // An empty field, or too many digits such as 9999999999, throws
                        // NumberFormatException and is reported as -1.
                        pin = Integer.parseInt(pinEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        pin = -1;
                    }
                    ((PinDialogListener) requireActivity()).onCheckPin(pin);
                })
                .setNegativeButton(R.string.dlg_cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reached for the Cancel button too, since dialog.cancel() routes here.
        super.onCancel(dialog);
        ((PinDialogListener) requireActivity()).onCancel();
    }
}
