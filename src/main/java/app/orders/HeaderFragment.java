/*
 * Shows and edits an order's header fields over an EditOrderViewModel shared with the hosting
 * activity. The header covers date, customer, order type, direction, price list, two debts,
 * payment, three properties and notes. onCreateView inflates the layout and wires user input to
 * view-model setters. onViewCreated obtains the view model, registers observers that push its
 * LiveData back into the widgets, then builds the dropdown adapters. Text fields use watchers that
 * are detached while observers write to them, so values coming from the view model are not echoed
 * back as edits. The customer is picked in a separate activity whose result returns through
 * onActivityResult under request code 100; changing the customer or direction while products are
 * ordered goes through a dialog first.
 */
package app.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.adapters.ComDirectionAdapter;
import app.common.AppLogger;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_OrderProperty;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.compslist.CompsListActivity2;
import com.mirabex.mirabex.orders.DirectionChangeDialog;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.orders.OrderTypeAdapter;
import com.mirabex.mirabex.orders.PriceListAdapter;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements DirectionChangePromptListener so the DirectionChangeDialog shown from chooseDirection
 * has onOldDirectionChosen and onNewDirectionChosen to report the user's choice to.
 */
public class HeaderFragment extends Fragment implements DirectionChangeDialog.DirectionChangePromptListener {
    private TextView statusText;
    private TextView guidText;

    private TextInputLayout docDateLayout;
    private TextInputEditText docDateInput;

    private TextInputLayout compLayout;
    private TextInputEditText compInput;

    private TextView distanceText;

    private TextInputLayout docTypeLayout;
    private AutoCompleteTextView docTypeSpinner;

    private TextInputLayout directionsLayout;
    private AutoCompleteTextView directionsSpinner;

    private TextInputLayout priceListsLayout;
    private AutoCompleteTextView pricesSpinner;

    private TextInputLayout debt1Layout;
    private TextInputEditText debt1Input;

    private TextInputLayout debt2Layout;
    private TextInputEditText debt2Input;

    private TextInputLayout paymentLayout;
    private TextInputEditText paymentInput;

    private TextInputLayout orderProperty1Layout;
    private AutoCompleteTextView orderProperty1Spinner;

    private TextInputLayout orderProperty2Layout;
    private AutoCompleteTextView orderProperty2Spinner;

    private TextInputLayout orderProperty3Layout;
    private AutoCompleteTextView orderProperty3Spinner;

    private TextInputLayout notesLayout;
    TextInputEditText notesInput;


    ComDirectionAdapter directionAdapter;
    PriceListAdapter priceListAdapter;


    /**
     * Both formats use the device default time zone, so parsing with one and formatting with the
     * other keeps the same calendar day; together they turn stored yyyy-MM-dd text into the
     * dd.MM.yyyy form shown in the date field.
     */
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Formats amounts with at most two decimals and a dot separator whatever the device locale,
     * with no grouping and no trailing zeros: 1234.5 shows as 1234.5 and 3.0 as 3.
     */
    DecimalFormat amountFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

    private EditOrderViewModel viewModel;

    public static Fragment newInstance() {
        return new HeaderFragment();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_order_header, container, false);

        statusText = view.findViewById(R.id.tvStatus);
        guidText = view.findViewById(R.id.tvGuid);

        docDateLayout = view.findViewById(R.id.layoutDocDate);
        docDateInput = view.findViewById(R.id.etDocDate);
        // Tapping the date field opens a date picker rather than editing text, after any focused
        // field has given up focus.
        docDateInput.setOnClickListener(__ -> {
            clearCurrentFocus();
            showDatePicker();
        });

