/*
 * Holds the order edit screen's state as LiveData: client, direction, price list, order type,
 * three properties, date, note, typed amounts, product lines, filters, totals, debts and distance
 * to the client. loadState takes one of three paths: loadOrder for a stored id, startNewOrder for
 * a new guid, or restoreOrder for a fresh order of a client. Each path reads SqliteOrderStore and
 * ORM tables, then loads lines, rebuilds filter sets and recomputes totals. Edits change the
 * shared product list in place and set dirty. saveOrder parses the typed amounts and stores an
 * OrderData, and confirmOrder saves when dirty, marks the order ready and enqueues an upload.
 */
package app.orders;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.al_classes.types.Mobi_OrderProperty;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.types.Mobi_PriceList;
import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.NameValuePair;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderData;
import com.mirabex.mirabex.orders.OrderProductsListItem;
import com.mirabex.mirabex.orders.OrderAmounts;
import com.mirabex.mirabex.orders.PriceList;
import com.mirabex.mirabex.orders.ProductsAdapter;
import com.mirabex.mirabex.services.ALUploader;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppLogger;
import app.common.AppUtils;
import app.orders.service.SqliteOrderStore;

/**
 * Every LiveData field is final and assigned at construction, so the getters at the end never
 * return null. The public lists and arrays are filled by the load methods and read directly by the
 * screen.
 */
public class EditOrderViewModel extends ViewModel {

    /**
     * Becomes true only at the end of loadState, after one of the three load paths has finished.
     */
    public boolean initialized;
    private final MutableLiveData<String> orderId;
    private final MutableLiveData<Mobi_Comps> comp;
    private final MutableLiveData<String> note;
    /**
     * debt1, debt2 and payment hold parsed numbers. The text the user types lives in debt1Text,
     * debt2Text and paymentText until saveOrder parses it into these.
     */
    private final MutableLiveData<Double> debt1 = new MutableLiveData<>();
    private final MutableLiveData<Double> debt2 = new MutableLiveData<>();
    private final MutableLiveData<Double> payment;
    private final MutableLiveData<String> orderDate;
    private final MutableLiveData<Integer> selectedIndex;
    private final MutableLiveData<Mobi_ComDirection> direction;
    private final MutableLiveData<List<OrderProductsListItem>> products;
    /**
     * Seeded with -1 in the constructor; updateProductRow sets it to the id of the line just
     * edited so observers can refresh that row.
     */
    private final MutableLiveData<Integer> changedProductId;
    private final MutableLiveData<Mobi_OrderProperty> property1;
    private final MutableLiveData<Mobi_OrderProperty> property2;
    private final MutableLiveData<Mobi_OrderProperty> property3;
    private final MutableLiveData<Mobi_OrderType> orderType;
    private final MutableLiveData<Mobi_PriceList> priceList;
    private final MutableLiveData<List<Mobi_ComDirection>> directions;
    private final MutableLiveData<List<PriceList>> priceLists;
    private final MutableLiveData<NameValuePair> error;
    private final MutableLiveData<Float> distance;
    private final MutableLiveData<Integer> distanceColor;
    /**
     * loadState sets this to true. setAutoLocate recomputes the distance when it is switched on.
     */
    public boolean autoLocate;
    /**
     * The last fix passed to setLocation, kept so changeComp and setAutoLocate can recompute the
     * distance for a new client without waiting for a new fix.
     */
    private Location lastLocation;
    private final MutableLiveData<Boolean> filtersChanged;
    private final MutableLiveData<OrderAmounts> totals;
    /**
     * True once anything changes after a load or save; saveOrder and deleteOrder reset it to
     * false, and confirmOrder saves first only while it is true.
     */
    private final MutableLiveData<Boolean> dirty = new MutableLiveData<>();
    private final MutableLiveData<List<Mobi_Debts>> debts;
    private final MutableLiveData<Boolean> directionChanged;
    /**
     * Current product group and selected filter ids; rebuildFilters trims it to what the loaded
     * lines actually use.
     */
    private final MutableLiveData<ProductFilters> filterState;
    private final MutableLiveData<Boolean> closeRequested;

    /**
     * Distinct filter and group ids gathered from the current lines by rebuildFilters.
     */
    public ArrayList<Integer> productFilterIds;
    public ArrayList<Integer> productGroupIds;
    public List<Mobi_OrderType> orderTypes;
    public List<Mobi_OrderProperty> orderProperties1;
    public List<Mobi_OrderProperty> orderProperties2;
    public List<Mobi_OrderProperty> orderProperties3;
    /**
     * Product metadata fields from loadProductFields, sorted by MFComparator, with every field
     * whose hide value has bit 4 set removed.
     */
    public ArrayList<MetaField> editFields;
    /**
     * Rebuilt by updateFieldLayout for each order type. totalWidth is the sum of the widths of the
     * fields kept here.
     */
    public ArrayList<MetaField> listFields;
    /**
     * The selected order type's Show_Fields split on commas; these names override the hide bit in
     * updateFieldLayout. It keeps its previous value when no type matches.
     */
    public String[] showFields;
    public int totalWidth;
    /**
     * Formats with at most two decimals, a dot separator and no grouping, so saveOrder's
     * Double.valueOf can parse the text back. For example 1500.456 gives "1500.46" and 10.0 gives
     * "10".
     */
    DecimalFormat amountFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
    /**
     * Guid given to startNewOrder; cleared once saveOrder succeeds.
     */
    private String orderGuid = null;
    /**
     * Maps each product group id to the filter ids used by its lines. Key -1 holds the union over
     * all groups.
     */
    public HashMap<Integer, Set<Integer>> filtersByGroup = new HashMap<>();
    /**
     * Typed amount texts, parsed only on save. applyOrder leaves them null when the stored amount
     * is zero, so an untouched zero is saved as null and written as 0.
     */
    private String debt1Text;
    private String debt2Text;
    private String paymentText;
    /**
     * Note text kept apart from the note LiveData; saveOrder copies it into note before building
     * the order.
     */
    private String comment;
    private SqliteOrderStore repository;

    /**
     * Seeds dirty false, changedProductId -1, empty direction and price list lists, filtersChanged
     * false and a default ProductFilters. It then loads the default selections and the editable
     * product fields.
     */
    public EditOrderViewModel() {
        // The repository must be set before loadInitialData at the end of the constructor asks it
        // for price lists.
        this.repository = ALApp.getInstance().getComponentHolder().getOrderRepository();
        dirty.setValue(false);
        this.orderId = new MutableLiveData<>();
        this.comp = new MutableLiveData<>();
        this.note = new MutableLiveData<>();
        this.payment = new MutableLiveData<>();
        this.orderDate = new MutableLiveData<>();
        this.selectedIndex = new MutableLiveData<>();
        this.direction = new MutableLiveData<>();
        this.products = new MutableLiveData<>();
        this.changedProductId = new MutableLiveData<>();
        changedProductId.setValue(-1);
        // orderTime and location are declared further down beside their setters; being final, they
        // still have to be assigned here.
        this.orderTime = new MutableLiveData<>();
        this.location = new MutableLiveData<>();

        this.orderType = new MutableLiveData<>();
        this.property1 = new MutableLiveData<>();
        this.property2 = new MutableLiveData<>();
        this.property3 = new MutableLiveData<>();
        this.directions = new MutableLiveData<>();
        directions.setValue(new ArrayList<>());
        this.priceLists = new MutableLiveData<>();
        priceLists.setValue(new ArrayList<>());
        this.priceList = new MutableLiveData<>();
        this.error = new MutableLiveData<>();
        new MutableLiveData<Boolean>().setValue(false);
        this.distance = new MutableLiveData<>();
        this.distanceColor = new MutableLiveData<>();
        this.filtersChanged = new MutableLiveData<>();
        filtersChanged.setValue(false);
        this.totals = new MutableLiveData<>();
        this.debts = new MutableLiveData<>();
        this.directionChanged = new MutableLiveData<>();
        directionChanged.setValue(null);
        this.filterState = new MutableLiveData<>();
        filterState.setValue(new ProductFilters());
        this.closeRequested = new MutableLiveData<>();
        closeRequested.setValue(true);

        // Runs after every LiveData exists, because it sets orderType, directions, priceLists and
        // priceList.
        loadInitialData();
        loadProductFields();
    }

