/*
 * Stand-in of the app's back-end for tests and local runs, NOT the real server. Written from the
 * app's client code (com.mirabex.mirabex.AL, the workers, LoginViewModel, EditRouteViewModel,
 * RequestDeliveryViewModel): one line of configuration per plain table call, a method per call
 * that does more (route stops, route geometry, calendar, change check, route edits, calculation).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.need;
import static stubserver.Store.str;

/** The service methods (the part after /api/), each answering a JSON reply with ErrorResponse. */
final class Api {
    interface Handler { JsonObject handle(Map<String, String> p, JsonObject user); }
    interface Decor { void apply(JsonObject reply, List<JsonObject> all, Map<String, String> p); }

    static final String ROUTES = "ResponseDeliveryRoutes", STOPS = "ResponseDeliveryComps",
            REQUESTS = "RequestDeliveryComps", PRODUCTS = "ResponseDeliveryProducts";
    static final String[] QTY = {"Qty", "QtyV", "QtyW"};
    static final double SPEED_KMH = 30;
    static final Pattern DATE = Pattern.compile("\\d\\d\\.(\\d\\d\\.\\d{4})");

    private final Store db;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();

    Api(Store db) {
        this.db = db;
        // Paged lists: method, table, key of the rows in the reply, extra work, filters
        // (request param that picks the rows whose field of the same name, or "param=field", matches).
        list("Currencies_Get", "Currencies", "rows", null);
        list("MobiAgent_Comps_Get", "Comps", "rows", null, "Comp_Id");
        list("MobiAgent_CompsComDirections_Get", "CompsComDirections", "CompsComDirections", null, "Comp_Id");
        list("MobiAgent_Debts_Get", "Debts", "Debts", null, "Comp_Id");
        list("MobiAgent_Payments_Get", "Payments", "rows", null, "Comp_Id");
        list("MobiAgent_ProductPriceLists_Get", "ProductPriceLists", "rows", null, "PriceList_Id", "Product_Id");
        list("MobiAgent_SaleAnalytics_Get", "SaleAnalytics", "SaleAnalytics", null, "Comp_Id");
        list("ProductsPhotos_Get", "ProductsPhotos", "rows", null, "Product_Id");
        list("ResponseDeliveryLoading_Get", "ResponseDeliveryLoading", "rows", null, "Route_Id", "Comp_Id");
        list("ResponseDeliveryRoutes_Get", ROUTES, "rows", this::routeTotals, "Date_Data", "Route_Id");
        list("RequestDeliveryComps_Get", REQUESTS, "rows", this::requestTotals, "Date_Data=DocDate", "Comp_Id");
        // Replies made of whole tables: key=Table or key=Table[field=value].
        compose("MobiAgent_Products_Get", "rows=Products", "prodfilters=ProductFilters", "comdirections=ComDirections",
                "prodgroups=ProductGroups", "reststock=RestStock", "pricelists=ProductPriceLists");
        compose("MobiAgent_OrderParams_Get", "ComDirections=ComDirections", "OrderProperty1=OrderProperties[Property_No=1]",
                "OrderProperty2=OrderProperties[Property_No=2]", "OrderProperty3=OrderProperties[Property_No=3]",
                "OrderTypes=OrderTypes", "OrderTypes_Values=OrderTypeValues", "PriceLists=PriceLists");
        compose("MideRex_Get", "rows=MideRex", "bans=MideRexBans");
        // Edits: method, table, oper when none is sent, key fields (* = a number the server gives).
        edit("Comps_Edit", "Comps", null, "Comp_Id*");
        edit("MobiAgent_Payments_Edit", "Payments", "merge", "Payment_Ident");
        edit("MobiAgent_Orders_Edit", "Orders", "merge", "Order_Ident");
        edit("ResponseDeliveryLoading_Edit", "ResponseDeliveryLoading", "merge", "Route_Id", "Comp_Id", "Pos_Ident", "Product_Id");
        edit("ResponseDeliveryProducts_Edit", PRODUCTS, "merge", "Route_Id", "Pos_Ident", "Product_Id");
        edit("ResponseDeliveryTasks_Edit", "ResponseDeliveryTasks", "merge", "Route_Id", "Comp_Id", "Task_Id", "Product_Id");
        edit("ResponseDeliveryVisited_Edit", "ResponseDeliveryVisited", "merge", "Route_Id", "Pos_Ident");
        edit("MobiAgent_CompPhoto_Edit", "CompPhotos", "add", "Comp_Id", "Photo_Name");
        edit("LogError", "Log", "add");
        handlers.put("GadgetStateByUser_Edit", (p, u) -> Store.value(append("GadgetState", need(p, "s"), u)));
        handlers.put("GadgetDataByUser_Edit", (p, u) -> Store.value(append("GadgetData", need(p, "points"), u)));
        handlers.put("RefreshAuthorization", (p, u) -> {
            for (String k : new String[]{"Gadget_Ident", "lang", "Gadget_Token"}) if (p.containsKey(k)) u.addProperty(k, p.get(k));
            return Store.value(1);
        });
        handlers.put("MetaData_Get", this::metaData);
        handlers.put("ResponseDeliveryTotal_Get", this::dayTotal);
        handlers.put("ResponseDeliveryComps_Get", this::routeStops);
        handlers.put("ResponseDeliveryRoute_Get", this::routeGeometry);
        handlers.put("ResponseDeliveryLastChangeData_Get", this::lastChange);
        handlers.put("MonthList_Get", this::monthList);
        handlers.put("ResponseDeliveryRoutes_Edit", this::routesEdit);
        handlers.put("ResponseDeliveryComps_Edit", this::stopsEdit);
        handlers.put("ResponseDelivery_Calc", this::calc);
        handlers.put("ResponseDelivery_SendNotification", this::notifyStops);
        handlers.put("Comps_SetCoord", this::setCoord);
        // SendTasksWorker sends every task result with oper=edit (Product_Id -1 for a task without
        // product), also when the server holds no result row for it yet: taken as a merge.
        Handler taskEdit = handlers.get("ResponseDeliveryTasks_Edit");
        handlers.put("ResponseDeliveryTasks_Edit", (p, u) -> {
            if ("edit".equals(p.get("oper"))) p.put("oper", "merge");
            return taskEdit.handle(p, u);
        });
        // SendPhotosWorker sends the names of a customer's queued photos joined by "; " (PhotoQueueDb):
        // each is a photo of its own.
        Handler photo = handlers.get("MobiAgent_CompPhoto_Edit");
        handlers.put("MobiAgent_CompPhoto_Edit", (p, u) -> {
            long n = 0;
            for (String name : need(p, "Photo_Name").split(";")) {
                if (name.isBlank()) continue;
                Map<String, String> one = new HashMap<>(p);
                one.put("Photo_Name", name.trim());
                n += photo.handle(one, u).get("Value").getAsLong();
            }
            return Store.value(n);
        });
        Handler params = handlers.get("MobiAgent_OrderParams_Get");
        handlers.put("MobiAgent_OrderParams_Get", (p, u) -> {
            JsonObject r = params.handle(p, u);
            r.addProperty("AutoOrderFormula_Id", (int) Store.num(u, "AutoOrderFormula_Id"));
            return r;
        });
    }