        compLayout = view.findViewById(R.id.layoutComp);
        compInput = view.findViewById(R.id.etComp);
        compInput.setOnClickListener((__) -> {
            clearCurrentFocus();
            // With no ordered products or no customer yet, the customer list opens at once;
            // otherwise confirmCompChange asks first. Either way the current direction id is
            // passed, or -1 when no direction is set.
            if (viewModel.countOrderedProducts() == 0 || viewModel.getComp().getValue() == null) {
                openCompsList(viewModel.getDirection().getValue() != null ? viewModel.getDirection().getValue().ComDirection_Id : -1);
            } else
                confirmCompChange(viewModel.getDirection().getValue() != null ? viewModel.getDirection().getValue().ComDirection_Id : -1);
        });

        distanceText = view.findViewById(R.id.tvDistance);

        docTypeLayout = view.findViewById(R.id.layoutDocType);
        docTypeSpinner = view.findViewById(R.id.doctype_spn);
        docTypeSpinner.setOnItemClickListener(((parent, view1, position, id) -> {
            Mobi_OrderType selectedType = (Mobi_OrderType) parent.getAdapter().getItem(position);
            int orderTypeId = selectedType.OrderType_Id;
            // Only a type different from the current one reaches the view model, so picking the
            // already selected entry changes nothing.
            if (orderTypeId != viewModel.getOrderType().getValue().OrderType_Id)
                viewModel.setOrderTypeById(orderTypeId);
        }));

        directionsLayout = view.findViewById(R.id.layoutDirections);
        directionsSpinner = view.findViewById(R.id.directions_spn);
        directionsSpinner.setOnItemClickListener(((parent, view1, position, id) -> {
            int directionId = ((Mobi_ComDirection) parent.getAdapter().getItem(position)).ComDirection_Id;
            // A null current direction counts as a change; chooseDirection then decides whether
            // the user must choose in a dialog.
            if (viewModel.getDirection().getValue() == null || directionId != viewModel.getDirection().getValue().ComDirection_Id)
                chooseDirection(directionId);
        }));

        priceListsLayout = view.findViewById(R.id.layoutPriceLists);
        pricesSpinner = view.findViewById(R.id.prices_spn);

        debt1Layout = view.findViewById(R.id.layoutDebt1);
        debt1Input = view.findViewById(R.id.etDebt1);

        debt2Layout = view.findViewById(R.id.layoutDebt2);
        debt2Input = view.findViewById(R.id.etDebt2);

        paymentLayout = view.findViewById(R.id.layoutPayment);
        paymentInput = view.findViewById(R.id.etPayment);

        orderProperty1Layout = view.findViewById(R.id.layoutOrderProperty1);
        orderProperty1Spinner = view.findViewById(R.id.order_property1_spn);
        orderProperty1Spinner.setOnItemClickListener((parent, view1, position, id) -> {
            Mobi_OrderProperty property = (Mobi_OrderProperty) parent.getAdapter().getItem(position);
            Mobi_OrderProperty currentProperty1Value = viewModel.getProperty1().getValue();
            // The same null-or-different rule holds for all three property dropdowns, and each
            // writes only its own slot in the view model.
            if (currentProperty1Value == null || property.OrderProperty_Id != currentProperty1Value.OrderProperty_Id)
                viewModel.setProperty1(property);
        });

        orderProperty2Layout = view.findViewById(R.id.layoutOrderProperty2);
        orderProperty2Spinner = view.findViewById(R.id.order_property2_spn);
        orderProperty2Spinner.setOnItemClickListener((parent, view1, position, id) -> {
            Mobi_OrderProperty property = (Mobi_OrderProperty) parent.getAdapter().getItem(position);
            Mobi_OrderProperty currentProperty2Value = viewModel.getProperty2().getValue();
            if (currentProperty2Value == null || property.OrderProperty_Id != currentProperty2Value.OrderProperty_Id)
                viewModel.setProperty2(property);
        });

