/*
 * Wraps the back end's HTTP interface. get and post build a service URL from alService and encode
 * name/value pairs, request sends it and returns the body, and checked parses the JSON and turns
 * server errors into handler messages. The screen calls queue on one single-thread executor, so
 * they run one at a time in call order. Each stores its results in ORM fields or the static caches
 * before it messages _handler or calls eventsReceivedListener, so receivers read filled data. A
 * few calls run synchronously on the caller's thread and throw or return the raw reply instead.
 * Every server call carries Session_Ident from ORM.
 */
package com.mirabex.mirabex;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.bases.DTEditRefsRsponse;
import com.mirabex.al_classes.bases.DTErrorResponse;
import com.mirabex.al_classes.md.MetaFieldList;
import com.mirabex.al_classes.types.DTRoute;
import com.mirabex.al_classes.types.DocsList;
import com.mirabex.al_classes.types.DocsList_Day;
import com.mirabex.al_classes.types.DocsList_Month;
import com.mirabex.al_classes.types.Position_Task;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.UDataResponseDeliveryTotal;
import com.mirabex.al_classes.types.UMideRexUI;
import com.mirabex.al_classes.ui.ResponseDeliveryCompsUI;
import com.mirabex.al_classes.ui.ResponseDeliveryLoadingUI;
import com.mirabex.al_classes.ui.ResponseDeliveryRoutesUI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.calendar.util.CalendarEvent;
import app.calendar.util.CalendarEventsListener;
import app.common.AppLogger;

/**
 * The client of the back-end service. Every server call of the app goes through here: form pairs
 * out, JSON in. The calls that the screens make on the main thread run on one background thread
 * and report through the handler of the current screen host (messages MSG_*) and ORM's fields.
 */
public class AL {
    private static final String TAG = "AL";

    /** host[:port] of the configuration service; ALApp sets it from the setting R.string.pref_key_server */
    public static String AL_SERVER = null;
    /** the calculation service, used instead of the configured one when USE_CALC is set */
    public static String AL_CALC_SERVICE = null;
    /**
     * Fixed at build time from BuildConfig, so it cannot change while the app runs.
     */
    public static final boolean USE_CALC = BuildConfig.USE_CALC;

    /**
     * Prefix of every error text this class sends or throws; it is not final, so it can be
     * replaced at run time.
     */
    public static String ERROR_REQ = "Request error";
    public static String ERROR_NO_AUTH = "Not authorized";

    /** ms between two uploads of the GPS track */
    public static long GPS_POST_SEND_INTERVAL = 60000;

    /** Handler messages sent when a background call has filled ORM */
    public static final int MSG_ROUTES_LOADED = 1;
    public static final int MSG_ROUTE_COMPS_LOADED = 2;
    public static final int MSG_DONE = 3;

    /**
     * Read by send on the background thread; while it is null, messages are dropped, not queued.
     */
    public static Handler _handler = null;
    /**
     * Read on the main thread when MonthList_Get finishes; while it is null, the month only goes
     * into the caches.
     */
    public static CalendarEventsListener eventsReceivedListener = null;

    /**
     * Applied separately to connecting and to each read, so a stalled request fails after 30 s
     * without data instead of hanging.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * One worker thread: queued calls run strictly in submission order, and a slow request delays
     * every later one, error reports included.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * One instance shared by all threads; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    /**
     * Base address of every call and of the image storage address; set only through setALService.
     */
    private static String alService = null;
    /**
     * Concurrent maps because the executor thread writes them while other threads may read them;
     * each setter replaces a whole map.
     */
    private static ConcurrentHashMap<String, MetaFieldList> mdCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, ResponseDeliveryCompsUI> compsCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, DTRoute> featuresCache = new ConcurrentHashMap<>();
    /**
     * Keyed by the "MM.yyyy" part of a date; planned days go here, driven days go in rrMonthCache.
     */
    private static ConcurrentHashMap<String, DocsList> rMonthCache = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, DocsList> rrMonthCache = new ConcurrentHashMap<>();
    /**
     * Month key set by the latest MonthList_Get before its request runs; getEventsDays reads both
     * caches under this key.
     */
    private static String shownMonth = null;

    public static Handler getHandler() {
        return _handler;
    }

    public static String getALService() {
        return alService;
    }

    public static void setALService(String service) {
        // Trims surrounding whitespace so addresses are built without stray spaces; null clears
        // it, and then every call fails with "no service address".
        alService = service == null ? null : service.trim();
    }

