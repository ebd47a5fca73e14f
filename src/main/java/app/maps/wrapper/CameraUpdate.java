package app.maps.wrapper;

import a8.p_2;

/**
 * Immutable holder for a remote camera update. It can be built only within this package, as
 * CameraUpdateFactory does.
 */
public final class CameraUpdate {
    private final h8.b_2 remoteCameraUpdate;

    CameraUpdate(h8.b_2 update) {
        this.remoteCameraUpdate = p_2.j(update);
    }

    public final h8.b_2 getRemoteCameraUpdate() {return this.remoteCameraUpdate;}
}
