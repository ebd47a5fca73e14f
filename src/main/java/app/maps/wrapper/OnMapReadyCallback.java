/*
 * Single-method callback that receives a wrapped GoogleMap.
 */
package app.maps.wrapper;

public interface OnMapReadyCallback {

    public abstract void onMapReady(GoogleMap map);
}
