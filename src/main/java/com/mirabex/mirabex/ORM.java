/*
 * Holds the app's session and delivery-route state in static fields and saves it as JSON in the
 * cache directory, so it can be restored after the process restarts. getCurrentState gathers these
 * statics and the AL caches into an ORMState snapshot, and saveState writes that snapshot with
 * Gson. loadState reads it back, rejects a snapshot with no user or no metadata, and then
 * setCurrentState copies it into the statics and AL caches. setCurrentState drops the saved route
 * data when the document date falls outside the user's visible-day window. Selected route and stop
 * are tracked by index, where -1 means nothing is selected. Other helpers look up metadata,
 * GeoJSON feature properties, user flags and filtered stop lists.
 */
package com.mirabex.mirabex;

import android.content.Context;

import androidx.annotation.Keep;

import com.mirabex.al_classes.geo_json.Feature;
import com.mirabex.al_classes.md.MetaFieldList;
import com.mirabex.al_classes.md.MetaFieldListMap;
import com.mirabex.al_classes.others.ALNotLoggedException;
import com.mirabex.al_classes.types.DTPoints;
import com.mirabex.al_classes.types.DTRoute;
import com.mirabex.al_classes.types.DocsList;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.al_classes.types.UDataResponseDeliveryTotal;
import com.mirabex.al_classes.types.UserAuthorization;
import com.mirabex.al_classes.ui.Mobi_CompsUI;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.al_classes.ui.Mobi_ProductsUI;
import com.mirabex.al_classes.ui.ResponseDeliveryCompsUI;
import com.mirabex.al_classes.ui.ResponseDeliveryLoadingUI;
import com.mirabex.al_classes.ui.ResponseDeliveryRoutesUI;
import com.mirabex.mirabex.components.SavedStateError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import app.common.AppConfig;
import app.common.AppLogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;

public class ORM {

    public static final String TAG = "ORM";
    /**
     * Name of the state file inside the context cache directory; saveState writes it, loadState
     * reads it and clearState deletes it.
     */
    public static final String STATE_FILENAME = "ant_state.offline";

    /**
     * Expected in dd.MM.yyyy form, because checkCurrentDate parses it and rewrites it with that
     * pattern.
     */
    public static String DocDate = null;

    public static ResponseDeliveryLoadingUI loadings = null;
    public static ResponseDeliveryRoutesUI routes = null;
    public static ResponseDeliveryCompsUI route_comps = null;
    public static DTRoute route_feature = null;
    public static DTRoute fact_route_feature = null;
    public  static  UDataResponseDeliveryTotal routes_total = null;
    /**
     * These fields and fact_route_feature are not part of ORMState, so they are neither saved nor
     * restored.
     */
    public static DTPoints gadget_current_state = null;
    public static DocsList routes_month = null;
    public static DocsList routes_fact_month = null;

    public static Mobi_OrderParamsUI mobi_OrderParams = null;
    public static Mobi_CompsUI mobi_Comps = null;
    public static Mobi_ProductsUI mobi_Products = null;

    /**
     * Indexes into routes.rows and route_comps.rows; -1 means no selection, which isCurrentRoute
     * and isCurrentComp test for.
     */
    public static int CurrentRoutePosition = -1;
    public static int CurrentRouteCompPosition = -1;

    private static UserAuthorization user = null;

    private static boolean trackerEnable;

    @Keep
    public static class ORMState{
        private ConcurrentHashMap<String, ResponseDeliveryCompsUI> route_comps_memcache;
        private ConcurrentHashMap<String, DTRoute> route_features_memcache;
        private ConcurrentHashMap<String, MetaFieldList> md_memcache;
        private ConcurrentHashMap<String, DocsList> r_month_memcache;
        private ConcurrentHashMap<String, DocsList> rr_month_memcache;
        private String al_service;

        private String  DocDate;

        private ResponseDeliveryLoadingUI loadings;
        private ResponseDeliveryRoutesUI routes;
        private ResponseDeliveryCompsUI route_comps;
        private DTRoute route_feature;
        private UDataResponseDeliveryTotal routes_total;

        private Mobi_OrderParamsUI mobi_OrderParams;
        private Mobi_CompsUI mobi_Comps;
        private Mobi_ProductsUI mobi_Products;

        private int CurrentRoutePosition = -1;
        private int CurrentRouteCompPosition = -1;

