/*
 * Wraps Google Play services' fused location provider behind the LocationHelper interface,
 * forwarding each non-null fix to a LocationCallbacks listener and an optional LocationListener
 * while caching the latest one. init must run first: it stores the listener and creates the client
 * and the LocationCallback held in the lateinit fields, which both request methods and
 * stopLocationUpdates depend on. checkLocationSetting asks the settings client whether
 * high-accuracy location is possible. Once that asynchronous check succeeds, it starts updates
 * itself; when the settings can be fixed, it lets the listener decide whether to show the system
 * resolution dialog. Updates are delivered on the main looper.
 */
package com.mirabex.mirabex

import android.annotation.SuppressLint
import android.content.IntentSender
import android.location.Location
import android.location.LocationListener
import android.os.Looper
import app.addcomp.LocationState
import app.common.AppLogger
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task

class FusedLocationHelper : LocationHelper {
   private var listener: LocationCallbacks? = null

   /**
    * Returns false on every path, including a null listener, where nothing is checked; the real
    * outcome arrives later through the completion listener, which starts updates or reports the
    * failure to the listener.
    */
   override fun checkLocationSetting(): Boolean {
      if (listener != null) {
         // This request only describes what the settings check must support (10 s interval, 3 s
         // fastest, at most 10 updates); the updates actually started use the request built in
         // requestLocationUpdates.
         val locationRequest: LocationRequest = LocationRequest.create()
            .setInterval(10_000)
            .setFastestInterval(3_000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setNumUpdates(10)
         val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
         val optResult: Task<LocationSettingsResponse> = LocationServices.getSettingsClient(listener!!.activity).checkLocationSettings(builder.build())
         optResult.addOnCompleteListener { task: Task<LocationSettingsResponse?> ->
            try {
               // getResult rethrows a failed check as ApiException, so reaching the following
               // lines means the settings are satisfied.
               val response: LocationSettingsResponse? = task.getResult(
                  ApiException::class.java
               )
               // All location settings are satisfied. The client can initialize
               // location requests here.
               requestLocationUpdates()
            } catch (exception: ApiException) {
               // Status codes other than the two handled below are dropped without notifying the
               // listener.
               when (exception.statusCode) {
                  LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->                            // Location settings are not satisfied, but this can be fixed
                     // by showing the user a dialog.
                     try {
                        // A null listener makes this comparison false, so no dialog is shown.
                        if (listener?.onResolutionRequired() == true) {
                           // Show the dialog by calling startResolutionForResult(),
                           // and check the result in onActivityResult().
                           val resolvable = exception as ResolvableApiException
                           // 199 is the request code of the settings resolution dialog
                           resolvable.startResolutionForResult(
                              listener!!.activity, 199
                           )
                        }
                     } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                        AppLogger.logError(TAG, e)
                     } catch (classCast: ClassCastException) {
                        // Ignore, should be an impossible error.
                        AppLogger.logError(TAG, classCast)
                     }
                  LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> listener?.onSettingsChangeUnavailable()
               }
            }
         }
      }
      return false
   }

   private lateinit var fusedLocationClient: FusedLocationProviderClient
   private lateinit var locationCallback: LocationCallback
   /**
    * Filled first by the provider's cached last location and then by each delivered fix; stays
    * null until either yields a value.
    */
   private var lastLocation: Location? = null
   private var extListener: LocationListener? = null
   @SuppressLint("MissingPermission")
   override fun init(listener: LocationCallbacks?) : Boolean {
      this.listener = listener
      // Without a listener, the client is bound to the application instance, and
      // checkLocationSetting later does nothing because it needs listener.activity.
      fusedLocationClient = if (listener != null) {
         LocationServices.getFusedLocationProviderClient(listener.activity)
      } else {
         LocationServices.getFusedLocationProviderClient(ALApp.getInstance())
      }
      fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
         lastLocation = location
      }
      locationCallback =  object: LocationCallback() {
         override fun onLocationResult(locationResult: LocationResult) {
            // One result can carry several locations; each is forwarded in list order, so the
            // cached value ends as the last one in the list.
            for (location in locationResult.locations) {
               if (location != null) {
                  this@FusedLocationHelper.listener?.onLocationChanged(location)
                  extListener?.onLocationChanged(location)
                  lastLocation = location
               }
            }
         }
      }
      return true
   }

   @SuppressLint("MissingPermission")
   override fun requestLocationUpdates() {
      val locationRequest: LocationRequest = LocationRequest.create()
         .setInterval(5_000)
         .setFastestInterval(1_000)
         .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
      fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
      listener?.onLocationRequested(LocationState.IN_PROGRESS)
   }

   @SuppressLint("MissingPermission")
   override fun requestLocationUpdates(extListener: LocationListener?) {
      // The external listener stays set after stopLocationUpdates and receives fixes again from
      // any later request, including the parameterless one.
      this.extListener = extListener
      val locationRequest: LocationRequest = LocationRequest.create()
         .setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)
         .setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)
         .setMaxWaitTime(15_000)
         .setSmallestDisplacement(2f)
         .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
      fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
      listener?.onLocationRequested(LocationState.IN_PROGRESS)
   }

   override fun getLastKnownLocation(): Location? {
      return lastLocation
   }

   override fun stopLocationUpdates() {
      // Removes only the shared callback; the stored listeners and the cached location are kept.
      fusedLocationClient.removeLocationUpdates(locationCallback)
   }

   companion object {
      private const val TAG = "FusedLocationHelper"
      private const val UPDATE_INTERVAL_IN_MILLISECONDS: Long = 1500
      /**
       * Half of 1500 ms, so the fastest accepted rate is one update every 750 ms.
       */
      private const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2
   }
}
