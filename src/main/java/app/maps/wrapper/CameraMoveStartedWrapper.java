/*
 * Adapts the remote camera-move-started callback E0 to the app's listener, forwarding the reason
 * code unchanged; the map argument is not kept.
 */
package app.maps.wrapper;

import t8.v_2;

final  class CameraMoveStartedWrapper extends v_2 {


    final GoogleMap.OnCameraMoveStartedListener listener;

    CameraMoveStartedWrapper(GoogleMap map, GoogleMap.OnCameraMoveStartedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void E0(int reason){
        this.listener.onCameraMoveStarted(reason);
    }

}
