/*
 * Provides the shared map-screen logic that concrete map fragments build on, and leaves the actual
 * map operations to subclasses through abstract methods. draw() clears the map and reads the route
 * filter preferences from ORM. It draws the plan route and then, if enabled, the fact route and
 * the current-state marker; each drawn feature widens the minLat/maxLat/minLng/maxLng box. It then
 * places the camera according to entryMode. A separate new-comp flow runs startNewComp, then GPS
 * status events, then either a fix in gpsFixed or a give-up after 100 satellite events, and ends
 * in endNewComp. While that flow runs, _add_new_comp_process keeps draw() from wiping the map.
 */
package com.mirabex.mirabex.maps

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.common.AppLogger
import com.mirabex.al_classes.geo_json.FeatureLine
import com.mirabex.al_classes.geo_json.FeaturePoint
import com.mirabex.al_classes.types.DTRoute
import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.MainActivity
import com.mirabex.mirabex.ORM
import com.mirabex.mirabex.R
import com.mirabex.mirabex.VisitFilter

abstract class AbstractMapFragment : Fragment(), MapFragmentApi {

    /**
     * Set in startNewComp and cleared in endNewComp; while true, draw() returns without clearing
     * or redrawing.
     */
    var _add_new_comp_process = false
    var _no_camera_zoom = false
    /**
     * drawDTRoute resets this to null; viewCurrentComp falls back to it when ORM has no current
     * comp position.
     */
    var _start_pos_id: String? = null
    /**
     * Counts satellite-status events since startNewComp reset it to 0; every 5th event reports
     * progress and the 100th ends the search.
     */
    var _try_fix_count = 0
    /**
     * Loaded from preferences in onResume, default true; startDrawPhoneLocation does nothing while
     * it is false.
     */
    var autoPosition = false
    /**
     * Remembered camera: restored from saved state, refreshed in onPause and by
     * moveCameraTo(MapPosition); draw() returns to it in NONE mode instead of fitting the route.
     */
    var cameraPosition: MapPosition? = null


    var last_location: Location? = null
    val zoom = 16f
    /**
     * Starts true, so startDrawPhoneLocation is a no-op until onResume clears it; onPause sets it
     * again.
     */
    var _is_map_on_pause = true
    /**
     * Uses the monotonic elapsedRealtime clock, so wall-clock changes do not affect it; updated on
     * each accepted fix in gpsFixed.
     */
    var mLastLocationMillis: Long = SystemClock.elapsedRealtime()

    // route bounds info
    var minLat = 90.0
    /**
     * The bounds start inverted (min above max), so the first point sets both ends: a first point
     * at lat 55.7 makes minLat and maxLat both 55.7.
     */
    var maxLat = -90.0
    var minLng = 180.0
    var maxLng = -180.0
    /**
     * Chooses the camera step at the end of draw(); setMapEntryMode changes it and redraws at
     * once.
     */
    var entryMode = MapFocusMode.NONE

    /**
     * Kept as one instance so that removeUpdates in endNewComp removes the same object
     * startNewComp registered.
     */
    val _gpsLocationListener = LocationListener { location -> gpsFixed(location) }
    /**
     * Held as Any and cast back to GnssStatus.Callback only on API N and above when endNewComp
     * unregisters it.
     */
    private var _gnssStatusCallback: Any? = null
    private var _gpsStatusListener: GpsStatus.Listener? = null

    abstract fun addNewCompMarker(lat: Location)

