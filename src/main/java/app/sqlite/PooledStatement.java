/*
 * Reusable statement holder for queries: it records bound values by 1-based index in parallel
 * typed arrays, and bindTo replays them onto another program. Instances are pooled in a shared
 * TreeMap keyed by capacity. acquire takes the smallest cached instance that fits the requested
 * bind count, or allocates a new one, and release puts it back. Bind every index from 1 to
 * bindCount after acquire, because values from an earlier use stay in the arrays.
 */
package app.sqlite;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {

    /**
     * Keyed by capacity, so at most one idle instance per capacity is kept, and releasing a second
     * one with the same capacity replaces the first; all access synchronizes on this map.
     */
    static final TreeMap<Integer, PooledStatement> statementCache = new TreeMap<>();

    private volatile String sql;
    final int capacity;
    /**
     * May be smaller than capacity when a larger pooled instance is reused; only indices up to
     * bindCount are replayed.
     */
    int bindCount;
    private final int[] bindTypes;
    final long[] longValues;
    final double[] doubleValues;
    final String[] stringValues;
    final byte[][] blobValues;

    /**
     * Runs under the cache lock. Once the cache holds more than 15 entries, it drops size minus 10
     * of them starting from the largest capacities: with 16 entries, 6 are removed and the 10
     * smallest remain.
     */
    private static void trimCache() {
        if (statementCache.size() > 15) {
            int targetSize = statementCache.size() - 10;
            int count = 0;
            Iterator<Integer> it = statementCache.descendingKeySet().iterator();
            while (count++ < targetSize) {
                it.next();
                it.remove();
            }
        }
    }

    public static PooledStatement acquire(String sql, int bindCount) {
        PooledStatement statement = null;
        synchronized (statementCache) {
            // ceilingEntry picks the smallest capacity at least bindCount, e.g. a request for 3
            // with 2, 4 and 8 cached takes the 4; removing the entry means no two callers hold the
            // same instance.
            Map.Entry<Integer, PooledStatement> entry = statementCache.ceilingEntry(bindCount);
            if (entry != null) {
                statement = entry.getValue();
                statementCache.remove(entry.getKey());
            }
        }

        // init runs outside the lock because the instance is no longer in the cache and belongs to
        // this caller.
        if (statement != null) {
            statement.init(sql, bindCount);
            return statement;
        }

        statement = new PooledStatement(bindCount);
        statement.init(sql, bindCount);
        return statement;
    }

    private PooledStatement(int bindCount) {
        // bind indices are 1-based, so the arrays get one extra slot
        capacity = bindCount;
        bindTypes = new int[bindCount + 1];
        longValues = new long[bindCount + 1];
        doubleValues = new double[bindCount + 1];
        stringValues = new String[bindCount + 1];
        blobValues = new byte[bindCount + 1][];
    }

    void init(String sql, int bindCount) {
        this.sql = sql;
        this.bindCount = bindCount;
    }

    /**
     * After release the caller must stop using the instance, since acquire may hand it to someone
     * else.
     */
    public void release() {
        synchronized (statementCache) {
            statementCache.put(capacity, this);
            trimCache();
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public int getArgCount() {
        return bindCount;
    }

    @Override
    public void close() {
        // no-op
    }

    @Override
    public void bindTo(SupportSQLiteProgram binder) {
        // type codes: 1 null, 2 long, 3 double, 4 string, 5 blob
        for (int i = 1; i <= bindCount; i++) {
            // Type 0, the default for never-bound slots of a fresh instance, matches no case, so
            // nothing is bound at that index.
            switch (bindTypes[i]) {
                case 1:
                    binder.bindNull(i);
                    break;
                case 2:
                    binder.bindLong(i, longValues[i]);
                    break;
                case 5:
                    binder.bindBlob(i, blobValues[i]);
                    break;
                case 4:
                    binder.bindString(i, stringValues[i]);
                    break;
                case 3:
                    binder.bindDouble(i, doubleValues[i]);
                    break;
            }
        }
    }

    @Override
    public void bindNull(int index) {
        bindTypes[index] = 1;
    }

    @Override
    public void bindLong(int index, long value) {
        bindTypes[index] = 2;
        longValues[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        bindTypes[index] = 3;
        doubleValues[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        bindTypes[index] = 4;
        stringValues[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindTypes[index] = 5;
        blobValues[index] = value;
    }

    @Override
    public void clearBindings() {
        // Sets every slot to the null type and drops string and blob references; the long and
        // double arrays keep old values, but those are ignored once the type is 1.
        Arrays.fill(bindTypes, 1);
        Arrays.fill(stringValues, null);
        Arrays.fill(blobValues, null);
    }
}