    /**
     * Searches the current directions list. It falls back to the first entry when dirID is -1 or
     * not found, and returns null only when the list is empty. With ids [5, 7]: 7 gives 7, 9 gives
     * 5, and -1 gives 5.
     */
    private Mobi_ComDirection findDirectionById(int dirID) {
        Mobi_ComDirection mobiComDirection = null;
        if (directions != null && directions.getValue() != null) {
            if (directions.getValue().size() > 0) {
                mobiComDirection = directions.getValue().get(0);
            }

            if (dirID != -1) {
                for (Mobi_ComDirection dir : directions.getValue()) {
                    if (dir.ComDirection_Id == dirID) {
                        mobiComDirection = dir;
                        break;
                    }
                }
            }
        }

        return mobiComDirection;
    }

    /**
     * Error callback of changeDirection: publishes the failure under the key "setComDirection",
     * then requests closing the screen.
     */
    private void onSetDirectionError(Throwable e) {
        error.setValue(new NameValuePair("setComDirection", e.getMessage()));
        requestClose();
    }

    /**
     * Picks orderProperties1, 2 or 3 by index and returns the entry with propId. Unlike
     * findOrderType there is no fallback, so an unknown id or an index outside 1 to 3 gives null,
     * which buildOrder writes as -1.
     */
    private Mobi_OrderProperty findOrderProperty(int index, int propId) {

        Mobi_OrderProperty property = null;
        List<Mobi_OrderProperty> orderProperties = null;

        switch (index) {
            case 1:
                orderProperties = orderProperties1;
                break;
            case 2:
                orderProperties = orderProperties2;
                break;
            case 3:
                orderProperties = orderProperties3;
                break;
        }

        if (orderProperties != null) {
            for (Mobi_OrderProperty item : orderProperties) {
                if (item.OrderProperty_Id == propId) {
                    property = item;
                    break;
                }
            }
        }

        return property;
    }

    /**
     * Dereferences orderType, comp and direction, so these must be set; saveOrder checks comp and
     * direction first. A missing location or amount becomes 0, and a missing property or price
     * list becomes -1.
     */
    private OrderData buildOrder() {
        OrderData orderData = new OrderData(
            orderId.getValue(),
            orderDate.getValue(),
            orderType.getValue().OrderType_Id,
            comp.getValue().Comp_Id,
            direction.getValue().ComDirection_Id,
            serializeProducts(),
            0,
            selectedIndex.getValue(),
            orderTime.getValue(),
            location.getValue() == null ? 0d : location.getValue().getLatitude(),
            location.getValue() == null ? 0d : location.getValue().getLongitude(),
            note.getValue(),
            debt1.getValue() == null ? 0d : debt1.getValue(),
            debt2.getValue() == null ? 0d : debt2.getValue(),
            payment.getValue() != null ? payment.getValue() : 0d,
            property1.getValue() == null ? -1 : property1.getValue().OrderProperty_Id,
            property2.getValue() == null ? -1 : property2.getValue().OrderProperty_Id,
            property3.getValue() == null ? -1 : property3.getValue().OrderProperty_Id,
            priceList.getValue() == null ? -1 : priceList.getValue().PriceList_Id);
        // The JSON built by serializeProducts holds only filled lines, while this attaches the
        // whole in-memory list as well.
        orderData.setProducts(products.getValue());
        orderData.setTypeName(orderType.getValue().OrderType_Name);
        orderData.setAddress(comp.getValue().Address);
        orderData.setClientName(comp.getValue().Comp_Name);
        orderData.setDirectionName(direction.getValue().ComDirection_Name);
        return orderData;
    }

    private Mobi_OrderType findOrderType(int typeId) {
        Mobi_OrderType result = null;
        if (orderTypes != null && orderTypes.size() > 0) {
            result = orderTypes.get(0);
            for (Mobi_OrderType type : orderTypes) {
                if (type.OrderType_Id == typeId) {
                    result = type;
                    break;
                }
            }
        }
        return result;
    }

