/*
 * Adapts the remote info-window callbacks to the app's InfoWindowAdapter: each call wraps the
 * remote marker in a new Marker, asks the adapter for a View, and returns that View wrapped for
 * the remote side.
 */
package app.maps.wrapper;

import t8.r_2;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.Marker;

final  class InfoWindowAdapterWrapper extends r_2 {


    final GoogleMap.InfoWindowAdapter adapter;

    InfoWindowAdapterWrapper(GoogleMap map, GoogleMap.InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final IObjectWrapper a1(o8.b_2 markerImpl) {
        return  ObjectWrapper.wrap(this.adapter.getInfoWindow(new Marker(markerImpl)));
    }

    @Override
    public final IObjectWrapper y(o8.b_2 markerImpl){
        return  ObjectWrapper.wrap(this.adapter.getInfoContents(new Marker(markerImpl)));
    }

}
