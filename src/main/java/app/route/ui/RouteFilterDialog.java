/*
 * Lets the user pick one of four route visit filter modes and whether to apply it on the map, then
 * reports the choice as an int mode and a flag. The initial mode arrives as a VisitFilter ordinal
 * in the arguments and checks the matching radio button. On OK the checked button id is mapped
 * back to a number from 0 to 3. The result goes to whichever host, the activity or the parent
 * fragment, implements FilterListener.
 */
package app.route.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.mirabex.mirabex.R;
import com.mirabex.mirabex.VisitFilter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class RouteFilterDialog extends DialogFragment {

    public static final String TAG = RouteFilterDialog.class.getSimpleName();
    private FilterListener listener;

    private RadioButton modeRadio0;
    private RadioButton modeRadio1;
    private RadioButton modeRadio2;
    private RadioButton modeRadio3;
    private RadioGroup filterGroup;
    private CheckBox useOnMapCheckBox;

    public static RouteFilterDialog newInstance(VisitFilter filterMode, boolean useOnMap) {
        RouteFilterDialog rtn = new RouteFilterDialog();
        Bundle args = new Bundle();
        // Only the ordinal is stored, so from here on the dialog works with plain ints.
        args.putInt("ARGS_FILTER_MODE", filterMode.ordinal());
        args.putBoolean("ARGS_USE_ON_MAP", useOnMap);
        rtn.setArguments(args);
        return rtn;
    }

    private void bindViews(ViewGroup layout) {
        modeRadio0 = layout.findViewById(R.id.rb1);
        modeRadio1 = layout.findViewById(R.id.rb2);
        modeRadio2 = layout.findViewById(R.id.rb3);
        modeRadio3 = layout.findViewById(R.id.rb4);
        filterGroup = layout.findViewById(R.id.radioGroup);
        useOnMapCheckBox = layout.findViewById(R.id.checkBox);

        // The string array must hold at least four labels, one for each radio button in order.
        String[] filterValues = getResources().getStringArray(R.array.route_filter_values);
        modeRadio0.setText(filterValues[0]);
        modeRadio1.setText(filterValues[1]);
        modeRadio2.setText(filterValues[2]);
        modeRadio3.setText(filterValues[3]);

        // A mode outside 0 to 3 leaves every radio button unchecked.
        int mode = getArguments().getInt("ARGS_FILTER_MODE");
         modeRadio0.setChecked(mode == 0);
         modeRadio1.setChecked(mode == 1);
         modeRadio2.setChecked(mode == 2);
         modeRadio3.setChecked(mode == 3);

        boolean useOnMap = getArguments().getBoolean("ARGS_USE_ON_MAP");
        useOnMapCheckBox.setChecked(useOnMap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity takes priority. If neither it nor the parent fragment implements
        // FilterListener, OK closes the dialog without reporting anything.
        if (context instanceof FilterListener) {
            this.listener = (FilterListener) context;
        } else {
            Fragment fragment = getParentFragment();
            if(fragment instanceof FilterListener) {
                this.listener = (FilterListener) fragment;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AntDialogStyle);
        builder.setCancelable(true);

        // Inflated with no parent; the builder then takes it as the dialog's content.
        ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.route_detail_filter_new, null);

        bindViews(layout);


        builder.setView(layout).setTitle(R.string.filter).setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    int selId = filterGroup.getCheckedRadioButtonId();
                    // rb1 and the no-selection id -1 both fall through to mode 0, while rb2 to rb4
                    // map to 1 to 3, the same order bindViews used to check them.
                    int filterMode = 0;
                    switch (selId) {
                        case R.id.rb2:
                            filterMode = 1;
                            break;
                        case R.id.rb3:
                            filterMode = 2;
                            break;
                        case R.id.rb4:
                            filterMode = 3;
                            break;
                    }
                    listener.onFilterApplied(filterMode, useOnMapCheckBox.isChecked());
                }
            }
        }).setNegativeButton(R.string.dlg_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public interface FilterListener {
        /**
         * filterMode is the index from 0 to 3, not a VisitFilter.
         */
        void onFilterApplied(int filterMode, boolean useOnMap);
    }

}
