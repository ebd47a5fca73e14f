/*
 * Application subclass that holds process-wide state: its own instance, default preferences, two
 * UTC date formatters, a GPS snapshot, the battery level fed by a broadcast receiver, a partial
 * wake lock and an optional POS helper. onCreate fills the static fields (instance, prefs, server
 * URL, UI resources) and sets up the database and default toolbox actions, so the static accessors
 * and nested helpers depend on it having run. getDeviceStatus gathers connectivity, screen, GPS,
 * last location, sensor, battery and tracking data into an ALDeviceStatus and serializes it to
 * JSON, which putGadgetState hands to a DAO. The remaining methods start external navigation apps,
 * falling back to a store page where they check for an app, and they manage notifications, the
 * device identifier and process restarts.
 */
package com.mirabex.mirabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import actions.ActionsProvider;
import app.common.AppLogger;
import app.common.AppUtils;
import components.ComponentHolder;
import app.database.DatabaseHelper;
import app.database.DatabaseManager;
import com.google.gson.Gson;
import notifications.NotificationHelper;
import pos.Dx8000Helper;
import toolbox.ToolboxAdapter;
import toolbox.ToolboxItem;

import com.mirabex.al_classes.others.ALDeviceStatus;
import com.mirabex.al_classes.others.ALGPSState;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.mirabex.maps.MapContextHelper;
import com.mirabex.mirabex.services.ALTracker;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.log4j.Level;

public class ALApp extends MultiDexApplication {


	/**
	 * Appended to the external storage root to form the legacy folder, which getGadgetIdent
	 * searches last for a dotted, package-prefixed ident file.
	 */
	public static final String EXTERNAL_APP_PATH = "/Ant-logistics/";
	/**
	 * Base name of the device identifier file; getGadgetIdent also checks a dot-prefixed variant
	 * and a package-prefixed legacy variant.
	 */
	public static final String DEVICE_IDENT_FILE = "ident";
	public static final String EXTERNAL_DATABASE_PATH = "Database/";
	public static final String EXTERNAL_DB_NAME = "ant-logistics.db";
	public static final String EXTERNAL_PHOTO_PATH =  "Photo/";
	public static final String DIRECTORY_NAME = "Ant-Logistics";
	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	public static final int ALUPLOADER_TIMER_DELAY = 5 * 60 * 1000;
	public static final String TAG = ALApp.class.getSimpleName();
	
	/**
	 * Assigned at the start of onCreate's main work; getInstance and getLocationManager depend on
	 * it, so they return null or throw if used before that.
	 */
	private static ALApp alApp;
	/**
	 * Also assigned in onCreate; FactSettings reads it directly, so those helpers need onCreate to
	 * have run.
	 */
	private static SharedPreferences prefs;
	/**
	 * Both formatters are shared across the process and switched to UTC in onCreate, so strings
	 * such as the device status times are UTC, not local time.
	 */
	private static DateFormat dtFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static DateFormat dFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Single process-wide GPS snapshot, written by setGpsState and read back when the device
	 * status is built.
	 */
	private static ALGPSState _gps_state = new ALGPSState();

	private static final String WAKE_LOCK_NAME = "Ant-Logistics:AntLogisticsLock";
	public Dx8000Helper dx8000;

	private ConnectivityManager _connectivity_manager = null;
	private PowerManager _pm = null;
	/**
	 * Created lazily by getLock and reused; acquireLock and releaseLock check isHeld, so the lock
	 * is held at most once at a time.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Raw level from the battery broadcast; stays 0 until the first broadcast is received.
	 */
	private int _battery_level = 0;
	private ComponentHolder componentHolder = new ComponentHolder();
	private boolean mSendGadgetStateStarted = false;
	private ALTracker _al_tracker = null;
	/**
	 * Tracking mode; only the values 2 and 3 make useTrackingId return true, and the default 1
	 * does not.
	 */
	private int trackingId = 1;

	public String NOTIFICATION_CHANNEL_ID = NotificationHelper.CHANNEL_ID;
	public MapContextHelper mapStub = new MapContextHelper();

