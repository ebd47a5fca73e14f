/*
 * Forwards the remote marker-click callback y to the app listener, wrapping the marker and
 * returning the listener's result unchanged.
 */
package app.maps.wrapper;

import com.google.android.gms.maps.model.Marker;

final class MarkerClickAdapter extends t8.i_2 {

    final GoogleMap.OnMarkerClickListener listener;


    MarkerClickAdapter(GoogleMap map, GoogleMap.OnMarkerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean y(o8.b_2 markerImpl){
        return  this.listener.onMarkerClick(new Marker(markerImpl));
    }
}
