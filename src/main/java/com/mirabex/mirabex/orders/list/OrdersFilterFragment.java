/*
 * Dialog that edits the order list filter: order type, direction, three status checkboxes, and a
 * start and end date. The working copy filterSettings starts as a clone of the
 * EXTRA_FILTER_SETTINGS argument and is replaced by the saved-state copy after recreation. Each
 * control writes straight into it. OK passes filterSettings to the host's OrdersFilterListener.
 * The neutral button passes a new default OrderFilter instead. Cancelling the dialog reports
 * nothing. onSaveInstanceState stores the working copy under the same key that onCreateDialog
 * reads.
 */
package com.mirabex.mirabex.orders.list;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderStatusItem;
import com.mirabex.mirabex.orders.OrderTypeAdapter;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.adapters.ComDirectionAdapter;
import app.common.AppLogger;
import app.common.AppUtils;
import app.orders.data.OrderFilter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class OrdersFilterFragment extends DialogFragment {
    public static final String logTag = OrdersFilterFragment.class.getSimpleName();

    private OrdersFilterFragment.OrdersFilterListener listener;
    private OrderFilter filterSettings = new OrderFilter();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement the listener. A failed cast is rethrown with a clearer
            // message, so the dialog fails when attached rather than on its first button press.
            listener = (OrdersFilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OrdersFilterListener");
        }
    }

    private OrderTypeAdapter orderTypeAdapter;
    private ComDirectionAdapter directionAdapter;
    private ArrayAdapter<OrderStatusItem> statusAdapter;

    public interface OrdersFilterListener {
        void onFiltersApplied(OrderFilter filters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The three adapters are built once per fragment instance in onCreate, so they exist
        // before onCreateDialog uses them.
        orderTypeAdapter = new OrderTypeAdapter(getContext(), android.R.layout.simple_spinner_item, AppUtils.getOrderTypesWithAll(getContext()));
        orderTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        directionAdapter = new ComDirectionAdapter(getContext(), android.R.layout.simple_spinner_item, AppUtils.getComDirectionsWithAll(getContext()));
        directionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        statusAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, AppUtils.getOrderStatusFilters(getContext()));
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar.getInstance();

        if (getArguments() != null && getArguments().containsKey("EXTRA_FILTER_SETTINGS")) {
            OrderFilter tmp = getArguments().getParcelable("EXTRA_FILTER_SETTINGS");

            try {
                // The clone keeps dialog edits from changing the object stored in the arguments.
                // If the clone throws, the default filter is kept.
                filterSettings = (OrderFilter) tmp.clone();
            } catch (RuntimeException e) {
                AppLogger.logError(logTag, e);
            }
        }

        // Saved state is read after the arguments, so it wins. This keeps unconfirmed edits when
        // the dialog is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_FILTER_SETTINGS")) {
            filterSettings = savedInstanceState.getParcelable("EXTRA_FILTER_SETTINGS");
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.AntDialogStyle);
        builder.setTitle(R.string.filter);
        builder.setCancelable(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.order_filter, null);
        builder.setView(view);


        final AutoCompleteTextView orderTypeSpinner = view.findViewById(R.id.doc_type_spn);
        orderTypeSpinner.setAdapter(orderTypeAdapter);


        // The field is pre-filled with the entry whose id equals the saved type id. Passing false
        // to setText skips filtering, so the dropdown does not open. If no id matches, the field
        // stays empty.
        for (int i = 0; i < orderTypeAdapter.getCount(); i++) {
            if (((Mobi_OrderType) orderTypeAdapter.getItem(i)).OrderType_Id == filterSettings.getOrderTypeId()) {
                orderTypeSpinner.setText(orderTypeAdapter.getItem(i).toString(), false);
                break;
            }
        }

        orderTypeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Mobi_OrderType selectedOrderType = (Mobi_OrderType) parent.getAdapter().getItem(position);
                int selectedTypeId = selectedOrderType.OrderType_Id;


                // The setting is written only when the chosen id differs from the stored one.
                if (selectedTypeId != filterSettings.getOrderTypeId()) {
                    Log.d("OrdersFilterFragment", "OrderType changed");
                    filterSettings.setOrderTypeId(selectedTypeId);
                }
            }
        });

        final AutoCompleteTextView routeSpinner = view.findViewById(R.id.route_spn);


        for (int i = 0; i < directionAdapter.getCount(); i++) {
            // The direction is pre-filled the same way, matching ComDirection_Id against the saved
            // direction id.
            if (((Mobi_ComDirection)directionAdapter.getItem(i)).ComDirection_Id == filterSettings.getCompDirectionId()) {
                routeSpinner.setText(directionAdapter.getItem(i).toString(), false);
                break;
            }
        }

        routeSpinner.setAdapter(directionAdapter);
        routeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Mobi_ComDirection selectedDirection = (Mobi_ComDirection) parent.getAdapter().getItem(position);
                int selectedDirectionId = selectedDirection.ComDirection_Id;

                if (selectedDirectionId != filterSettings.getCompDirectionId()) {
                    Log.d("OrdersFilterFragment", "ComDirection changed");
                    filterSettings.setCompDirectionId(selectedDirectionId);
                }
            }
        });

        CheckBox ckBoxIsNew = view.findViewById(R.id.statusNew);
        // Each checkbox gets its initial state before its listener is attached, so pre-filling
        // does not write back into the filter.
        ckBoxIsNew.setChecked(filterSettings.showNew);
        ckBoxIsNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterSettings.showNew = isChecked;
            }
        });

        CheckBox ckBoxIsReady = view.findViewById(R.id.statusReady);
        ckBoxIsReady.setChecked(filterSettings.showReady);
        ckBoxIsReady.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterSettings.showReady = isChecked;
            }
        });

        CheckBox ckBoxIsSent = view.findViewById(R.id.statusSent);
        ckBoxIsSent.setChecked(filterSettings.showSent);
        ckBoxIsSent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filterSettings.showSent = isChecked;
            }
        });

        final EditText etStartDate = view.findViewById(R.id.datestart);

        // -1 means no start date is set, and the field stays empty.
        if (filterSettings.getDateStart() != -1)
            etStartDate.setText(AppUtils.formatDate(filterSettings.getDateStart()));

        etStartDate.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Calendar initialDate = Calendar.getInstance();

               // The picker opens on the saved start date, or on the first day of the current
               // month if none is set.
               if (filterSettings.getDateStart() != -1) {
                   initialDate.setTimeInMillis(filterSettings.getDateStart());
               }
               else {
                   initialDate.set(Calendar.DAY_OF_MONTH, 1);
               }


               MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
               builder.setSelection(initialDate.getTimeInMillis());
               builder.setTitleText(R.string.label_start_date);

               MaterialDatePicker<Long> datePicker = builder.build();
               datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
                   @Override
                   public void onPositiveButtonClick(Long selection) {
                       SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

                       Calendar cal = Calendar.getInstance();
                       cal.clear();
                       cal.setTimeInMillis(selection);

                       Date timeStamp = new Date(selection);
                       // The picker returns milliseconds. Here the field text is formatted as
                       // dd.MM.yyyy.
                       String formattedDate = dateFormat.format(timeStamp);

                       // дата начала не может быть позже даты окончания
                       if (filterSettings.getDateEnd() != -1 && filterSettings.getDateEnd() < timeStamp.getTime()) {
                           try {
                               Toast startDateIsLower = Toast.makeText(getContext(), R.string.invalid_start_date, Toast.LENGTH_LONG);
                               startDateIsLower.show();
                           }
                           catch (Exception ex) {
                           }

                       } else {
                           filterSettings.setDateStart(timeStamp.getTime());
                           etStartDate.setText(formattedDate);
                       }
                   }
               });

               datePicker.show(getChildFragmentManager(), "datepicker");
           }
        });

        etStartDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field resets the start to -1. Typed text that is not empty does not
                // change the stored date, which only the picker sets.
                if (TextUtils.isEmpty(s.toString())) {
                    filterSettings.setDateStart(-1L);
                }
            }
        });

        final EditText etEndDate = view.findViewById(R.id.dateend);
        if (filterSettings.getDateEnd() != -1)
            etEndDate.setText(AppUtils.formatDate(filterSettings.getDateEnd()));
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar initialDate = Calendar.getInstance();
                if (filterSettings.getDateEnd() != -1) {
                    initialDate.setTimeInMillis(filterSettings.getDateEnd());
                }
                else {
                    // With no end date set, the picker opens on the last day of the current month,
                    // found with getActualMaximum.
                    initialDate.set(Calendar.DAY_OF_MONTH, initialDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                }

                MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
                builder.setSelection(initialDate.getTimeInMillis());
                builder.setTitleText(R.string.label_date_end);
                MaterialDatePicker<Long> datePicker = builder.build();
                datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
                    @Override
                    public void onPositiveButtonClick(Long selection) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

                        Calendar cal = Calendar.getInstance();
                        cal.clear();
                        cal.setTimeInMillis(selection);

                        Date timeStamp = new Date(selection);
                        String formattedDate = dateFormat.format(timeStamp);

                        // дата окончания не может быть раньше даты начала
                        if (filterSettings.getDateStart() != -1 && filterSettings.getDateStart() > timeStamp.getTime()) {
                            Toast startDateIsLower = Toast.makeText(getContext(), R.string.invalid_start_date, Toast.LENGTH_LONG);
                            startDateIsLower.show();
                        } else {
                            filterSettings.setDateEnd(timeStamp.getTime());
                            etEndDate.setText(formattedDate);
                        }
                    }
                });

                datePicker.show(getChildFragmentManager(), "datepicker");
            }
        });

       etEndDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    // An empty end field means no end date, stored as -1.
                    filterSettings.setDateEnd(-1L);

                }
            }
        });


        builder.setNeutralButton(getResources().getString(R.string.dlg_clear_filter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    // The neutral button sends a new default OrderFilter and leaves the working
                    // copy unchanged.
                    OrderFilter defaultFilter = new OrderFilter();
                    listener.onFiltersApplied(defaultFilter);
                }
                dialog.cancel();
            }
        });

        // Add action buttons
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            // The working object itself is passed to the listener, not a copy.
                            listener.onFiltersApplied(filterSettings);
                        }
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreateDialog checks, so edits made before recreation are
        // restored.
        outState.putParcelable("EXTRA_FILTER_SETTINGS", filterSettings);
    }
}