        private UserAuthorization user = null;

        /**
         * getCurrentState passes arguments by position, and several share a type (the two DocsList
         * maps, for example), so swapping them would still compile and silently mix up the caches.
         */
        public ORMState(final ConcurrentHashMap<String, ResponseDeliveryCompsUI> route_comps_memcache
                , final ConcurrentHashMap<String, DTRoute> route_features_memcache
                , final String al_service
                , final String DocDate
                , final UserAuthorization user
                , final ResponseDeliveryRoutesUI routes
                , final ResponseDeliveryLoadingUI loadings
                , final ResponseDeliveryCompsUI route_comps
                , final UDataResponseDeliveryTotal routes_total
                , final DTRoute route_feature
                , final int CurrentRoutePosition
                , final int CurrentRouteCompPosition
                , final ConcurrentHashMap<String, MetaFieldList> md_memcache
                , final ConcurrentHashMap<String, DocsList> r_month_memcache
                , final ConcurrentHashMap<String, DocsList> rr_month_memcache
                , final Mobi_OrderParamsUI mobi_OrderParams
                , final Mobi_CompsUI mobi_Comps
                , final Mobi_ProductsUI mobi_Products){

            this.route_comps_memcache = route_comps_memcache;
            this.route_features_memcache = route_features_memcache;
            this.md_memcache = md_memcache;
            this.r_month_memcache = r_month_memcache;
            this.rr_month_memcache = rr_month_memcache;
            this.al_service = al_service;
            this.DocDate = DocDate;
            this.setUser(user);

            this.routes = routes;
            this.loadings = loadings;
            this.route_comps = route_comps;
            this.routes_total = routes_total;
            this.route_feature = route_feature;
            this.CurrentRoutePosition = CurrentRoutePosition;
            this.CurrentRouteCompPosition = CurrentRouteCompPosition;
            this.mobi_OrderParams = mobi_OrderParams;
            this.mobi_Comps = mobi_Comps;
            this.mobi_Products = mobi_Products;

        }

        public UserAuthorization getUser() {
            return user;
        }
        public void setUser(UserAuthorization user) {
            this.user = user;
        }

        /**
         * loadState refuses a state without metadata; a null map and an empty map both count as
         * missing.
         */
        public boolean hasMD(){
            return md_memcache != null && md_memcache.size() > 0;
        }

        public boolean isLoggedOn(){
            return getUser() != null;
        }
    }

