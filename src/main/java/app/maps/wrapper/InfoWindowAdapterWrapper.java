package app.maps.wrapper;

import t8.r_2;

/**
 * Bridges remote info-window callbacks to the adapter. Each call wraps the marker anew and passes
 * the returned View through h8.d_2.o1.
 */
final  class InfoWindowAdapterWrapper extends r_2 {


    final GoogleMap.InfoWindowAdapter adapter;

    InfoWindowAdapterWrapper(GoogleMap map, GoogleMap.InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final h8.b_2 a1(o8.b_2 markerImpl) {
        return  h8.d_2.o1(this.adapter.getInfoWindow(new u8.f_2(markerImpl)));
    }

    @Override
    public final h8.b_2 y(o8.b_2 markerImpl){
        return  h8.d_2.o1(this.adapter.getInfoContents(new u8.f_2(markerImpl)));
    }

}
