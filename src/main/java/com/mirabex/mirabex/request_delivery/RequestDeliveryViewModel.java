/*
 * Holds the delivery-company list for the screen and exposes it as LiveData, along with the
 * checked count, the read-only flag and add/delete results. loadComps fetches the list from
 * DeliveryStore on the io scheduler. onCompsLoaded keeps the full list and publishes a filtered,
 * sorted copy built by applyFilter from the current FilterSettings and search text. submitChecked
 * and deleteComp post to the ResponseDeliveryComps_Edit endpoint in the background, update the
 * store's state for the affected positions and report an OperationResult. Work finishes on
 * background threads, so every LiveData update uses postValue.
 */
package com.mirabex.mirabex.request_delivery;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.bases.DTEditRefsRsponse;
import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.al_classes.types.RequestDeliveryComps;
import com.mirabex.al_classes.types.UMideRex;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.NameValuePair;

import filters.FilterSettings;

import delivery.api.DeliveryStore;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Single;

import app.common.AppUtils;

public class RequestDeliveryViewModel extends ViewModel {

    /**
     * mode is 0 for add and 1 for delete. errorCode is the server's error value, or -1 for an
     * empty response or a thrown error.
     */
    public class OperationResult {
        public int mode;
        public int errorCode;
        public String message;
        public String sysMessage;
    }
    private static final String TAG = "b";
    private MutableLiveData<Integer> checkedCountLive;
    /**
     * Tracked separately from the items' isChecked flags; only adjustCheckedCount, clearChecked
     * and submitChecked change it.
     */
    private int checkedCount;
    private String searchText;
    private MutableLiveData<List<RequestDeliveryComps>> compsLive;
    private MutableLiveData<OperationResult> resultLive;
    private MutableLiveData<Boolean> readOnlyLive;
    /**
     * The full unfiltered list. Edits, adds and the id list for submitting all use it, never the
     * filtered copy.
     */
    private List<RequestDeliveryComps> comps = new ArrayList<>();
    private FilterSettings filter;
    DeliveryStore store;
    public boolean dataLoaded;

    public RequestDeliveryViewModel() {
        compsLive = new MutableLiveData<>();
        checkedCountLive = new MutableLiveData<>();
        checkedCountLive.postValue(0);
        store = ALApp.getInstance().getComponentHolder().getDeliveryStore(ALApp.getInstance());
        filter = new FilterSettings();
        resultLive = new MutableLiveData<>();
        readOnlyLive = new MutableLiveData<>();
    }

    /**
     * Returns a new list and leaves comps untouched. valueIndex 2 keeps only free items, 3 keeps
     * only checked ones, and a search text further keeps only matches. The result is then sorted.
     */
    private List<RequestDeliveryComps> applyFilter(List<RequestDeliveryComps> comps) {
        List<RequestDeliveryComps> filtered = new ArrayList<>();
        filtered.addAll(comps);
        if (filter.valueIndex == 2 || filter.valueIndex == 3 || !TextUtils.isEmpty(searchText)) {
            for (Iterator<RequestDeliveryComps> iterator = filtered.iterator(); iterator.hasNext(); ) {
                RequestDeliveryComps comp = iterator.next();
                if (filter.valueIndex == 2 && !comp.isFree()) {
                    iterator.remove();
                    continue;
                }
                if (filter.valueIndex == 3 && !comp.isChecked) {
                    iterator.remove();
                    continue;
                }
                // keep the item if its name, address or position id matches the search text
                if (!TextUtils.isEmpty(searchText)) {
                    // Name and address match ignoring case; the position id matches as plain
                    // digits. For example, "12" keeps Pos_Id 112 and a name containing "abc12".
                    if (comp.Comp_Name != null && comp.Comp_Name.toUpperCase().contains(searchText.toUpperCase())) {
                        continue;
                    }
                    if ((comp.Address != null && comp.Address.toUpperCase().contains(searchText.toUpperCase()))
                            || String.valueOf(comp.Pos_Id).contains(searchText)) {
                        continue;
                    }
                    iterator.remove();
                }
            }
        }
        Collections.sort(filtered, new Comparator<RequestDeliveryComps>() {
            @Override
            public int compare(RequestDeliveryComps a, RequestDeliveryComps b) {
                int result = 0;
                // valueIndex 3 has no case, so every pair compares equal and the stable sort keeps
                // the list's order.
                switch (filter.valueIndex) {
                    case 0: {
                        // free first
                        result = Boolean.compare(b.isFree(), a.isFree());
                        if (result == 0) {
                            result = RequestDeliveryComps.compare(a, b, filter.sortFieldName, filter.sortDescending);
                        }
                        break;
                    }
                    case 1:
                    case 2: { // free
                        result = RequestDeliveryComps.compare(a, b, filter.sortFieldName, filter.sortDescending);
                        break;
                    }
                }
                return result;
            }

            @Override
            public boolean equals(Object o) {
                return false;
            }
        });
        return filtered;
    }

