/*
 * Shows a system date picker preset from an optional date string in the fragment arguments. The
 * picked date goes to a listener taken from the host context or set explicitly.
 */
package ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    /**
     * Handed to the dialog when it is built, so changing it after onCreateDialog does not reach an
     * open dialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any listener set earlier through setOnDateSetListener when the host implements
        // the interface.
        if (context instanceof DatePickerDialog.OnDateSetListener) {
            dateSetListener = (DatePickerDialog.OnDateSetListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        if (getArguments() != null && getArguments().containsKey("EXTRA_DATE")) {
            String dateStr = getArguments().getString("EXTRA_DATE");
            String format = getArguments().getString("EXTRA_DATE_FORMAT", "yyyy-MM-dd");
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            // The pattern uses the default locale. If parsing fails, or EXTRA_DATE maps to null,
            // the exception is only printed and the picker opens on the current date.
            try {
                c.setTime(formatter.parse(dateStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, as DatePickerDialog expects, so no adjustment is made.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlg = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        return dlg;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        dateSetListener = listener;
    }
}