        orderProperty3Layout = view.findViewById(R.id.layoutOrderProperty3);
        orderProperty3Spinner = view.findViewById(R.id.order_property3_spn);
        orderProperty3Spinner.setOnItemClickListener((parent, view1, position, id) -> {
            Mobi_OrderProperty property = (Mobi_OrderProperty) parent.getAdapter().getItem(position);
            Mobi_OrderProperty currentProperty3Value = viewModel.getProperty3().getValue();
            if (currentProperty3Value == null || property.OrderProperty_Id != currentProperty3Value.OrderProperty_Id)
                viewModel.setProperty3(property);
        });

        notesLayout = view.findViewById(R.id.layoutNotes);
        notesInput = view.findViewById(R.id.etNotes);
        notesInput.addTextChangedListener(notesWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setComment(s.toString());
            }
        });

        debt1Input.addTextChangedListener(debt1Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an earlier validation error on this field, and the raw text
                // rather than a parsed number goes to the view model.
                debt1Layout.setErrorEnabled(false);
                debt1Layout.setError(null);
                viewModel.setDebt1Text(s.toString());
            }
        });

        debt2Input.addTextChangedListener(debt2Watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                debt2Layout.setErrorEnabled(false);
                debt2Layout.setError(null);
                viewModel.setDebt2Text(s.toString());
            }
        });

        paymentInput.addTextChangedListener(paymentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                paymentLayout.setErrorEnabled(false);
                paymentLayout.setError(null);
                viewModel.setPaymentText(s.toString());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Obtained with the activity as owner, so every user of EditOrderViewModel within the same
        // activity shares this one instance and its state.
        viewModel = new ViewModelProvider(requireActivity()).get(EditOrderViewModel.class);

        // Status 0 keeps the inputs editable, while 1 and 2 make them read-only, each with its own
        // text color. Any other value updates only the status text and keeps the previous color
        // and enabled state.
        viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), (status) -> {
            statusText.setText(OrderData.statusTextFor(getContext(), status));
            switch (status) {
                case 0:
                    statusText.setTextColor(getContext().getResources().getColor(R.color.textColorOrderNew));
                    setInputsEnabled(true);
                    break;
                case 1:
                    statusText.setTextColor(getContext().getResources().getColor(R.color.textColorOrderReady));
                    setInputsEnabled(false);
                    break;
                case 2:
                    statusText.setTextColor(getContext().getResources().getColor(R.color.textColorOrderSent));
                    setInputsEnabled(false);
                    break;
            }
        });

        viewModel.getOrderId().observe(getViewLifecycleOwner(), (guid) -> {
            // A null id is shown as "ID: " with nothing after it.
            guidText.setText(String.format("ID: %s", guid == null ? "" : guid));
        });

        // A non-empty value is parsed as yyyy-MM-dd and shown as dd.MM.yyyy. If parsing fails, the
        // error is logged and the stored text is shown as it is; null or empty is set unchanged.
        viewModel.getComment().observe(getViewLifecycleOwner(), (strDate) -> {
            if (!TextUtils.isEmpty(strDate)) {
                try {
                    Date date = isoDateFormat.parse(strDate);
                    strDate = displayDateFormat.format(date);
                } catch (ParseException e) {
                    AppLogger.logError("com.mirabex.mirabex.orders.edit.HeaderFragment", e);
                }
            }
            docDateInput.setText(strDate);
        });

        // Setting a customer clears any customer error. The map-route click on the distance label
        // is attached only while a customer is set and the order id is empty, and the listener
        // rereads the customer when tapped, so it routes to whichever customer is current then.
        viewModel.getComp().observe(getViewLifecycleOwner(), (comp) -> {
            compInput.setText(comp == null ? null : comp.Comp_Name);
            compLayout.setErrorEnabled(false);
            compLayout.setError(null);
            if (comp != null && TextUtils.isEmpty(viewModel.getOrderId().getValue())) {
                distanceText.setOnClickListener((v) -> {
                    Mobi_Comps selectedComp = viewModel.getComp().getValue();
                    if (selectedComp != null) {
                        ALApp.getInstance().routeInGoogleMaps(selectedComp.lat, selectedComp.lng);
                    }
                });
            }
        });

        // Passing false to setText replaces the text without filtering, so the dropdown list does
        // not pop open when the view model updates it.
        viewModel.getOrderType().observe(getViewLifecycleOwner(), (orderType) ->
                        docTypeSpinner.setText(orderType == null ? null : orderType.OrderType_Name, false)
        );

        viewModel.getDirection().observe(getViewLifecycleOwner(), (comDirection) -> {
            directionsSpinner.setText(comDirection == null ? null : comDirection.ComDirection_Name, false);
            directionsLayout.setErrorEnabled(false);
            directionsLayout.setError(null);
        });

        // Each property dropdown shows the name of its selected property, or empty text when none
        // is set.
        viewModel.getProperty1().observe(getViewLifecycleOwner(), (property) -> {
            orderProperty1Spinner.setText(property == null ? null : property.OrderProperty_Name, false);
        });

        viewModel.getProperty2().observe(getViewLifecycleOwner(), (property) -> {
            orderProperty2Spinner.setText(property == null ? null : property.OrderProperty_Name, false);
        });

        viewModel.getProperty3().observe(getViewLifecycleOwner(), (property) -> {
            orderProperty3Spinner.setText(property == null ? null : property.OrderProperty_Name, false);
        });

        viewModel.getPriceList().observe(getViewLifecycleOwner(), (priceList) -> {
            // The chosen price list also appears as helper text under the direction field, and
            // that helper line is switched off when no price list is set.
            directionsLayout.setHelperTextEnabled(priceList != null);
            directionsLayout.setHelperText(priceList == null ? null : getContext().getString(R.string.order_pl_helper, priceList.PriceList_Name));
            pricesSpinner.setText(priceList != null ? priceList.PriceList_Name : null, false);
        });

        // The watcher is detached while the text is set so the update does not flow back into the view model
        viewModel.getDebt1().observe(getViewLifecycleOwner(), (debt1) -> {
            debt1Input.removeTextChangedListener(debt1Watcher);
            // Null and zero both leave the field empty instead of showing 0, so the user sees no
            // difference between an unset amount and a zero amount.
            if (debt1 == null || debt1 == 0) {
                debt1Input.setText(null);
            } else {
                debt1Input.setText(amountFormat.format(debt1));
            }
            debt1Input.addTextChangedListener(debt1Watcher);
        });

        viewModel.getDebt2().observe(getViewLifecycleOwner(), (debt2) -> {
            debt2Input.removeTextChangedListener(debt2Watcher);
            if (debt2 == null || debt2 == 0) {
                debt2Input.setText(null);
            } else {
                debt2Input.setText(amountFormat.format(debt2));
            }
            debt2Input.addTextChangedListener(debt2Watcher);
        });

        viewModel.getPayment().observe(getViewLifecycleOwner(), (payment) -> {
            paymentInput.removeTextChangedListener(paymentWatcher);
            if (payment == null || payment == 0) {
                paymentInput.setText(null);
            } else {
                paymentInput.setText(amountFormat.format(payment));
            }
            paymentInput.addTextChangedListener(paymentWatcher);
        });

        // Notes follow the same detach, set, reattach order as the amounts, but the text is
        // written without formatting.
        viewModel.getNote().observe(getViewLifecycleOwner(), (note) -> {
            notesInput.removeTextChangedListener(notesWatcher);
            notesInput.setText(note);
            notesInput.addTextChangedListener(notesWatcher);
        });

        // The adapter built in setupAdapters is emptied, refilled one direction at a time, and
        // then set on the dropdown again.
        viewModel.getDirections().observe(getViewLifecycleOwner(), (directions) -> {
            directionAdapter.clear();
            for (Mobi_ComDirection direction : directions) {
                directionAdapter.add(direction);
            }
            directionsSpinner.setAdapter(directionAdapter);
        });

        viewModel.getPriceLists().observe(getViewLifecycleOwner(), (priceLists) -> {
            priceListAdapter.clear();
            priceListAdapter.addAll(priceLists);
            // The price-list row is shown only for two or more lists and the adapter is attached
            // only then; with one list or none the row is hidden.
            if (priceListAdapter.getCount() > 1) {
                priceListsLayout.setVisibility(View.VISIBLE);
                priceListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                pricesSpinner.setAdapter(priceListAdapter);
            } else {
                priceListsLayout.setVisibility(View.GONE);
            }
        });

        // Each error is a name and message pair, and the name picks which field shows the message
        // and takes focus. Unknown names and a null value change nothing, so in this fragment
        // errors disappear only through the field watchers and the customer and direction
        // observers.
        viewModel.getError().observe(getViewLifecycleOwner(), (err) -> {
            if (err != null) {
                switch (err.getName()) {
                    case "comdir":
                        directionsLayout.setErrorEnabled(true);
                        directionsLayout.setError(err.getValue());
                        directionsLayout.requestFocus();
                        break;
                    case "comp":
                        compLayout.setErrorEnabled(true);
                        compLayout.setError(err.getValue());
                        compLayout.requestFocus();
                        break;
                    case "debt1":
                        debt1Layout.setErrorEnabled(true);
                        debt1Layout.setError(err.getValue());
                        debt1Layout.requestFocus();
                        break;
                    case "debt2":
                        debt2Layout.setErrorEnabled(true);
                        debt2Layout.setError(err.getValue());
                        debt2Layout.requestFocus();
                        break;
                    case "payment":
                        paymentLayout.setErrorEnabled(true);
                        paymentLayout.setError(err.getValue());
                        paymentLayout.requestFocus();
                        break;
                }
            }
        });

        // Distance and its color are observed only if the order had no id when the view was
        // created, so an existing order gets no distance updates from here.
        if (viewModel.getOrderId().getValue() == null) {
            viewModel.getDistance().observe(getViewLifecycleOwner(), this::showDistance);

            viewModel.getDistanceColor().observe(getViewLifecycleOwner(), (color) -> distanceText.setTextColor(color));
        }

        // Runs after the observers are registered. LiveData delivers values only once the view
        // lifecycle is started, so directionAdapter and priceListAdapter exist by the time the
        // directions and price-list observers first use them.
        setupAdapters();
    }

    /**
     * Needs the fragment's view and is called only from click handlers, when that view exists. It
     * ends editing in whatever field had focus before a picker, dialog or another screen opens.
     */
    private void clearCurrentFocus() {
        View focus = getView().findFocus();
        if (focus != null) focus.clearFocus();
    }

    /**
     * Switches every header layout at once; the status observer passes true for status 0 and false
     * for statuses 1 and 2.
     */
    private void setInputsEnabled(boolean b) {
        debt1Layout.setEnabled(b);
        debt2Layout.setEnabled(b);
        docTypeLayout.setEnabled(b);
        directionsLayout.setEnabled(b);
        priceListsLayout.setEnabled(b);
        orderProperty1Layout.setEnabled(b);
        orderProperty2Layout.setEnabled(b);
        orderProperty3Layout.setEnabled(b);
        paymentLayout.setEnabled(b);
        docDateLayout.setEnabled(b);
        compLayout.setEnabled(b);
        notesLayout.setEnabled(b);
    }

    private void setupAdapters() {
        // Order types and the three property lists are handed straight from the view model's
        // fields to their adapters. Directions start from an empty list, which the directions
        // observer fills.
        OrderTypeAdapter docTypeAdapter = new OrderTypeAdapter(getContext(), android.R.layout.simple_spinner_item, viewModel.orderTypes);
        docTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        docTypeSpinner.setAdapter(docTypeAdapter);

        directionAdapter = new ComDirectionAdapter(getContext(), android.R.layout.simple_spinner_item, new ArrayList<>());
        directionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directionsSpinner.setAdapter(directionAdapter);
        // Built from a copy of the price lists known now, so the observer's clear() does not empty
        // the view model's own list; attached to the spinner only by the price-list observer when
        // more than one list exists.
        priceListAdapter = new PriceListAdapter(getContext(), android.R.layout.simple_spinner_item, new ArrayList<>(viewModel.getPriceLists().getValue()));

        ArrayAdapter<Mobi_OrderProperty> orderProperty1Adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, viewModel.orderProperties1);
        orderProperty1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderProperty1Spinner.setAdapter(orderProperty1Adapter);

        ArrayAdapter<Mobi_OrderProperty> orderProperty2Adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, viewModel.orderProperties2);
        orderProperty2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderProperty2Spinner.setAdapter(orderProperty2Adapter);

        ArrayAdapter<Mobi_OrderProperty> orderProperty3Adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, viewModel.orderProperties3);
        orderProperty3Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderProperty3Spinner.setAdapter(orderProperty3Adapter);

        // Applied last, once every layout has its adapter.
        applyVisibleFields();
    }

    /**
     * Walks the configured edit fields and makes the matching layout visible, and the three
     * property layouts also take the field caption as their hint. Unknown names are skipped and
     * nothing here hides a layout, so fields absent from editFields keep the visibility they
     * already had; the customer and date layouts are not matched at all.
     */
    private void applyVisibleFields() {
        for (MetaField field : viewModel.editFields) {
            TextInputLayout control = null;
            switch (field.name) {
                case "OrderProperty1_Id":
                    control = orderProperty1Layout;
                    control.setHint(field.caption);
                    break;
                case "OrderProperty2_Id":
                    control = orderProperty2Layout;
                    control.setHint(field.caption);
                    break;
                case "OrderProperty3_Id":
                    control = orderProperty3Layout;
                    control.setHint(field.caption);
                    break;
                case "OrderType_Id":
                    control = docTypeLayout;
                    break;
                case "ComDirection_Id":
                    control = directionsLayout;
                    break;
                case "Payment":
                    control = paymentLayout;
                    break;
                case "Debt1":
                    control = debt1Layout;
                    break;
                case "Debt2":
                    control = debt2Layout;
                    break;
                case "Note":
                    control = notesLayout;
                    break;
            }
            if (control != null) control.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null hides and clears the label. NaN selects the location-not-available text, and exactly
     * Float.MIN_VALUE selects the in-progress text. Any other value is meters: below 1000 it goes
     * to the meters string, otherwise it is divided by 1000, so 2500 is passed as 2.5 to the
     * kilometers string. The text is underlined through an HTML u tag.
     */
    private void showDistance(Float distance) {
        if (distance != null) {
            distanceText.setVisibility(View.VISIBLE);
            String str;
            if (distance.isNaN()) {
                str = getString(R.string.location_not_avail);
            } else if (distance == Float.MIN_VALUE) {
                str = getString(R.string.location_in_progress);
            } else {
                str = String.format("<u>%s</u>", distance < 1000 ?
                        getString(R.string.label_distance_meters, distance) :
                        getString(R.string.label_distance_kilometers, distance / 1000)
                );
            }
            distanceText.setText(Html.fromHtml(str));
        } else {
            distanceText.setVisibility(View.GONE);
            distanceText.setText(null);
        }
    }


    /**
     * The direction id is captured when the dialog is built and reaches openCompsList only on OK;
     * Cancel just closes the dialog and leaves the customer as it was.
     */
    private void confirmCompChange(int directionId) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext(), R.style.ThemeOverlay_MaterialComponents_Dialog_Alert);
        dialogBuilder.setTitle(R.string.title_warning)
                .setMessage(R.string.message_order_change_comp)
                .setPositiveButton(R.string.dlg_ok, (d, which) -> {
                    openCompsList(directionId);

                    d.dismiss();
                })
                .setNegativeButton(R.string.dlg_cancel, (d, which) -> {
                    d.dismiss();
                });
        dialogBuilder.show();
    }

    /**
     * With products ordered, the dialog gets the new id and the current direction's id, and its
     * outcome comes back through the two listener methods below. With no products the new
     * direction is applied at once.
     */
    private void chooseDirection(int newDirectionId) {
        if (viewModel.countOrderedProducts() > 0) {
            DirectionChangeDialog.newInstance(newDirectionId, viewModel.getDirection().getValue().ComDirection_Id)
                    .show(getChildFragmentManager(), DirectionChangeDialog.TAG);
        } else viewModel.changeDirectionById(newDirectionId);
    }

    @Override
    public void onOldDirectionChosen(int directionId) {
        // The dropdown already shows the tapped entry, so keeping the old direction means writing
        // the current direction's name back without filtering; the view model is left unchanged.
        directionsSpinner.setText(viewModel.getDirection().getValue().ComDirection_Name, false);
    }

    @Override
    public void onNewDirectionChosen(int directionId) {
        // Applies the direction the user confirmed in the dialog through the same view-model call
        // used when no products are ordered.
        viewModel.changeDirectionById(directionId);
    }

    /**
     * The pick returns to onActivityResult under request code 100, and the list receives the
     * direction id or -1 when none is set.
     */
    private void openCompsList(int directionId) {
        Intent intent = new Intent(getContext(), CompsListActivity2.class);

        intent.putExtra("EXTRA_COM_DIRECTION_ID", directionId);
        startActivityForResult(intent, 100);
    }

    /**
     * These watcher instances are the ones detached and reattached by the observers around their
     * setText calls, so they must stay the same objects. onCreateView puts the watchers it attaches
     * in their place.
     */
    private TextWatcher notesWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            viewModel.setComment(s.toString());
        }
    };
    private TextWatcher debt1Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            debt1Layout.setErrorEnabled(false);
            debt1Layout.setError(null);
            viewModel.setDebt1Text(s.toString());
        }
    };
    private TextWatcher debt2Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            debt2Layout.setErrorEnabled(false);
            debt2Layout.setError(null);
            viewModel.setDebt2Text(s.toString());
        }
    };
    private TextWatcher paymentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            paymentLayout.setErrorEnabled(false);
            paymentLayout.setError(null);
            viewModel.setPaymentText(s.toString());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the customer-list request is handled, and a pick that does not end with RESULT_OK
        // leaves the customer unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // A result without EXTRA_COMP_ID yields -1, which is still handed to changeComp.
                int compId = data.getIntExtra("EXTRA_COMP_ID", -1);
                viewModel.changeComp(compId);
            }
        }
    }

    /**
     * Opens on the stored order date when there is one, otherwise on today; if parsing fails the
     * error is logged and today is used.
     */
    private void showDatePicker() {
        Date dateInitial = new Date();
        if (viewModel.getComment().getValue() != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The stored day is read as midnight UTC, matching the UTC milliseconds the picker
            // uses for its selection, so the preselected day is the stored day whatever the device
            // time zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                dateInitial = simpleDateFormat.parse(viewModel.getComment().getValue());
            } catch (ParseException e) {
                AppLogger.logError("com.mirabex.mirabex.orders.edit.HeaderFragment", e);
            }
        }
        CalendarConstraints.Builder constraintsBuilderRange = new CalendarConstraints.Builder();

        // The calendar opens on the month of the initial date and that day is preselected; no
        // range limits are set on selectable dates.
        constraintsBuilderRange.setOpenAt(dateInitial.getTime());

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setSelection(dateInitial.getTime());
        builder.setCalendarConstraints(constraintsBuilderRange.build());
        MaterialDatePicker<Long> datePicker = builder.build();

        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // the picker returns midnight UTC of the chosen day
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The chosen day is handed to the view model as yyyy-MM-dd text.
                String dateString = simpleDateFormat.format(new Date(selection));
                viewModel.setOrderDate(dateString);
            }
        });

        datePicker.show(getChildFragmentManager(), "datepicker");
    }
}
