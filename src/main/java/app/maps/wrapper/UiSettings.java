/*
 * Toggles the compass and the map toolbar through a remote settings object, converting
 * RemoteException to RuntimeRemoteException.
 */
package app.maps.wrapper;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class UiSettings {
    private final t8.e_2 remoteUiSettings;

    public void setCompassEnabled(boolean enabled) {
        try {
            this.remoteUiSettings.Y(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public void setMapToolbarEnabled(boolean enabled) {
        try {
            this.remoteUiSettings.e1(enabled);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Package-private; within the shown code only GoogleMap.getUiSettings creates it, and the
     * argument is stored without a null check.
     */
    UiSettings(t8.e_2 remoteUiSettings) {
        this.remoteUiSettings = remoteUiSettings;
    }

}