    /**
     * Sends every checked position in the full list as one comma-separated FilterPositions value.
     * On OK or INFO it marks those positions with state 1 in the store and reloads.
     */
    private OperationResult addSelectedComps() {
        OperationResult res = new OperationResult();
        res.mode = 0; // add
        List<NameValuePair> params = new ArrayList<>(8);
        params.add(new NameValuePair("Session_Ident", ORM.getSession()));
        params.add(new NameValuePair("Route_Id", Integer.toString(ORM.getCurrentRoute().Route_Id)));
        params.add(new NameValuePair("oper", "add"));
        params.add(new NameValuePair("PosType_Id", "2"));
        params.add(new NameValuePair("Pos_Id", "-1"));

        // For example, checked items 3 and 7 give "3,7". With nothing checked, it stays null.
        String comLst = null;
        for (RequestDeliveryComps c : comps) {
            if (c.isChecked) {
                if (comLst == null) {
                    comLst = String.valueOf(c.Pos_Id);
                } else {
                    comLst = comLst + "," + String.valueOf(c.Pos_Id);
                }
            }
        }
        params.add(new NameValuePair("FilterPositions", comLst));
        try {
            String json = AL.post("ResponseDeliveryComps_Edit", params);
            BaseResponse response = new Gson().fromJson(json, DTEditRefsRsponse.class);
            if (response != null) {
                int ec = res.errorCode = response.ErrorResponse.error;
                res.message = response.ErrorResponse.msg;
                res.sysMessage = response.ErrorResponse.sys_msg;
                if (ec == DTErrorResponse.ErrorStatus.OK.getValue() || response.ErrorResponse.error == DTErrorResponse.ErrorStatus.INFO.getValue()) {
                    Log.d(TAG, response.toString());
                    store.updateState(comLst, 1);
                    if (response.ErrorResponse.error == DTErrorResponse.ErrorStatus.INFO.getValue() && !TextUtils.isEmpty(res.sysMessage)) {
                        // On INFO with a sys_msg, that text is passed to the store with state -1,
                        // in the same argument that otherwise takes the id list.
                        store.updateState(res.sysMessage, -1);
                    }
                    // The list is refetched rather than patched locally, so compsLive updates only
                    // after the fetch completes.
                    loadComps();
                }
            } else {
                res.errorCode = -1;
                res.message = "Empty server response";
            }
        } catch (Throwable t) {
            res.errorCode = -1;
            res.message = t.getMessage();
        }
        return res;
    }