	/**
	 * Creation happens under the instance lock, so the synchronized acquireLock and releaseLock
	 * always work on the same WakeLock object.
	 */
	private synchronized PowerManager.WakeLock getLock() { if (wakeLock == null) { wakeLock = getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_NAME); } return (wakeLock); }
	private PowerManager getPowerManager() { if (_pm == null) _pm = (PowerManager) getSystemService(Context.POWER_SERVICE); return _pm; }
	
	
	/**
	 * Fact settings are kept as one pipe-separated string of booleans under "FactSettings";
	 * position 0 is car location and position 1 is the car's real route.
	 */
	public static final class FactSettings {
		private final static int IDX_CAR_LOCATION = 0;
		private final static int IDX_CAR_REAL_ROUTE = 1;
		
		/**
		 * Splits the stored string on '|' and parses each part; the default "true|false" gives
		 * {true, false}, and any part other than "true" (case ignored) parses as false.
		 */
		public static boolean[] getFactSettings() {
			boolean ret[] = null;
			String fact = prefs.getString("FactSettings", "true|false");
			String s_fact[] = fact.split("\\|");
			ret = new boolean[s_fact.length];
			for (int i=0; i<ret.length; i++)
				ret[i]	= Boolean.parseBoolean(s_fact[i]);	
			return ret;
		}
		/**
		 * Appends a '|' after each value, so {true, false} is stored as "true|false|";
		 * String.split drops the trailing empty part, and reading it back again gives two values.
		 */
		public static void setFactSettings(boolean fact[]) {
			String s_fact = "";
			for (int i=0; i<fact.length; i++) {
				s_fact += Boolean.toString(fact[i]);
				if (i<fact.length)
					s_fact += "|";
			}
			prefs.edit().putString("FactSettings", s_fact).apply();
		}
		/**
		 * Re-reads and parses the whole stored string on each call, then takes index 0.
		 */
		public static boolean getFactSettings_CarLocation() {
			boolean[] fact = getFactSettings();
			return fact[IDX_CAR_LOCATION];
		}
		public static boolean getFactSettings_CarRealRoute() {
			boolean[] fact = getFactSettings();
			return fact[IDX_CAR_REAL_ROUTE];
		}
		/**
		 * Kept under its own boolean key, default false, separate from the pipe-separated array.
		 */
		public static boolean getFactEnable() {
			return prefs.getBoolean("isFactEnable", false);
		}
		public static void setFactEnable(boolean isFactEnable) {
			prefs.edit().putBoolean("isFactEnable", isFactEnable).apply();
		}
	}

	/**
	 * Caches status icons and colors once from Resources; the fields stay null or 0 until Init
	 * runs from onCreate.
	 */
	public final static class UiResources {
		private static Resources _res;
		public static int color_al_blue;
		public static int color_al_black;
		public static int color_al_light_gray;
		public static int color_al_white;
		public static int color_al_maroon;

		public static BitmapDrawable img_route_wait, img_route_visited, img_route_late, img_route_warn;

		/**
		 * The casts require these drawables to be bitmaps. Setting gravity places each icon in a
		 * corner when it is drawn in larger bounds: wait and late at top-right, visited at
		 * bottom-right, warn at top-left.
		 */
		public static void Init(Resources res) {
			_res = res;
			// get() returns _res, so _res must be assigned before the drawables are loaded.
			img_route_wait = (BitmapDrawable) get().getDrawable(R.drawable.routewait);
			img_route_wait.setGravity(Gravity.TOP | Gravity.RIGHT);
			img_route_visited = (BitmapDrawable) get().getDrawable(R.drawable.dg_w2);
			img_route_visited.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			img_route_late = (BitmapDrawable) get().getDrawable(R.drawable.routelate);
			img_route_late.setGravity(Gravity.TOP | Gravity.RIGHT);
			img_route_warn = (BitmapDrawable) get().getDrawable(R.drawable.routewarn);
			img_route_warn.setGravity(Gravity.TOP | Gravity.LEFT);
			color_al_blue = res.getColor(R.color.al_blue);
			color_al_black = res.getColor(R.color.al_black);
			color_al_light_gray = res.getColor(R.color.al_light_gray);
			color_al_white = res.getColor(R.color.al_white);
			color_al_maroon = res.getColor(R.color.al_maroon);
		}

		public static Resources get() {
			return _res;
		}
	}
	
	/**
	 * Schedules the launcher activity through AlarmManager, then ends the process; delay is in
	 * milliseconds from now.
	 */
	public static void restart(Context context, int delay)
	{
	    // A zero delay becomes 1 ms, so the alarm time still lies after the current time.
	    if (delay == 0)
	        delay = 1;

	    Intent restartIntent = context.getPackageManager()
	            .getLaunchIntentForPackage(context.getPackageName() );
	    // NEW_TASK together with CLEAR_TASK makes the relaunch start a fresh task, and NEW_TASK is
	    // also needed when context is not an Activity.
	    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    // FLAG_CANCEL_CURRENT replaces any pending restart that uses request code 123456.
	    // FLAG_IMMUTABLE sets the mutability flag that newer platform versions require on
	    // PendingIntents.
	    PendingIntent intent = PendingIntent.getActivity(
	            context, 123456, restartIntent,
	            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
	    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // An RTC alarm fires at wall-clock time but does not wake a sleeping device.
	    manager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);

	    if (context instanceof Activity)
	        ((Activity) context).finish();

	    // The VM exits right after the alarm is set, so code after a call to restart never runs;
	    // the alarm brings the app back.
	    Runtime.getRuntime().exit(0);
	}
	
	
    @Override
    protected void attachBaseContext(Context base) {
    	PreferenceManager.getDefaultSharedPreferences(base).getString("prefs_key_locale", null);
        // The base context is wrapped by LocaleHelper before anything else, so resources resolve
        // in the stored locale from the start.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
    

    /**
     * The key comes from a string resource; when nothing is stored, null is passed on to
     * LocaleHelper as it is.
     */
    public static void setLocale(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = prefs.getString(context.getString(R.string.prefs_key_locale), null);
        LocaleHelper.setLocale(context, lang);
    }
    
    @Override
	public void onCreate()
	{
		try {
			// The marker "fixed" in a private preferences file makes this run once:
			// ZoomTables.data in the files dir is deleted only on a launch where the marker is
			// absent. Failures are logged and startup goes on.
			SharedPreferences bug_fix = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
			if (!bug_fix.contains("fixed")) {
				File corrupted_zoomtables = new File(getFilesDir(), "ZoomTables.data");
				corrupted_zoomtables.delete();
				bug_fix.edit().putBoolean("fixed", true).apply();
			}
		}
		catch (Exception ex)
		{
			AppLogger.logError(TAG, ex);
		}
		// Published before the setup below, which may reach the app through getInstance.
		alApp = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// the server's host is a setting
		AL.AL_SERVER = prefs.getString(getString(R.string.pref_key_server), getString(R.string.default_server));
		AL.AL_CALC_SERVICE = "http://" + AL.AL_SERVER + "/calc/";
		
		dtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Runs before super.onCreate and before any screen can use the cached drawables and
		// colors.
		UiResources.Init(getResources());
		
		super.onCreate();
		
		// The battery broadcast is sticky, so registering also delivers the current state to
		// mBatInfoReceiver right away.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		mapStub.prepareContext(this);
		// Notification channels exist only from API 26 (O), so older versions skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.createChannel(getApplicationContext());
		}

		// The database singleton must be ready before component DAOs use it, including the action
		// loading just below.
		DatabaseHelper dbh = new DatabaseHelper(getApplicationContext(), EXTERNAL_DB_NAME);
		DatabaseManager.initializeInstance(dbh);

		// For each of the two screens, and for variants 2 then 1, loads saved toolbox actions and
		// calls actionsFor when the result is null or empty. Any exception stops the remaining
		// checks and is logged.
		try {
			ActionsProvider ap = getComponentHolder().getActionsProvider();
			List<ToolboxItem> items = ap.loadActions(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 2, false);
			if (items == null || items.isEmpty()) {
				ap.actionsFor(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 2);
			}
			items = ap.loadActions(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 1, false);
			if (items == null || items.isEmpty()) {
				ap.actionsFor(ToolboxAdapter.ToolboxScreen.ROUTE_DETAILS, 1);
			}
			items = ap.loadActions(ToolboxAdapter.ToolboxScreen.ROUTES, 2, false);
			if (items == null || items.isEmpty()) {
				ap.actionsFor(ToolboxAdapter.ToolboxScreen.ROUTES, 2);
			}
			items = ap.loadActions(ToolboxAdapter.ToolboxScreen.ROUTES, 1, false);
			if (items == null || items.isEmpty()) {
				ap.actionsFor(ToolboxAdapter.ToolboxScreen.ROUTES, 1);
			}
		} catch (Exception ex) {
			AppLogger.logError(TAG, ex);
		}

		try {
			// File logging is set up only when write storage permission is granted; otherwise
			// AppLogger stays uninitialized and any error here is ignored.
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				AppLogger.init(this);
			}
		} catch (Exception ex) {

		}

		// The POS mode is stored as a string with default "0"; only "2" creates the DX8000 helper.
		String pos = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_key_pos), "0");
		if (pos != null && pos.equals("2"))
			initializeDX8000();

	}

	/**
	 * Copies the four GPS values into the shared snapshot. getDeviceStatus reads ffTime, Sats and
	 * SatInFix from it but asks the provider again for isEnab.
	 */
	public void setGpsState(boolean isEnable, int fixed, int fix_sat, int visible_sat)
	{
		if (_gps_state != null)
		{
			_gps_state.isEnab = isEnable;
			_gps_state.ffTime = fixed;
			_gps_state.SatInFix = fix_sat;
			_gps_state.Sats = visible_sat;
		}
	}
	
	/**
	 * Finds a stable device id in order: preferences, ident in Downloads/Ant-Logistics, a dotted
	 * ident there (deleted once read), ident in Pictures/Ant-Logistics (deleted at VM exit), the
	 * legacy file, and finally a random UUID. The result is written to the Downloads file and to
	 * preferences, so later calls find it in preferences.
	 */
	@SuppressLint("MissingPermission")
	public String getGadgetIdent()
	{
		/* Ищем файл ident	*/
		File spDir =  new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + java.io.File.separator + DIRECTORY_NAME);
		// Both folders are created up front and the mkdirs results are ignored; the Downloads one
		// is where the id is written.
		spDir.mkdirs();
		File dlDir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + java.io.File.separator + DIRECTORY_NAME);
		dlDir.mkdirs();

		String deviceId = PreferenceManager.getDefaultSharedPreferences(this).getString("PREFS_DEVICE_ID", null);
		if (deviceId == null)
		{
			AppLogger.log(TAG, Level.DEBUG, "Device ident not found in prefs");
			File ident_file = new File(dlDir, DEVICE_IDENT_FILE);
			if (ident_file.exists()) {
				deviceId = AppUtils.readFileToString(ident_file);
			}
			if (deviceId == null) {
				ident_file = new File(dlDir, "." + DEVICE_IDENT_FILE);
				if (ident_file.exists()) {
					deviceId = AppUtils.readFileToString(ident_file);
					if (deviceId != null) {
						ident_file.delete();
					}
				}
			}
			if (deviceId == null) {
				ident_file = new File(spDir, DEVICE_IDENT_FILE);
				if (ident_file.exists()) {
					deviceId = AppUtils.readFileToString(ident_file);
					ident_file.deleteOnExit();
				}
			}
			if (deviceId == null)
			{
				AppLogger.log(TAG, Level.DEBUG, "Device ident not found in new file");
				File oldConfigFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + EXTERNAL_APP_PATH,
						"." + getPackageName() + DEVICE_IDENT_FILE);
				// A null result here means every location came up empty, which leads to generating
				// a new id.
				deviceId = AppUtils.readFileToString(oldConfigFile);
				if (deviceId == null)
				{
					AppLogger.log(TAG, Level.DEBUG, "Device ident not found in old file");
					/* Генерируем новый */
					if (TextUtils.isEmpty(deviceId))
					{
						// A random UUID string of 36 characters, in the form 8-4-4-4-12 hex
						// digits.
						deviceId = UUID.randomUUID().toString();
						AppLogger.log("DEVICE_ID", Level.DEBUG, "random uuid generated " + deviceId);
					}
				}
			}
			File device_id_file = new File(dlDir, DEVICE_IDENT_FILE);
			AppUtils.writeStringToFile(device_id_file, deviceId);
			AppLogger.log("DEVICE_ID", Level.DEBUG, "DeviceId saved to file " + device_id_file.getName());
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("PREFS_DEVICE_ID", deviceId).apply();
			AppLogger.log("DEVICE_ID", Level.DEBUG, "DeviceId saved to prefs " + deviceId);
		}
		else
		{
			// Even when the id comes from preferences, the Downloads file is rewritten on each
			// call, so it is restored if it was deleted.
			File device_id_file = new File(dlDir, DEVICE_IDENT_FILE);

			AppUtils.writeStringToFile(device_id_file, deviceId);
			AppLogger.log("DEVICE_ID", Level.DEBUG, "DeviceId found in prefs and saved to new file " + device_id_file.getName());
		}



		// Tags crash reports with the id before returning it.
		FirebaseHelper.setCrashlyticsCustomKey("DEVICE_ID", deviceId);
		return deviceId;
	}
	
	public static ALApp getInstance() { return alApp; }
	public static SharedPreferences getPrefs() { return prefs;}
	public static DateFormat getDateTimeFormat() { return dtFormat; }
	public static DateFormat getDateFormat() { return dFormat; }
	/**
	 * Looks up the service through alApp on each call, so it needs onCreate to have set alApp.
	 */
	public static LocationManager getLocationManager() { return (LocationManager)alApp.getSystemService(Context.LOCATION_SERVICE); }
	
	public ALGPSState getGPSState() { return _gps_state;	}
	public ALTracker getALTracker() { return _al_tracker; }
	public void setALTracker(ALTracker t) {  _al_tracker = t; }
	/**
	 * False when no tracker has been set through setALTracker.
	 */
	public boolean isTrakingEnabled()
	{
		return _al_tracker != null && _al_tracker.isTracking();
	}
	@SuppressLint("MissingPermission")
	public String getFiWiMac() {
		@SuppressLint("WifiManagerPotentialLeak") WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String mac = null;
		if(wifi != null)
		{
			WifiInfo info = wifi.getConnectionInfo ();
			mac = info.getMacAddress();
		}

		return mac;
	}

	@SuppressLint("StaticFieldLeak")
	public void toast_long(final String msg)
	{
		// The runnable runs directly on the calling thread, and any exception while showing the
		// toast is logged, not thrown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(ALApp.getInstance(), msg, Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					AppLogger.logError(TAG, ex);
				}
			}
		}).run();

	}
	
	/**
	 * Caches the connectivity manager on first use. Returns true only when an active network
	 * reports connected; any exception gives false.
	 */
	public boolean isOnline()
	{
		boolean ret = false;
		
		try
		{
			if (_connectivity_manager == null)
			{
				_connectivity_manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			NetworkInfo netInfo =  _connectivity_manager.getActiveNetworkInfo();
			if(netInfo != null && netInfo.isConnected())
				ret = true;
		}
		catch (Exception ex)
		{
			AppLogger.logError(TAG, ex);
		}

		return ret;
	}
	
	/**
	 * False when no LocationManager is available or the GPS provider is disabled.
	 */
	public boolean isGPSEnable()
	{
		boolean ret = false;
		LocationManager lm = getLocationManager();
		if (lm != null)
			ret = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return ret;
	}
	
	public boolean isInteractive()
	{
		// True while the screen is on; this fills the Active field of the device status.
		return getPowerManager().isScreenOn();
	}
	
	public ComponentHolder getComponentHolder()
	{
		return componentHolder;
	}
	
	@SuppressWarnings("deprecation")
	public void putGadgetState() {
		String gadgetState = getDeviceStatus();
		ALApp.getInstance().getComponentHolder().getGadgetStateDao().saveGadgetState(gadgetState);
	}

	public boolean isPortrait()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * If no activity in the target package handles the build-route action, the intent is replaced
	 * by a store page intent. Otherwise the destination goes in the lat_to and lon_to extras, and
	 * a failing startActivity shows a toast.
	 */
	public void routeInYendexNav(ResponseDeliveryComps r)
	{
		try
		{
			Intent i = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setPackage("ru.yandex.yandexnavi");

			List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, 0);
			if (list == null ||  list.size() == 0) {
				i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
			}
			else
			{
				i.putExtra("lat_to", r.lat);
				i.putExtra("lon_to", r.lng);
			}
			startActivity(i);
		}
		catch (Exception ex)
		{
			toast_long(getString(R.string.error_must_install_app) + "Yandex navigator");
		}
	}

	public void routeInWaze(ResponseDeliveryComps r)
	{
		try {
			// Locale.US keeps the decimal point: latitude 55.75 formats as "55.750000" rather than
			// "55,750000" under a comma locale, which would break the ll parameter.
			String url = String.format(Locale.US,
					"https://waze.com/ul?ll=%f,%f&navigate=yes", r.lat, r.lng);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.waze");

			// An empty query result means the package is absent, so the store page is opened
			// instead.
			List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
			boolean isPackageExist = list.size() > 0;
			if (isPackageExist)
				startActivity(intent);
			else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		catch (Exception ex)
		{
			toast_long(getString(R.string.cant_start_app) + "Waze");
		}
	}

	/**
	 * No package is set, so the system picks which app handles the geo URI; %s formats doubles
	 * with Double.toString, which does not depend on locale.
	 */
	public void routeInOtherApp(ResponseDeliveryComps r)
	{
		try {
			String str = String.format("geo:%s,%s", r.lat, r.lng);
			Uri uri = Uri.parse(str);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (Exception ex)
		{
			toast_long(getString(R.string.error_must_install_app) + "Maps");
		}
	}

	public void routeIn2Gis(ResponseDeliveryComps r)
	{
		try
		{
			// This URI puts longitude before latitude, unlike the other route methods.
			String str = String.format("dgis://2gis.ru/routeSearch/rsType/car/to/%s,%s", r.lng, r.lat);
			Uri uri = Uri.parse(str);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean isAppInstalled = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
			if(isAppInstalled)
				startActivity(intent);
			else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=ru.dublgis.dgismobile"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		catch (Exception ex)
		{
			// Unlike the other route methods, failures here are also reported to the server before
			// the toast.
			AL.LogErrorToServer("ALLApp",ex.getMessage(), ex);
			toast_long(getString(R.string.error_must_install_app) + "2GIS");
		}
	}

	/**
	 * The intent is bound to the maps package with no store fallback, so if the app is missing,
	 * startActivity throws and the toast is shown.
	 */
	public void routeInGoogleMaps(ResponseDeliveryComps r)
	{
		try {
			String str = String.format("google.navigation:q=%s,%s&mode=d", r.lat, r.lng);
			Uri uri = Uri.parse(str);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.google.android.apps.maps");
			startActivity(intent);
		}
		catch (Exception ex)
		{
			toast_long(getString(R.string.error_must_install_app) + "Google Maps");
		}
	}

	/**
	 * Same as the overload above, but takes raw coordinates instead of a delivery record.
	 */
	public void routeInGoogleMaps(double lat, double lng)
	{
		try {
			String str = String.format("google.navigation:q=%s,%s&mode=d", lat, lng);
			Uri uri = Uri.parse(str);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.google.android.apps.maps");
			startActivity(intent);
		}
		catch (Exception ex)
		{
			toast_long(getString(R.string.error_must_install_app) + "Google Maps");
		}
	}
	
	/**
	 * Opens this app's details page in system settings so the user can grant permissions, then
	 * shows a warning toast; any Throwable is logged, not thrown.
	 */
	public void CatchSecurityException(SecurityException sex)
	{
		try 
		{
			final Intent permissionIntent = new Intent();   
			permissionIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

			permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			permissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(permissionIntent);
			toast_long(getResources().getString(R.string.toast_security_warning));
		}
		catch (Throwable th)
		{
			AppLogger.logError(TAG, th);
		}
	}

	public int getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(int tId) {
		trackingId = tId;
	}

	public boolean useTrackingId()
	{
		return trackingId == 2 || trackingId == 3;
	}

	/**
	 * Posting again with the same id replaces the earlier notification; notify_cancel removes it
	 * by that id.
	 */
	public void notify(int id, Notification notification)
	{
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}

	public void notify_cancel(int id)
	{
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	/**
	 * Creates and initializes the POS helper; onCreate calls it when the POS preference is "2".
	 */
	public void initializeDX8000()
	{
		dx8000 = new Dx8000Helper();
		dx8000.init(this);
	}

	/**
	 * Releases the helper and clears the field, so later calls do nothing.
	 */
	public void unitializeDX8000()
	{
		if (dx8000 != null) {
			dx8000.release(this);
			dx8000 = null;
		}

	}

	@Override
	public void onTerminate() {
		unitializeDX8000();
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the stored locale again after a configuration change, which could otherwise
		// switch resources back to the system locale.
		LocaleHelper.setLocale(this, PreferenceManager.getDefaultSharedPreferences(this).getString("prefs_key_locale", null));
	}

	/**
	 * Acquired with no timeout, so it stays held until releaseLock is called.
	 */
	public synchronized void acquireLock()
	{
		PowerManager.WakeLock lock = getLock();
		if (!lock.isHeld()) {
			lock.acquire();
		}
	}

	public synchronized void releaseLock()
	{
		PowerManager.WakeLock lock = getLock();
		if (lock.isHeld()) {
			lock.release();
		}
	}

	/**
	 * Location fields are filled only when fine or coarse permission is granted and the GPS
	 * provider has a last known fix; otherwise LocState keeps its defaults. Both timestamps are
	 * formatted in UTC.
	 */
	public String getDeviceStatus()
	{
		String json = null;
		LocationManager lm = ALApp.getLocationManager();
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		ALDeviceStatus state = new ALDeviceStatus();
		state.OnLine = isOnline();
		state.Active = isInteractive();
		state.GPSState.isEnab = isGPSEnable();
		state.GPSState.ffTime = getGPSState().ffTime;
		state.GPSState.Sats = getGPSState().Sats;
		state.GPSState.SatInFix = getGPSState().SatInFix;
		if (lm != null)
		{
			Location loc = null;
			int permission_check1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
			int permission_check2 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
			if (permission_check1 == PackageManager.PERMISSION_GRANTED || permission_check2 == PackageManager.PERMISSION_GRANTED)
			{
				try {
					loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				}
				catch (Exception ex)
				{
					AppLogger.logWithThrowable(TAG, Level.ERROR, ex);
				}
				if (loc != null)
				{
					state.LocState.Acc = loc.getAccuracy();
					state.LocState.Alt = loc.getAltitude();
					state.LocState.Bear = loc.getBearing();
					state.LocState.Lat = loc.getLatitude();
					state.LocState.Lng = loc.getLongitude();
					state.LocState.Spd = loc.getSpeed();
					state.LocState.Time = ALApp.getDateTimeFormat().format(new Date (loc.getTime()));
				}
			}
		}

		// True when the device has an accelerometer.
		state.isAccm = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;

		// The raw broadcast level, 0 if no battery broadcast has arrived yet.
		state.batLevel = _battery_level;
		state.isTraking = isTrakingEnabled();
		state.sysTime = getDateTimeFormat().format(new Date(System.currentTimeMillis()));

		Gson parser = new Gson();
		// The TypeToken gives the plain ALDeviceStatus type, so every field of the state object is
		// serialized.
		json = parser.toJson(state,new TypeToken<ALDeviceStatus>(){}.getType());
		return json;
	}
	
	public boolean isSendGadgetStateStarted() {
		return mSendGadgetStateStarted;
	}
	
	@SuppressLint("MissingPermission")
	public void setSendGadgetStateStarted(boolean state) {
		this.mSendGadgetStateStarted= state;
	}

	/**
	 * EXTRA_LEVEL is the raw level and is a percentage only when the battery scale is 100; a
	 * missing extra gives 0.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			
			_battery_level = level;
		}
	};
}
