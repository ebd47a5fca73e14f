/*
 * Static helpers for the order screens, file handling, sharing, unit conversion and location. The
 * lookup and list builders read the shared ORM.mobi_OrderParams and return null or an empty list
 * while it is null, so they only give data once something else has filled it. Several list
 * builders put a synthetic entry with id -1 and the localized "all" label first, which a selection
 * of "everything" can match. File helpers read, write and copy local files, and shareFile hands
 * one to other apps through a content URI.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.FirebaseHelper;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderStatusItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Level;

public class AppUtils {
    public static final String TAG = "j";

    /**
     * Returns quietly when the source is missing; otherwise dst is created or truncated and
     * receives the whole source through one channel transfer from position 0.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!src.exists()) {
            return;
        }

        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            if (outChannel != null) {
                if (inChannel != null) {
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                }
            }
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Linear search of the shared order params by id; gives the first match, or null when none
     * matches or the params are not loaded yet.
     */
    public static Mobi_ComDirection findComDirection(int id) {
        Mobi_OrderParamsUI mobi_OrderParams = ORM.mobi_OrderParams;
        if (mobi_OrderParams != null) {
            for (Mobi_ComDirection comDirection : mobi_OrderParams.ComDirections) {
                if (comDirection.ComDirection_Id == id) {
                    return comDirection;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as findComDirection, over the order types list.
     */
    public static Mobi_OrderType findOrderType(int id) {
        Mobi_OrderParamsUI mobi_OrderParams = ORM.mobi_OrderParams;
        if (mobi_OrderParams != null) {
            for (Mobi_OrderType orderType : mobi_OrderParams.OrderTypes) {
                if (orderType.OrderType_Id == id) {
                    return orderType;
                }
            }
        }
        return null;
    }

    /**
     * Starts from every known direction and, when compsId is not -1 and the component has a
     * non-empty comma-separated ComDirections string, drops each direction whose id is not in that
     * string. For example "3,5" keeps only directions 3 and 5; an unknown compsId or empty string
     * leaves the full list.
     */
    public static List<Mobi_ComDirection> getComDirectionsForComps(Context context, int compsId) {
        List<Mobi_ComDirection> result = new ArrayList<>();
        Mobi_OrderParamsUI mobi_OrderParams = ORM.mobi_OrderParams;
        if (mobi_OrderParams != null) {
            result.addAll(mobi_OrderParams.ComDirections);
        }

        if (compsId != -1) {
            Mobi_Comps comps = ALApp.getInstance().getComponentHolder().getCompStore().get(compsId);
            if (comps != null && !TextUtils.isEmpty(comps.ComDirections)) {
                Iterator<Mobi_ComDirection> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Mobi_ComDirection direction = iterator.next();
                    boolean containsDirection = false;
                    // The string is split again for each direction; parsing happens per entry, so
                    // a bad entry only affects itself.
                    String[] split = comps.ComDirections.split(",");
                    for (String s : split) {
                        try {
                            // Tokens that do not parse as integers, including ones with
                            // surrounding spaces, throw and are skipped by the empty catch.
                            int id = Integer.valueOf(s);
                            if (id == direction.ComDirection_Id) {
                                containsDirection = true;
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }

                    if (!containsDirection) {
                        iterator.remove();
                    }
                }
            }
        }

        return result;
    }

    public static ArrayList<Mobi_ComDirection> getComDirectionsWithAll(Context context) {
        ArrayList<Mobi_ComDirection> result = new ArrayList<>();

        // The -1 entry goes first so the full list is selectable as a single choice.
        Mobi_ComDirection _d1 = new Mobi_ComDirection();
        _d1.ComDirection_Id = -1;
        _d1.ComDirection_Name = context.getString(R.string.all);
        result.add(_d1);

        Mobi_OrderParamsUI mobi_OrderParams = ORM.mobi_OrderParams;
        if (mobi_OrderParams != null) {
            result.addAll(mobi_OrderParams.ComDirections);
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static final String formatDate(final long timeStamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        calendar.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Finds the VERSION_CODES constant whose value equals the running SDK level by reflection; if
     * several constants share that value, the last one returned by getFields wins, and "UNKNOWN"
     * stays when none matches.
     */
    public static String getAndroidVersionName() {
        String sysVerName = "UNKNOWN";
        Field[] sdkVersionFields = Build.VERSION_CODES.class.getFields();
        for (Field field : sdkVersionFields) {
            try {
                int fieldValue = field.getInt(Build.VERSION_CODES.class);
                if (fieldValue == Build.VERSION.SDK_INT) {
                    sysVerName = field.getName();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sysVerName;
    }

    /**
     * Status codes 0, 1 and 2 map to new, ready and sent; -1 is the "all" choice, as in the other
     * filter lists.
     */
    public static ArrayList<OrderStatusItem> getOrderStatusFilters(Context context) {
        ArrayList<OrderStatusItem> result = new ArrayList<>();
        result.add(new OrderStatusItem(-1, context.getString(R.string.all)));
        result.add(new OrderStatusItem(0, context.getString(R.string.order_status_new)));
        result.add(new OrderStatusItem(1, context.getString(R.string.order_status_ready)));
        result.add(new OrderStatusItem(2, context.getString(R.string.order_status_sent)));
        return result;
    }

    public static ArrayList<Mobi_OrderType> getOrderTypesWithAll(Context context) {
        ArrayList<Mobi_OrderType> result = new ArrayList<>();
        Mobi_OrderType _d2 = new Mobi_OrderType();

        _d2.OrderType_Id = -1;
        _d2.OrderType_Name = context.getString(R.string.all);
        result.add(_d2);

        Mobi_OrderParamsUI mobi_OrderParams = ORM.mobi_OrderParams;
        if (mobi_OrderParams != null) {
            result.addAll(mobi_OrderParams.OrderTypes);
        }

        return result;
    }

    /**
     * Keeps repository order, not the order of filterIds, and a repeated id still adds each filter
     * once because the inner loop breaks on the first match.
     */
    public static ArrayList<Mobi_ProductFilter> getProductFiltersByIds(Context context, ArrayList<Integer> filterIds) {
        ArrayList<Mobi_ProductFilter> productFilters = new ArrayList<>();
        List<Mobi_ProductFilter> allFilters = ALApp.getInstance().getComponentHolder().getProductRepository().getFilters();
        for (Mobi_ProductFilter f : allFilters) {
            for (Integer id : filterIds) {
                if (f.ProductFilter_Id == id) {
                    productFilters.add(f);
                    break;
                }
            }
        }
        return productFilters;
    }

    /**
     * Unlike getProductFiltersByIds, a null id list is accepted and yields only the "all" entry.
     */
    public static ArrayList<Mobi_ProductGroup> getProductGroupsByIds(Context context, ArrayList<Integer> ids) {
        ArrayList<Mobi_ProductGroup> result = new ArrayList<>();

        Mobi_ProductGroup _d3 = new Mobi_ProductGroup();
        _d3.ProductGroup_Id = -1;
        _d3.ProductGroup_Name = context.getString(R.string.all);
        result.add(_d3);

        if (ids != null) {
            List<Mobi_ProductGroup> tempAllGroups = ALApp.getInstance().getComponentHolder().getProductRepository().getProductGroups();
            for (Mobi_ProductGroup productGroup : tempAllGroups) {
                for (Integer id : ids) {
                    if (productGroup.ProductGroup_Id == id) {
                        result.add(productGroup);
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static void logException(Throwable t) {
        FirebaseHelper.logExeption(t);
    }

    public static void prepare(Context context) {
    }

    /**
     * Uses the system display density and truncates, so with density 2.75, 10 dp gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Inverse of dpToPx, also truncating: 27 px at density 2.75 gives 9 dp, so a round trip can
     * lose one unit.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Null and empty count as equal, so "" and null give true; otherwise a null on one side gives
     * false and the rest is ordinary equals.
     */
    public static boolean isEqualNullSafe(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }

        if ((a == null && b != null) || (a != null && b == null)) {
            return false;
        }

        return a.equals(b);
    }

    public static void shareDatabase(Context context, File file) {
        shareFile(context, file, context.getString(R.string.title_send_db));
    }

    /**
     * Lines are joined with "\n" and the whole result trimmed, so leading and trailing blank lines
     * vanish. Returns null when the file is missing, cannot be opened or a read fails.
     */
    public static String readFileToString(File file) {
        FileInputStream fis = null;
        String s = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                String line;
                while (true) {
                    try {
                        line = in.readLine();
                        if (line == null) {
                            s = sb.toString().trim();
                            break;
                        }
                    } catch (IOException e) {
                        // a failed read ends reading and the result stays null
                        line = null;
                        e.printStackTrace();
                        break;
                    }
                    sb.append(line).append("\n");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Deletes any existing file and creates missing parent directories before writing; an
     * IOException is only logged at DEBUG, so callers cannot tell that the write failed.
     */
    public static void writeStringToFile(File f, String data) {
        try {
            if (f.exists()) {
                f.delete();
            }

            f.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(f, false)) {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
                outputStreamWriter.append(data);
                outputStreamWriter.close();
            }
        } catch (IOException e) {
            AppLogger.logWithThrowable(TAG, Level.DEBUG, e);
        }
    }

    /**
     * The authority is the app package plus ".provider" and must match a declared FileProvider;
     * FileProvider.getUriForFile throws IllegalArgumentException for a file outside its configured
     * paths.
     */
    public static void shareFile(Context context, File f, String title) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("application/octet-stream");

        Uri fileUri = FileProvider.getUriForFile(context, AppConfig.getAppPackage() +
                ".provider", f);

        i.putExtra(Intent.EXTRA_STREAM, fileUri);

        Intent createChooser = Intent.createChooser(i, title);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        createChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(createChooser);
    }

    /**
     * Drops the seconds and millis part: 125500 becomes 120000. For negative input the remainder
     * is negative, so -30000 becomes 0, rounding toward zero.
     */
    public static long truncateToMinute(long millis) {
        return millis - (millis % 60000);
    }

    public static void requestAgpsUpdate(Context context) {
        String command;
        // The command name sent to the GPS provider depends on the SDK level, split at Android Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            command = "force_psds_injection";
        } else {
            command = "force_xtra_injection";
        }
        Intent intent = new Intent("com.mirabex.mirabex.LOCATION_UPDATE_RECEIVED");

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getAllProviders();

        // FLAG_IMMUTABLE is needed on newer Android versions, and FLAG_UPDATE_CURRENT reuses one
        // PendingIntent for request code 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AppLogger.log("agps_update", Level.INFO, "Requesting AGPS data update");
        // GPS updates are registered only for the length of the extra command and removed right
        // after. A SecurityException from missing location permission is logged instead of thrown.
        try {
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, pendingIntent);
            }

            // Sent even when the GPS provider is absent; the boolean result is only logged.
            boolean resultExtraCommand = manager.sendExtraCommand(LocationManager.GPS_PROVIDER, command, null);
            AppLogger.log("agps_update", Level.DEBUG, command + ": " + resultExtraCommand);

            manager.removeUpdates(pendingIntent);
        } catch (SecurityException e) {
            AppLogger.logError(TAG, e);
        }
    }
}