    public static ConcurrentHashMap<String, MetaFieldList> getMDCache() {
        return mdCache;
    }

    public static void setMDCache(ConcurrentHashMap<String, MetaFieldList> cache) {
        mdCache = cache;
    }

    public static ConcurrentHashMap<String, ResponseDeliveryCompsUI> getCompsCach() {
        return compsCache;
    }

    public static void setCompsCache(ConcurrentHashMap<String, ResponseDeliveryCompsUI> cache) {
        compsCache = cache;
    }

    public static ConcurrentHashMap<String, DTRoute> getFeaturesCache() {
        return featuresCache;
    }

    public static void setFeaturesCach(ConcurrentHashMap<String, DTRoute> cache) {
        featuresCache = cache;
    }

    public static ConcurrentHashMap<String, DocsList> getRMonthCache() {
        return rMonthCache;
    }

    public static void setRMonthCache(ConcurrentHashMap<String, DocsList> cache) {
        rMonthCache = cache;
    }

    public static ConcurrentHashMap<String, DocsList> getRRMonthCache() {
        return rrMonthCache;
    }

    public static void setRRMonthCache(ConcurrentHashMap<String, DocsList> cache) {
        rrMonthCache = cache;
    }

    //------------------------------------------------------------------------------------------------
    //  HTTP

    /**
     * GET of a whole URL; the reply body as text.
     */
    public static String get(String url) throws IOException {
        return request("GET", url, null);
    }

    /**
     * GET of a service method with the pairs as the query string.
     */
    public static String get(String method, List<NameValuePair> params) throws IOException {
        // A null or empty pair list gives an empty query, so no bare "?" is appended.
        String query = encode(params);
        return request("GET", service() + method + (query.isEmpty() ? "" : "?" + query), null);
    }

    /**
     * POST of a service method with the pairs as a form.
     */
    public static String post(String method, List<NameValuePair> params) throws IOException {
        // The encoded pairs become the request body; request writes a body only when this argument
        // is non-null.
        return request("POST", service() + method, encode(params));
    }