    /**
     * Also tags crash reports with the user's id, and clears that tag when the user is null.
     */
    public static void setUser(UserAuthorization user){
        ORM.user = user;
        if (ORM.user != null)
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(ORM.user.User_Id));
        else
            FirebaseCrashlytics.getInstance().setUserId(null);
    }

    public static UserAuthorization getUser(){
        return ORM.user;
    }

    /**
     * Debug builds read the bundled printform.xml asset; other builds take the logged-on user's
     * Mobile_PFTemplate. The result is null when no user is logged on or the asset cannot be read.
     */
    public static String getPrintFormTemplate(){
        String result = null;
        if (AppConfig.isDebugBuild()) {
            StringBuilder buf = new StringBuilder();
            InputStream json = null;
            try {
                json = ALApp.getInstance().getAssets().open("printform.xml");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(json, StandardCharsets.UTF_8));
                String str;
                // readLine drops line terminators, so the lines are joined with no separator
                // between them.
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();
                result =  buf.toString();
            } catch (IOException e) {
                AppLogger.logError(TAG, e);
            }
        }else {
            if (getUser() != null)
                result = getUser().Mobile_PFTemplate;
        }
        return result;
    }

    public static boolean isLoggedOn(){
        return getUser() != null;
    }

    /**
     * Resetting the position with the list makes getCurrentRoute return null until a route is
     * selected again.
     */
    public static void clearRoutes(){
        CurrentRoutePosition = -1;
        routes = null;
        routes_total = null;
    }

    public static void clearLoadings(){
        loadings = null;
    }

    public static void clearRouteDetail(){
        route_comps = null;
        CurrentRouteCompPosition = -1;
    }

    public static void clearRouteFeatures(){
        route_feature = null;
    }

    /**
     * After deletion, the next loadState finds no file and returns FILE_ERROR; failures are only
     * logged.
     */
    public static void clearState(Context context){
        try {
            File cacheDir = context.getCacheDir();
            File saveFile = new File(cacheDir, STATE_FILENAME);
            if(saveFile.exists()){
                saveFile.delete();
            }
        }catch(Exception e){
            AppLogger.logError(TAG, e);
        }
    }

    public static ResponseDeliveryCompsUI getCurrentRouteComps(){
        return route_comps;
    }

    public static ResponseDeliveryRoutes getFirstRoute(){
        if(routes != null){
            if(routes.rows != null && routes.rows.size() > 0){
                return routes.rows.get(0);
            }
        }
        return null;
    }

    /**
     * Returns a row only when the position is in range and not -1; with 3 rows, position 2 gives
     * the last row, while position 3 or -1 gives null.
     */
    public static ResponseDeliveryRoutes getCurrentRoute(){
        if(routes != null){
            if(routes.rows.size() > CurrentRoutePosition){
                if(isCurrentRoute()){
                    return routes.rows.get(CurrentRoutePosition);
                }
            }
        }
        return null;
    }

    /**
     * Same range and -1 rules as getCurrentRoute, applied to the stops of the current route.
     */
    public static ResponseDeliveryComps getCurrentCompPosition(){
        if(route_comps != null){
            if(route_comps.rows != null){
                if(route_comps.rows.size() > CurrentRouteCompPosition){
                    if(isCurrentComp()){
                        return route_comps.rows.get(CurrentRouteCompPosition);
                    }
                }
            }
        }
        return null;
    }

    public static boolean isCurrentRoute(){
        return CurrentRoutePosition != -1;
    }

    public static boolean isCurrentComp(){
        return CurrentRouteCompPosition != -1;
    }

    /**
     * The AL caches are included here, so saveState writes them together with the ORM statics.
     */
    public static ORMState getCurrentState(){
        return new ORMState(AL.getCompsCach()
                , AL.getFeaturesCache()
                , AL.getALService()
                , DocDate
                , getUser()
                , routes
                , loadings
                , route_comps
                , routes_total
                , route_feature
                , CurrentRoutePosition
                , CurrentRouteCompPosition
                , AL.getMDCache()
                , AL.getRMonthCache()
                , AL.getRRMonthCache()
                , mobi_OrderParams
                , mobi_Comps
                , mobi_Products);
    }

    /**
     * SUCCESS is the only status that changes in-memory state; FILE_ERROR covers a missing,
     * unreadable or malformed file.
     */
    public enum LoadStateStatus{
        SUCCESS, FILE_ERROR, NOT_LOGGED, NO_MD
    }

    /**
     * Status starts as FILE_ERROR, so a missing file, or an empty file for which Gson returns
     * null, still reports FILE_ERROR. The logged-on check runs before the metadata check, so a
     * state lacking both reports NOT_LOGGED. Only IOException and JsonSyntaxException are mapped
     * to FILE_ERROR.
     */
    public static LoadStateStatus loadState(Context context){
        InputStream inputStream = null;
        LoadStateStatus status = LoadStateStatus.FILE_ERROR;
        try {
            Gson parser = new Gson();
            File cacheDir = context.getCacheDir();
            File loadFile = new File(cacheDir, STATE_FILENAME);
            if (loadFile.exists()) {
                inputStream = new FileInputStream(loadFile);
                // The reader uses the platform default charset, which on Android is UTF-8 and
                // matches the encoding saveState writes.
                ORMState state = parser.fromJson(new BufferedReader(new InputStreamReader(inputStream)), ORMState.class);
                if(state != null) {
                    if(!state.isLoggedOn()){
                        throw new ALNotLoggedException();
                    }
                    if(!state.hasMD()){
                        // Used only as a signal here, caught below and turned into NO_MD.
                        throw new InterruptedException();
                    }
                    // Statics are overwritten only after both checks pass, so a rejected file
                    // leaves the current session as it was.
                    setCurrentState(state);
                    status = LoadStateStatus.SUCCESS;
                    AppLogger.log(TAG, Level.DEBUG, "Session_Ident: " + (ORM.user == null ? "null" : ORM.user.Session_Ident));
                    AppLogger.log(TAG, Level.DEBUG, "Session_Closed: " + (ORM.user == null ? "null" : ORM.user.Session_Close));
                }
            } else {
                AppLogger.logWithThrowable(TAG, Level.DEBUG, new SavedStateError("State file not exists"));
            }
        } catch (ALNotLoggedException e) {
            AppLogger.logWithThrowable(TAG, Level.DEBUG, new SavedStateError("LOAD_STATE_STATUS.NOT_LOGGED"));
            status = LoadStateStatus.NOT_LOGGED;
        } catch (InterruptedException e) {
            // saved state has no metadata
            AppLogger.logWithThrowable(TAG, Level.DEBUG, new SavedStateError("LOAD_STATE_STATUS.NO_MD", e));
            status = LoadStateStatus.NO_MD;
        } catch (IOException | JsonSyntaxException e) {
            status = LoadStateStatus.FILE_ERROR;
            AppLogger.logWithThrowable(TAG, Level.DEBUG, new SavedStateError("LOAD_STATE_STATUS.FILE_ERROR", e));
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                //ignoring
            }
        }
        return status;
    }

    /**
     * The service and user are always replaced, but each cache is replaced only when the saved map
     * is non-null; otherwise the map AL already holds is kept.
     */
    public static void setCurrentState(ORMState state){
        AL.setALService(state.al_service);
        if(state.route_comps_memcache != null)
            AL.setCompsCache(state.route_comps_memcache);
        if(state.route_features_memcache != null)
            AL.setFeaturesCach(state.route_features_memcache);
        if(state.md_memcache != null)
            AL.setMDCache(state.md_memcache);
        if(state.r_month_memcache != null)
            AL.setRMonthCache(state.r_month_memcache);
        if(state.rr_month_memcache != null)
            AL.setRRMonthCache(state.rr_month_memcache);
        // Must happen before checkCurrentDate, which reads the user's Mobile_VisibleDays and would
        // fail on a null user.
        setUser(state.getUser());
        // Set before the date check because checkCurrentDate parses ORM.DocDate and may replace
        // it.
        DocDate = state.DocDate;

        // When the date is outside the window, checkCurrentDate has already reset DocDate and
        // cleared the routes, and the saved route data is skipped. Positions are restored only
        // with a non-null stop list, so a restored index never points into missing data.
        if(!checkCurrentDate(ORM.getUser().Mobile_VisibleDays)){
            routes = state.routes;
            loadings = state.loadings;
            route_comps = state.route_comps;
            routes_total = state.routes_total;
            route_feature = state.route_feature;
            if(ORM.route_comps != null) {
                CurrentRoutePosition = state.CurrentRoutePosition;
                CurrentRouteCompPosition = state.CurrentRouteCompPosition;
            }else{
                CurrentRoutePosition = -1;
                CurrentRouteCompPosition = -1;
            }
        }

        // Order data is restored whatever the date check decided.
        mobi_OrderParams = state.mobi_OrderParams;
        mobi_Comps = state.mobi_Comps;
        mobi_Products = state.mobi_Products;
    }

    /**
     * Does nothing unless a user is logged on. Errors go to the log and, when AL has a handler, to
     * it as message 0 with the error text. OutOfMemoryError is caught on its own, since
     * serializing large caches can exhaust memory.
     */
    public static void saveState(Context context){
        AppLogger.log(TAG, Level.DEBUG, "Start saveState() " + System.currentTimeMillis());
        try {
            AppLogger.log(TAG, Level.DEBUG, "Session_Ident: " + (ORM.user == null ? "null" : ORM.user.Session_Ident));
            AppLogger.log(TAG, Level.DEBUG, "Session_Closed: " + (ORM.user == null ? "null" : ORM.user.Session_Close));
            if (!isLoggedOn()) {
                AppLogger.log(TAG, Level.DEBUG, "saveState(): !ORM.isLoggedOn(), exit");
                return;
            }
            // Resetting zoom flags first means a restored route list always starts un-zoomed.
            clearZoomedInfo();
            ORM.ORMState state = ORM.getCurrentState();
            try {
                final File saveFile = new File(context.getCacheDir(), ORM.STATE_FILENAME);
                // Opening the stream truncates the previous save, so a failure after this point
                // leaves an empty or partial file, which loadState then reports as FILE_ERROR.
                final FileOutputStream outputStream = new FileOutputStream(saveFile);
                try {
                    if (state != null) {
                        Gson parser = new Gson();
                        final String jsonString = parser.toJson(state, ORM.ORMState.class);
                        if (jsonString != null) {
                            outputStream.write(jsonString.getBytes(Charset.forName("UTF-8")));
                        }
                        AppLogger.log(TAG, Level.DEBUG, "saveState(): success " + System.currentTimeMillis());
                    }
                } finally {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
                if (AL.getHandler() != null) {
                    AL.getHandler().obtainMessage(0, e.getMessage()).sendToTarget();
                }
            }
        }catch (OutOfMemoryError e) {
            AppLogger.logError(TAG, e);
            if (AL.getHandler() != null)
                AL.getHandler().obtainMessage(0, context.getString(R.string.error_out_of_memory)).sendToTarget();
        }
    }

    /**
     * Leaves mobi_Comps in place; only the order parameters and products are dropped.
     */
    public static void clearMobiAgent(){
        mobi_OrderParams = null;
        mobi_Products = null;
    }

    public static void clearZoomedInfo(){
        if(routes != null)
            if(routes.rows != null) {
                for (int i = 0; i < routes.rows.size(); i++) {
                    routes.rows.get(i).isZoomed = false;
                }
            }
    }

    /**
     * Returns null when the cache is absent or has no entry for the key.
     */
    public static MetaFieldList getMD(String md_ident){
        ConcurrentHashMap<String, MetaFieldList> md_memcache = AL.getMDCache();
        MetaFieldList result = null;
        if(md_memcache != null)
            if(md_memcache.containsKey(md_ident))
                result = md_memcache.get(md_ident);
        return result;
    }

    /**
     * Never returns null: missing metadata or an empty field list yields an empty map, so callers
     * need no null check.
     */
    public static MetaFieldListMap getMDMap(String md_ident){
        MetaFieldList md = getMD(md_ident);
        MetaFieldListMap result;
        if(md != null && md.FieldList.size() > 0){
            result = new MetaFieldListMap(md.FieldList);
        }else{
            result = new MetaFieldListMap();
        }
        return result;
    }

    /**
     * Each property is a name/value String pair. Features and their properties are scanned from
     * last to first, so when several features match, the one latest in the list wins. Every
     * element is cast to Feature, so F must be Feature or a subtype, or a ClassCastException is
     * thrown.
     */
    public static <F> F getFeatureOnProp(List<F> features, String prop_name, String prop_value){
        for(int i = features.size() - 1; i >= 0; --i){
            Feature feature = (Feature)features.get(i);
            for(int j = feature.properties.size() - 1; j >= 0; --j){
                String[] prop = feature.properties.get(j);
                if(prop[0].equals(prop_name)){
                    if(prop[1].equals(prop_value)){
                        return features.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Scans from the end, so if a name appears twice the later pair's value is returned; null when
     * the name is absent.
     */
    public static String getFeaturePropValue(Feature feature, String prop_name){
        for(int j = feature.properties.size() - 1; j >= 0; --j){
            String[] prop = feature.properties.get(j);
            if(prop[0].equals(prop_name)){
                return prop[1];
            }
        }
        return null;
    }

    /**
     * Maps Pos_Id to Comp_Id; when two stops share a Pos_Id, the later one in the filtered list
     * overwrites the earlier.
     */
    public static HashMap<Integer, Integer> getFilteredCurrentRouteCompsPositions(VisitFilter filter){
        List<ResponseDeliveryComps> comps = getFilteredCurrentRouteComps(filter);
        HashMap<Integer, Integer> result = new HashMap<>();
        for(ResponseDeliveryComps comp : comps){
            result.put(comp.Pos_Id, comp.Comp_Id);
        }
        return result;
    }

    /**
     * Returns an empty list when no stops are loaded. ALL returns route_comps.rows itself, so
     * changes to it by the caller change the loaded stops; the other filters build new lists.
     */
    public static List<ResponseDeliveryComps> getFilteredCurrentRouteComps(VisitFilter filter){
        List<ResponseDeliveryComps> result = new ArrayList<>();
        if(ORM.route_comps != null){
            switch (filter){
                case ALL:
                    result = ORM.route_comps.rows;
                    break;
                case NOT_VISITED:
                    for(ResponseDeliveryComps comp : ORM.route_comps.rows)
                        if(!comp.Is_Visited)
                            result.add(comp);
                    break;
                case VISITED:
                    for(ResponseDeliveryComps comp : ORM.route_comps.rows)
                        if(comp.Is_Visited)
                            result.add(comp);
                    break;
                // Works on a copy sorted by Pos_Id and needs at least one row for get(0). The
                // lowest Pos_Id is taken before visited stops are removed, and the result is the
                // first remaining stop with a strictly greater Pos_Id. With Pos_Ids 1 (visited), 2
                // and 3, the lowest is 1, the stops left are 2 and 3, and the result is [2].
                case FIRST_NOT_VISITED:
                    List<ResponseDeliveryComps> filtered_comps = new ArrayList<>();
                    filtered_comps.addAll(ORM.route_comps.rows);
                    Collections.sort(filtered_comps, new Comparator<ResponseDeliveryComps>() {
                        @Override
                        public int compare(ResponseDeliveryComps lhs, ResponseDeliveryComps rhs) {
                            return Integer.compare(lhs.Pos_Id, rhs.Pos_Id);
                        }
                    });

                    // Captured before removal, so it can belong to a visited stop.
                    final int first_not_visited_pos_id = filtered_comps.get(0).Pos_Id;

                    for(Iterator<ResponseDeliveryComps> it = filtered_comps.iterator(); it.hasNext();){
                        ResponseDeliveryComps comp = it.next();
                        if(comp.Is_Visited){
                            it.remove();
                        }
                    }

                    // first not visited comp positioned after the lowest position
                    List<ResponseDeliveryComps> first_comps = new ArrayList<>();
                    for(ResponseDeliveryComps comp : filtered_comps){
                        if(comp.Pos_Id > first_not_visited_pos_id){
                            first_comps.add(comp);
                            break;
                        }
                    }
                    result = first_comps;
                    break;
            }
        }
        return result;
    }

    /**
     * These flag readers require a logged-on user, since getUser() is dereferenced directly.
     */
    public static boolean useQty() {
        return getUser().Use_Qty;
    }

    public static boolean useQtyVolume() {
        return getUser().Use_QtyV;
    }

    public static boolean useQtyWeight() {
        return getUser().Use_QtyW;
    }

    /**
     * Null when no user is logged on.
     */
    public static String getSession(){
        if(getUser() == null)
            return null;
        else
            return getUser().getSession();
    }

    /**
     * Returns true and clears all route data when DocDate lies outside today plus or minus the
     * user's Mobile_VisibleDays. The parameter only switches the check off when negative; the
     * width of the window always comes from the user. A parse failure is printed and the result is
     * false.
     */
    public static boolean checkCurrentDate(final int accessibleDaysCount){
        boolean result = false;
        if(accessibleDaysCount >= 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Calendar currentDate;
            try {
                Date cdate = sdf.parse(ORM.DocDate);

                // Builds today at midnight in the default time zone; both bounds are cloned from
                // it before currentDate is reused for DocDate.
                currentDate = Calendar.getInstance();
                currentDate.setTimeZone(TimeZone.getDefault());
                currentDate.set(Calendar.HOUR_OF_DAY, 0);
                currentDate.clear(Calendar.MINUTE);
                currentDate.clear(Calendar.SECOND);
                currentDate.clear(Calendar.MILLISECOND);

                Calendar minDate = (Calendar) currentDate.clone();
                Calendar maxDate = (Calendar) currentDate.clone();
                currentDate.setTime(cdate);
                long cdate_long = currentDate.getTime().getTime();

                // With zero visible days both bounds stay at today's midnight, so only today's
                // date passes. Since a parsed DocDate is also at midnight, today itself is never
                // out of range.
                if (ORM.getUser().Mobile_VisibleDays > 0) {
                    minDate.add(Calendar.DAY_OF_MONTH, -ORM.getUser().Mobile_VisibleDays);
                    maxDate.add(Calendar.DAY_OF_MONTH, ORM.getUser().Mobile_VisibleDays);
                }

                long min_date = minDate.getTime().getTime();
                long max_date = maxDate.getTime().getTime();

                // Example: on day 10 with 2 visible days the window is day 8 to day 12; a DocDate
                // of day 5 or day 14 fails.
                if ((cdate_long < min_date) || (cdate_long > max_date)) {
                    // DocDate is always moved to the lower bound, even when it was past the upper
                    // bound; with the example above it becomes day 8.
                    ORM.DocDate = sdf.format(new Date(min_date));
                    ORM.clearRoutes();
                    ORM.clearRouteDetail();
                    ORM.clearRouteFeatures();
                    result = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
