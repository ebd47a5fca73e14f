/*
 * Dialog for choosing which delivery companies to list and how to sort them, editing a
 * FilterSettings object. newInstance stores a clone of the caller's settings in the arguments.
 * onCreateDialog reads it back, preselects the value spinner, sort-field spinner and descending
 * checkbox from it, and each control then writes its changes straight into that object. OK hands
 * the edited settings to the host's FilterListener, while the clear button only calls
 * onFilterCleared. The sort choices are field metadata prepared in the constructor.
 */
package com.mirabex.mirabex.request_delivery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import filters.FilterSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({"deprecation"})
public class FilterDialogFragment extends DialogFragment {

    // Implemented by the hosting context; onAttach picks it up.
    public interface FilterListener {
        void onFilterApplied(FilterSettings settings);
        void onFilterCleared();
    }

    private FilterListener listener;
    private Spinner valueSpinner;
    private Spinner sortSpinner;
    private CheckBox sortDescCheckBox;
    private FilterSettings settings;
    // Sort-field choices. The spinner adapter wraps this same list, so spinner positions index it
    // directly.
    List<MetaField> fields;

    // Loads the metadata map, drops fields with the 4 bit of hide set (the same rule the row uses
    // for its extra fields) and sorts the rest with MetaField.MFComparator.
    public FilterDialogFragment() {
        HashMap map = ORM.getMDMap("10002");
        fields = new ArrayList<>(map.values());
        for (Iterator<MetaField> iterator = fields.iterator(); iterator.hasNext(); ) {
            MetaField mf = iterator.next();
            String name = mf.name;
            if ((mf.hide & 4) == 4) {
                iterator.remove();
            }
        }
        Collections.sort(fields, MetaField.MFComparator);
    }

    // Use this rather than the constructor so the dialog works on a clone and the caller's
    // settings are not edited.
    public static FilterDialogFragment newInstance(FilterSettings settings) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        try {
            args.putParcelable("EXTRA_SETTINGS", (Parcelable) settings.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement FilterListener, both buttons just close the dialog.
        if (context instanceof FilterListener) {
            listener = (FilterListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every control below reads from and writes into this one object. It is the object later
        // passed to onFilterApplied.
        settings = getArguments().getParcelable("EXTRA_SETTINGS");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LinearLayout root = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.rdc_filter, null);
        valueSpinner = root.findViewById(R.id.filterValueSpinner);
        String[] values = getResources().getStringArray(R.array.rdc_filter_values);
        ArrayAdapter<CharSequence> valueAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, values);
        valueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        valueSpinner.setAdapter(valueAdapter);
        // valueIndex indexes the rdc_filter_values array. The view model filters on 2 and 3 and
        // puts free items first on 0.
        valueSpinner.setSelection(settings.valueIndex);
        valueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings.valueIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sortSpinner = root.findViewById(R.id.sortingFieldSpinner);
        ArrayAdapter<MetaField> sortAdapter = new MetaFieldAdapter(getContext(), android.R.layout.simple_spinner_item, fields);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(sortAdapter);

        // Preselects the entry whose name equals the saved sort field. If none matches, the
        // spinner keeps its default selection.
        for (int i = 0; i < fields.size(); i++) {
            String name = fields.get(i).name;
            if (name.equals(settings.sortFieldName)) {
                sortSpinner.setSelection(i);
                break;
            }
        }
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings.sortFieldName = fields.get(position).name;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sortDescCheckBox = root.findViewById(R.id.sortingDescCheckbox);
        sortDescCheckBox.setChecked(settings.sortDescending);
        sortDescCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.sortDescending = isChecked;
            }
        });
        // OK sends the edited settings, and the negative button is used as "clear filter". Either
        // way the listener is called only when one is attached.
        builder
                .setView(root)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onFilterApplied(settings);
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_clear_filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onFilterCleared();
                        }
                    }
                })
        ;
        return builder.create();
    }

    // Shows each MetaField by its caption, both in the closed spinner and in the dropdown. The
    // cast relies on the platform spinner item layouts being TextViews.
    class MetaFieldAdapter extends ArrayAdapter<MetaField> {

        public MetaFieldAdapter(Context context, int resource, List<MetaField> items) {
            super(context, resource, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView)super.getDropDownView(position, convertView, parent);
            MetaField item = getItem(position);
            view.setText(item.caption);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView)super.getView(position, convertView, parent);
            MetaField item = getItem(position);
            view.setText(item.caption);
            return view;
        }
    }
}