    private PriceList findPriceList(int priceId)
    {
        PriceList result = null;
        if (priceLists != null && priceLists.getValue() != null && priceLists.getValue().size() > 0) {
            result = priceLists.getValue().get(0);

            for (PriceList price: priceLists.getValue()) {
                if (price.PriceList_Id == priceId) {
                    result = price;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * For each of the three quantities (order, return, rest), the total gets the quantity sum, the
     * count of lines where it is nonzero, and five sums of quantity times Price_Sale through
     * Price_Sale5. One line with order 2, return 1, Price_Sale 10 and Price_Sale2 4 gives subtotal
     * 2, lineCount 1, discountTotal 20, taxTotal 8, weight 1, itemCount 1, volume 10 and distance
     * 4.
     */
    private void recalcTotals() {
        //подсчеты
        OrderAmounts totals = new OrderAmounts();
        if (products.getValue() != null) {
            for (int i = 0; i < products.getValue().size(); i++) {
                OrderProductsListItem product = products.getValue().get(i);
                // A line with all three quantities zero adds nothing, so it is skipped.
                if (product.getOrderQty() != 0 ||
                        product.getReturnQty() != 0 ||
                        product.getRestQty() != 0) {

                    totals.subtotal += product.getOrderQty();
                    if (product.getOrderQty() != 0) {
                        ++totals.lineCount;
                    }
                    totals.discountTotal += product.getOrderQty() * product.Price_Sale;
                    totals.taxTotal += product.getOrderQty() * product.Price_Sale2;
                    totals.grandTotal += product.getOrderQty() * product.Price_Sale3;
                    totals.paidTotal += product.getOrderQty() * product.Price_Sale4;
                    totals.debtTotal += product.getOrderQty() * product.Price_Sale5;
                    totals.weight += product.getReturnQty();
                    if (product.getReturnQty() != 0) {
                        ++totals.itemCount;
                    }
                    totals.volume += product.getReturnQty() * product.Price_Sale;
                    totals.distance += product.getReturnQty() * product.Price_Sale2;
                    totals.cost += product.getReturnQty() * product.Price_Sale3;
                    totals.margin += product.getReturnQty() * product.Price_Sale4;
                    totals.profit += product.getReturnQty() * product.Price_Sale5;
                    totals.packageCount += product.getRestQty();
                    if (product.getRestQty() != 0) {
                        ++totals.packageTotal;
                    }
                    totals.refundTotal += product.getRestQty() * product.Price_Sale;
                    totals.creditTotal += product.getRestQty() * product.Price_Sale2;
                    totals.bonusTotal += product.getRestQty() * product.Price_Sale3;
                    totals.shippingCost += product.getRestQty() * product.Price_Sale4;
                    totals.insuranceCost += product.getRestQty() * product.Price_Sale5;
                }
            }
        }
        // postValue delivers the result later on the main thread. The call therefore also works
        // from inside changeDirection's action.
        this.totals.postValue(totals);
    }

    /**
     * Fills every LiveData from a stored record. Some values are set at once and others posted, so
     * note, amounts, properties, time, location and dirty hold their old values until the main
     * thread runs the posted tasks.
     */
    private void applyOrder(OrderData order) {
        orderId.setValue(order.getNumber());
        comp.setValue(findComp(order.getPriority()));
        // The record's getPriority value is used as the client id here. Directions must be
        // replaced before findDirectionById below searches them.
        directions.setValue(loadDirections(order.getPriority()));

            orderDate.setValue(order.getDate());

            // A stored direction id of -1 leaves the current direction as it was.
            if (order.getDirectionId() != -1) {
                direction.setValue(findDirectionById(order.getDirectionId()));
            }

            selectedIndex.setValue(order.getPaymentTermId());
            // Price lists depend on both the client and the direction, so they are read after both
            // are known.
            List<PriceList> list = repository
                    .getPriceLists(order.getPriority(), order.getDirectionId());
            priceLists.setValue(list);

            if (list.size() > 0) {
                priceList.setValue(list.get(0));
            }

            // findPriceList matches the record's getStatus value against PriceList_Id. It falls
            // back to the first list entry, and gives null only for an empty list.
            priceList.setValue(findPriceList(order.getStatus()));

            // Set synchronously, so updateFieldLayout at the end sees the new type.
            orderType.setValue(findOrderType(order.getTypeId()));

            this.comment = order.getNote();
            note.postValue(comment);

            // A nonzero amount is also kept as text so an unchanged value saves back the same. For
            // example 250.5 gives the text "250.5"; zero leaves the text null.
            debt1Text = order.getTotalAmount() != 0d ? amountFormat.format(order.getTotalAmount()) : null;
            debt1.postValue(order.getTotalAmount());

            debt2Text = order.getTaxAmount() != 0d ? amountFormat.format(order.getTaxAmount()) : null;
            debt2.postValue(order.getTaxAmount());

            paymentText = order.getDiscount() != 0d ? amountFormat.format(order.getDiscount()) : null;
            payment.postValue(order.getDiscount());

            // The record's ready, sent and delivered counts are looked up as ids in the three
            // property lists.
            property1.postValue(findOrderProperty(1, order.getReadyCount()));
            property2.postValue(findOrderProperty(2, order.getSentCount()));
            property3.postValue(findOrderProperty(3, order.getDeliveredCount()));

            orderTime.postValue(order.getTimestamp());

            // Wraps the stored coordinates in a Location; a 0,0 pair is what updateDistance treats
            // as having no fix.
            Location loc = new Location("dummy");
            loc.setLatitude(order.getLatitude());
            loc.setLongitude(order.getLongitude());

            location.postValue(loc);

            // dirty takes the record's synced flag.
            dirty.postValue(order.synced);

            updateFieldLayout();
    }

    /**
     * Clears the entered values when forced and reloads the prices of the products
     * when the price list differs from the selected one.
     */
    private void repriceProducts(int priceListId, boolean force) {
        // Without force, asking for the price list already selected returns at once, without
        // touching lines or totals.
        if (!force) {
            Mobi_PriceList oldPriceList = priceList.getValue();
            int oldPriceListId = oldPriceList == null ? -1 : oldPriceList.PriceList_Id;
            if (priceListId == oldPriceListId) return;
        }

        if (products.getValue() != null) {
            for (int i = 0; i < products.getValue().size(); i++) {
                OrderProductsListItem product = products.getValue().get(i);

                // A forced call wipes every entered quantity, user field and type value. With the
                // same price list id the prices stay, so totals drop to zero.
                if (force) {
                    product.Order_Qty = 0d;
                    product.Return_Qty = 0d;
                    product.Rest_Qty = 0d;
                    product.OrderUserField_1 = null;
                    product.OrderUserField_2 = null;
                    product.OrderUserField_3 = null;
                    product.OrderTypeValue_Id = null;
                }

                // Compares with the priceList LiveData, which callers update only after this runs,
                // so every line sees the same old id.
                Mobi_PriceList oldPriceList = priceList.getValue();
                int oldPriceListId = oldPriceList == null ? -1 : oldPriceList.PriceList_Id;
                if (priceListId != oldPriceListId) {
                    // The five returned prices map by index 0 to 4 onto Price_Sale through
                    // Price_Sale5.
                    double[] prices = repository.getProductPrices(product.Product_Id, priceListId);
                    product.Price_Sale = prices[0];
                    product.Price_Sale2 = prices[1];
                    product.Price_Sale3 = prices[2];
                    product.Price_Sale4 = prices[3];
                    product.Price_Sale5 = prices[4];
                }
            }
        }

        // Quantities or prices may have changed, so the totals are recomputed.
        recalcTotals();
    }

    /**
     * Returns property list 1, 2 or 3 from ORM.mobi_OrderParams. Missing parameters, a null list
     * or any other type give an empty list, so the orderProperties fields are never null after
     * loadInitialData.
     */
    private List<Mobi_OrderProperty> loadOrderProperties(int type) {

        List<Mobi_OrderProperty> result;
        if(ORM.mobi_OrderParams != null) {
            switch (type) {
                case 1:
                    result = ORM.mobi_OrderParams.OrderProperty1;
                    break;
                case 2:
                    result = ORM.mobi_OrderParams.OrderProperty2;
                    break;
                case 3:
                    result = ORM.mobi_OrderParams.OrderProperty3;
                    break;
                default:
                    result = null;
            }
        }
        else
            result = null;

        return result == null ? (new ArrayList<>()) : result;
    }

    /**
     * Writes one JSON object per line for which hasValue is true. Prices are always written;
     * quantities only when non-null, user fields only when non-empty, and the type value only when
     * non-null. No filled lines gives "[]".
     */
    private String serializeProducts() {
        String result = null;
        try {
            JSONArray productsJSON = new JSONArray();

            if(products.getValue() != null) {
                for (OrderProductsListItem item: products.getValue()) {

                    if (!item.hasValue()) continue;

                    JSONObject productJSON = new JSONObject();

                    productJSON.put("Product_Id", item.Product_Id);
                    productJSON.put("Price_Sale", item.Price_Sale);
                    productJSON.put("Price_Sale2", item.Price_Sale2);
                    productJSON.put("Price_Sale3", item.Price_Sale3);
                    productJSON.put("Price_Sale4", item.Price_Sale4);
                    productJSON.put("Price_Sale5", item.Price_Sale5);

                    if (item.Order_Qty != null)
                        productJSON.put("Order_Qty", item.Order_Qty);
                    if (item.Return_Qty != null)
                        productJSON.put("Return_Qty", item.Return_Qty);
                    if (item.Rest_Qty != null)
                        productJSON.put("Rest_Qty", item.Rest_Qty);
                    if (!TextUtils.isEmpty(item.OrderUserField_1)) {
                        productJSON.put("OrderUserField_1", item.OrderUserField_1);
                    }
                    if (!TextUtils.isEmpty(item.OrderUserField_2)) {
                        productJSON.put("OrderUserField_2", item.OrderUserField_2);
                    }
                    if (!TextUtils.isEmpty(item.OrderUserField_3)) {
                        productJSON.put("OrderUserField_3", item.OrderUserField_3);
                    }
                    if (item.OrderTypeValue_Id != null) {
                        productJSON.put("OrderTypeValue_Id", item.OrderTypeValue_Id);
                    }

                    productsJSON.put(productJSON);
                }
            }
            result = productsJSON.toString();

        } catch (JSONException err) {
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Default selections before any order is loaded: the three property lists, the order types
     * with the first one selected, the directions for client -1, and the price lists for client -1
     * and direction -1 with the first one selected.
     */
    private void loadInitialData() {

        orderProperties1 = loadOrderProperties(1);
        orderProperties2 = loadOrderProperties(2);
        orderProperties3 = loadOrderProperties(3);

        if (ORM.mobi_OrderParams != null) {
            // orderTypes stays null when there are no order parameters; findOrderType copes with
            // that by returning null.
            orderTypes = ORM.mobi_OrderParams.OrderTypes == null ? (new ArrayList<>()) : ORM.mobi_OrderParams.OrderTypes;
            if (orderTypes.size() > 0) {
                orderType.setValue(orderTypes.get(0));
            }
        }

        List<Mobi_ComDirection> list = loadDirections(-1);
        directions.setValue(list);

        List<PriceList> priceListsArr = repository.getPriceLists(-1, -1);
        priceLists.setValue(priceListsArr);

        if (priceListsArr.size() > 0) {
            priceList.setValue(priceListsArr.get(0));
        }
    }

    /**
     * Builds editFields once at construction; unlike listFields it does not depend on the order
     * type.
     */
    private void loadProductFields() {
        HashMap<String, MetaField> map = ORM.getMDMap("10806");
        editFields = new ArrayList<>(map.values());
        java.util.Collections.sort(editFields, MetaField.MFComparator);

        for (Iterator<MetaField> iterator = editFields.iterator(); iterator.hasNext();) {
            MetaField fld = iterator.next();

            // Bit 4 of hide marks a hidden field. For example hide 5 (binary 101) is removed and
            // hide 3 is kept. Iterator.remove avoids a ConcurrentModificationException.
            if ((fld.hide & 4) == 4) iterator.remove();
        }
    }

    /**
     * Works only for an unsaved order that has a client. A missing or 0,0 fix gives
     * Float.MIN_VALUE while GPS is enabled, meaning still locating, or NaN when it is off.
     * Otherwise the meters to the client are published, in blue when closer than RadiusVisit and
     * in red otherwise.
     */
    private void updateDistance(Location location) {

        Mobi_Comps comp = this.comp.getValue();

        if (comp == null || !TextUtils.isEmpty(orderId.getValue())) return;

        int color = ALApp.getInstance().getResources().getColor(R.color.textColorOrderDistanceRed);
        boolean colored = false;
        Float distance = Float.NaN;
        String label;
        if (location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            if (ALApp.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                distance = Float.MIN_VALUE;
                label = ALApp.getInstance().getString(R.string.location_in_progress);
            } else {
                distance = Float.NaN;
                label = ALApp.getInstance().getString(R.string.location_not_avail);
            }
        } else {
            distance = distanceTo(location);

            if (distance < comp.RadiusVisit) {
                color = ALApp.getInstance().getResources().getColor(R.color.textColorOrderDistanceBlue);
            }

            // Under 1000 m the label shows meters; otherwise kilometers, so 1530 m is formatted as
            // 1.53.
            if (distance < 1000) {
                label = ALApp.getInstance().getString(R.string.label_distance_meters, distance);
            } else {
                label = ALApp.getInstance().getString(R.string.label_distance_kilometers, distance/1000);
            }

            colored = true;
        }

        Html.fromHtml(colored ? String.format("<u>%s</u>", label) : label);
        this.distance.setValue(distance);
        this.distanceColor.setValue(color);
    }

    /**
     * Collects group and filter ids from the loaded lines, then narrows filterState to them. If
     * its group is absent, the first group returned by AppUtils is taken, so this step expects at
     * least one group. Selected filters are kept only when known to AppUtils and used by lines of
     * the chosen group. Expects products to be set, since the loops iterate it.
     */
    private void rebuildFilters() {

        filtersByGroup.clear();
        Set<Integer> groupIds = new androidx.collection.ArraySet<>();
        Set<Integer> filterIds = new androidx.collection.ArraySet<>();

        for (OrderProductsListItem product: products.getValue()) {

            if (!filtersByGroup.containsKey(product.ProductGroup_Id)) {
                filtersByGroup.put(product.ProductGroup_Id, new androidx.collection.ArraySet<>());
            }

            Set<Integer> filters = filtersByGroup.get(product.ProductGroup_Id);

            groupIds.add(product.ProductGroup_Id);

            // Filters are a comma-separated id list. An unparsable entry is logged with the
            // product id and skipped. For example "3,4,x" adds 3 and 4.
            String[] arr = product.ProductFilters == null ? new String[0] : product.ProductFilters.split(",");
            for (String value : arr) {
                try {
                    filters.add(Integer.parseInt(value));
                    filterIds.add(Integer.parseInt(value));
                } catch (NumberFormatException ex) {
                    AppLogger.log("com.mirabex.mirabex.orders.edit.EditOrderViewModel", Level.DEBUG, ex.getMessage());
                    AppLogger.log("com.mirabex.mirabex.orders.edit.EditOrderViewModel", Level.DEBUG,
                            "Product_Id: " + product.Product_Id + ", Filters:" + product.ProductFilters);
                }
            }
        }

        // Key -1 stands for all groups and holds the union of every filter id.
        filtersByGroup.put(-1, filterIds);

        productGroupIds = new ArrayList<>(groupIds);
        productFilterIds = new ArrayList<>(filterIds);

        // проверка: выбрано ли оставшееся сочетание по фильтрам
        final ArrayList<Mobi_ProductGroup> productGroups = AppUtils
                .getProductGroupsByIds(ALApp.getInstance(), productGroupIds);

        ArrayList<Mobi_ProductFilter> productFilters = new ArrayList<>();
        if (productFilterIds != null) {
            productFilters = AppUtils.getProductFiltersByIds(ALApp.getInstance(), productFilterIds);
        }

        // The same ProductFilters object is changed in place and set again at the end so observers
        // are notified.
        ProductFilters state = filterState.getValue();

        boolean groupExists = false;
        for (int i = 0; i < productGroups.size(); i++) {
            if (productGroups.get(i).ProductGroup_Id == state.groupId) {
                groupExists = true;
                break;
            }
        }

        if (!groupExists) {
            state.groupId = productGroups.get(0).ProductGroup_Id;
        }

        // выбранные фильтры, которые есть среди фильтров товаров
        List<Integer> fs = new ArrayList<>();
        // Example: lines in group 1 use filters "3,4" and lines in group 2 use "4". If group 2 is
        // selected with filters [3, 4], fs is [3, 4], the group's set is {4}, and the state keeps
        // only [4].
        for (int i : state.productIds) {
            for (Mobi_ProductFilter f : productFilters) {
                if (f.ProductFilter_Id == i) {
                    fs.add(i);
                    break;
                }
            }
        }

        // нашли набор фильтров для группы
        Set<Integer> set = new androidx.collection.ArraySet<>();
        for (OrderProductsListItem product: products.getValue()) {
            // A groupId of -1 accepts lines of every group.
            if (product.ProductGroup_Id != state.groupId && state.groupId != -1) continue;

            if (TextUtils.isEmpty(product.ProductFilters)) continue;

            String[] arr = product.ProductFilters.split(",");

            for (String s: arr) {
                try {
                    set.add(Integer.parseInt(s));
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // оставили только нужные фильтры
        List<Integer> filters = new ArrayList<>();
        for (int i: set) {
            for (int f: fs) {
                if (i == f) {
                    filters.add(f);
                    break;
                }
            }
        }

        // состояние обновлено
        state.productIds = filters;
        filterState.setValue(state);
        filtersChanged.setValue(state.hasFilters());
    }

    /**
     * Runs the same two checks that start saveOrder. Only the first failure is reported, under the
     * key "comp" or "comdir" so the screen can point at the field. The thrown exception only jumps
     * to logging and a false result.
     */
    public boolean validateSelection(Context context) {
        boolean result = true;
        try {
            if (this.comp.getValue() == null) {
                String message = context.getString(R.string.toast_error_no_comp_data);
                this.error.setValue(new NameValuePair("comp", message));
                throw new Exception(message);
            }

            if (this.direction.getValue() == null || this.direction.getValue().ComDirection_Id == -1) {
                String message = context.getString(R.string.toast_error_no_direction_data);
                this.error.setValue(new NameValuePair("comdir", message));
                throw new Exception(message);
            }
        } catch (Exception err) {
            AppLogger.logWithThrowable("com.mirabex.mirabex.orders.edit.EditOrderViewModel", Level.ERROR, err);
            result = false;
        }

        return result;
    }

    /**
     * Reads the record stored under the new guid through loadOrder, so one must exist. It then
     * clears the id and client so the order counts as unsaved; the client must be chosen with
     * changeComp before saveOrder will pass.
     */
    public void startNewOrder(String orderGuid, int compId) {
        this.orderGuid = orderGuid;
        loadOrder(orderGuid);
        orderId.setValue(null);
        comp.setValue(null);
        orderTime.postValue(Calendar.getInstance().getTimeInMillis());

        selectedIndex.setValue(0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.clear(Calendar.HOUR);
        tomorrow.clear(Calendar.MINUTE);
        tomorrow.clear(Calendar.SECOND);
        tomorrow.clear(Calendar.MILLISECOND);
        Date tomorrowDate = tomorrow.getTime();
        // The date is the day after today, formatted by AppUtils.formatDate.
        orderDate.postValue(AppUtils.formatDate(tomorrowDate.getTime()));

        // Posted after applyOrder's posted synced flag; when both are pending only the last posted
        // value, true, reaches observers.
        dirty.postValue(true);
    }

    /**
     * Saves first only when dirty; a failed save returns false without marking anything. Example:
     * a new dirty order is saved and takes its guid as id, then markOrderReady flags it and
     * ALUploader work is enqueued. A marking failure posts a "confirm" error.
     */
    public boolean confirmOrder(Context context) {
        boolean result = false;
        if (isDirty()) {
            result = saveOrder(context);
        } else {
            result = true;
        }

        if (result) {
            result = repository.markOrderReady(this.orderId.getValue());
            if (result) {
                Intent uploadIntent = new Intent();
                ALUploader.enqueueWork(context, uploadIntent);
            } else {
                String message = context.getString(R.string.toast_error_cant_confirm_order);
                error.postValue(new NameValuePair("confirm", message));
            }
        }
        return result;
    }

    /**
     * Sets up a fresh unsaved order for client lastCompId. It reuses the given order's direction,
     * price list (matched on getStatus) and type when the client's lists contain them, and falls
     * back to the first entries otherwise.
     */
    public void restoreOrder(OrderData order, int lastCompId) {
        comp.setValue(findComp(lastCompId));
        directions.setValue(loadDirections(lastCompId));

        if (directions.getValue().size() > 0) {
            boolean dirExists = false;
            if (order != null) {
                for (Mobi_ComDirection dir : directions.getValue()) {
                    if (dir.ComDirection_Id == order.getDirectionId()) {
                        direction.setValue(dir);
                        dirExists = true;
                        break;
                    }
                }
            }
            // The first direction is defaulted only when the client was found.
            if (!dirExists && comp.getValue() != null) {
                direction.setValue(directions.getValue().get(0));
            }
        }

        // Price lists are read after the direction step because they depend on the chosen
        // direction.
        priceLists.setValue(repository.getPriceLists(lastCompId, direction.getValue() == null ? -1 : direction.getValue().ComDirection_Id));

        if (priceLists.getValue().size() > 0) {
            boolean priceListExists = false;
            if (order != null) {
                for (PriceList price : priceLists.getValue()) {
                    if (price.PriceList_Id == order.getStatus()) {
                        priceList.setValue(price);
                        priceListExists = true;
                        break;
                    }
                }
            }

            if (!priceListExists) {
                priceList.setValue(priceLists.getValue().get(0));
            }
        }

        // With no order, -1 matches no type, so findOrderType returns the first type.
        orderType.setValue(findOrderType(order == null ? -1 : order.getTypeId()));

        orderId.setValue(null);
        selectedIndex.setValue(0);
        orderTime.setValue(Calendar.getInstance().getTimeInMillis());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.clear(Calendar.HOUR);
        tomorrow.clear(Calendar.MINUTE);
        tomorrow.clear(Calendar.SECOND);
        tomorrow.clear(Calendar.MILLISECOND);
        Date tomorrowDate = tomorrow.getTime();
        orderDate.setValue(AppUtils.formatDate(tomorrowDate.getTime()));
        dirty.setValue(true);

        note.setValue(null);
        debt1.setValue(null);
        debt2.setValue(null);
        payment.setValue(null);

        property1.setValue(null);
        property2.setValue(null);
        property3.setValue(null);

        // Needs orderType set above, since updateFieldLayout reads it.
        updateFieldLayout();

        // Lines are loaded only when a direction exists; a null order id asks the repository for
        // lines not tied to a stored order.
        if (direction.getValue() != null) {
            loadProducts(null, direction.getValue().ComDirection_Id, priceList.getValue() != null ? priceList.getValue().PriceList_Id : -1);
        }
    }

    /**
     * Expects repository.getOrder to return a record for the id, because applyOrder reads it
     * without a null check.
     */
    public void loadOrder(String orderId) {
        OrderData data = loadOrderRecord(orderId);
        applyOrder(data);

        if (data.getProducts() != null && data.getProducts().size() != 0) {
            // Stored lines are used as they are; rebuildFilters and recalcTotals run here because
            // only the loadProducts branch does them itself.
            products.setValue(data.getProducts());
            rebuildFilters();
            recalcTotals();
        } else {
            loadProducts(
                this.orderId.getValue(),
                direction.getValue() == null ? -1 : direction.getValue().ComDirection_Id,
                priceList.getValue() != null ? priceList.getValue().PriceList_Id : -1);
        }
    }

    /**
     * Editable product fields list depending on currently selected ordertype
     */
    public void updateFieldLayout() {
        // Reset because the width is summed again from scratch over the kept fields.
        totalWidth = 0;
        HashMap<String, MetaField> fields = ORM.getMDMap("10802");
        listFields = new ArrayList<>(fields.values());
        java.util.Collections.sort(listFields, MetaField.MFComparator);

        // Reads orderType.getValue() while order parameters exist, so a type must be selected
        // before this runs.
        if(ORM.mobi_OrderParams != null) {
            for (Mobi_OrderType type: ORM.mobi_OrderParams.OrderTypes) {
                if (type.OrderType_Id == orderType.getValue().OrderType_Id) {
                    String show_fields = type.Show_Fields;
                    showFields = show_fields != null ? show_fields.split(",") : null;
                    break;
                }
            }
        }

        // Public fields of OrderProductsListItem are indexed by name; a metadata field with no
        // matching public field is dropped.
        Field[] declared_fields = OrderProductsListItem.class.getFields();
        Map<String, Field> declared_fields_byName = new HashMap<>(declared_fields.length);
        for (int i = 0; i < declared_fields.length; i++) {
            declared_fields_byName.put(declared_fields[i].getName(), declared_fields[i]);
        }

        for (Iterator<MetaField> i = listFields.iterator(); i.hasNext();) {
            MetaField fld = i.next();

            String name = fld.name;
            // A field with bit 4 of hide set is kept when its name is in showFields. With
            // showFields ["Order_Qty", "Rest_Qty"], a hidden "Rest_Qty" stays and a hidden
            // "Return_Qty" goes.
            boolean remove = (fld.hide & 4) == 4;
            if (remove && showFields != null) {
                for (String showFld: showFields) {
                    if (showFld.equals(fld.name)) {
                        remove = false;
                        break;
                    }
                }
            }

            if (remove) {
                i.remove();
            } else if (!declared_fields_byName.containsKey(name)) {
                i.remove();
            } else {
                // Process only declared and visible fields.
                int width = fld.width;
                // An image column takes the thumbnail height, converted to dp, instead of its
                // metadata width. Widths 80 and 60 plus a 48 dp image give totalWidth 188.
                if (fld.data_type.equals("image")) {
                    width = ProductsAdapter.pxToDp((int)ALApp.getInstance().getResources().getDimension(R.dimen.product_photo_thumb_height));
                }
                totalWidth+= width;
            }
        }
    }

    /**
     * Copies the AppUtils result into a new list; compId -1 is what loadInitialData passes for the
     * state before a client is chosen.
     */
    public List<Mobi_ComDirection> loadDirections(int compId) {
        List<Mobi_ComDirection> result = new ArrayList<>();
        result.addAll(AppUtils.getComDirectionsForComps(null, compId));
        return result;
    }

    /**
     * Checks the client and direction, then parses each amount text with Double.valueOf. Empty
     * text gives a null value, which buildOrder writes as 0. "12.5" parses, while "12,5" fails and
     * sets an error keyed "debt1", "debt2" or "payment". Every failure throws to the catch below,
     * which logs it and leaves the result false.
     */
    public boolean saveOrder(Context context) {
        boolean result = false;
        try {
            if (this.comp.getValue() == null) {
                String message = context.getString(R.string.toast_error_no_comp_data);
                this.error.setValue(new NameValuePair("comp", message));
                throw new Exception(message);
            }

            if (this.direction.getValue() == null  || this.direction.getValue().ComDirection_Id == -1) {
                String message = context.getString(R.string.toast_error_no_direction_data);
                this.error.setValue(new NameValuePair("comdir", message));
                throw new Exception(message);
            }

            if (!TextUtils.isEmpty(debt1Text)) {
                try {
                    Double amount = Double.valueOf(debt1Text);
                    debt1.setValue(amount);
                } catch (NumberFormatException e) {
                    String message = context.getString(R.string.error_number_format);
                    this.error.setValue(new NameValuePair("debt1", message));
                    throw new Exception(message);
                }
            } else {
                debt1.setValue(null);
            }

            if (!TextUtils.isEmpty(debt2Text)) {
                try {
                    Double amount = Double.valueOf(debt2Text);
                    debt2.setValue(amount);
                } catch (NumberFormatException e) {
                    String message = context.getString(R.string.error_number_format);
                    this.error.setValue(new NameValuePair("debt2", message));
                    throw new Exception(message);
                }
            } else {
                debt2.setValue(null);
            }

            if (!TextUtils.isEmpty(paymentText)) {
                try {
                    Double amount = Double.valueOf(paymentText);
                    payment.setValue(amount);
                } catch (NumberFormatException e) {
                    String message = context.getString(R.string.error_number_format);
                    this.error.setValue(new NameValuePair("payment", message));
                    throw new Exception(message);
                }
            } else {
                payment.setValue(null);
            }

            // buildOrder reads note.getValue(), so the latest typed comment is copied in
            // synchronously first.
            note.setValue(this.comment);

            // The repository returns the stored guid, or null when writing failed.
            String savedOrderGuid = repository.saveOrder(buildOrder());
            if (savedOrderGuid != null) {
                String orderId = this.orderId.getValue();
                // Only a new order takes the returned guid as its id; an existing id stays.
                if (TextUtils.isEmpty(orderId))
                    this.orderId.setValue(savedOrderGuid);
                dirty.setValue(false);
                // Posted, so a pending error is cleared after the main thread catches up.
                error.postValue(null);
                result = true;
            } else {
                String message = context.getString(R.string.toast_error_cant_save_order);
                this.error.setValue(new NameValuePair("save", message));
            }
        } catch (Exception err) {
            AppLogger.logWithThrowable("com.mirabex.mirabex.orders.edit.EditOrderViewModel", Level.ERROR, err);
        }

        if (result) {
            orderGuid = null;
        }
        return result;
    }

    /**
     * The action runs on the main thread, which LiveData.setValue requires, and a throw inside it,
     * such as a null newDirection, reaches onSetDirectionError. Products are loaded and repriced
     * while the old direction and price list are still current, because both methods compare
     * against them; only then are the new ones stored.
     */
    public void changeDirection(final Mobi_ComDirection newDirection) {
        io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                // Price lists are reloaded for the current client and the new direction.
                priceLists.setValue(repository.getPriceLists(comp.getValue() == null ? -1 : comp.getValue().Comp_Id, newDirection.ComDirection_Id));
                Mobi_PriceList priceList = EditOrderViewModel.this.priceList.getValue();
                Mobi_PriceList selectedPriceList = null;
                if (priceList == null) {
                    if (priceLists.getValue().size() > 0) {
                        selectedPriceList = priceLists.getValue().get(0);
                    }
                } else {
                    // The current price list is kept when the new lists contain it; otherwise
                    // findPriceList gives their first entry.
                    selectedPriceList = findPriceList(EditOrderViewModel.this.priceList.getValue().PriceList_Id);
                }
                // With the old direction still set, a different new direction makes loadProducts
                // fetch fresh lines from the repository.
                loadProducts(orderId.getValue(), newDirection.ComDirection_Id, selectedPriceList == null ? -1 : selectedPriceList.PriceList_Id);

                // Force is true only when the direction really changes. Switching 5 to 7 clears
                // every entered quantity, while staying on 5 only reprices for a different price
                // list.
                repriceProducts(selectedPriceList == null ? -1 : selectedPriceList.PriceList_Id, newDirection.ComDirection_Id != (direction.getValue() == null ? -1 : direction.getValue().ComDirection_Id));

                if (newDirection.ComDirection_Id != (direction.getValue() == null ? -1 : direction.getValue().ComDirection_Id)) {
                    directionChanged.setValue(true);
                }

                direction.setValue(newDirection);
                EditOrderViewModel.this.priceList.setValue(selectedPriceList);
                // Debts are fetched for the client and the newly stored direction.
                loadDebts(comp.getValue() == null ? -1 : comp.getValue().Comp_Id, direction.getValue() != null ? direction.getValue().ComDirection_Id : -1);
                error.setValue(null);
                dirty.setValue(true);
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                error.setValue(null);
                dirty.setValue(true);
                requestClose();
            }
        }, this::onSetDirectionError);
    }

    /**
     * With an empty directions list findDirectionById gives null, and the failure inside
     * changeDirection is reported through onSetDirectionError.
     */
    public void changeDirectionById(int directionId) {
        Mobi_ComDirection dir = findDirectionById(directionId);
        changeDirection(dir);
    }

    /**
     * Meters from the given location to the client's coordinates, using 0,0 when no client is set.
     * Any exception, such as a null location, is logged and -1 is returned.
     */
    public float distanceTo(Location location) {
        float distance = -1;

        try {
            Mobi_Comps comps = comp.getValue();
            Location compLoc = new Location("Comp location");
            compLoc.setLatitude(comps == null ? 0d : comps.lat);
            compLoc.setLongitude(comps == null ? 0d : comps.lng);
            distance = location.distanceTo(compLoc);
        } catch (Exception err) {
            AppLogger.logError("com.mirabex.mirabex.orders.edit.EditOrderViewModel", err);
        }
        return distance;
    }

    /**
     * Does nothing when the same client is chosen again.
     */
    public void changeComp(int compId) {
        if (comp.getValue() != null && comp.getValue().Comp_Id == compId) return;

        comp.setValue(findComp(compId));
        directions.setValue(loadDirections(compId));

        if (directions.getValue() != null && directions.getValue().size() > 0) {
            // compId is reused here to carry the current direction id. The direction is kept when
            // the new client has it, else the first one is used. With current direction 7, the
            // lists [5, 7] keep 7 and [5, 9] switch to 5.
            compId = direction.getValue() == null ? -1 : direction.getValue().ComDirection_Id;
            Mobi_ComDirection dir = findDirectionById(compId);
            changeDirection(dir);
        }

        // Only an unsaved order shows the distance, so it is recomputed from the last fix.
        if (TextUtils.isEmpty(orderId.getValue())) {
            updateDistance(lastLocation);
        }

        error.setValue(null);
        dirty.setValue(true);
    }

    /**
     * Copies each filter set into an int array; element order follows the set's iteration order.
     */
    public HashMap<Integer, int[]> getFilterIdsByGroup() {
        HashMap<Integer, int[]> result = new HashMap<>();

        for (int key: filtersByGroup.keySet()) {
            Set<Integer> filterIds = filtersByGroup.get(key);
            int[] arr = new int[filterIds.size()];
            int i = 0;
            for (Integer filterId: filterIds) {
                arr[i++] = filterId;
            }
            result.put(key, arr);
        }

        return result;
    }

    /**
     * Only a real change, compared null-safely, updates the text and marks dirty; the text is
     * parsed only at save time.
     */
    public void setDebt1Text(String value) {
        if (!AppUtils.isEqualNullSafe(this.debt1Text, value)) {
            this.debt1Text = value;
            dirty.postValue(true);
        }
    }

    public void setDebt2Text(String value) {
        if (!AppUtils.isEqualNullSafe(this.debt2Text, value)) {
            this.debt2Text = value;
            // Unlike setDebt1Text, this also clears any shown error.
            error.setValue(null);
            dirty.postValue(true);
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void setOrderDate(String date) {
        orderDate.setValue(date);
        error.setValue(null);
        dirty.setValue(true);
    }

    /**
     * filtersChanged mirrors whether the new state has any filters.
     */
    public void setFilterState(ProductFilters state) {
        filterState.setValue(state);
        filtersChanged.setValue(state.hasFilters());
    }

    /**
     * Stored in lastLocation for later recomputation; the order's location LiveData takes the same
     * fix.
     */
    public void setLocation(Location location) {
        lastLocation = location;
        this.location.setValue(location);

        updateDistance(location);
    }

    public void setAutoLocate(boolean enabled) {
        autoLocate = enabled;
        if (enabled) {
            updateDistance(lastLocation);
        }
    }

    /**
     * Order coordinates: applyOrder fills them from the record and setLocation from the device;
     * buildOrder writes 0,0 while it is empty.
     */
    private final MutableLiveData<Location> location;

    /**
     * The comment reaches the note LiveData only when saveOrder copies it.
     */
    public void setComment(String value) {
        if (!AppUtils.isEqualNullSafe(this.comment, value)) {
            this.comment = value;
            dirty.postValue(true);
        }
    }

    /**
     * Creation time in milliseconds, set by startNewOrder and restoreOrder and passed into
     * OrderData.
     */
    private final MutableLiveData<Long> orderTime;

    /**
     * postValue lets these setters run off the main thread; buildOrder sees the new property only
     * after the posted task runs.
     */
    public void setProperty1(Mobi_OrderProperty property) {
        property1.postValue(property);
        dirty.postValue(true);
    }

    public void setProperty2(Mobi_OrderProperty property) {
        property2.postValue(property);
        dirty.postValue(true);
    }

    public void setProperty3(Mobi_OrderProperty property) {
        property3.postValue(property);
        dirty.postValue(true);
    }

    /**
     * Type values entered under the previous type are cleared from every line, and the field
     * layout is rebuilt for the new type.
     */
    public void setOrderTypeById(int orderTypeId) {
        orderType.setValue(findOrderType(orderTypeId));
        updateFieldLayout();
        if(products.getValue() != null) {
            for (OrderProductsListItem product : products.getValue()) {
                if (product.OrderTypeValue_Id != null) product.OrderTypeValue_Id = null;
            }
        }
        error.setValue(null);
        dirty.setValue(true);
    }

    public void setPaymentText(String value) {
        if (!AppUtils.isEqualNullSafe(this.paymentText, value)) {
            this.paymentText = value;
            error.setValue(null);
            dirty.postValue(true);
        }
    }

    /**
     * filtersChanged is seeded false, so unboxing its value here has a value from the start.
     */
    public void setFiltersChanged(boolean value) {
        if (value != filtersChanged.getValue()) {
            filtersChanged.postValue(value);
        }
    }

    /**
     * Updates the first line with productId. Null quantities become 0 and user fields are stored
     * as given. Without a match nothing is marked dirty, but totals are still recomputed.
     */
    public void updateProductRow(int productId, Double orderQty, Double returnQty, Double restQty,
                                 String userField1, String userField2, String userField3, Integer typeValueId) {

        AppLogger.log("com.mirabex.mirabex.orders.edit.EditOrderViewModel", Level.DEBUG, "OnProductsChanged ProdID: " + productId);

        if (products != null && products.getValue() != null) {
            for (int i = 0; i < products.getValue().size(); i++) {
                OrderProductsListItem product = products.getValue().get(i);
                if (product.Product_Id == productId) {
                    product.Order_Qty = orderQty == null ? 0d : orderQty;
                    product.Return_Qty = returnQty == null ? 0d : returnQty;
                    product.Rest_Qty = restQty == null ? 0d : restQty;
                    product.OrderUserField_1 = userField1;
                    product.OrderUserField_2 = userField2;
                    product.OrderUserField_3 = userField3;
                    product.OrderTypeValue_Id = typeValueId;
                    dirty.setValue(true);
                    changedProductId.setValue(productId);
                    break;
                }
            }
        }
        recalcTotals();
    }

    /**
     * Static wrapper used as the method reference for the stream filter below.
     */
    private static boolean isItemFilled(OrderProductsListItem item) {
       return item.hasValue();
    }

    public long countOrderedProducts() {
        long result = 0;

        if (products.getValue() != null) {
            // Streams exist from API 24 (N); older devices count with a loop. Both count the lines
            // for which hasValue is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                result = products.getValue().stream()
                    .filter(EditOrderViewModel::isItemFilled)
                    .count();
            } else {
                for (OrderProductsListItem item: products.getValue()) {
                    if (item.hasValue()) ++result;
                }
            }
        }

        return result;
    }

    /**
     * The filter state is set before loading because rebuildFilters, run by each load path, trims
     * it to the loaded lines. An order id wins over a new guid; with neither, a fresh order is
     * restored for comp_Id.
     */
    public void loadState(ProductFilters selectState, int comp_Id, String orderId, String newGuid) {
        this.autoLocate = true;
        setFilterState(selectState);

        if (orderId != null) {
            loadOrder(orderId);
        } else if (newGuid != null) {
            startNewOrder(newGuid, comp_Id);
        } else {
            restoreOrder(null, comp_Id);
        }

        this.initialized = true;
    }

    /**
     * Reloads from the repository when the order id differs, no direction is set, the direction
     * differs, or there are no lines. Otherwise it only reprices without force, so the same order
     * on direction 5 switching from price list 2 to 3 keeps its quantities.
     */
    public void loadProducts(String orderId, int directionId, int priceListId)
    {
        if (!AppUtils.isEqualNullSafe(orderId, this.orderId.getValue()) || direction.getValue() == null || directionId != direction.getValue().ComDirection_Id || products.getValue() == null || products.getValue().size() == 0) {
            List<OrderProductsListItem> products = repository.getOrderProducts(orderId, directionId, priceListId);
            this.products.setValue(products);
        } else {
            repriceProducts(priceListId, false);
        }

        rebuildFilters();
        recalcTotals();
    }

    /**
     * Result callback of loadDebts.
     */
    private void setDebts(List<Mobi_Debts> items) {
        debts.setValue(items);
    }

    private void requestClose() { closeRequested.setValue(true); }

    /**
     * Error callback of loadDebts; a failure is only logged and the debts keep their last value.
     */
    private static void logError(Throwable e) {
        AppLogger.logError("com.mirabex.mirabex.orders.edit.EditOrderViewModel", e);
    }

    private Mobi_Comps findComp(int compId) {
        return ALApp.getInstance().getComponentHolder().getCompStore()
                .get(compId);
    }

    private OrderData loadOrderRecord(String orderGuid) {
        return repository.getOrder(orderGuid);
    }

    /**
     * dirty is seeded false in the constructor, so unboxing has a value before any load.
     */
    public boolean isDirty() {
        return dirty.getValue();
    }

    public boolean hasSelectedFilters() {
        return filterState.getValue().hasFilters();
    }

    public boolean canEdit() {
        return true;
    }

    /**
     * A status of -1 means no stored record, as deleteOrder also treats it.
     */
    public boolean isSavedOrder() {
        return repository.getOrderStatus(orderId.getValue()) != -1;
    }

    /**
     * Removes the stored order with its lines. An order never saved has nothing stored and counts
     * as deleted. Only a new order (status 0) may go; a confirmed, sending or sent one gives false.
     */
    public boolean deleteOrder() {
        String id = orderId.getValue();
        // No id means nothing was ever stored, so the repository is not asked.
        if (TextUtils.isEmpty(id)) return true;

        int status = repository.getOrderStatus(id);
        // Only status 0 or -1 goes on to deletion.
        if (status != 0 && status != -1) return false;

        boolean result = repository.deleteOrder(id);
        if (result) {
            dirty.setValue(false);
        }
        return result;
    }

    /**
     * The products page is shown when the user may see the order lines table.
     */
    public boolean hasOrderDetails() {
        return ALApp.getInstance().getComponentHolder().getAccessRights()
                .isAllowed(UMideRex.TABLES.ORDER_PRODS.getTable_Id());
    }

    /**
     * The debts page is shown when the user may see the order debts table.
     */
    public boolean hasDebts() {
        return ALApp.getInstance().getComponentHolder().getAccessRights()
                .isAllowed(UMideRex.TABLES.ORDER_DEBTS.getTable_Id());
    }

    public LiveData<String> getNote() { return note; }

    public LiveData<Double> getDebt1() { return debt1; }

    public LiveData<Double> getDebt2() { return debt2; }

    public LiveData<Double> getPayment() { return payment; }

    public LiveData<String> getComment() { return orderDate; }

    public LiveData<String> getOrderId() { return orderId; }

    public LiveData<Integer> getSelectedIndex() { return selectedIndex; }

    public MutableLiveData<Mobi_ComDirection> getDirection() { return direction; }

    public LiveData<List<OrderProductsListItem>> getProducts() { return products; }

    /**
     * Fetches debts for the client and direction, publishing them through setDebts and only
     * logging errors.
     */
    public void loadDebts(int compId, int dirId) {
        ALApp.getInstance().getComponentHolder().getDebtsApi(ALApp.getInstance())
            .getDebts(compId, dirId)
            .subscribe(this::setDebts, EditOrderViewModel::logError);
    }

    /**
     * Exposed as mutable, so the screen can also set the flag directly.
     */
    public MutableLiveData<Boolean> getDirty() { return dirty; }

    public LiveData<ProductFilters> getFilterState() { return filterState; }

    public LiveData<List<PriceList>> getPriceLists() { return priceLists; }

    public LiveData<List<Mobi_ComDirection>> getDirections() { return directions; }

    public LiveData<Mobi_Comps> getComp() { return comp; }

    public MutableLiveData<List<Mobi_Debts>> getDebts() { return debts; }

    /**
     * Set by loadInitialData, applyOrder, restoreOrder and changeDirection; it can hold null when
     * no price lists exist.
     */
    public MutableLiveData<Mobi_PriceList> getPriceList() { return priceList; }

    public MutableLiveData<Mobi_OrderProperty> getProperty1() { return property1; }

    public MutableLiveData<Mobi_OrderProperty> getProperty2() { return property2; }

    public MutableLiveData<Mobi_OrderProperty> getProperty3() { return property3; }

    /**
     * Holds -1 until updateProductRow reports an edited line.
     */
    public MutableLiveData<Integer> getChangedProductId() { return changedProductId; }

    public LiveData<Boolean> getCloseRequested() { return closeRequested; }

    public MutableLiveData<Mobi_OrderType> getOrderType() { return orderType; }

    public LiveData<Float> getDistance() { return distance; }

    /**
     * Holds null until changeDirection switches to a different direction.
     */
    public MutableLiveData<Boolean> getDirectionChanged() { return directionChanged; }

    /**
     * Holds no value until the first recalcTotals posts one.
     */
    public MutableLiveData<OrderAmounts> getTotals() { return totals; }

    public MutableLiveData<Boolean> getFiltersChanged() { return filtersChanged; }

    /**
     * Holds a key and message pair, with keys such as "comp", "comdir", "debt1", "save" or
     * "confirm"; null means no error is shown.
     */
    public MutableLiveData<NameValuePair> getError() { return error; }

    /**
     * Holds the colour resource value chosen by updateDistance for the distance label.
     */
    public LiveData<Integer> getDistanceColor() { return distanceColor; }

    public boolean canSave() {
        return true;
    }
}
