package com.mirabex.mirabex.maps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera position of the map (centre, zoom and mode), kept across pause and saved in the
 * instance state.
 */
public class MapPosition implements Parcelable {
    public final double latitude;
    public final double longitude;
    public final float zoom;
    public final int mode;

    public MapPosition(double latitude, double longitude, float zoom, int mode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.mode = mode;
    }

    protected MapPosition(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        zoom = in.readFloat();
        mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(zoom);
        dest.writeInt(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MapPosition> CREATOR = new Creator<MapPosition>() {
        @Override
        public MapPosition createFromParcel(Parcel in) {
            return new MapPosition(in);
        }

        @Override
        public MapPosition[] newArray(int size) {
            return new MapPosition[size];
        }
    };
}
