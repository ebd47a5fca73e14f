/*
 * Stand-in of the app's back-end for tests and local runs, NOT the real server. Written from the
 * app's client code (com.mirabex.mirabex.AL and its callers): the tables of the data folder, kept
 * in memory, with the filtering, paging and add/edit/merge/del that the *_Get and *_Edit calls need.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tables: data/NAME.json (a list of row objects) is table NAME; data/metadata.json is kept apart. */
final class Store {
    /** A failed call: the reply's ErrorResponse.error, msg and sys_msg. */
    static final class Fail extends RuntimeException {
        final int code;
        final String sys;
        Fail(int code, String msg, String sys) { super(msg); this.code = code; this.sys = sys; }
        Fail(String msg) { this(1, msg, null); }
    }

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    JsonObject metadata = new JsonObject();
    /** Grows on every change; handed out as LastGetData. */
    private long version = System.currentTimeMillis();
    private final Map<String, Long> changes = new HashMap<>();

    Store(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dir);
        for (File f : files) {
            String name = f.getName().substring(0, f.getName().length() - 5);
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                JsonElement e = JsonParser.parseReader(r);
                if (e.isJsonArray()) {
                    List<JsonObject> rows = new ArrayList<>();
                    for (JsonElement x : e.getAsJsonArray()) rows.add(x.getAsJsonObject());
                    tables.put(name, rows);
                } else if (name.equals("metadata")) {
                    metadata = e.getAsJsonObject();
                }
            }
        }
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    long version() { return version; }

    /** Marks a change of kind what ("10101" routes, "10001" requests, "fact" visits) on a day. */
    void touch(String what, String date) {
        if (date != null) changes.put(what + "|" + date, ++version);
    }

    boolean changedSince(String what, String date, long since) {
        Long v = changes.get(what + "|" + date);
        return v != null && v > since;
    }

    // ---- row helpers

    static String str(JsonObject row, String f) {
        JsonElement e = row.get(f);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject row, String f) {
        String s = str(row, f);
        try {
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject row, String f) {
        String s = str(row, f);
        return "true".equals(s) || "1".equals(s);
    }

    /** The field equals want, or one item of want as a comma list; numbers compare by value. */
    static boolean matches(JsonObject row, String field, String want) {
        String have = str(row, field);
        if (have == null || want == null) return false;
        for (String w : want.split(",")) {
            w = w.trim();
            if (w.equals(have)) return true;
            try {
                if (Double.parseDouble(w) == Double.parseDouble(have)) return true;
            } catch (NumberFormatException ignored) { }
        }
        return false;
    }

    /** Rows of a table whose fields match every (field, wanted value) pair. */
    List<JsonObject> where(String table, String... fieldValue) {
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonObject r : table(table)) {
            for (int i = 0; i < fieldValue.length; i += 2) {
                if (!matches(r, fieldValue[i], fieldValue[i + 1])) continue next;
            }
            out.add(r);
        }
        return out;
    }

    JsonObject first(String table, String... fieldValue) {
        List<JsonObject> l = where(table, fieldValue);
        return l.isEmpty() ? null : l.get(0);
    }

    long nextId(String table, String field) {
        long max = 0;
        for (JsonObject r : table(table)) max = Math.max(max, (long) num(r, field));
        return max + 1;
    }

    /** A form value as JSON, typed like the field's values already in the table. */
    JsonElement value(String table, String field, String v) {
        JsonPrimitive like = null;
        for (JsonObject r : table(table)) {
            JsonElement e = r.get(field);
            if (e != null && e.isJsonPrimitive()) { like = e.getAsJsonPrimitive(); break; }
        }
        if (like != null && like.isString()) return new JsonPrimitive(v);
        if (like != null ? like.isBoolean() : v.equals("true") || v.equals("false"))
            return new JsonPrimitive(v.equals("true") || v.equals("1"));
        String n = v.trim().replace(',', '.');
        if (like != null || n.matches("-?(0|[1-9]\\d{0,8})(\\.\\d+)?")) {
            try {
                double d = Double.parseDouble(n);
                return n.contains(".") || n.contains("e") || n.contains("E") ? new JsonPrimitive(d) : new JsonPrimitive((long) d);
            } catch (NumberFormatException ignored) { }
        }
        return new JsonPrimitive(v);
    }

    /** Copies the form fields (not Session_Ident, oper) into a row. */
    void put(JsonObject row, String table, Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equals("Session_Ident") || e.getKey().equals("oper")) continue;
            row.add(e.getKey(), value(table, e.getKey(), e.getValue()));
        }
    }

    // ---- replies

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        JsonObject e = new JsonObject();
        e.addProperty("error", 0);
        r.add("ErrorResponse", e);
        return r;
    }

    static JsonObject error(int code, String msg, String sys) {
        JsonObject r = new JsonObject();
        JsonObject e = new JsonObject();
        e.addProperty("error", code);
        e.addProperty("msg", msg);
        if (sys != null) e.addProperty("sys_msg", sys);
        r.add("ErrorResponse", e);
        return r;
    }

    static JsonObject value(long n) {
        JsonObject r = ok();
        r.addProperty("Value", n);
        return r;
    }

    static JsonArray copies(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r.deepCopy());
        return a;
    }

    /**
     * A GridResponse: rows sorted by sidx/sord when asked, the page `page` (1-based) of `rows` rows
     * when asked (else all), total = pages, records = rows in all.
     */
    static JsonObject page(List<JsonObject> rows, Map<String, String> p, String key) {
        rows = new ArrayList<>(rows);
        String sidx = p.get("sidx");
        if (sidx != null && !sidx.isEmpty()) {
            Comparator<JsonObject> c = (a, b) -> {
                String x = str(a, sidx), y = str(b, sidx);
                try {
                    return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
                } catch (RuntimeException e) {
                    return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
                }
            };
            rows.sort("desc".equalsIgnoreCase(p.get("sord")) ? c.reversed() : c);
        }
        int n = rows.size();
        int size = intParam(p, "rows", 0);
        int page = Math.max(1, intParam(p, "page", 1));
        if (size <= 0) { size = Math.max(n, 1); page = 1; }
        int from = Math.min(n, (page - 1) * size);
        JsonObject r = ok();
        r.addProperty("page", page);
        r.addProperty("total", (n + size - 1) / size);
        r.addProperty("records", n);
        r.add(key, copies(rows.subList(from, Math.min(n, from + size))));
        return r;
    }

    static int intParam(Map<String, String> p, String k, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(k + " is required");
        return v.trim();
    }

    // ---- the generic *_Edit

    /**
     * Applies oper add/edit/merge/del to a table whose rows are keyed by keys (a key ending in '*'
     * is a number the server gives to new rows). Returns the count of rows changed, or the new id.
     */
    long edit(String table, Map<String, String> p, String oper, String... keys) {
        List<JsonObject> rows = table(table);
        String auto = null;
        List<String> fv = new ArrayList<>();
        boolean allKeys = true, othersGiven = true;
        for (String k : keys) {
            if (k.endsWith("*")) k = auto = k.substring(0, k.length() - 1);
            String v = p.get(k);
            if (v == null || v.trim().isEmpty() || (k.equals(auto) && num(p(k, v), k) <= 0)) {
                allKeys = false;
                if (!k.equals(auto)) othersGiven = false;
            }
            fv.add(k);
            fv.add(v);
        }
        List<JsonObject> hit = allKeys && keys.length > 0 ? where(table, fv.toArray(new String[0])) : new ArrayList<>();
        if (oper == null || oper.isEmpty()) throw new Fail("oper is required");
        switch (oper) {
            case "add":
            case "merge":
                if (!hit.isEmpty()) {
                    for (JsonObject h : hit) put(h, table, p);
                    return hit.size();
                }
                if (!othersGiven) throw new Fail("Key fields " + String.join(", ", keys).replace("*", "") + " are required");
                JsonObject row = new JsonObject();
                put(row, table, p);
                long id = 1;
                if (auto != null && !allKeys) row.addProperty(auto, id = nextId(table, auto));
                rows.add(row);
                return id;
            case "edit":
                if (!allKeys) throw new Fail("Key fields " + String.join(", ", keys).replace("*", "") + " are required");
                if (hit.isEmpty()) throw new Fail("Record not found in " + table);
                for (JsonObject h : hit) put(h, table, p);
                return hit.size();
            case "del":
                if (!allKeys) throw new Fail("Key fields " + String.join(", ", keys).replace("*", "") + " are required");
                rows.removeIf(r -> hit.stream().anyMatch(h -> h == r));
                return hit.size();
            default:
                throw new Fail("Unknown oper '" + oper + "'");
        }
    }

    private static JsonObject p(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }
}
