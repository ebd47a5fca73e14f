/*
 * Shows and edits an order's header: client, date, document type, direction, three order
 * properties, price list, notes, three amounts and a distance label. newInstance packs the order
 * into arguments, and onCreate reads them back. onCreateView then replaces those values with the
 * host OrderHolder's current order when it has one, builds the spinners and selects the stored
 * ids. User changes go back to the holder through listeners, and the holder in turn reports
 * location changes here. A chosen client comes back through onActivityResult and onCompSelected. A
 * direction change on an order whose products have values is first confirmed through
 * DirectionChangeDialog.
 */
package com.mirabex.mirabex.orders;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_OrderProperty;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.types.Mobi_PriceList;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.compslist.CompsListActivity2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Level;

import app.adapters.ComDirectionAdapter;
import app.common.AppLogger;
import ui.dialog.DatePickerFragment;

/**
 * Implements the date-set, direction-prompt and location callbacks itself, so the date picker,
 * DirectionChangeDialog and the holder's location updates all report back to this same instance.
 */
public class OrderDocumentFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, DirectionChangeDialog
        .DirectionChangePromptListener, LocationListener {

    private static final String TAG = OrderDocumentFragment.class.getSimpleName();

    /**
     * Header state, filled from the arguments in onCreate and then overwritten from the holder's
     * order in onCreateView when that order exists. The spinner listeners keep it current
     * afterwards. A value of -1 in comDirectionId or priceListId matches the "not selected"
     * placeholder or an empty price list.
     */
    private String orderId;
    private String orderDate;
    private int orderTypeId;
    private int comDirectionId;
    private String notes;
    private double debt1;
    private double debt2;
    private double payment;
    private int orderProperty1Id;
    private int orderProperty2Id;
    private int orderProperty3Id;
    private int priceListId;

    private TextView pointNameView;
    private TextView distanceView;
    private EditText notesEditText;
    private EditText debt1EditText;
    private EditText debt2EditText;
    private EditText paymentEditText;

    private Spinner docTypeSpinner;
    private Spinner orderProperty1Spinner;
    private Spinner orderProperty2Spinner;
    private Spinner orderProperty3Spinner;
    private Spinner priceListSpinner;

    private TextView priceListLabel;
    private Spinner routeSpinner;
    /**
     * The host activity, cast in onAttach. Some methods check it for null before use and others
     * dereference it directly, so they rely on the fragment being attached.
     */
    private OrderHolder orderHolder;

    /**
     * Starts empty so the document type adapter always has a list, even when ORM.mobi_OrderParams
     * is null.
     */
    private ArrayList<Mobi_OrderType> orderTypes = new ArrayList<>();

    //Fields meta data
    private ArrayList<MetaField> metaFields;
    private Button dateButton;

    /**
     * Applies a client picked in the client list. It looks the client up in the comp store and
     * hands it to the holder. It then rebuilds the direction spinner from the holder's directions
     * and settles the direction: the current one if it is still listed, otherwise the first real
     * entry, otherwise none. Last, it asks the holder for a product line, passing flags that say
     * whether the price list or the direction moved.
     */
    private void onCompSelected(int compId) {

        // Captured before anything changes, so the two flags passed to addProductLine at the end
        // compare old against new.
        int prevPriceListId = priceListId;
        int oldComDirectionId = comDirectionId;

        long start = System.currentTimeMillis();
        Mobi_Comps comp = ALApp.getInstance().getComponentHolder().getCompStore().get(compId);

        // comp is null when the id is not in the store, for example -1 from a missing extra. The
        // name label then keeps its text, but setCompany still receives the null.
        if (comp != null) pointNameView.setText(comp.Comp_Name);

        if (orderHolder != null) {
            orderHolder.setCompany(comp);
            Log.d("Timing", "OnCompChanged: " + (System.currentTimeMillis() - start));
        }

        //update directions list
        ArrayAdapter routeAdapter = new ComDirectionAdapter(getContext(), android.R.layout.simple_spinner_item, buildComDirectionItems());
        routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        routeSpinner.setAdapter(routeAdapter);

        // A kept direction is reselected and its price lists refreshed. If it is absent from the
        // new list, this branch makes no selection and no refresh, and comDirectionId keeps its
        // old value.
        if (comDirectionId != -1) {
            for (int i = 0; i < routeAdapter.getCount(); i++) {

                if (((Mobi_ComDirection) routeAdapter.getItem(i)).ComDirection_Id == comDirectionId) {
                    routeSpinner.setSelection(i);
                    refreshPriceLists(compId, comDirectionId);
                    Log.d("Timing", "changePriceLists 1: " + (System.currentTimeMillis() - start));
                    break;
                }
            }

        } else if (routeAdapter.getCount() >= 2) {
            setComDirection(((Mobi_ComDirection) routeAdapter.getItem(1)).ComDirection_Id, false);
            routeSpinner.setSelection(1);
            Log.d("Timing", "setComDirectionId 1: " + (System.currentTimeMillis() - start));
        } else {
            // Only the placeholder exists, so the direction is cleared. setComDirection(-1) still
            // refreshes the price lists for direction -1.
            setComDirection(-1, false);
            routeSpinner.setSelection(0);
        }

        if (orderHolder != null) {
            // The ids passed here are the values after the branch above, so the flags are true
            // only when that branch changed them.
            orderHolder.addProductLine(orderId, comDirectionId, priceListId, prevPriceListId != priceListId, oldComDirectionId != comDirectionId);
            Log.d("Timing", "initProducts 1: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Replaces the items of the PriceListAdapter that onCreateView installed, so this must not run
     * before the view exists. The current priceListId is kept if it is listed, otherwise the first
     * entry is taken. An empty list sets -1 and hides the label and the spinner.
     */
    private void refreshPriceLists(int compId, int comDirectionId) {

        PriceListAdapter spr = (PriceListAdapter) priceListSpinner.getAdapter();
        spr.replaceItems(buildPriceListItems(compId, comDirectionId));
        spr.notifyDataSetChanged();

        if (spr.getCount() > 0) {
            priceListLabel.setVisibility(View.VISIBLE);
            priceListSpinner.setVisibility(View.VISIBLE);

            boolean priceListChosen = false;
            for (int i = 0; i < spr.getCount(); i++) {

                int priceId = ((PriceList) spr.getItem(i)).PriceList_Id;

                if (priceId == priceListId) {
                    priceListChosen = true;
                    priceListSpinner.setSelection(i);
                    break;
                }
            }

            // For example, with items 3 and 5 and a stored id of 8, priceListId becomes 3 and
            // position 0 is selected.
            if (!priceListChosen) {

                priceListId = ((PriceList) spr.getItem(0)).PriceList_Id;
                priceListSpinner.setSelection(0);
            }
        } else {
            priceListId = -1;
            priceListLabel.setVisibility(View.GONE);
            priceListSpinner.setVisibility(View.GONE);
        }

        // The holder is told the result every time, even when the id did not change, unlike
        // setPriceList, which reports only real changes.
        if (orderHolder != null) orderHolder.setSelectedGroup(priceListId);

    }

    /**
     * Position 0 is a placeholder with id -1 and the "not selected" text, followed by the holder's
     * directions. Callers rely on this one-position shift, and the method needs both a context and
     * a holder.
     */
    private List<Mobi_ComDirection> buildComDirectionItems() {

        List<Mobi_ComDirection> directions = new ArrayList<>();
        Mobi_ComDirection firstItem = new Mobi_ComDirection();
        firstItem.ComDirection_Id = -1;
        firstItem.ComDirection_Name = getContext().getString(R.string.not_selected);
        directions.add(firstItem);
        directions.addAll(orderHolder.getDirections());

        return directions;
    }

    /**
     * Builds the same placeholder-first list for property index 1, 2 or 3. The list is never
     * empty, so a stored id of -1 selects the placeholder.
     */
    private List<Mobi_OrderProperty> buildOrderPropertyItems(int property) {

        List<Mobi_OrderProperty> properties = new ArrayList<>();
        Mobi_OrderProperty firstItem = new Mobi_OrderProperty();
        firstItem.OrderProperty_Id = -1;
        firstItem.OrderProperty_Name = getContext().getString(R.string.not_selected);
        properties.add(firstItem);
        properties.addAll(orderHolder.getOrderProperties(property));

        return properties;
    }

    /**
     * Unlike the other builders this adds no placeholder, so an empty result leaves the price list
     * adapter empty and refreshPriceLists or onCreateView hides the spinner.
     */
    private List<PriceList> buildPriceListItems(int compId, int comDirectionId) {
        List<PriceList> priceLists = new ArrayList<>();
        priceLists.addAll(orderHolder.getProductsFor(compId, comDirectionId));
        return priceLists;
    }

    private void loadMetaFields() {
        // Field metadata is loaded once per onCreate, and applyFieldVisibility later walks this
        // list.
        HashMap<String, MetaField> map = ORM.getMDMap("10806");
        metaFields = new ArrayList<>(map.values());
        // The values of a HashMap come in no fixed order, so they are sorted with MFComparator
        // before use.
        Collections.sort(metaFields, MetaField.MFComparator);

        // drop fields whose hide flags contain bit 4
        Iterator<MetaField> it = metaFields.iterator();
        MetaField metaField;
        while (it.hasNext()) {
            metaField = it.next();
            // Removal goes through the iterator so the loop does not fail with
            // ConcurrentModificationException. For example, hide 5 (binary 101) AND 4 gives 4, so
            // the field is dropped, while hide 3 gives 0 and the field stays.
            if ((metaField.hide & 4) == 4) it.remove();
        }
    }

    /**
     * Each key written here is read back in onCreate under exactly the same string, including the
     * three property keys that contain a space. onCreateView uses the same getter-to-field
     * mapping, so a change here has to be repeated there.
     */
    public static OrderDocumentFragment newInstance(OrderData order) {
        Bundle args = new Bundle();
        args.putString("EXTRA_ORDER_ID", order.getNumber());
        args.putString("EXTRA_ORDER_DATE", order.getDate());
        args.putInt("EXTRA_ORDER_TYPE_ID", order.getTypeId());
        args.putInt("EXTRA_COM_DIRECTION_ID", order.getDirectionId());
        args.putString("EXTRA_COMP_NAME", order.getClientName());
        args.putString("EXTRA_NOTES", order.getNote());
        args.putDouble("EXTRA_ORDER_DEBT1", order.getTotalAmount());
        args.putDouble("EXTRA_ORDER_DEBT2", order.getTaxAmount());
        args.putDouble("EXTRA_ORDER_PAYMENT", order.getDiscount());
        args.putInt("EXTRA ORDER_PROPERTY1", order.getReadyCount());
        args.putInt("EXTRA ORDER_PROPERTY2", order.getSentCount());
        args.putInt("EXTRA ORDER_PROPERTY3", order.getDeliveredCount());
        args.putInt("EXTRA_ORDER_PRICELIST", order.getStatus());

        OrderDocumentFragment fragment = new OrderDocumentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Makes visible the container of every field still in metaFields and sets captions on the
     * three property labels. Names not handled by the switch leave layoutId at 0 and are skipped.
     * Containers no field names keep the visibility the layout file gives them.
     */
    private void applyFieldVisibility(View view) {

        int layoutId;
        View layout;

        for (MetaField field : metaFields) {
            layoutId = 0;

            // The property captions come from the metadata rather than from string resources, so
            // each label shows whatever the field metadata calls it.
            switch (field.name) {
                case "OrderType_Id":
                    layoutId = R.id.layoutDocType;
                    break;
                case "Note":
                    layoutId = R.id.layout_notes;
                    break;
                case "ComDirection_Id":
                    layoutId = R.id.layoutComDirection;
                    break;
                case "OrderProperty1_Id":
                    TextView label1 = view.findViewById(R.id.label_orderProperty1);
                    label1.setText(field.caption);
                    layoutId = R.id.layout_orderProperty1;
                    break;
                case "OrderProperty2_Id":
                    TextView label2 = view.findViewById(R.id.label_orderProperty2);
                    label2.setText(field.caption);
                    layoutId = R.id.layout_orderProperty2;
                    break;
                case "OrderProperty3_Id":
                    TextView label3 = view.findViewById(R.id.label_orderProperty3);
                    label3.setText(field.caption);
                    layoutId = R.id.layout_orderProperty3;
                    break;
                case "Debt1":
                    layoutId = R.id.layout_debt1;
                    break;
                case "Debt2":
                    layoutId = R.id.layout_debt2;
                    break;
                case "Payment":
                    layoutId = R.id.layout_payment;
                    break;
            }

            if (layoutId != 0 && view != null) {
                layout = view.findViewById(layoutId);
                if (layout != null) layout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Stores the direction, then, if a holder exists, refreshes the price lists and reloads
     * products. The price list refresh uses the holder order's getPriority() value as the company
     * id. Without a holder only the field changes.
     */
    private void setComDirection(int id, boolean noReload) {
        comDirectionId = id;

        if (orderHolder != null) {

            // Captured before refreshPriceLists can move priceListId, so loadProducts receives the
            // id that was in effect before the change.
            int prevPriceListId = priceListId;

            refreshPriceLists(orderHolder.getOrder().getPriority(), id);

            orderHolder.loadProducts(comDirectionId, noReload, prevPriceListId);
        }
    }

    /**
     * Shows the distance only when the holder is read-only and its order's getPriority() is not
     * -1, and hides it otherwise. getString throws IllegalStateException when the fragment has no
     * context, which the isDetached check does not fully cover, so that exception is caught and
     * logged.
     */
    private void updateDistance(float distance) {
        try {
            if (!isDetached() && distanceView != null) {

                if (orderHolder.isReadOnly() && orderHolder.getOrder().getPriority() != -1) {
                    distanceView.setVisibility(View.VISIBLE);

                    String distStr;

                    // Both coordinates at 0 mean no position, so status text is shown instead of a
                    // number. The text depends on isEditable().
                    if (orderHolder.getOrder().getLatitude() == 0 && orderHolder.getOrder().getLongitude() == 0) {
                        distStr = orderHolder.isEditable() ? getString(R.string.location_in_progress) : getString(R.string.location_not_avail);
                    } else
                        distStr = distance < 1000 ? getString(R.string.label_distance_meters, distance) : getString(R.string.label_distance_kilometers, (distance / 1000));

                    // The text is underlined through HTML because tapping the view opens a route
                    // to the client.
                    Spanned spanned = Html.fromHtml(String.format("<u>%s</u>", distStr));
                    distanceView.setText(spanned);

                    distanceView.setTextColor(orderHolder.getOrderStatus());
                } else distanceView.setVisibility(View.GONE);
            }
        } catch (IllegalStateException ex) {
            AppLogger.logWithThrowable(TAG, Level.ERROR, ex);
        }
    }

    /**
     * Changes only on a real difference, so repeated spinner callbacks for the same id do not call
     * the holder again.
     */
    private void setPriceList(int priceList) {

        if (priceListId != priceList) {
            priceListId = priceList;
            if (orderHolder != null) orderHolder.setSelectedGroup(priceListId);

        }

    }

    /**
     * An index outside 1..3 changes no field but is still passed to the holder. Unlike the other
     * setters this dereferences orderHolder with no null check.
     */
    private void setOrderProperty(int property, int id) {

        switch (property) {
            case 1:
                orderProperty1Id = id;
                break;
            case 2:
                orderProperty2Id = id;
                break;
            case 3:
                orderProperty3Id = id;
        }

        orderHolder.setSelectedGroupAndFilter(property, id);
    }

    private void setOrderType(int orderType) {

        orderTypeId = orderType;

        if (orderHolder != null) orderHolder.setSelectedFilter(orderType);

    }

    /**
     * Passes the current date string to the picker as EXTRA_DATE and registers this fragment so
     * the chosen date arrives in onDateSet. The dialog is shown on the child fragment manager.
     */
    private void showDatePicker(String date) {
        DatePickerFragment dialog = new DatePickerFragment();

        Bundle args = new Bundle();
        args.putString("EXTRA_DATE", date);
        dialog.setArguments(args);

        dialog.setOnDateSetListener(this);

        dialog.show(getChildFragmentManager(), "datePicker");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the one the client name click uses. A missing extra yields -1, which
        // onCompSelected looks up like any other id.
        if (requestCode == 100 && resultCode == android.app.Activity.RESULT_OK) {
            onCompSelected(data.getIntExtra("EXTRA_COMP_ID", -1));
            // The distance is refreshed because changing the client can change getPriority() and
            // the order's coordinates.
            updateDistance(orderHolder.getCommission());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must implement OrderHolder. The fragment then registers itself as a
            // location listener so the distance label can follow position updates.
            setOrderHolder((OrderHolder) context);
            orderHolder.addLocationListener(this);

        } catch (ClassCastException e) {
            // Rethrown with a message that names the host, so the cause is clear in the crash log.
            throw new ClassCastException(context.toString() + " must implement OrderHolder");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the date button registers this listener.
        if (v.getId() == R.id.datestart) {
            showDatePicker(orderDate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments built by newInstance. These values are only a starting point, because
        // onCreateView overwrites them when the holder has an order.
        orderId = getArguments().getString("EXTRA_ORDER_ID");
        orderDate = getArguments().getString("EXTRA_ORDER_DATE");
        orderTypeId = getArguments().getInt("EXTRA_ORDER_TYPE_ID");
        comDirectionId = getArguments().getInt("EXTRA_COM_DIRECTION_ID");
        notes = getArguments().getString("EXTRA_NOTES");
        debt1 = getArguments().getDouble("EXTRA_ORDER_DEBT1");
        debt2 = getArguments().getDouble("EXTRA_ORDER_DEBT2");
        payment = getArguments().getDouble("EXTRA_ORDER_PAYMENT");
        orderProperty1Id = getArguments().getInt("EXTRA ORDER_PROPERTY1");
        orderProperty2Id = getArguments().getInt("EXTRA ORDER_PROPERTY2");
        orderProperty3Id = getArguments().getInt("EXTRA ORDER_PROPERTY3");
        priceListId = getArguments().getInt("EXTRA_ORDER_PRICELIST");

        // A missing OrderTypes list becomes an empty one, so the document type spinner still gets
        // an adapter.
        if (ORM.mobi_OrderParams != null) {
            orderTypes = ORM.mobi_OrderParams.OrderTypes == null ? new ArrayList<Mobi_OrderType>() : ORM.mobi_OrderParams.OrderTypes;
        }

        loadMetaFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.documents_fragment, container, false);

        // The holder's current order wins over the creation-time arguments, so a recreated view
        // shows what the holder holds now.
        if (orderHolder.getOrder() != null) {
            orderId = orderHolder.getOrder().getNumber();
            orderDate = orderHolder.getOrder().getDate();
            orderTypeId = orderHolder.getOrder().getTypeId();
            comDirectionId = orderHolder.getOrder().getDirectionId();
            notes = orderHolder.getOrder().getNote();
            debt1 = orderHolder.getOrder().getTotalAmount();
            debt2 = orderHolder.getOrder().getTaxAmount();
            payment = orderHolder.getOrder().getDiscount();
            orderProperty1Id = orderHolder.getOrder().getReadyCount();
            orderProperty2Id = orderHolder.getOrder().getSentCount();
            orderProperty3Id = orderHolder.getOrder().getDeliveredCount();
            priceListId = orderHolder.getOrder().getStatus();
        }

        ((TextView) view.findViewById(R.id.guid)).setText(orderId);

        pointNameView = view.findViewById(R.id.point_name);
        // The argument name is shown first and is replaced only when the order's client name is
        // non-empty.
        pointNameView.setText(getArguments().getString("EXTRA_COMP_NAME"));

        if (!TextUtils.isEmpty(orderHolder.getOrder().getClientName())) {
            pointNameView.setText(orderHolder.getOrder().getClientName());
        }

        pointNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current direction to the client list, and the result comes back in
                // onActivityResult under code 100.
                Intent intent = new Intent(getContext(), CompsListActivity2.class);
                intent.putExtra("EXTRA_COM_DIRECTION_ID", comDirectionId);
                startActivityForResult(intent, 100);
            }
        });

        // Controls are enabled only when getEditMode() returns 0, and the same rule applies to
        // every editable view below.
        pointNameView.setEnabled(orderHolder.getEditMode() == 0);

        dateButton = view.findViewById(R.id.datestart);
        dateButton.setText(orderDate);
        dateButton.setOnClickListener(this);

        if (orderHolder != null) dateButton.setEnabled(orderHolder.getEditMode() == 0);

        ArrayAdapter docTypeAdapter = new OrderTypeAdapter(getContext(), android.R.layout.simple_spinner_item, orderTypes);
        docTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter routeAdapter = new ComDirectionAdapter(getContext(), android.R.layout.simple_spinner_item, buildComDirectionItems());
        routeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Price lists are built for the order's getPriority() value and its direction id, the same
        // pair setComDirection uses later.
        PriceListAdapter priceListAdapter = new PriceListAdapter(getContext(), android.R.layout.simple_spinner_item, buildPriceListItems(orderHolder.getOrder().getPriority(), orderHolder.getOrder().getDirectionId()));
        priceListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceListLabel = view.findViewById(R.id.labelOrderPriceList);

        priceListSpinner = view.findViewById(R.id.spinnerOrderProceList);
        priceListSpinner.setAdapter(priceListAdapter);

        // If priceListId is not in the list, no selection is made here and the field keeps its
        // value.
        if (!priceListAdapter.isEmpty()) for (int i = 0; i < priceListAdapter.getCount(); i++) {

            int priceId = priceListAdapter.getItem(i).PriceList_Id;

            if (priceId == priceListId) {
                priceListSpinner.setSelection(i);
                break;
            }
        }

        // An empty price list hides both the label and the spinner, matching what
        // refreshPriceLists does later.
        if (priceListAdapter.getCount() == 0) {
            priceListLabel.setVisibility(View.GONE);
            priceListSpinner.setVisibility(View.GONE);
        } else {
            priceListLabel.setVisibility(View.VISIBLE);
            priceListSpinner.setVisibility(View.VISIBLE);
        }

        priceListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Mobi_PriceList item = ((Mobi_PriceList) parent.getAdapter().getItem(position));
                int priceList = item.PriceList_Id;

                // The guard ignores callbacks that report the id already stored, for example after
                // a programmatic setSelection.
                if (priceList != priceListId) setPriceList(priceList);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A plain ArrayAdapter renders each item through its toString(), unlike the custom
        // adapters used for types, directions and price lists.
        ArrayAdapter orderPropertyAdapter1 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, buildOrderPropertyItems(1));
        orderPropertyAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        orderProperty1Spinner = view.findViewById(R.id.orderProperty1);
        orderProperty1Spinner.setAdapter(orderPropertyAdapter1);

        // This list always holds at least the placeholder, so the emptiness check always passes
        // and an id of -1 selects position 0.
        if (!orderPropertyAdapter1.isEmpty()) {
            for (int i = 0; i < orderPropertyAdapter1.getCount(); i++) {
                if (((Mobi_OrderProperty) orderPropertyAdapter1.getItem(i)).OrderProperty_Id == orderProperty1Id) {
                    orderProperty1Spinner.setSelection(i);
                    break;
                }
            }
        }

        orderProperty1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Mobi_OrderProperty orderProperty1 = ((Mobi_OrderProperty) parent.getAdapter().getItem(position));
                int property1 = orderProperty1.OrderProperty_Id;

                // Only a real change reaches the holder through setOrderProperty. The same pattern
                // repeats for properties 2 and 3.
                if (property1 != orderProperty1Id) setOrderProperty(1, property1);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter orderPropertyAdapter2 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, buildOrderPropertyItems(2));
        orderPropertyAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        orderProperty2Spinner = view.findViewById(R.id.orderProperty2);
        orderProperty2Spinner.setAdapter(orderPropertyAdapter2);

        if (!orderPropertyAdapter2.isEmpty()) {
            for (int i = 0; i < orderPropertyAdapter2.getCount(); i++) {
                if (((Mobi_OrderProperty) orderPropertyAdapter2.getItem(i)).OrderProperty_Id == orderProperty2Id) {
                    orderProperty2Spinner.setSelection(i);
                    break;
                }
            }
        }

        orderProperty2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Mobi_OrderProperty orderProperty2 = ((Mobi_OrderProperty) parent.getAdapter().getItem(position));
                int property2 = orderProperty2.OrderProperty_Id;

                if (property2 != orderProperty2Id) setOrderProperty(2, property2);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter orderPropertyAdapter3 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, buildOrderPropertyItems(3));
        orderPropertyAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        orderProperty3Spinner = view.findViewById(R.id.orderProperty3);
        orderProperty3Spinner.setAdapter(orderPropertyAdapter3);

        if (!orderPropertyAdapter3.isEmpty()) {
            for (int i = 0; i < orderPropertyAdapter3.getCount(); i++) {
                if (((Mobi_OrderProperty) orderPropertyAdapter3.getItem(i)).OrderProperty_Id == orderProperty3Id) {
                    orderProperty3Spinner.setSelection(i);
                    break;
                }
            }
        }

        orderProperty3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Mobi_OrderProperty orderProperty3 = ((Mobi_OrderProperty) parent.getAdapter().getItem(position));
                int property3 = orderProperty3.OrderProperty_Id;

                if (property3 != orderProperty3Id) setOrderProperty(3, property3);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        docTypeSpinner = view.findViewById(R.id.doc_type_spn);

        // A failure here is only logged. The selection loop below reads docTypeAdapter directly
        // and does not depend on the spinner having accepted it.
        try {
            docTypeSpinner.setAdapter(docTypeAdapter);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }

        if (docTypeAdapter.getCount() > 0) {
            for (int i = 0; i < docTypeAdapter.getCount(); i++) {
                int id = ((Mobi_OrderType) docTypeAdapter.getItem(i)).OrderType_Id;

                if (id == orderTypeId) {
                    docTypeSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Applies the same edit-mode rule to the four spinners created above. The route spinner
        // gets it after its adapter is set.
        if (orderHolder != null) {
            docTypeSpinner.setEnabled(orderHolder.getEditMode() == 0);
            orderProperty1Spinner.setEnabled(orderHolder.getEditMode() == 0);
            orderProperty2Spinner.setEnabled(orderHolder.getEditMode() == 0);
            orderProperty3Spinner.setEnabled(orderHolder.getEditMode() == 0);
            priceListSpinner.setEnabled(orderHolder.getEditMode() == 0);
        }

        docTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                Mobi_OrderType item = (Mobi_OrderType) parent.getAdapter().getItem(pos);
                int typeId = item.OrderType_Id;

                if (typeId != orderTypeId) setOrderType(typeId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        routeSpinner = view.findViewById(R.id.route_spn);

        routeSpinner.setAdapter(routeAdapter);

        if (!routeAdapter.isEmpty()) {
            for (int i = 0; i < routeAdapter.getCount(); i++) {
                int id = ((Mobi_ComDirection) routeAdapter.getItem(i)).ComDirection_Id;

                if (id == comDirectionId) {
                    routeSpinner.setSelection(i);
                    break;
                }
            }
        }

        if (orderHolder != null) routeSpinner.setEnabled(orderHolder.getEditMode() == 0);

        routeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Callbacks after the state is saved are ignored, because showing a DialogFragment
            // after onSaveInstanceState throws IllegalStateException.
            if (!isStateSaved()) {
                Mobi_ComDirection item = (Mobi_ComDirection) parent.getAdapter().getItem(pos);
                int dirId = item.ComDirection_Id;

                if (dirId != comDirectionId) {
                    Log.d(TAG, "ComDirection changed");

                    // If any product already has a value, the user is asked first. The dialog gets
                    // the new and the old id, and its answer arrives in onNewDirectionChosen or
                    // onOldDirectionChosen. Meanwhile the spinner already shows the new entry.
                    // With no valued products the change is applied at once with noReload true.
                    if (orderHolder.getOrder().countProductsWithValue() > 0) {
                        DirectionChangeDialog dialog = DirectionChangeDialog.newInstance(dirId, comDirectionId);
                        dialog.show(getChildFragmentManager(), DirectionChangeDialog.TAG);
                    } else setComDirection(dirId, true);
                }
            }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        notesEditText = view.findViewById(R.id.notes);
        notesEditText.setText(notes);

        // Every edit of the notes is passed whole to the holder's setTitle.
        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (orderHolder != null) orderHolder.setTitle(s.toString());
            }
        });
        notesEditText.setEnabled(orderHolder.getEditMode() == 0);

        debt1EditText = view.findViewById(R.id.debt1);

        // Zero leaves the field empty. Other values get two decimals in Locale.US so the separator
        // is a point, which Double.valueOf below can parse. For example, 12.5 becomes "12.50".
        if (debt1 != 0) debt1EditText.setText(String.format(Locale.US, "%.2f", debt1));

        debt1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text counts as 0. Non-numeric text throws NumberFormatException and is
                    // ignored, and the holder keeps its last parsed value. The same applies to
                    // debt2 and payment.
                    if (orderHolder != null) orderHolder.setMarkup(s.length() == 0 ? 0 : Double.valueOf(s.toString()));

                } catch (NumberFormatException ex) {
                }
            }
        });
        debt1EditText.setEnabled(orderHolder.getEditMode() == 0);

        debt2EditText = view.findViewById(R.id.debt2);

        if (debt2 != 0) debt2EditText.setText(String.format(Locale.US, "%.2f", debt2));

        debt2EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (orderHolder != null) orderHolder.setTotalValue(s.length() == 0 ? 0 : Double.valueOf(s.toString()));
                } catch (NumberFormatException ex) {

                }
            }
        });
        debt2EditText.setEnabled(orderHolder.getEditMode() == 0);

        paymentEditText = view.findViewById(R.id.payment);

        if (payment != 0) paymentEditText.setText(String.format(Locale.US, "%.2f", payment));

        paymentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    if (orderHolder != null) orderHolder.setDiscountValue(s.length() == 0 ? 0 : Double.valueOf(s.toString()));
                } catch (NumberFormatException ex) {
                }

            }
        });
        paymentEditText.setEnabled(orderHolder.getEditMode() == 0);

        distanceView = view.findViewById(R.id.tvDistance);
        // Tapping the distance opens a route to the client found under the order's getPriority()
        // value. Nothing happens if no client is found.
        distanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mobi_Comps comp = ALApp.getInstance().getComponentHolder().getCompStore().get(orderHolder.getOrder().getPriority());
                if (comp != null) ((ALApp) getActivity().getApplication()).routeInGoogleMaps(comp.lat, comp.lng);
            }
        });
        // Sets the initial label text from the holder's getCommission() value. Location callbacks
        // update it later.
        updateDistance(orderHolder.getCommission());

        // Runs last so every container already exists when its visibility is set.
        applyFieldVisibility(view);

        return view;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        // DatePicker months start at 0, and Calendar.set expects the same numbering, so month 0 is
        // formatted as 01.
        calendar.set(year, month, day);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        orderDate = format.format(calendar.getTime());
        dateButton.setText(orderDate);

        // The formatted date is stored, shown on the button and passed to the holder's
        // setSearchText.
        orderHolder.setSearchText(orderDate);

    }

    @Override
    public void onOldDirectionChosen(int dirId) {

        // The user kept the old direction, so the spinner is moved back to comDirectionId, which
        // was never changed, and dirId is not used. The listener then sees the stored id and does
        // nothing.
        for (int i = 0; i < routeSpinner.getAdapter().getCount(); i++) {
            int id = ((Mobi_ComDirection) routeSpinner.getAdapter().getItem(i)).ComDirection_Id;

            if (id == comDirectionId) {
                routeSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Called by onAttach with the host activity, and it can also be called to supply a holder
     * directly.
     */
    public void setOrderHolder(OrderHolder orderHolder) {
        this.orderHolder = orderHolder;
    }

    @Override
    public void onNewDirectionChosen(int dirId) {
        // Applies the confirmed direction with noReload true, the same call made when no product
        // has a value.
        setComDirection(dirId, true);
    }

    @Override
    public void onLocationChanged(Location location) {
        // All four location callbacks only redraw the label from the holder's getCommission()
        // value. The Location argument is not read.
        updateDistance(orderHolder.getCommission());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        updateDistance(orderHolder.getCommission());
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateDistance(orderHolder.getCommission());
    }

    @Override
    public void onProviderDisabled(String provider) {
        updateDistance(orderHolder.getCommission());
    }
}
