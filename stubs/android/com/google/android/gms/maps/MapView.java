/*
 * Stand-in for the Google Maps Android API's MapView. The real map is drawn by Google Play
 * services, which cannot run here, so this plain view draws the map's lines and markers (images or
 * dots) in a Web Mercator projection over a blank background, moves its camera as asked, and
 * reports a tap near a marker to the marker click listener. No tiles, gestures or info windows.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {
    private static final float TAP_RADIUS = 48f;
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE6));
    }

    /**
     * Does nothing here, though the real MapView needs this lifecycle call passed on to run its
     * map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The map is ready once the view is laid out. */
    public void getMapAsync(OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360 * 256;
    }

    private static double worldY(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256;
    }

    private float screenX(LatLng p) {
        double scale = Math.pow(2, map.camera.zoom);
        return (float) ((worldX(p) - worldX(map.camera.target)) * scale + getWidth() / 2.0);
    }

    private float screenY(LatLng p) {
        double scale = Math.pow(2, map.camera.zoom);
        return (float) ((worldY(p) - worldY(map.camera.target)) * scale + getHeight() / 2.0);
    }

    /** a box to fit that came before the view had a size */
    private CameraUpdate pendingFit;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingFit != null && w > 0 && h > 0) {
            CameraUpdate fit = pendingFit;
            pendingFit = null;
            map.moveCamera(fit);
        }
    }

    CameraPosition apply(CameraUpdate update, CameraPosition current) {
        if (update.bounds == null) return new CameraPosition(update.target, update.zoom, 0, 0);
        // The real map throws when asked to fit a box before the view has a size. This stub keeps
        // the box and applies it in onSizeChanged, leaving the camera as it was meanwhile.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingFit = update;
            return current;
        }
        LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double dx = Math.abs(worldX(ne) - worldX(sw)), dy = Math.abs(worldY(ne) - worldY(sw));
        double w = Math.max(1, getWidth() - 2 * update.padding), h = Math.max(1, getHeight() - 2 * update.padding);
        double zoom = Math.min(dx == 0 ? 21 : Math.log(w / dx) / Math.log(2), dy == 0 ? 21 : Math.log(h / dy) / Math.log(2));
        return new CameraPosition(center, (float) Math.max(2, Math.min(21, zoom)), 0, current.bearing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getOptions().getColor());
            paint.setStrokeWidth(line.getOptions().getWidth());
            LatLng prev = null;
            for (LatLng p : line.getOptions().getPoints()) {
                if (prev != null) canvas.drawLine(screenX(prev), screenY(prev), screenX(p), screenY(p), paint);
                prev = p;
            }
        }
        for (Marker m : map.markers) {
            if (m.getPosition() == null) continue;
            float x = screenX(m.getPosition()), y = screenY(m.getPosition());
            Bitmap icon = icon(m.getIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.HSVToColor(new float[]{m.getIcon().getHue(), 0.9f, 0.9f}));
                canvas.drawCircle(x, y, 16, paint);
            }
        }
    }

    private Bitmap icon(BitmapDescriptor d) {
        if (d.getBitmap() != null) return d.getBitmap();
        if (d.getResourceId() != 0) return BitmapFactory.decodeResource(getResources(), d.getResourceId());
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No pan or zoom gestures: every touch is taken, and only a lift near a marker does
        // anything. The listener's answer is ignored, whereas the real map centres on the marker
        // and shows its info window when the listener returns false.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        Marker nearest = null;
        float best = TAP_RADIUS;
        for (Marker m : map.markers) {
            if (m.getPosition() == null) continue;
            float d = (float) Math.hypot(screenX(m.getPosition()) - event.getX(), screenY(m.getPosition()) - event.getY());
            if (d <= best) {
                best = d;
                nearest = m;
            }
        }
        if (nearest != null && map.markerClickListener != null) map.markerClickListener.onMarkerClick(nearest);
        return true;
    }
}