    synchronized JsonObject call(String method, Map<String, String> p) {
        try {
            if (method.equals("UserAuthorization")) return login(p);
            Handler h = handlers.get(method);
            if (h == null) return Store.error(1, "Unknown method " + method, null);
            JsonObject user = sessions.get(p.getOrDefault("Session_Ident", ""));
            if (user == null) return Store.error(2, "Session closed. Please sign in again", null);
            return h.handle(p, user);
        } catch (Store.Fail f) {
            return Store.error(f.code, f.getMessage(), f.sys);
        }
    }

    /** Copies of a table's rows whose fields match the (field, value) pairs, for tests to read back. */
    synchronized List<JsonObject> rows(String table, String... fieldValue) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : db.where(table, fieldValue)) out.add(r.deepCopy());
        return out;
    }

    synchronized void closeSession(String sessionIdent) {
        if (sessionIdent == null) sessions.clear(); else sessions.remove(sessionIdent);
    }

    private JsonObject login(Map<String, String> p) {
        String email = p.getOrDefault("Email", "").trim(), pass = p.getOrDefault("pass", "");
        for (JsonObject a : db.table("accounts")) {
            if (!email.equalsIgnoreCase(str(a, "Email")) || !pass.equals(str(a, "pass"))) continue;
            JsonObject user = a.deepCopy();
            user.remove("pass");
            String sid = UUID.randomUUID().toString().replace("-", "");
            user.addProperty("Session_Ident", sid);
            user.addProperty("Session_Close", false);
            for (String k : new String[]{"Gadget_Ident", "lang", "Gadget_Token", "version", "platform"})
                if (p.containsKey(k)) user.addProperty(k, p.get(k));
            sessions.put(sid, user);
            JsonObject r = user.deepCopy();
            r.add("ErrorResponse", Store.ok().get("ErrorResponse"));
            return r;
        }
        return Store.error(1, "Wrong e-mail or password", null);
    }

    // ---- table-driven calls

    private void list(String method, String table, String key, Decor decor, String... filters) {
        handlers.put(method, (p, u) -> {
            List<String> fv = new ArrayList<>();
            for (String f : filters) {
                String[] pf = f.split("=");
                String v = p.get(pf[0]);
                if (v != null && !v.trim().isEmpty()) { fv.add(pf[pf.length - 1]); fv.add(v.trim()); }
            }
            List<JsonObject> rows = db.where(table, fv.toArray(new String[0]));
            JsonObject reply = Store.page(rows, p, key);
            if (decor != null) decor.apply(reply, rows, p);
            return reply;
        });
    }

    private void compose(String method, String... parts) {
        Pattern part = Pattern.compile("(\\w+)=(\\w+)(?:\\[(\\w+)=([^\\]]*)])?");
        handlers.put(method, (p, u) -> {
            JsonObject r = Store.ok();
            for (String s : parts) {
                Matcher m = part.matcher(s);
                if (!m.matches()) throw new IllegalArgumentException(s);
                r.add(m.group(1), Store.copies(m.group(3) == null ? db.table(m.group(2)) : db.where(m.group(2), m.group(3), m.group(4))));
            }
            return r;
        });
    }

    private void edit(String method, String table, String dfltOper, String... keys) {
        handlers.put(method, (p, u) -> {
            String oper = p.get("oper");
            long n = db.edit(table, p, oper == null || oper.isEmpty() ? dfltOper : oper, keys);
            touchRoute(p.get("Route_Id"), table.equals("ResponseDeliveryVisited") ? "fact" : "10101");
            return Store.value(n);
        });
    }

    private long append(String table, String json, JsonObject user) {
        JsonElement e;
        try {
            e = JsonParser.parseString(json);
        } catch (RuntimeException x) {
            throw new Store.Fail("Not JSON: " + x.getMessage());
        }
        JsonArray items = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        if (!e.isJsonArray()) items.add(e);
        long n = 0;
        for (JsonElement x : items) {
            if (!x.isJsonObject()) continue;
            JsonObject row = x.getAsJsonObject().deepCopy();
            row.add("User_Id", user.get("User_Id"));
            db.table(table).add(row);
            n++;
        }
        return n;
    }

    private void touchRoute(String routeId, String what) {
        JsonObject r = routeId == null ? null : db.first(ROUTES, "Route_Id", routeId);
        if (r != null) db.touch(what, str(r, "Date_Data"));
    }

    private JsonObject route(Map<String, String> p) {
        String rid = need(p, "Route_Id");
        JsonObject r = db.first(ROUTES, "Route_Id", rid);
        if (r == null) throw new Store.Fail("Route " + rid + " not found");
        return r;
    }

    private static String date(Map<String, String> p) {
        String d = need(p, "Date_Data");
        if (!DATE.matcher(d).matches()) throw new Store.Fail("Date_Data must be dd.MM.yyyy");
        return d;
    }

    private static double sum(List<JsonObject> rows, String f) {
        double s = 0;
        for (JsonObject r : rows) s += Store.num(r, f);
        return s;
    }

    private static String fmt(double d) {
        return String.format(Locale.US, d == Math.rint(d) ? "%.0f" : "%.2f", d);
    }

    // ---- routes of a day, requests

    private void routeTotals(JsonObject reply, List<JsonObject> all, Map<String, String> p) {
        for (JsonElement e : reply.getAsJsonArray("rows")) {
            JsonObject r = e.getAsJsonObject();
            List<JsonObject> stops = db.where(STOPS, "Route_Id", str(r, "Route_Id"));
            r.addProperty("Count_Comps", stops.size());
            r.addProperty("Count_NotBound", stops.stream().filter(s -> !Store.bool(s, "Is_Bound")).count());
            for (String q : QTY) r.addProperty(q, fmt(sum(stops, q)));
            if (str(r, "distance") == null) r.addProperty("distance", String.format(Locale.US, "%.1f", length(stops)));
            r.addProperty("LastGetData", String.valueOf(db.version()));
        }
    }

    /** ResponseDeliveryTotal_Get: the stops, quantities and distance of all routes of a day. */
    private JsonObject dayTotal(Map<String, String> p, JsonObject u) {
        List<JsonObject> routes = db.where(ROUTES, "Date_Data", date(p));
        List<JsonObject> stops = new java.util.ArrayList<>();
        double km = 0;
        for (JsonObject r : routes) {
            List<JsonObject> routeStops = db.where(STOPS, "Route_Id", str(r, "Route_Id"));
            stops.addAll(routeStops);
            km += length(routeStops);
        }
        JsonObject reply = Store.ok();
        reply.addProperty("Is_Empty", routes.isEmpty());
        reply.addProperty("Count_Comps", stops.size());
        for (String q : QTY) reply.addProperty(q, fmt(sum(stops, q)));
        reply.addProperty("distance", String.format(Locale.US, "%.1f", km));
        return reply;
    }

    private void requestTotals(JsonObject reply, List<JsonObject> all, Map<String, String> p) {
        reply.addProperty("Comps", all.size());
        for (String q : QTY) reply.addProperty(q, sum(all, q));
        reply.addProperty("LastGetData", String.valueOf(db.version()));
    }

    private JsonObject routesEdit(Map<String, String> p, JsonObject u) {
        String oper = p.getOrDefault("oper", "");
        if (oper.equals("add")) {
            String date = date(p);
            long id = db.nextId(ROUTES, "Route_Id");
            int num = 0;
            for (JsonObject r : db.where(ROUTES, "Date_Data", date)) num = Math.max(num, (int) Store.num(r, "Route_Num"));
            JsonObject r = new JsonObject();
            db.put(r, ROUTES, p);
            r.addProperty("Route_Id", id);
            r.addProperty("Route_Num", num + 1);
            r.addProperty("Date_Data", date);
            if (!r.has("RouteStatus_Name")) r.addProperty("RouteStatus_Name", "New");
            r.add("Driver", u.get("Nick_Name"));
            r.add("Driver_Id", u.get("User_Id"));
            db.table(ROUTES).add(r);
            db.touch("10101", date);
            return Store.value(id);
        }
        JsonObject route = route(p);
        String rid = str(route, "Route_Id");
        if (oper.equals("del")) {
            removeStops(db.where(STOPS, "Route_Id", rid));
            for (String t : new String[]{"ResponseDeliveryTasks", "ResponseDeliveryLoading", "ResponseDeliveryVisited"})
                db.table(t).removeIf(x -> Store.matches(x, "Route_Id", rid));
            db.table(ROUTES).remove(route);
            db.touch("10101", str(route, "Date_Data"));
            return Store.value(1);
        }
        long n = db.edit(ROUTES, p, oper, "Route_Id");
        db.touch("10101", str(route, "Date_Data"));
        return Store.value(n);
    }

    // ---- the stops of a route

    private JsonObject routeStops(Map<String, String> p, JsonObject u) {
        String rid = str(route(p), "Route_Id");
        JsonObject reply = Store.page(db.where(STOPS, "Route_Id", rid), p, "rows");
        Set<String> productIds = new TreeSet<>(), taskIds = new TreeSet<>();
        for (JsonElement e : reply.getAsJsonArray("rows")) {
            JsonObject s = e.getAsJsonObject();
            List<JsonObject> prods = db.where(PRODUCTS, "Route_Id", rid, "Pos_Ident", str(s, "Pos_Ident"));
            prods.forEach(x -> productIds.add(str(x, "Product_Id")));
            s.add("Product_List", Store.copies(prods));
            s.add("Task_List", Store.copies(db.where("ResponseDeliveryTasks", "Route_Id", rid, "Comp_Id", str(s, "Comp_Id"))));
            JsonObject mark = db.first("ResponseDeliveryVisited", "Route_Id", rid, "Pos_Ident", str(s, "Pos_Ident"));
            if (mark != null) s.addProperty("Is_Visited", Store.bool(mark, "Is_Visited"));
            JsonArray photos = new JsonArray();
            for (JsonObject ph : db.where("CompPhotos", "Comp_Id", str(s, "Comp_Id"))) {
                JsonObject o = new JsonObject();
                o.add("file_name", ph.get("Photo_Name"));
                o.addProperty("StorageType_Id", 1);
                o.addProperty("can_delete", true);
                photos.add(o);
            }
            s.add("Photos", photos);
            String tl = str(s, "TaskId_List");
            if (tl != null) for (String t : tl.split(",")) if (!t.isBlank()) taskIds.add(t.trim());
        }
        db.where("ResponseDeliveryLoading", "Route_Id", rid).forEach(x -> productIds.add(str(x, "Product_Id")));
        reply.add("prod_rows", Store.copies(productIds.isEmpty() ? List.of() : db.where("Products", "Product_Id", String.join(",", productIds))));
        reply.add("tasks", Store.copies(taskIds.isEmpty() ? List.of() : db.where("Tasks", "Task_Id", String.join(",", taskIds))));
        return reply;
    }

    /** ResponseDeliveryComps_Edit: add requests to a route, drop stops, sort them, or edit one. */
    private JsonObject stopsEdit(Map<String, String> p, JsonObject u) {
        JsonObject route = route(p);
        String rid = str(route, "Route_Id"), oper = p.getOrDefault("oper", "");
        long n;
        if (oper.equals("add") && p.containsKey("FilterPositions")) {
            List<String> failed = new ArrayList<>();
            n = 0;
            for (String pos : p.get("FilterPositions").split(",")) {
                if ((pos = pos.trim()).isEmpty()) continue;
                JsonObject req = db.first(REQUESTS, "Pos_Id", pos);
                if (req == null || db.first(STOPS, "Route_Id", rid, "Pos_Id_req", pos) != null) { failed.add(pos); continue; }
                JsonObject stop = new JsonObject();
                stop.addProperty("Pos_Ident", db.nextId(STOPS, "Pos_Ident"));
                stop.add("Route_Id", route.get("Route_Id"));
                stop.add("Pos_Id_req", req.get("Pos_Id"));
                stop.addProperty("PosType_Id", Store.intParam(p, "PosType_Id", 1));
                copy(req, stop, "Comp_Id", "Comp_Name", "Address", "Qty", "QtyV", "QtyW", "Request_Num", "Note", "TimeReady_Delivery",
                        "Unload_Time", "TaskId_List", "Tasks_List", "Ext_Code", "ExtStr_Code", "Warehouse_Name", "ProductGroups_List", "Profit", "Is_Bound");
                JsonObject comp = db.first("Comps", "Comp_Id", str(req, "Comp_Id"));
                if (comp != null) copy(comp, stop, "lat", "lng", "Phone", "Contact_Person", "Additional_Info", "Is_Bound");
                db.table(STOPS).add(stop);
                req.addProperty("Count_Response", (int) Store.num(req, "Count_Response") + 1);
                req.add("Route_Id", route.get("Route_Id"));
                db.touch("10001", str(req, "DocDate"));
                n++;
            }
            if (n == 0) throw new Store.Fail(1, "No position was added", String.join(",", failed));
            renumber(rid);
            db.touch("10101", str(route, "Date_Data"));
            if (!failed.isEmpty()) {
                JsonObject r = Store.error(4, "Added " + n + "; not added: " + String.join(",", failed), String.join(",", failed));
                r.addProperty("Value", n);
                return r;
            }
            return Store.value(n);
        } else if (oper.equals("del")) {
            List<JsonObject> stops = p.containsKey("Pos_Id_req")
                    ? db.where(STOPS, "Route_Id", rid, "Pos_Id_req", need(p, "Pos_Id_req"))
                    : db.where(STOPS, "Route_Id", rid, "Pos_Ident", need(p, "Pos_Ident"));
            removeStops(stops);
            n = stops.size();
        } else if (oper.equals("edit") && p.containsKey("SortPositions")) {
            List<String> order = new ArrayList<>();
            for (String s : p.get("SortPositions").split(",")) order.add(s.trim());
            List<JsonObject> all = db.table(STOPS), mine = new ArrayList<>();
            List<Integer> slots = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) if (Store.matches(all.get(i), "Route_Id", rid)) { slots.add(i); mine.add(all.get(i)); }
            mine.sort(Comparator.comparingInt(s -> order.indexOf(str(s, "Pos_Ident")) < 0 ? Integer.MAX_VALUE : order.indexOf(str(s, "Pos_Ident"))));
            for (int i = 0; i < slots.size(); i++) all.set(slots.get(i), mine.get(i));
            n = mine.stream().filter(s -> order.contains(str(s, "Pos_Ident"))).count();
        } else {
            n = db.edit(STOPS, p, oper, "Route_Id", "Pos_Ident*");
        }
        renumber(rid);
        db.touch("10101", str(route, "Date_Data"));
        return Store.value(n);
    }

    /** Pos_Id is a stop's order number in its route: 1, 2, 3 … in the order the route holds them. */
    private void renumber(String rid) {
        int i = 0;
        for (JsonObject s : db.where(STOPS, "Route_Id", rid)) s.addProperty("Pos_Id", ++i);
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) if (from.has(f)) to.add(f, from.get(f).deepCopy());
    }

    /** Drops stops with their products, and gives their requests back to the request list. */
    private void removeStops(List<JsonObject> stops) {
        for (JsonObject s : stops) {
            db.table(STOPS).removeIf(x -> x == s);
            db.table(PRODUCTS).removeIf(x -> Store.matches(x, "Route_Id", str(s, "Route_Id")) && Store.matches(x, "Pos_Ident", str(s, "Pos_Ident")));
            JsonObject req = Store.num(s, "Pos_Id_req") > 0 ? db.first(REQUESTS, "Pos_Id", str(s, "Pos_Id_req")) : null;
            if (req == null) continue;
            int left = Math.max(0, (int) Store.num(req, "Count_Response") - 1);
            req.addProperty("Count_Response", left);
            if (left == 0) req.addProperty("Route_Id", 0);
            db.touch("10001", str(req, "DocDate"));
        }
    }

    /** DTRoute of the plan: a numbered point per stop with coordinates, a line from each to the next. */
    private JsonObject routeGeometry(Map<String, String> p, JsonObject u) {
        String rid = str(route(p), "Route_Id");
        JsonArray points = new JsonArray(), lines = new JsonArray();
        JsonObject prev = null;
        double km = 0;
        for (JsonObject s : db.where(STOPS, "Route_Id", rid)) {
            if (!bound(s)) continue;
            points.add(feature("Point", lngLat(s), "1000", "0", "1002", str(s, "Pos_Id"), "53", str(s, "Comp_Name"),
                    "54", str(s, "Address"), "Pos_Ident", str(s, "Pos_Ident")));
            if (prev != null) {
                JsonArray line = new JsonArray();
                line.add(lngLat(prev));
                line.add(lngLat(s));
                lines.add(feature("LineString", line, "1002", str(prev, "Pos_Id")));
                km += distanceKm(prev, s);
            }
            prev = s;
        }
        JsonObject r = Store.ok();
        r.add("properties", props("Route_Id", rid, "distance", String.format(Locale.US, "%.1f", km)));
        JsonObject options = new JsonObject();
        options.addProperty("m_Animation_Interval", 0);
        r.add("options", options);
        r.add("points", collection(points));
        r.add("detail_points", collection(new JsonArray()));
        r.add("lines", collection(lines));
        r.add("polygons", collection(new JsonArray()));
        return r;
    }

    private static boolean bound(JsonObject s) {
        return Store.num(s, "lat") != 0 || Store.num(s, "lng") != 0;
    }

    private static JsonArray lngLat(JsonObject s) {
        JsonArray a = new JsonArray();
        a.add(Store.num(s, "lng"));
        a.add(Store.num(s, "lat"));
        return a;
    }

    private static JsonArray props(String... nameValue) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < nameValue.length; i += 2) {
            JsonArray pair = new JsonArray();
            pair.add(nameValue[i]);
            pair.add(nameValue[i + 1] == null ? "" : nameValue[i + 1]);
            a.add(pair);
        }
        return a;
    }

    private static JsonObject feature(String type, JsonArray coordinates, String... props) {
        JsonObject g = new JsonObject();
        g.addProperty("type", type);
        g.add("coordinates", coordinates);
        JsonObject f = new JsonObject();
        f.addProperty("type", "Feature");
        f.add("geometry", g);
        f.add("properties", props(props));
        return f;
    }

    private static JsonObject collection(JsonArray features) {
        JsonObject c = new JsonObject();
        c.addProperty("type", "FeatureCollection");
        c.add("features", features);
        return c;
    }

    static double distanceKm(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(Store.num(a, "lat")), la2 = Math.toRadians(Store.num(b, "lat"));
        double dla = la2 - la1, dlo = Math.toRadians(Store.num(b, "lng") - Store.num(a, "lng"));
        double h = Math.pow(Math.sin(dla / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dlo / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** The length in km of the way through the bound stops in their order. */
    private double length(List<JsonObject> stops) {
        double km = 0;
        JsonObject prev = null;
        for (JsonObject s : stops) {
            if (!bound(s)) continue;
            if (prev != null) km += distanceKm(prev, s);
            prev = s;
        }
        return km;
    }

    /** ResponseDelivery_Calc: distances between the stops in order, the route's length and time. */
    private JsonObject calc(Map<String, String> p, JsonObject u) {
        JsonObject route = route(p);
        List<JsonObject> stops = db.where(STOPS, "Route_Id", str(route, "Route_Id"));
        double km = 0;
        int minutes = 0;
        JsonObject prev = null;
        for (JsonObject s : stops) {
            String t = str(s, "Unload_Time");
            if (t != null && t.matches("\\d+(:\\d\\d)?")) {
                String[] hm = t.split(":");
                minutes += hm.length == 2 ? Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) : Integer.parseInt(hm[0]);
            }
            if (!bound(s)) continue;
            double d = prev == null ? 0 : distanceKm(prev, s);
            s.addProperty("distance", String.format(Locale.US, "%.1f", d));
            km += d;
            prev = s;
        }
        minutes += (int) Math.round(km / SPEED_KMH * 60);
        route.addProperty("distance", String.format(Locale.US, "%.1f", km));
        route.addProperty("duration", String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60));
        route.addProperty("speed_avg", fmt(SPEED_KMH));
        route.addProperty("Is_Valid", true);
        route.addProperty("Warning_Calc", false);
        route.addProperty("TSM_Calc", "1".equals(p.get("TSM_Calc")));
        db.touch("10101", str(route, "Date_Data"));
        return Store.value(stops.size());
    }

    private JsonObject notifyStops(Map<String, String> p, JsonObject u) {
        String rid = str(route(p), "Route_Id"), pos = p.getOrDefault("Pos_Ident", "0").trim();
        List<JsonObject> stops = pos.isEmpty() || pos.equals("0") ? db.where(STOPS, "Route_Id", rid) : db.where(STOPS, "Route_Id", rid, "Pos_Ident", pos);
        long n = 0;
        for (JsonObject s : stops) {
            if (str(s, "Phone") == null || str(s, "Phone").isBlank()) continue;
            JsonObject msg = new JsonObject();
            copy(s, msg, "Route_Id", "Pos_Ident", "Comp_Id", "Phone");
            db.table("Notifications").add(msg);
            n++;
        }
        return Store.value(n);
    }

    private JsonObject setCoord(Map<String, String> p, JsonObject u) {
        String compId = need(p, "Comp_Id");
        double lat, lng;
        try {
            lat = Double.parseDouble(need(p, "lat").replace(',', '.'));
            lng = Double.parseDouble(need(p, "lng").replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Store.Fail("lat and lng must be numbers");
        }
        JsonObject comp = db.first("Comps", "Comp_Id", compId);
        if (comp == null) throw new Store.Fail("Customer " + compId + " not found");
        List<JsonObject> rows = new ArrayList<>(db.where(STOPS, "Comp_Id", compId));
        rows.add(comp);
        for (JsonObject r : rows) {
            r.addProperty("lat", lat);
            r.addProperty("lng", lng);
            r.addProperty("Is_Bound", true);
            touchRoute(str(r, "Route_Id"), "10101");
        }
        return Store.value(1);
    }

    // ---- calendar, change check, metadata

    /** DocsList of the month of Date_Data: the days with routes (type plan) or with visits (fact). */
    private JsonObject monthList(Map<String, String> p, JsonObject u) {
        Matcher m = DATE.matcher(date(p));
        m.matches();
        String month = m.group(1);
        boolean fact = "fact".equals(p.get("type"));
        TreeMap<Integer, Integer> days = new TreeMap<>();
        for (JsonObject r : db.table(ROUTES)) {
            String d = str(r, "Date_Data");
            if (d == null || !d.endsWith(month) || d.length() != 10) continue;
            if (fact && db.where("ResponseDeliveryVisited", "Route_Id", str(r, "Route_Id"), "Is_Visited", "true").isEmpty()) continue;
            days.merge(Integer.parseInt(d.substring(0, 2)), 1, Integer::sum);
        }
        JsonArray dayList = new JsonArray();
        days.forEach((day, n) -> {
            JsonObject o = new JsonObject();
            o.addProperty("day", day);
            o.addProperty("comments", n + (n == 1 ? " route" : " routes"));
            dayList.add(o);
        });
        JsonObject mo = new JsonObject();
        mo.addProperty("month", month);
        mo.add("days", dayList);
        JsonArray months = new JsonArray();
        months.add(mo);
        JsonObject r = Store.ok();
        r.add("months", months);
        return r;
    }

    /** What changed on the day since LastGetData (a value handed out by the *_Get calls). */
    private JsonObject lastChange(Map<String, String> p, JsonObject u) {
        String date = date(p);
        long since;
        try {
            since = Long.parseLong(p.getOrDefault("LastGetData", "").trim());
        } catch (NumberFormatException e) {
            since = 0;
        }
        List<JsonObject> routes = db.where(ROUTES, "Date_Data", date);
        JsonObject r = Store.ok();
        r.addProperty("Use_Traking_Id", (int) Store.num(u, "Use_Traking_Id"));
        r.addProperty("Route_Count", routes.size());
        r.addProperty("Is_ChangeRoute", db.changedSince("10101", date, since));
        r.addProperty("Is_ChangeRequest", db.changedSince("10001", date, since));
        r.addProperty("Is_ChangeFact", db.changedSince("fact", date, since));
        r.addProperty("Is_ChangeFactLoc", false);
        JsonArray visited = new JsonArray();
        List<String> all = new ArrayList<>();
        for (JsonObject route : routes) {
            List<String> pos = new ArrayList<>();
            for (JsonObject v : db.where("ResponseDeliveryVisited", "Route_Id", str(route, "Route_Id"), "Is_Visited", "true"))
                pos.add(str(v, "Pos_Ident"));
            if (pos.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.add("Route_Id", route.get("Route_Id"));
            o.addProperty("Positions", String.join(",", pos));
            visited.add(o);
            all.addAll(pos);
        }
        r.addProperty("Visited_Items", String.join(",", all));
        r.add("Visited_Rows", visited);
        return r;
    }

    private JsonObject metaData(Map<String, String> p, JsonObject u) {
        String ident = need(p, "Ident");
        JsonElement md = db.metadata.get(ident);
        if (md == null || !md.isJsonObject()) throw new Store.Fail("No metadata for Ident " + ident);
        JsonObject r = Store.ok();
        for (String k : Arrays.asList("FieldList", "TabList"))
            r.add(k, md.getAsJsonObject().has(k) ? md.getAsJsonObject().get(k).deepCopy() : new JsonArray());
        return r;
    }
}