    private static String service() throws IOException {
        // Checked on every call, so a missing address becomes an IOException, which background
        // reports as message 22.
        if (alService == null || alService.isEmpty()) {
            throw new IOException(ERROR_REQ + ": no service address");
        }
        // Adds the slash the method name needs: a base "host/svc" becomes "host/svc/", then
        // "host/svc/MonthList_Get".
        return alService.endsWith("/") ? alService : alService + "/";
    }

    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                // The separator goes before every pair but the first.
                if (sb.length() > 0) sb.append('&');
                // URLEncoder uses form encoding, so a space becomes "+"; a null value is sent
                // empty, as "name=".
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String request(String verb, String url, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod(verb);
            // Only POST passes a form; GET requests send no body.
            if (form != null) {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Content-Length comes from the UTF-8 byte count, not the character count, so
                // non-ASCII values are counted correctly and the body is streamed without
                // buffering.
                con.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = con.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request and reads the status; any code but 200, even
            // another 2xx, becomes an IOException.
            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(ERROR_REQ + ": HTTP " + code);
            }
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception path, closing the connection.
            con.disconnect();
        }
    }

    /**
     * Every call starts from this list and appends its own pairs, so Session_Ident is always the
     * first pair.
     */
    private static List<NameValuePair> session() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("Session_Ident", ORM.getSession()));
        return params;
    }

    /**
     * Parses a reply; a closed session goes to the handler as message 38, any other error as 51.
     * Returns null in both cases.
     */
    private static <T extends BaseResponse> T checked(String json, Class<T> type) {
        // Gson returns null for an empty body, and that null is passed back without any message.
        T response = gson.fromJson(json, type);
        // A reply with no ErrorResponse block counts as success.
        if (response == null || response.ErrorResponse == null) return response;
        int error = response.ErrorResponse.error;
        if (error == DTErrorResponse.ErrorStatus.OK.getValue()) return response;
        if (error == DTErrorResponse.ErrorStatus.ERR_SESSION_CLOSE.getValue()) {
            // On a closed session the host gets message 38 with the fixed text, not the server's
            // message.
            send(38, ERROR_NO_AUTH);
        } else {
            send(51, response.ErrorResponse.msg);
        }
        return null;
    }

    private static void send(int what, Object obj) {
        // Copied once, so a concurrent change of _handler between the test and the call cannot
        // throw.
        Handler h = _handler;
        if (h != null) h.obtainMessage(what, obj).sendToTarget();
    }

    /**
     * Like Runnable, but it may throw checked exceptions, which background catches.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Runs a call in the background; a failure goes to the handler as message 22.
     */
    private static void background(final String name, final Call call) {
        // Every exception, including Gson parse errors, is caught inside the task and reported, so
        // none escapes to the executor.
        executor.execute(() -> {
            try {
                call.run();
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
                // The text reads "Request error - <call name>: <exception message>".
                send(22, String.format("%s - %s: %s", ERROR_REQ, name, e.getMessage()));
            }
        });
    }

    //------------------------------------------------------------------------------------------------
    //  Calls

    public static void RefreshAuthorization(final String deviceId, final String locale, final String fcmToken) {
        // The reply is parsed only so that a closed session or a server error reaches the handler;
        // nothing is stored.
        background("RefreshAuthorization", () -> {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Gadget_Ident", deviceId));
            params.add(new NameValuePair("lang", locale));
            params.add(new NameValuePair("Gadget_Token", fcmToken));
            checked(post("RefreshAuthorization", params), BaseResponse.class);
        });
    }

    /**
     * Loads the routes of a day into ORM.routes and their totals into ORM.routes_total, then sends
     * MSG_ROUTES_LOADED.
     */
    public static void ResponseDeliveryRoutes_Get(final String docDate) {
        background("ResponseDeliveryRoutes_Get", () -> {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Date_Data", docDate));
            // Routes are parsed first; if they fail, nothing in ORM changes and no load message is
            // sent.
            ResponseDeliveryRoutesUI routes = checked(get("ResponseDeliveryRoutes_Get", params), ResponseDeliveryRoutesUI.class);
            if (routes != null) {
                // The same session-and-date params are reused for the totals; a rejected totals
                // reply leaves routes_total null, but the routes are still stored.
                ORM.routes_total = checked(get("ResponseDeliveryTotal_Get", params), UDataResponseDeliveryTotal.class);
                ORM.DocDate = docDate;
                ORM.routes = routes;
                // Sent after all the ORM fields are set, so the handler can read them; obj is the
                // date.
                send(MSG_ROUTES_LOADED, docDate);
            }
        });
    }

    /**
     * Loads the stops of a route into ORM.route_comps, with its loading sheet (ORM.loadings) and
     * its plan geometry (ORM.route_feature); both are cached per route. Then sends
     * MSG_ROUTE_COMPS_LOADED.
     */
    public static void ResponseDeliveryComps_Get(final int routeId) {
        background("ResponseDeliveryComps_Get", () -> {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Route_Id", String.valueOf(routeId)));
            ResponseDeliveryCompsUI comps = checked(get("ResponseDeliveryComps_Get", params), ResponseDeliveryCompsUI.class);
            // Without stops there are no further requests and no change to ORM or the caches.
            if (comps == null) return;
            // Loadings and route geometry use the same Route_Id params; either may come back null.
            ResponseDeliveryLoadingUI loadings = checked(get("ResponseDeliveryLoading_Get", params), ResponseDeliveryLoadingUI.class);
            DTRoute feature = checked(get("ResponseDeliveryRoute_Get", params), DTRoute.class);
            String key = String.valueOf(routeId);
            // Stops are cached even when the other two replies fail; geometry is cached only when
            // present, so an earlier cached geometry for the route is kept.
            compsCache.put(key, comps);
            if (feature != null) featuresCache.put(key, feature);
            ORM.route_comps = comps;
            // the task results the server holds go to the task store (as sent), which the task
            // screens and the stops' states read
            if (comps.rows != null)
                for (ResponseDeliveryComps stop : comps.rows)
                    ALApp.getInstance().getComponentHolder().getTaskRepository().saveComps(stop);
            // Overwritten even with null, so a failed part clears the previous route's loadings or
            // geometry.
            ORM.loadings = loadings;
            ORM.route_feature = feature;
            send(MSG_ROUTE_COMPS_LOADED, routeId);
        });
    }

    /**
     * Forgets the driven track of the previous route.
     */
    public static void clearRealRoute() {
        // Runs on the caller's thread and makes no request.
        ORM.fact_route_feature = null;
        ORM.gadget_current_state = null;
    }

    /**
     * Unlike the background calls, this runs synchronously on the calling thread and blocks until
     * the server replies; an IO failure is reported as message 22 without the call name.
     */
    public static void addRoute(String docDate) {
        try {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Date_Data", docDate));
            params.add(new NameValuePair("oper", "add"));
            // The reply is only checked for errors; no route list is reloaded here.
            checked(post("ResponseDeliveryRoutes_Edit", params), DTEditRefsRsponse.class);
        } catch (IOException e) {
            AppLogger.logError(TAG, e);
            send(22, String.format("%s - %s", ERROR_REQ, e.getMessage()));
        }
    }

    public static void delRoute(int routeId) {
        try {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Route_Id", String.valueOf(routeId)));
            params.add(new NameValuePair("oper", "del"));
            // Same edit method as addRoute, with "del" and the route id in place of the date.
            checked(post("ResponseDeliveryRoutes_Edit", params), DTEditRefsRsponse.class);
        } catch (IOException e) {
            AppLogger.logError(TAG, e);
            send(22, String.format("%s - %s", ERROR_REQ, e.getMessage()));
        }
    }

    /**
     * Asks the server to notify the customers of a route.
     */
    public static void ResponseDelivery_SendNotification(int routeId) {
        // Pos_Ident 0 selects every stop of the route.
        ResponseDelivery_SendNotification(routeId, 0);
    }

    /**
     * Asks the server to notify the customer of one stop (posIdent 0: every stop of the route).
     */
    public static void ResponseDelivery_SendNotification(final int routeId, final int posIdent) {
        background("ResponseDelivery_SendNotification", () -> {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Route_Id", String.valueOf(routeId)));
            params.add(new NameValuePair("Pos_Ident", String.valueOf(posIdent)));
            if (checked(post("ResponseDelivery_SendNotification", params), BaseResponse.class) != null) {
                // Sent only on success, with the call name as obj.
                send(MSG_DONE, "ResponseDelivery_SendNotification");
            }
        });
    }

    public static void ResponseDeliveryTasks_Edit(final ResponseDeliveryComps comp, final Position_Task task) {
        background("ResponseDeliveryTasks_Edit", () -> {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Route_Id", String.valueOf(comp.Route_Id)));
            params.add(new NameValuePair("Pos_Id", String.valueOf(comp.Pos_Id)));
            params.add(new NameValuePair("Comp_Id", String.valueOf(comp.Comp_Id)));
            params.add(new NameValuePair("Task_Id", String.valueOf(task.Task_Id)));
            params.add(new NameValuePair("TaskStatus_Id", String.valueOf(task.TaskStatus_Id)));
            params.add(new NameValuePair("Product_Id", String.valueOf(task.Product_Id)));
            // Sent as is; a null value becomes an empty value in encode.
            params.add(new NameValuePair("Task_Value", task.Task_Value));
            checked(post("ResponseDeliveryTasks_Edit", params), DTEditRefsRsponse.class);
        });
    }

    /**
     * Loads the route days of the month of a "dd.MM.yyyy" date (planned and driven), then hands
     * them to eventsReceivedListener on the main thread.
     */
    public static void MonthList_Get(final String date) {
        // substring(3) drops "dd." to give the "MM.yyyy" cache key. It is set before the request,
        // so getEventsDays already reads the new month, possibly empty, while it loads. A null
        // date, or one shorter than 3 characters, throws here on the caller's thread.
        shownMonth = date.substring(3);
        background("MonthList_Get", () -> {
            List<NameValuePair> params = session();
            params.add(new NameValuePair("Date_Data", date));
            params.add(new NameValuePair("type", "plan"));
            DocsList plan = checked(get("MonthList_Get", params), DocsList.class);
            // Replaces the last pair, the type added just above, so the second request differs
            // only in type.
            params.set(params.size() - 1, new NameValuePair("type", "fact"));
            DocsList fact = checked(get("MonthList_Get", params), DocsList.class);
            // Only non-null results are cached, so a failed request keeps any earlier cached days,
            // while ORM gets the raw results even when they are null.
            if (plan != null) rMonthCache.put(date.substring(3), plan);
            if (fact != null) rrMonthCache.put(date.substring(3), fact);
            ORM.routes_month = plan;
            ORM.routes_fact_month = fact;
            // Posts to the main thread through a new main-looper Handler; the listener is read
            // when the post runs, so one set or cleared in the meantime is the one used.
            new Handler(Looper.getMainLooper()).post(() -> {
                CalendarEventsListener listener = eventsReceivedListener;
                // Events come from the caches under shownMonth, which may by now be a later month
                // asked for in the meantime.
                if (listener != null) listener.onEventsReceived(getEventsDays());
            });
        });
    }

    /**
     * The days with routes of the month last asked for (tag 1: planned, 2: driven), from the cache.
     */
    public static List<CalendarEvent> getEventsDays() {
        List<CalendarEvent> events = new ArrayList<>();
        // Before any MonthList_Get there is no month key, so the list is empty.
        if (shownMonth == null) return events;
        // Planned days come first, then driven ones; a day with both appears twice, with tags 1
        // and 2.
        addEvents(events, rMonthCache.get(shownMonth), 1);
        addEvents(events, rrMonthCache.get(shownMonth), 2);
        return events;
    }

    private static void addEvents(List<CalendarEvent> events, DocsList list, int tag) {
        if (list == null || list.months == null) return;
        for (DocsList_Month month : list.months) {
            // A month without days or without its month text is skipped whole.
            if (month.days == null || month.month == null) continue;
            for (DocsList_Day day : month.days) {
                try {
                    Calendar c = Calendar.getInstance();
                    // Day 7 becomes "07", so month.month must hold "MM.yyyy" for the "dd.MM.yyyy"
                    // pattern to parse; Locale.US keeps the digits ASCII.
                    c.setTime(new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(String.format(Locale.US, "%02d.%s", day.day, month.month)));
                    events.add(new CalendarEvent(c, tag));
                } catch (ParseException e) {
                    // A day that fails to parse is logged and skipped; the other days still
                    // produce events.
                    AppLogger.logError(TAG, e);
                }
            }
        }
    }

    /**
     * Loads the user's access rights and bans, stores them and tells the screens
     * (broadcast "SECURITY_TABLE_LOADED").
     */
    public static void MideRex_Get() throws IOException {
        // Runs synchronously and throws IO failures to the caller; server errors still go through
        // checked as handler messages.
        UMideRexUI rights = checked(get("MideRex_Get", session()), UMideRexUI.class);
        if (rights != null) {
            ALApp app = ALApp.getInstance();
            app.getComponentHolder().getMideRexStore().saveUi(rights);
            // setPackage limits the broadcast to receivers in this app.
            app.sendBroadcast(new Intent("SECURITY_TABLE_LOADED").setPackage(app.getPackageName()));
        }
    }

    /**
     * Uploads track points; throws when the server does not take them, so that they are kept.
     */
    public static void GadgetDataByUser_Edit(ArrayList<LocationPoint> points) throws IOException {
        List<NameValuePair> params = session();
        params.add(new NameValuePair("points", gson.toJson(points)));
        // Parsed directly rather than through checked, so server errors reach no handler; they
        // become the IOException below instead.
        BaseResponse response = gson.fromJson(post("GadgetDataByUser_Edit", params), BaseResponse.class);
        // A null reply or any non-OK error throws; a reply without ErrorResponse counts as
        // accepted.
        if (response == null || (response.ErrorResponse != null && response.ErrorResponse.error != DTErrorResponse.ErrorStatus.OK.getValue())) {
            throw new IOException(ERROR_REQ + ": " + (response == null ? "" : response.ErrorResponse.msg));
        }
    }

    public static BaseResponse MobiAgent_CompPhoto_Edit(int compId, String photoName, String oper) throws IOException {
        List<NameValuePair> params = session();
        params.add(new NameValuePair("Comp_Id", String.valueOf(compId)));
        params.add(new NameValuePair("Photo_Name", photoName));
        params.add(new NameValuePair("oper", oper));
        // Returned unchecked: the caller sees the ErrorResponse itself, and nothing goes to the
        // handler.
        return gson.fromJson(post("MobiAgent_CompPhoto_Edit", params), DTEditRefsRsponse.class);
    }

    /**
     * Sends an error report in the background; a failure to send is only logged.
     */
    public static void LogErrorToServer(final String tag, final String msg, final Throwable e) {
        // Uses the executor directly instead of background, so a failed send is only logged and
        // produces no handler message; the report waits behind any queued calls.
        executor.execute(() -> {
            try {
                List<NameValuePair> params = session();
                params.add(new NameValuePair("tag", tag));
                params.add(new NameValuePair("msg", msg));
                // A null throwable is sent as an empty stack field.
                params.add(new NameValuePair("stack", e == null ? "" : android.util.Log.getStackTraceString(e)));
                post("LogError", params);
            } catch (Exception ex) {
                AppLogger.logError(TAG, ex);
            }
        });
    }

    public static Date StringToDate(String date) throws ParseException {
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(date);
    }
}
