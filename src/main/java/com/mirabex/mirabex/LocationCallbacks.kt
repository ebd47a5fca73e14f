package com.mirabex.mirabex

import android.app.Activity
import android.location.Location
import app.addcomp.LocationState

/**
 * What a LocationHelper reports back to the screen that asked for location: the activity it works
 * in (settings client, resolution dialog), each fix, the state of the request and the outcome of
 * the location settings check.
 */
interface LocationCallbacks {
   val activity: Activity

   fun onLocationChanged(location: Location?)

   fun onLocationRequested(state: LocationState?)

   fun onSettingsChangeUnavailable()

   fun resolveSettings()

   /**
    * Returns whether the helper may show the settings resolution dialog.
    */
   fun onResolutionRequired(): Boolean
}
