/*
 * Holds the state of a route-editing screen and saves the edits to the server. At construction it
 * reads the current route and its stops from ORM. loadRoute must run first, because it fills the
 * text templates, the stop list, the route-changed message and the edit and sort permissions, all
 * posted to LiveData. selectItem moves a row out of the visible list into a pending-delete set.
 * saveChanges then runs saveAll off the main thread: it checks that the route is still current,
 * deletes the pending rows, sends the new order and asks for a recalculation, then posts the first
 * failing result, or the last one, to operationResult.
 */
package app.editroute

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.common.AppLogger
import app.common.AppUtils
import app.common.RandomStringGen
import io.reactivex.Single
import io.reactivex.SingleObserver
import com.mirabex.al_classes.bases.BaseResponse
import com.mirabex.al_classes.bases.DTEditRefsRsponse
import com.mirabex.al_classes.types.ResponseDeliveryComps
import com.mirabex.al_classes.types.ResponseDeliveryLastChangeData
import com.mirabex.al_classes.types.ResponseDeliveryRoutes
import com.mirabex.al_classes.types.UMideRex
import com.mirabex.mirabex.AL
import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.NameValuePair
import com.mirabex.mirabex.ORM
import com.mirabex.mirabex.R
import java.util.concurrent.Callable
import com.google.gson.Gson
import org.apache.log4j.Level
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class EditRouteViewModel : ViewModel() {
    /**
     * Read once when the view model is built. Every request below sends its Route_Id, and
     * checkRouteActual sends its LastGetData to ask whether the server copy has changed since
     * then.
     */
    private val route: ResponseDeliveryRoutes = ORM.getCurrentRoute()
    private val routeComps: List<ResponseDeliveryComps>
    /**
     * Set by loadRoute. updateSummary reads both, so calling it before loadRoute throws
     * UninitializedPropertyAccessException.
     */
    lateinit var distanceTemplate: String
    lateinit var countTemplate: String
    /**
     * Rows taken out of the visible list by selectItem; deleteSelectedComps sends their posIdent
     * values as the rows to delete.
     */
    private val selectedItems = ArrayList<ListItem>()
    val routeTitle = MutableLiveData<String?>()
    val dateData = MutableLiveData<String?>()
    val summary = MutableLiveData<String?>()
    val items = MutableLiveData<MutableList<ListItem>>()
    val listChanged = MutableLiveData<Boolean?>()
    val operationResult = MutableLiveData<OperationResult>()
    /**
     * Filled by loadRoute from a string resource and used as the message when the server reports
     * that the route changed; it stays empty until then.
     */
    private var routeChangedMessage = ""
    /**
     * Both start false, so editing and sorting stay off until loadRoute posts the access-rights
     * check.
     */
    val canEdit = MutableLiveData<Boolean?>().apply { value = false }
    val canSort = MutableLiveData<Boolean?>().apply { value = false }
    /**
     * Turns true at the end of loadRoute. The LiveData values it posted may not have reached
     * observers yet, since postValue delivers them later on the main thread.
     */
    var isInitialized: Boolean = false
        private set
    
    init {
        this.routeComps = ORM.getCurrentRouteComps().rows
    }
    
    /**
     * Outcome of one save step. errorCode 0 is success, 1 comes from checkRouteActual when the
     * route changed, -1 marks an exception or an empty response, and other values come unchanged
     * from the server's ErrorResponse. Every method here sets step to 0.
     */
    class OperationResult {
        var step: Int = 0
        var errorCode: Int = 0
        var message: String? = null
        var sysMessage: String? = null
    }
    
    /**
     * Asks the server to recalculate the route, with TSM_Calc fixed at "0" and a fresh ticket from
     * RandomStringGen(8) on each call. A null parse result makes the ErrorResponse read throw, and
     * the catch turns that into errorCode -1.
     */
    private fun calculateRoute(): OperationResult {
        val result = OperationResult()
        result.step = 0
        
        val params: MutableList<NameValuePair> = ArrayList<NameValuePair>(4)
        
        params.add(NameValuePair("Session_Ident", ORM.getSession()))
        params.add(NameValuePair("Route_Id", route.Route_Id.toString()))
        params.add(NameValuePair("TSM_Calc", "0"))
        val ticket = RandomStringGen(8).next()
        params.add(NameValuePair("ticket", ticket))
        
        try {
            val response = AL.post("ResponseDelivery_Calc", params)
            val parser = Gson()
            val baseResponse = parser.fromJson(response, DTEditRefsRsponse::class.java)
            result.errorCode = baseResponse.ErrorResponse.error
            result.message = baseResponse.ErrorResponse.msg
            result.sysMessage = baseResponse.ErrorResponse.sys_msg
            // Runs only after the reply fields are read. It blocks the calling thread for one
            // second before the result returns; under saveChanges that is an io scheduler thread.
            Thread.sleep(1000)
        } catch (t: Throwable) {
            result.errorCode = -1
            result.message = t.message
        }
        
        return result
    }
    
    /**
     * Deletes the rows picked by selectItem in one request. With nothing selected it sends nothing
     * and returns errorCode 0, so saveAll goes on to the next step.
     */
    private fun deleteSelectedComps(): OperationResult {
        val result = OperationResult()
        result.step = 0
        
        if (selectedItems.size > 0) {
            val positions = selectedPositionsCsv
            val params: MutableList<NameValuePair> = ArrayList<NameValuePair>(8)
            
            params.add(NameValuePair("Session_Ident", ORM.getSession()))
            params.add(NameValuePair("Route_Id", route.Route_Id.toString()))
            params.add(NameValuePair("oper", "del"))
            params.add(NameValuePair("Pos_Ident", positions))
            
            try {
                val response = AL.post("ResponseDeliveryComps_Edit", params)
                val parser = Gson()
                val baseResponse = parser.fromJson(response, DTEditRefsRsponse::class.java)
                if (baseResponse != null) {
                    result.errorCode = baseResponse.ErrorResponse.error
                    result.message = baseResponse.ErrorResponse.msg
                    result.sysMessage = baseResponse.ErrorResponse.sys_msg
                } else {
                    result.errorCode = -1
                    result.message = "Empty server response"
                }
            } catch (t: Throwable) {
                result.errorCode = -1
                result.message = t.message
            }
        }
        
        return result
    }
    
    /**
     * Sends the posIdent of every row in the visible list, in its current order, as the new sort
     * order. Rows removed by selectItem are no longer in that list.
     */
    private fun saveSortOrder(): OperationResult {
        val result = OperationResult()
        result.step = 0
        
        // Built outside the try. If items holds no value, the !! in itemPositionsCsv throws out of
        // saveAll instead of producing errorCode -1, and saveChanges then only logs it.
        val positions = itemPositionsCsv
        val params: MutableList<NameValuePair> = ArrayList<NameValuePair>(8)
        
        params.add(NameValuePair("Session_Ident", ORM.getSession()))
        params.add(NameValuePair("Route_Id", route.Route_Id.toString()))
        params.add(NameValuePair("oper", "edit"))
        params.add(NameValuePair("SortPositions", positions))
        
        try {
            val response = AL.post("ResponseDeliveryComps_Edit", params)
            val parser = Gson()
            val baseResponse = parser.fromJson(response, DTEditRefsRsponse::class.java)
            if (baseResponse != null) {
                result.errorCode = baseResponse.ErrorResponse.error
                result.message = baseResponse.ErrorResponse.msg
                result.sysMessage = baseResponse.ErrorResponse.sys_msg
            } else {
                result.errorCode = -1
                result.message = "Empty server response"
            }
        } catch (t: Throwable) {
            result.errorCode = -1
            result.message = t.message
        }
        
        return result
    }
    
    /**
     * Joins the selected rows' posIdent values with commas in selection order. Rows 12 then 7 give
     * "12,7"; no selection gives an empty string.
     */
    private val selectedPositionsCsv: String
        get() {
            var csv = ""
            
            for (item in selectedItems) {
                if (TextUtils.isEmpty(csv)) {
                    csv = item.posIdent.toString()
                } else {
                    csv = csv + "," + item.posIdent
                }
            }
            
            return csv
        }
    
    // errorCode 1 means the route was changed on the server since it was loaded.
    private fun checkRouteActual(): OperationResult {
        val result = OperationResult()
        result.step = 0
        
        val params: MutableList<NameValuePair> = ArrayList<NameValuePair>(2)
        params.add(NameValuePair("Session_Ident", ORM.getSession()))
        params.add(NameValuePair("Table_Id", "10101"))
        params.add(NameValuePair("Date_Data", ORM.DocDate))
        params.add(NameValuePair("LastGetData", route.LastGetData))
        
        try {
            // A GET, unlike the POST calls of the other steps. The raw response is logged at DEBUG
            // level together with the route's LastGetData.
            val response = AL.get("ResponseDeliveryLastChangeData_Get", params)
            AppLogger.log(
                "EditRouteViewModel", Level.DEBUG,
                "CheckRouteActual: LastGetDate = " + route.LastGetData + ", Response: " + response
            )
            val parser = Gson()
            // The reply is parsed as ResponseDeliveryLastChangeData and read through BaseResponse
            // for the error fields. A null parse result fails this non-null cast, and the catch
            // reports that as errorCode -1.
            val baseResponse =
                parser.fromJson(
                    response,
                    ResponseDeliveryLastChangeData::class.java
                ) as BaseResponse
            val errCode = baseResponse.ErrorResponse.error
            // A server success with Is_ChangeRoute false leaves errorCode at 0, so saveAll
            // continues; Is_ChangeRoute true becomes errorCode 1.
            if (errCode == 0) {
                // The cast back is needed to reach Is_ChangeRoute, which BaseResponse does not
                // expose.
                val lcd = baseResponse as ResponseDeliveryLastChangeData
                if (lcd.Is_ChangeRoute) {
                    result.errorCode = 1
                    result.message = routeChangedMessage
                }
            } else {
                result.errorCode = errCode
                result.message = baseResponse.ErrorResponse.msg
                result.sysMessage = baseResponse.ErrorResponse.sys_msg
            }
        } catch (t: Throwable) {
            result.errorCode = -1
            result.message = t.message
        }
        
        return result
    }
    
    /**
     * Converts server stop records into rows and sorts them by posId ascending. Stops with posId
     * 5, 2, 9 show as 2, 5, 9, whatever order the server sent them in.
     */
    private fun toListItems(list: List<ResponseDeliveryComps>): MutableList<ListItem> {
        val listItems = ArrayList<ListItem>()
        
        for (comp in list) {
            val item = ListItem(
                comp.Pos_Ident, comp.Pos_Id,
                comp.Comp_Name, comp.Address, comp.Time_Arrival,
                comp.Is_Visited, comp.PosType_Id
            )
            listItems.add(item)
        }
        
        listItems.sortWith(Comparator { a: ListItem, b: ListItem ->
            compareItems(
                a, b
            )
        })
        
        return listItems
    }
    
    /**
     * Same comma join as selectedPositionsCsv, but over the visible list: rows with posIdent 3, 8,
     * 1 give "3,8,1".
     */
    private val itemPositionsCsv: String
        get() {
            val list: MutableList<ListItem>? = items.getValue()
            var csv = ""
            
            for (item in list!!) {
                if (TextUtils.isEmpty(csv)) {
                    csv = item.posIdent.toString()
                } else {
                    csv += "," + item.posIdent
                }
            }
            
            return csv
        }
    
    /**
     * Unlike loadRoute, this puts the literal " --- " where the distance goes, and the count still
     * comes from route.Count_Comps as loaded. With templates D and C and a count of 12 it posts
     * "D:  --- , C: 12". It also posts listChanged true.
     */
    fun updateSummary() {
        summary.postValue(
            String.format(
                "%s, %s",
                String.format("%s: %s", distanceTemplate, " --- "),
                String.format("%s: %s", countTemplate, route.Count_Comps)
            )
        )
        listChanged.postValue(true)
    }
    
    /**
     * Moves the row at positionInList from the visible list into selectedItems and republishes the
     * same list instance. An index outside the list throws from get. remove deletes the first row
     * equal to it under ListItem.equals, which compares every field.
     */
    fun selectItem(positionInList: Int) {
        if (items.getValue() != null) {
            val item: ListItem? = items.getValue()!!.get(positionInList)
            if (item != null) {
                selectedItems.add(item)
                items.getValue()!!.remove(item)
                items.postValue(items.getValue())
                listChanged.postValue(true)
            }
        }
    }
    
    /**
     * saveAll runs on the Schedulers.io() scheduler and its result arrives on the main thread. An
     * exception thrown out of saveAll is only logged and posts no operationResult.
     */
    fun saveChanges() {
        Single.fromCallable(Callable {
            this.saveAll()
        }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<OperationResult> {
                override fun onSubscribe(d: Disposable) {}
                
                override fun onError(e: Throwable) {
                    logError(e)
                }
                
                // Posted to operationResult whether errorCode shows success or failure, so
                // observers must check errorCode.
                override fun onSuccess(t: OperationResult) {
                    postOperationResult(t)
                }
            })
    }
    
    // Runs the save steps in order and stops at the first one that fails.
    fun saveAll(): OperationResult {
        // The freshness check runs before any write, so a route changed on the server gets no
        // deletions, no reorder and no recalculation.
        var result = checkRouteActual()
        if (result.errorCode == 0) {
            result = deleteSelectedComps()
            if (result.errorCode == 0) {
                result = saveSortOrder()
                if (result.errorCode == 0) {
                    result = calculateRoute()
                }
            }
        }
        
        return result
    }
    
    /**
     * Must run before updateSummary or saveChanges, because it fills the lateinit templates and
     * routeChangedMessage. Every value goes out through postValue, so it can be called off the
     * main thread.
     */
    fun loadRoute(ctx: Context) {
        distanceTemplate = ctx.getString(R.string.route_total_distance)
        countTemplate = ctx.getString(R.string.route_total_comps)
        
        listChanged.postValue(false)
        // With Route_Num 3 the title reads "3. ", then Auto_Name, then Driver in square brackets.
        routeTitle.postValue(
            String.format(
                "%d. %s [%s]", route.Route_Num,
                route.Auto_Name, route.Driver
            )
        )
        summary.postValue(
            String.format(
                "%s, %s",
                String.format("%s: %s", distanceTemplate, route.distance),
                String.format("%s: %s", countTemplate, route.Count_Comps)
            )
        )
        dateData.postValue(route.Date_Data)
        items.postValue(toListItems(routeComps))
        
        routeChangedMessage = ctx.getString(R.string.error_routes_changed)
        
        // Each flag is true unless accessRights.isBanned reports that code as banned for the
        // ROUTE_DETAILS table.
        val accessRights = ALApp.getInstance().componentHolder.accessRights
        canEdit.postValue(!accessRights.isBanned(UMideRex.TABLES.ROUTE_DETAILS.table_Id, 5))
        canSort.postValue(!accessRights.isBanned(UMideRex.TABLES.ROUTE_DETAILS.table_Id, 11))
        
        this.isInitialized = true
    }
    
    /**
     * The !! throws on null. saveChanges only passes the non-null onSuccess value.
     */
    private fun postOperationResult(operationResult: OperationResult?) {
        this.operationResult.postValue(operationResult!!)
    }
    
    private fun logError(e: Throwable) {
        AppUtils.logException(e)
    }
    
    companion object {
        /**
         * Orders by posId only. Rows with equal posId keep their input order, because sortWith is
         * a stable sort on the JVM.
         */
        private fun compareItems(a: ListItem, b: ListItem): Int {
            return a.posId.compareTo(b.posId)
        }
    }
}