    /**
     * Removes one position on the server. On OK or INFO it updates the store and the in-memory
     * item without a reload.
     */
    private OperationResult deleteRemote(RequestDeliveryComps comp) {
        OperationResult res = new OperationResult();
        res.mode = 1; // delete
        List<NameValuePair> params = new ArrayList<>(8);
        params.add(new NameValuePair("Session_Ident", ORM.getSession()));
        params.add(new NameValuePair("Route_Id", Integer.toString(ORM.getCurrentRoute().Route_Id)));
        params.add(new NameValuePair("oper", "del"));
        params.add(new NameValuePair("Pos_Id_req", String.valueOf(comp.Pos_Id)));
        try {
            String json = AL.post("ResponseDeliveryComps_Edit", params);
            BaseResponse response = new Gson().fromJson(json, DTEditRefsRsponse.class);
            if (response != null) {
                int ec = res.errorCode = response.ErrorResponse.error;
                res.message = response.ErrorResponse.msg;
                res.sysMessage = response.ErrorResponse.sys_msg;
                if (ec == DTErrorResponse.ErrorStatus.OK.getValue() || response.ErrorResponse.error == DTErrorResponse.ErrorStatus.INFO.getValue()) {
                    Log.d(TAG, response.toString());
                    store.updateState(String.valueOf(comp.Pos_Id), 0);
                    // A zero count returns the row header to its normal, checkable style on the
                    // next bind.
                    comp.Count_Response = 0;
                    compsLive.postValue(applyFilter(comps));
                }
            } else {
                res.errorCode = -1;
                res.message = "Empty server response";
            }
        } catch (Throwable t) {
            res.errorCode = -1;
            res.message = t.getMessage();
        }
        return res;
    }

    public void setFilter(FilterSettings filter) {
        this.filter = filter;
        compsLive.postValue(applyFilter(comps));
    }

    /**
     * up adds one and otherwise subtracts one, with no lower bound.
     */
    public void adjustCheckedCount(boolean up) {
        int value = checkedCount;
        if (up) {
            value++;
        } else {
            value--;
        }
        checkedCount = value;
        checkedCountLive.postValue(value);
    }

    /**
     * Unchecks every item in the full list, not just the visible ones, and resets the count.
     */
    public void clearChecked() {
        for (RequestDeliveryComps comp : comps) {
            comp.isChecked = false;
        }
        compsLive.postValue(applyFilter(comps));
        checkedCount = 0;
        checkedCountLive.postValue(0);
    }
    /**
     * The delete runs on the io scheduler. Its result is posted to resultLive, while an error that
     * escapes is only logged and posts nothing.
     */
    public void deleteComp(RequestDeliveryComps comp) {
        Single.fromCallable(() -> performDelete(comp))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(resultLive::postValue, AppUtils::logException);
    }

    @SuppressLint("CheckResult")
    public void loadComps() {
        // True (rows checkable, delete offered) unless function 5 of ROUTE_DETAILS is banned.
        readOnlyLive.postValue(!ALApp.getInstance().getComponentHolder().getAccessRights()
                .isBanned(UMideRex.TABLES.ROUTE_DETAILS.getTable_Id(), 5));
        // No observeOn is applied, so onCompsLoaded runs on the thread the fetch emits on. A
        // failure is only logged and the previous list stays.
        store.fetchDeliveries(ORM.DocDate)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::onCompsLoaded, AppUtils::logException);
    }

    /**
     * The add request runs in the background, and the count is reset at once, before the request
     * finishes. The items' isChecked flags are left for the reload to replace.
     */
    public void submitChecked() {
        Single.fromCallable(() -> addSelectedComps())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(resultLive::postValue, AppUtils::logException);
        checkedCount = 0;
        checkedCountLive.postValue(0);
    }

    private OperationResult performDelete(RequestDeliveryComps comp) {
        return deleteRemote(comp);
    }

    public void setSearchText(String text) {
        this.searchText = text;
        compsLive.postValue(applyFilter(comps));
    }

    public LiveData<Boolean> getReadOnly() {
        return readOnlyLive;
    }

    public LiveData<Integer> getCheckedCount() {
        return checkedCountLive;
    }

    public LiveData<List<RequestDeliveryComps>> getComps() {
        return compsLive;
    }

    public LiveData<OperationResult> getResult() {
        return resultLive;
    }

    /**
     * Replaces the full list, publishes its filtered copy and only then sets dataLoaded.
     */
    public void onCompsLoaded(List<RequestDeliveryComps> comps) {
        this.comps = comps;
        compsLive.postValue(applyFilter(comps));
        dataLoaded = true;
    }
}