    /**
     * Creates the map first. Only when restoring state does it move the camera and redraw; on a
     * fresh creation nothing is drawn here.
     */
    private fun _initMap(view: View, savedInstanceState: Bundle?) {
        initMap(view)
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EXTRA_MAP_CAMERA_POSITION")) {
                cameraPosition = savedInstanceState.getParcelable("EXTRA_MAP_CAMERA_POSITION")
                if (cameraPosition != null) moveCameraTo(cameraPosition!!)
            }
            Log.d("map.draw", "_initMap()")
            // draw(false) leads to draw(), which returns early if the subclass reports the map is
            // not ready yet.
            draw(false)
        }
    }

    protected abstract fun initMap(view: View)

    /**
     * Receives every status event from either the GNSS callback or the legacy listener. It returns
     * quietly when the fragment is detached or fine-location permission is missing.
     */
    private fun onGpsStatusChanged(locationManager: LocationManager, event: Int) {

        try {
            try {
                if (activity == null || ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                var lastKnownLocation =
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

                // Если не ловит спутники
                if (lastKnownLocation == null) lastKnownLocation =
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (lastKnownLocation != null) {
                    // Every status event re-places the new-comp marker at the freshest known
                    // position, so the marker tracks the device while the search runs.
                    addNewCompMarker(lastKnownLocation)
                }
                // Если после 100 попыток не поймал спутник, завершить добавление нового комп
                if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                    ++_try_fix_count
                    // Example: counts 5, 10, …, 100 send the progress text with 1, 2, …, 20
                    // appended; count 100 also sends the failure text below.
                    if (_try_fix_count % 5 == 0) {
                        val sGps =
                            String.format("%s: %s", resources.getString(R.string.find_gps_location), _try_fix_count / 5)
                        sendError(sGps)
                    }
                    // Runs once per search, because endNewComp unregisters the listener. gpsFixed
                    // then calls endNewComp a second time, which finds the listener fields already
                    // null.
                    if (_try_fix_count == 100) {
                        val sLocationFailed = resources.getString(R.string.find_gps_loc_failed)
                        sendError(sLocationFailed)
                        endNewComp(locationManager)
                        if (lastKnownLocation != null) gpsFixed(lastKnownLocation)
                    }
                }
            } catch (se: SecurityException) {
                AppLogger.logError(TAG, se)
                ALApp.getInstance().CatchSecurityException(se)
            }
        } catch (ex: Exception) {
            AppLogger.logError(TAG, ex)
            val errorText = String.format("sendError in onGpsStatusChanged: %s", ex.message)
            sendError(errorText)
        }
    }

    /**
     * GeoJSON stores positions as [longitude, latitude], so index 1 is passed as lat. The loop
     * runs from the last coordinate down and skips an empty list.
     */
    private fun updateRouteRect(rc: FeatureLine) {
        var i = rc.geometry.coordinates.size - 1
        if (i >= 0) {
            do {
                updateRouteRect(
                    rc.geometry.coordinates[i][1],
                    rc.geometry.coordinates[i][0]
                )
            } while (--i >= 0)
        }
    }

    /**
     * Resets the bounds to their inverted start so the next draw computes the route box from
     * scratch.
     */
    override fun clear() {
        clearMap()
        minLat = 90.0
        maxLat = -90.0
        minLng = 180.0
        maxLng = -180.0
    }

    override fun draw(forceTimer: Boolean) {
        draw()
    }

    /**
     * Uses only the first feature of the current-state points. The existing marker is moved only
     * when it exists and mustBeVisible is false; otherwise a new marker is added.
     */
    override fun drawCurrentState(mustBeVisible: Boolean) {
        val currentStateFeature = ORM.gadget_current_state
        if (isMapReady() && currentStateFeature != null) {
            if (currentStateFeature.points == null || currentStateFeature.points.features == null || currentStateFeature.points.features.size == 0) return
            val currentStateFeaturePoint = currentStateFeature.points.features[0]
            if (currentStateMarkerExists() && !mustBeVisible) {
                setCurrentStateMarkerPosition(
                    currentStateFeaturePoint.get_Lat(),
                    currentStateFeaturePoint.get_Lng()
                )
            } else {
                addCurrentStateMarker(
                    currentStateFeaturePoint.get_Lat(),
                    currentStateFeaturePoint.get_Lng()
                )
            }
            val speed = ORM.getFeaturePropValue(currentStateFeaturePoint, "1005")
            val gadgetName = ORM.getFeaturePropValue(currentStateFeaturePoint, "1026")
            // String.format renders a missing property value as "null", so the title can read
            // "null null".
            val sTitle = String.format("%s %s", gadgetName, speed)
            setCurrentStateMarkerTitle(sTitle)
        }
    }

    /**
     * Plan drawing first rebuilds the marker map. Points and then lines are walked from last to
     * first. A feature is drawn only if its "1002" value, as an Int, is a key of
     * routePositionsMap, and each drawn feature widens the route bounds.
     */
    fun drawDTRoute(
        routePositionsMap: HashMap<Int, Int>?,
        routeFeature: DTRoute, isPlan: Boolean, color: Int, zIndex: Float
    ) {
        if (isPlan) recreateMarkersMap()
        _start_pos_id = null
        if (routeFeature != null) {
            var index = routeFeature.points.features.size - 1
            if (index >= 0) {
                do {
                    val point = routeFeature.points.features[index]
                    val posId = ORM.getFeaturePropValue(point, "1002")
                    if (posId != null) {
                        // toInt() throws NumberFormatException on a non-numeric value; the !!
                        // needs routePositionsMap to be non-null once any point carries the
                        // property.
                        if (routePositionsMap!!.containsKey(posId.toInt())) {
                            createMarker(point, zIndex, isPlan)
                            updateRouteRect(point)
                        }
                    }
                } while (--index >= 0)
            }
        }
        if (routeFeature != null) {
            var index = routeFeature.lines.features.size - 1
            if (index >= 0) {
                do {
                    val line = routeFeature.lines.features[index]
                    val posFromId = ORM.getFeaturePropValue(line, "1002")
                    // Lines are matched by the same "1002" key as points.
                    if (routePositionsMap!!.containsKey(posFromId.toInt())) {
                        addPolyline(line, color, zIndex)
                        updateRouteRect(line)
                    }
                } while (--index >= 0)
            }
        }
    }

    /**
     * Fact features get dark red, zIndex 1, and isPlan false; plan features use zIndex 0.
     */
    fun drawFactFeatures(factRouteFeature: DTRoute, routePositionsMap: HashMap<Int, Int>?) {
        if (factRouteFeature == null || factRouteFeature.points == null || factRouteFeature.points.features == null) return
        drawDTRoute(routePositionsMap, factRouteFeature, false, Color.rgb(128, 0, 0), 1f)
    }

    /**
     * Removes the previous phone marker before any check, so without permission or a location the
     * map ends up with no phone marker. Either fine or coarse permission is enough.
     */
    open fun drawPhoneCurrentLocation() {
        if (!isMapReady()) return

        removePhoneCurrentStateMarker()
        try {
            val lm = ALApp.getLocationManager()
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) return

            var location: Location? = null
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // Location.time is wall-clock UTC milliseconds, hence the comparison with
            // currentTimeMillis. Example: a GPS fix 90 s old exceeds 60000 ms, so the network
            // location replaces it, even if that one is null.
            if (location == null || System.currentTimeMillis() - location.time > 60000) location =
                lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (location != null) {
                // The marker title is the provider name, or an empty string if none is set.
                addPhoneCurrentStateMarker(location, location.provider ?: "")
                moveCameraTo(location, getCurrentZoom())
            }
        } catch (se: SecurityException) {
            AppLogger.logError(TAG, se)
            ALApp.getInstance().CatchSecurityException(se)
        }
    }

    /**
     * Plan features get royal blue, zIndex 0, and isPlan true, which makes drawDTRoute rebuild the
     * marker map.
     */
    fun drawPlanFeatures(
        routeFeature: DTRoute,
        routePositionsMap: HashMap<Int, Int>?
    ) {
        if (routeFeature == null || routeFeature.points == null || routeFeature.points.features == null) return
        drawDTRoute(
            routePositionsMap,
            routeFeature,
            true,
            Color.rgb(65, 105, 225),
            0f
        )
    }

    /**
     * Clears the flag first so draw() works again. With a null LocationManager, only the flag and
     * the marker are reset.
     */
    override fun endNewComp(locationManager: LocationManager?) {
        try {
            _add_new_comp_process = false
            if (locationManager != null) {
                locationManager.removeUpdates(_gpsLocationListener)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    (_gnssStatusCallback as? GnssStatus.Callback)?.let { locationManager.unregisterGnssStatusCallback(it) }
                }
                _gpsStatusListener?.let { locationManager.removeGpsStatusListener(it) }
                _gnssStatusCallback = null
                _gpsStatusListener = null
            }
            removeNewCompMarker()
        } catch (se: SecurityException) {
            AppLogger.logError(TAG, se)
            ALApp.getInstance().CatchSecurityException(se)
        }
    }

    /**
     * Acts only when attached to a MainActivity. It posts the location as the obj of message 15,
     * keeps the current zoom, ends the search through the app's LocationManager and records the
     * fix.
     */
    open fun gpsFixed(location: Location?) {
        val mainActivity = activity as MainActivity?
        if (mainActivity != null && location != null) {
            mainActivity.handler.obtainMessage(15, location).sendToTarget()
            moveCameraTo(location, getCurrentZoom())
            endNewComp(ALApp.getLocationManager())
            last_location = location
            mLastLocationMillis = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Goes through the four-argument overload and then remembers the position for later draws in
     * NONE mode.
     */
    fun moveCameraTo(position: MapPosition) {
        moveCameraTo(position.latitude, position.longitude, position.zoom, position.mode)
        cameraPosition = position
    }

    abstract fun currentStateMarkerExists(): Boolean

    abstract fun isMapReady(): Boolean

    /**
     * Saves the camera so a later draw() can restore it, and marks the map paused so the
     * phone-location refresh stops.
     */
    override fun onPause() {
        val position = getCurrentCameraPosition()
        if (position != null) cameraPosition = position
        _is_map_on_pause = true
        ORM.clearZoomedInfo()
        super.onPause()
    }

    /**
     * Assumes an attached activity; the !! throws otherwise. The auto-position preference is read
     * before startDrawPhoneLocation, which depends on it.
     */
    override fun onResume() {
        super.onResume()
        val mainActivity = activity as AppCompatActivity?
        val actionBar = mainActivity!!.supportActionBar
        if (actionBar != null) actionBar.setTitle(R.string.title_map)
        _is_map_on_pause = false
        val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
        autoPosition = sp.getBoolean("prefs_key_map_auto_position", true)
        startDrawPhoneLocation()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the key _initMap reads back; the value can be null if the subclass has no
        // camera yet.
        outState.putParcelable("EXTRA_MAP_CAMERA_POSITION", getCurrentCameraPosition())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _initMap(view, savedInstanceState)
    }

    /**
     * Posts the text as message 0 to the activity handler. It also carries progress texts, and the
     * message is dropped when the fragment is detached.
     */
    open fun sendError(error: String) {
        val mainActivity = activity as MainActivity? ?: return
        mainActivity.handler.obtainMessage(0, error).sendToTarget()
    }

    override fun setMapEntryMode(mode: MapFocusMode) {
        entryMode = mode
        draw(true)
    }

    /**
     * Removing pending message 36 before scheduling keeps at most one queued 20000 ms message; the
     * phone marker is drawn immediately as well.
     */
    override fun startDrawPhoneLocation() {
        if (!autoPosition) return
        if (_is_map_on_pause) return
        val mAct = activity as MainActivity? ?: return
        val handler = mAct.handler
        handler.removeMessages(36)
        val msg = handler.obtainMessage(36)
        handler.sendMessageDelayed(msg, 20000)
        drawPhoneCurrentLocation()
    }

    abstract fun setCurrentStateMarkerPosition(latitude: Double, longitude: Double)
    abstract fun setCurrentStateMarkerTitle(title: String)
    /**
     * Order matters: set the flag and reset the counter, clear the map and bounds, and show the
     * search message. Then check permission, register the status listener for the API level, and
     * finally request GPS updates.
     */
    override fun startNewComp(locationManager: LocationManager?) {

        locationManager ?: return
        _add_new_comp_process = true
        _try_fix_count = 0
        clear()

        sendError(resources.getString(R.string.find_gps_location))
        try {
            // Without fine-location permission, the search ends at once.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                endNewComp(locationManager)
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addGnssStatusListener(locationManager)
            } else {
                addGpsStatusListener(locationManager)
            }
            // Updates at most every 1500 ms and on any move of 0.05 m or more. An unknown provider
            // raises the IllegalArgumentException handled below.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1500, 0.05f, _gpsLocationListener
            )
        } catch (se: SecurityException) {
            AppLogger.logError(TAG, se)
            ALApp.getInstance().CatchSecurityException(se)
        } catch (iae: IllegalArgumentException) {
            AppLogger.logError(TAG, iae)
            val sLocationError =
                String.format("%s: %s", resources.getString(R.string.gps_not_available), iae.message)
            sendError(sLocationError)
            endNewComp(locationManager)
        }
    }

    /**
     * Skipped while a new-comp search is running so the search marker is not cleared.
     */
    open fun draw() {
        if (!isMapReady() || _add_new_comp_process) return
        clear()
        var routeFilterMode = 0
        try {
            val sp = PreferenceManager.getDefaultSharedPreferences(
                requireContext()
            )
            routeFilterMode = sp.getInt("PREFS_ROUTE_FILTER_MODE", 0)
            // The saved filter mode applies only when filtering on the map is enabled; otherwise,
            // or if reading preferences fails, mode 0 is used. The mode indexes
            // VisitFilter.values(), so it must be a valid ordinal.
            if (!sp.getBoolean("PREFS_USE_FILTER_ON_MAP", false)) routeFilterMode = 0
        } catch (e: Exception) {
        }
        val routePositionsMap =
            ORM.getFilteredCurrentRouteCompsPositions(VisitFilter.values()[routeFilterMode])
        val routeFeature = ORM.route_feature
        val factFeature = ORM.fact_route_feature

        if (routeFeature != null) {
            drawPlanFeatures(routeFeature, routePositionsMap)
        }
        val iFactEnable = ALApp.FactSettings.getFactEnable()
        if (factFeature != null && iFactEnable && ALApp.FactSettings.getFactSettings_CarRealRoute()) {
            drawFactFeatures(factFeature, routePositionsMap)
        }
        // true makes drawCurrentState always add a fresh marker, which fits the map cleared just
        // above.
        val make_map_big = true
        if (iFactEnable && ALApp.FactSettings.getFactSettings_CarLocation()) {
            drawCurrentState(make_map_big)
        }

        // redraw menu
        val mainActivity = activity as MainActivity?
        mainActivity?.InvalidateMenu()

        // An inverted box means no feature matched the filter; the count of filtered positions is
        // only logged.
        if (minLat > maxLat || minLng > maxLng) {
            Log.d(TAG, "comps size " + routePositionsMap.keys.size)
        }
        when (entryMode) {
            MapFocusMode.CURRENT_POINT -> viewCurrentComp(routeFeature)
            MapFocusMode.FIT_ROUTE -> fitRoute()
            MapFocusMode.NONE -> {
                val position = cameraPosition
                if (position != null) moveCameraTo(position) else fitRoute()
            }
            else -> {}
        }
    }

    private fun updateRouteRect(point: FeaturePoint) {
        updateRouteRect(point.get_Lat(), point.get_Lng())
    }

    /**
     * Grows the box one point at a time. Example: with bounds lat 55–56, a point at 54.5 lowers
     * minLat to 54.5 and leaves maxLat unchanged.
     */
    private fun updateRouteRect(lat: Double, lng: Double) {
        if (lat < minLat) minLat = lat
        if (lat > maxLat) maxLat = lat
        if (lng < minLng) minLng = lng
        if (lng > maxLng) maxLng = lng
    }

    abstract fun clearMap()
    abstract fun recreateMarkersMap()
    abstract fun removeCurrentStateMarker()
    abstract fun addCurrentStateMarker(lat: Double, lon: Double)
    abstract fun addPhoneCurrentStateMarker(location: Location, sTitle: String)
    abstract fun removePhoneCurrentStateMarker()
    abstract fun createMarker(point: FeaturePoint, zIndex: Float, isPlan: Boolean)
    abstract fun addPolyline(line: FeatureLine, color: Int, zIndex: Float)
    abstract fun fitRoute()
    abstract fun getCurrentZoom(): Float
    abstract fun getCurrentCameraPosition(): MapPosition?
    abstract fun removeNewCompMarker()
    abstract fun moveCameraTo(location: Location, zoom: Float)
    abstract fun moveCameraTo(latitude: Double, longitude: Double)
    abstract fun moveCameraTo(latitude: Double, longitude: Double, zoom: Float, mode: Int)
    abstract fun showCurrentCompClickInfo(positionId: String)

    /**
     * Maps each GnssStatus callback onto the matching legacy GpsStatus constant, so one handler
     * serves both API paths. Only GPS_EVENT_SATELLITE_STATUS advances the give-up counter.
     */
    @SuppressLint("MissingPermission")
    private fun addGnssStatusListener(locationManager: LocationManager) {
        val callback = object : GnssStatus.Callback() {
            override fun onStopped() {
                super.onStopped()
                onGpsStatusChanged(locationManager, GpsStatus.GPS_EVENT_STOPPED)
            }

            override fun onStarted() {
                super.onStarted()
                onGpsStatusChanged(locationManager, GpsStatus.GPS_EVENT_STARTED)
            }

            override fun onSatelliteStatusChanged(status: GnssStatus) {
                super.onSatelliteStatusChanged(status)
                onGpsStatusChanged(locationManager, GpsStatus.GPS_EVENT_SATELLITE_STATUS)
            }

            override fun onFirstFix(ttffMillis: Int) {
                super.onFirstFix(ttffMillis)
                onGpsStatusChanged(locationManager, GpsStatus.GPS_EVENT_FIRST_FIX)
            }
        }
        // Stored before registration so endNewComp can unregister this exact object.
        _gnssStatusCallback = callback
        locationManager.registerGnssStatusCallback(callback)
    }

    @SuppressLint("MissingPermission")
    private fun addGpsStatusListener(locationManager: LocationManager) {
        val listener = GpsStatus.Listener { event ->
            onGpsStatusChanged(locationManager, event)
        }
        _gpsStatusListener = listener
        locationManager.addGpsStatusListener(listener)
    }

    /**
     * Runs 100 ms later on the fragment's view and does nothing if the view is gone. It prefers
     * ORM's current comp position, falls back to _start_pos_id, and stops if both are null.
     */
    fun viewCurrentComp(routeFeature: DTRoute?) {
        if (routeFeature == null) return
        this.view?.postDelayed({
            if (routeFeature.points == null || routeFeature.points.features == null) return@postDelayed
            val currentPoint = ORM.getCurrentCompPosition()
            val compId = if (currentPoint != null) currentPoint.Pos_Id.toString() else _start_pos_id
                ?: return@postDelayed
            run {
                // Expects the id to exist among the route points; a missing match makes this cast
                // throw.
                val routePoint = ORM.getFeatureOnProp(routeFeature.points.features, "1002", compId) as FeaturePoint
                moveCameraTo(routePoint.get_Lat(), routePoint.get_Lng(), zoom, 0)
                showCurrentCompClickInfo(ORM.getFeaturePropValue(routePoint, "1002"))
            }
        }, 100)
    }

    companion object {
        private const val TAG = "AbstractMapFragment"
    }
}
