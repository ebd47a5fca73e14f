/*
 * Shows route features on a Google Maps MapView and tracks the phone's position while searching
 * for a GPS fix. onCreateView inflates the layout and requests the map asynchronously, and
 * onMapReady stores the GoogleMap, configures it, draws and installs the click and camera
 * listeners. Until onMapReady runs, map is null, and createMarker, addPolyline and the marker
 * adders dereference it directly, so they must be called after that point. startNewComp registers
 * a satellite status listener (GnssStatus on API 24+, GpsStatus below) plus a location listener.
 * Each status event moves a "current location" marker, and after 100 events endNewComp unregisters
 * them. Markers created with writeDict are indexed by order string in markersByKey, which marker
 * clicks and showCurrentCompClickInfo read.
 */
package com.mirabex.mirabex.maps;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mirabex.al_classes.geo_json.FeatureLine;
import com.mirabex.al_classes.geo_json.FeaturePoint;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;

import app.common.AppLogger;
import app.common.BadgeBitmaps;
import com.google.android.gms.maps.GoogleMap;

public class GoogleMapFragment extends AbstractMapFragment implements OnMapReadyCallback  {
	// GPS implementation
	private GpsLocationListener locationListener;
	/**
	 * Only one of these two is registered, chosen by API level: this listener below API 24 and the
	 * GNSS callback from 24 on.
	 */
	private GpsStatus.Listener gpsStatusListener = null;
	private GnssStatus.Callback gnssStatusCallback = null;
	private boolean gpsSearching = false;
	long startElapsedTime = SystemClock.elapsedRealtime();

	/**
	 * Counts status events since the last startNewComp; every 5th posts a progress message and the
	 * 100th ends the search.
	 */
	private int fixAttempts = 0;

	private boolean drawPending = false;
	private boolean markersVisible = false;

	/**
	 * Set to the order string of a marker whose type is "1" (house icon or start flag).
	 */
	private String currentCompKey = null;
	@Override
	public float getCurrentZoom() {
		// Dereferences map without a check, so this throws before onMapReady has run.
		return map.getCameraPosition().zoom;
	}

	/**
	 * Marker clicks raise any zoom below this value to exactly 11 and leave closer zooms alone.
	 */
	final float defaultZoom = 11;

	private boolean enabled = true;

	@Override
	public MapPosition getCurrentCameraPosition() {
		// Any failure, including map still being null, is logged at debug level and returns null,
		// so callers must handle a null position.
		try {
			double lat = map.getCameraPosition().target.latitude;
			double lon = map.getCameraPosition().target.longitude;
			float zoom = map.getCameraPosition().zoom;
			float bearing = map.getCameraPosition().bearing;
			// Bearing is truncated to whole degrees, e.g. 45.7 becomes 45.
			return new MapPosition(lat, lon, zoom, (int) bearing);
		} catch (Exception e) {
			AppLogger.logWithThrowable(TAG, Level.DEBUG, e);
			return null;
		}
	}

	@Override
	public void fitRoute() {
		try {
			// Bounds come from the base class min/max getters with 64 px padding; a constructor or
			// camera exception is caught and logged, leaving the camera where it was.
			CameraUpdate bounds = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(getMinLat(), getMinLng()),
					new LatLng(getMaxLat(), getMaxLng())), 64);
			if (map != null) {
				map.moveCamera(bounds);
			}
		} catch (Exception e) {
			AppLogger.logWithThrowable(TAG, Level.DEBUG, e);
		}
	}

	private static final String TAG = "GoogleMapFragment";
	private MapView mapView;
	private GoogleMap map;

	/**
	 * Moves Camera do given lat and lng coordinates.
	 */
	@Override
	public void moveCameraTo(final double lat, final double lng, final float zoom, final int tilt) {

		// Only target and zoom are applied; the tilt argument is not used, and the call does
		// nothing while map is null.
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(lat, lng), zoom));
		}
	}

	@Override
	public void moveCameraTo(double lat, double lng) {
		// Keeps the current zoom, which goes through getCurrentZoom and so needs the map to be
		// ready.
		moveCameraTo(lat, lng, getCurrentZoom(), 0);
	}

	/**
	 * Moves Camera to a given location coordinates
	 */
	@Override
	public void moveCameraTo(Location location, float zoom) {			
		moveCameraTo(location.getLatitude(), location.getLongitude(), zoom, 0);			
	}

	@Override
	public void startNewComp(LocationManager locationManager) {
		// A null manager returns before any state is touched or marker cleared.
		if (locationManager == null)
			return;

		gpsSearching = true;
		// Resetting here makes progress messages and the 100-event limit count from this search
		// only.
		this.fixAttempts = 0;

		// Final copy so the anonymous status listeners below can capture it.
		final LocationManager lm = locationManager;

		clear();

		// sendError is used here for a status message, not a failure.
		sendError(getResources().getString(R.string.find_gps_location));

		try {
			// Without fine location permission nothing is registered and no further message is
			// shown.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				if (Build.VERSION.SDK_INT >= 24) {
					// The GNSS callback is built once and reused by later searches, whereas the
					// pre-24 listener is rebuilt on every call.
					if (gnssStatusCallback == null) {
						gnssStatusCallback = new GnssStatus.Callback() {
							@Override
							public void onSatelliteStatusChanged(GnssStatus status) {
								super.onSatelliteStatusChanged(status);
								try {
									try {
										// The fragment may be detached or permission revoked
										// between events, so both are checked on each callback.
										Activity a = getActivity();
										if (a == null)
											return;
										if (ContextCompat.checkSelfPermission(a, android.Manifest.permission.ACCESS_FINE_LOCATION)
												!= PackageManager.PERMISSION_GRANTED) {
											return;
										} else {
											// Prefers the last GPS fix and falls back to the
											// network provider's last fix.
											Location myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
											if (myLocation == null)
												myLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

											if (myLocation != null) {
												MarkerOptions marker = new MarkerOptions();
												marker.position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
												marker.title(getString(R.string.map_your_current_loc));
												// Hue 210 degrees gives a blue pin, distinct from
												// the red phone marker.
												marker.icon(BitmapDescriptorFactory.defaultMarker(210));

												// The camera is centred at zoom 11 only when no
												// marker exists yet; later events just replace the
												// marker so user panning is kept.
												if (gpsMarker != null) {
													gpsMarker.remove();
												} else {
													if (map != null) {
														CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 11);
														map.animateCamera(center);
													}
												}
												gpsMarker = map.addMarker(marker);
												// The location is stored as the tag so a marker
												// click can hand it to gpsFixed.
												gpsMarker.setTag(myLocation);
											}
											// Every status callback counts, whether or not a
											// location was found.
											fixAttempts++;

											// E.g. the 15th event posts the search message with
											// suffix 3.
											if (fixAttempts % 5 == 0)
												sendError(String.format("%s: %s", getResources().getString(R.string.find_gps_location), fixAttempts / 5));
											// At the 100th event the search gives up, unregisters
											// through endNewComp and still passes any last known
											// location to gpsFixed.
											if (fixAttempts == 100) {
												sendError(getResources().getString(R.string.find_gps_loc_failed));
												endNewComp(lm);
												if (myLocation != null)
													gpsFixed(myLocation);
											}
										}
									} catch (SecurityException e) {
										// Security failures go to the app-wide handler, not the
										// user message.
										AppLogger.logError(TAG, e);
										getAppInstance().CatchSecurityException(e);
									}
								} catch (Exception e) {
									AppLogger.logError(TAG, e);
									// Any other failure is shown to the user with its message.
									sendError(String.format("sendError in onGpsStatusChanged: %s", e.getMessage()));
								}
							}

							@Override
							public void onStarted() {
								super.onStarted();
							}

							@Override
							public void onStopped() {
								super.onStopped();
							}

							@Override
							public void onFirstFix(int ttffMillis) {
								super.onFirstFix(ttffMillis);
							}
						};
					}

					// Registration repeats on every search with the same callback instance.
					lm.registerGnssStatusCallback(gnssStatusCallback);

				} else {
					// Mirrors the GNSS callback, except that the marker updates on any event while
					// only satellite-status events increase fixAttempts.
					gpsStatusListener = new GpsStatus.Listener() {
						@Override
						public void onGpsStatusChanged(int event) {
							try {
								try {
									Activity a = getActivity();
									if (a == null)
										return;
									if (ContextCompat.checkSelfPermission(a, android.Manifest.permission.ACCESS_FINE_LOCATION)
											!= PackageManager.PERMISSION_GRANTED) {
										return;
									} else {
										Location myLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
										if (myLocation == null)
											myLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

										if (myLocation != null) {
											MarkerOptions marker = new MarkerOptions();
											marker.position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
											marker.title(getString(R.string.map_your_current_loc));
											marker.icon(BitmapDescriptorFactory.defaultMarker(210));

											if (gpsMarker != null) {
												gpsMarker.remove();
											} else {
												if (map != null) {
													CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 11);
													map.animateCamera(center);
												}
											}
											gpsMarker = map.addMarker(marker);
											gpsMarker.setTag(myLocation);
										}

										if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
											fixAttempts++;

											if (fixAttempts % 5 == 0)
												sendError(String.format("%s: %s", getResources().getString(R.string.find_gps_location), fixAttempts / 5));
											if (fixAttempts == 100) {
												sendError(getResources().getString(R.string.find_gps_loc_failed));
												endNewComp(lm);
												if (myLocation != null)
													gpsFixed(myLocation);
											}
										}
									}
								} catch (SecurityException e) {
									AppLogger.logError(TAG, e);
									getAppInstance().CatchSecurityException(e);
								}
							} catch (Exception e) {
								AppLogger.logError(TAG, e);
								sendError(String.format("sendError in onGpsStatusChanged: %s", e.getMessage()));
							}
						}
					};

					locationManager.addGpsStatusListener(gpsStatusListener);
				}
				// endNewComp removes only this instance, so each startNewComp should be matched by
				// endNewComp before the next.
				locationListener = new GpsLocationListener();
				locationListener.locationManager = locationManager;
				// Requests GPS updates at least 1500 ms apart with a 0.05 m minimum distance; each
				// fix goes to gpsFixed.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1500, (float) 0.05, locationListener);
			}
		} catch (SecurityException e) {
			AppLogger.logError(TAG, e);
			getAppInstance().CatchSecurityException(e);
		} catch (IllegalArgumentException e) {
			AppLogger.logError(TAG, e);
			sendError(String.format("%s: %s", getResources().getString(R.string.gps_not_available), e.getMessage()));
			endNewComp(locationManager);
		}
	}

	@Override
	public void endNewComp(LocationManager locationManager) {

		try {
			gpsSearching = false;
			if (locationListener != null) {
				// Updates are removed only while fine or coarse permission is held.
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					if (locationManager != null)
						locationManager.removeUpdates(locationListener);
				}
			}

			// Unregisters whichever status listener matches the branch startNewComp used for this
			// API level.
			if (Build.VERSION.SDK_INT >= 24) {
				if (gnssStatusCallback != null) {
					if (locationManager != null)
						locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
				}
			} else {
				if (gpsStatusListener != null) {
					if (locationManager != null)
						locationManager.removeGpsStatusListener(gpsStatusListener);
				}
			}

			// Remove your current pos
			if (gpsMarker != null) {
				gpsMarker.remove();
				// Clearing the reference makes the next status event recentre the camera again.
				gpsMarker = null;
			}
		} catch (SecurityException e) {
			AppLogger.logError(TAG, e);
			getAppInstance().CatchSecurityException(e);
		}

	}

	@Override
	public void createMarker(FeaturePoint rp, float zIndex, boolean writeDict) {
		// This Paint is given a text size and colours below only when a container badge is drawn.
		Paint paint = BadgeBitmaps.getTextPaint();

		// The order string labels badges, prefixes the title and is the markersByKey key; it may
		// be null.
		String orderStr = ORM.getFeaturePropValue(rp, "1002");
		
			MarkerOptions marker;

			marker = new MarkerOptions()
					.position(new LatLng(rp.get_Lat(), rp.get_Lng()));
			marker.zIndex(zIndex);
			// When property "1000" is present it picks the icon: "0" numbered badge, "1" house,
			// "2" parking, "3" fuel; other values keep the default pin.
			String strMarkerTypeId = ORM.getFeaturePropValue(rp, "1000");
			String title = null;
			if (strMarkerTypeId != null) {
				{
					if (strMarkerTypeId.equals("0")) {
						marker.icon(BitmapDescriptorFactory.fromBitmap(BadgeBitmaps.getBadgeBitmap(orderStr)));
					}
					else if (strMarkerTypeId.equals("1")) {
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.house));
						currentCompKey = orderStr;
					}
					else if (strMarkerTypeId.equals("2")) {
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.parkinggarage));
					}
					else if (strMarkerTypeId.equals("3")) {
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.fillingstation));
					}
				}
			} else {
				String strType = ORM.getFeaturePropValue(rp, "1003");
				// Property "1003" is consulted only when "1000" is absent.
				if (strType == null || strType.equals("0")) { // Container
					title = ORM.getFeaturePropValue(rp, "1005");
					String strTypeSize = ORM.getFeaturePropValue(rp, "1004");
					int size = 24;
					int offset = 0;
					int bmHeight = 24;
					try {
						// Size class is clamped to 5..9, giving offset 0..16 and a 24..40 px
						// bitmap; e.g. 7 gives offset 8 and size 32. A null or non-numeric value
						// keeps 24.
						int typeSize = Integer.parseInt(strTypeSize);
						if (typeSize < 5)
							typeSize = 5;
						if (typeSize > 9)
							typeSize = 9;
						offset = (typeSize - 5) * 4;
						size = 24 + offset;
						bmHeight = size;
					} catch (NumberFormatException ignored) { }
					Canvas bmCanvas = new Canvas();
					// Returns null when memory runs out; the error is reported through sendError.
					Bitmap bmContainer = createBitmapOrNull(size, bmHeight);
					bmCanvas.setBitmap(bmContainer);
					paint.setTextSize(22);
					paint.setColor(Color.RED);

					// Labels of two or more characters start at the offset; one character or null
					// shifts 5 px right and draws 2 px higher to sit nearer the centre.
					if (orderStr != null && orderStr.length() > 1) {

						int x = +(size / 2);
						int y = +(size / 2);
						bmCanvas.drawCircle(x, y, size / 2, paint);
						// Half the offset, e.g. offset 8 puts text at x 4, so multi-character text
						// starts at (4, 26).
						x = offset / 4 * 2;
						y = offset / 4 * 2;
						paint.setColor(Color.WHITE);
						bmCanvas.drawText(orderStr, x, y + 22, paint);
					} else {

						int x = +(size / 2);
						int y = +(size / 2);
						bmCanvas.drawCircle(x, y, size / 2, paint);
						x = offset / 4 * 2;
						y = offset / 4 * 2;
						paint.setColor(Color.WHITE);
						bmCanvas.drawText(orderStr == null ? "" : orderStr, x + 5, y + 20, paint);
					}

					marker.icon(BitmapDescriptorFactory.fromBitmap(bmContainer));
				} else { // It is a conglomerate
					// "1" start flag also records currentCompKey, "2" finish flag, "3" and "4"
					// share one icon; other values keep the default pin.
					if (strType.equals("1")) {
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_s));
						currentCompKey = orderStr;
					} else if (strType.equals("2")) {
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag_f));
					} else if (strType.equals("3")) {
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.figvam));
					} else if (strType.equals("4")) {
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.figvam));
					}
				}
			}

			// Without a container title, preference "perf_general_mt" chooses: "0" property 53,
			// "1" property 54, "2" both as "54, 53" or whichever exists; any other value leaves no
			// title.
			if (title == null) {
				String MT = ALApp.getPrefs().getString("perf_general_mt", "0");

				if (MT.equals("0")) {
					title = ORM.getFeaturePropValue(rp, "53");
				} else if (MT.equals("1")) {
					title = ORM.getFeaturePropValue(rp, "54");
				} else if (MT.equals("2")) {
					title = ORM.getFeaturePropValue(rp, "54");
					String title2 = ORM.getFeaturePropValue(rp, "53");
					if (title != null && title2 != null)
						title = title + ", " + title2;
					else {
						if (title == null)
							title = title2;
					}
				}
			}

			// E.g. order "3" and title "Depot" give "3. Depot"; a null order prints as "null".
			marker.title(String.format("%s. %s", orderStr, title == null ? "" : title));

			Marker m = map.addMarker(marker);

			// markersByKey must exist (recreateMarkersMap) because clearMap sets it to null; a
			// repeated order string replaces the earlier entry but not the earlier marker.
			if (writeDict)
				markersByKey.put(orderStr, m);
	}

	@Override
	public void showCurrentCompClickInfo(String currentCompKey) {
		// Nothing happens after clearMap or for an unknown key.
		if (markersByKey != null && markersByKey.containsKey(currentCompKey)) {
			Marker marker = markersByKey.get(currentCompKey);
			marker.showInfoWindow();
		}
	}

	@Override
	protected void initMap(View v) {
	}


	/**
	 * getInfoWindow replaces the whole window; when it returns null, null contents make the map
	 * fall back to its default window.
	 */
	class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			View v = null;
			if (marker != null && marker.getTitle() != null) {
				try {
					// Title width is capped at two-thirds of the map view, e.g. 900 px gives 600.
					int maxTitleLength = mapView.getWidth() * 2 / 3;
					// The layout's root must be a TextView; otherwise the cast fails, is logged,
					// and the default window is used.
					TextView titleUi = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_marker_info_window, null);
					titleUi.setMaxWidth(maxTitleLength);
					titleUi.setText(marker.getTitle());
					v = titleUi;
				} catch (Exception e) {
					AppLogger.logError(TAG, e);
				}
			}
			return v;
		}

	}
	private Bitmap createBitmapOrNull(int w, int h) {
		Bitmap bm = null;
		try {
			bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError ome) {
			AppLogger.logError(TAG, ome);
			sendError(getString(R.string.error_out_of_memory));
		}
		return bm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_maps, container, false);

		mapView = v.findViewById(R.id.map);

		if (mapView != null) {
			try {
				mapView.onCreate(savedInstanceState);

				// onMapReady is called later with this fragment as the callback.
				mapView.getMapAsync(this);
			} catch (Exception e) {
				AppLogger.logError(TAG, e);
			}
		}

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// MapView needs its hosting lifecycle events forwarded by hand.
		if (mapView != null)
			mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (mapView != null)
			mapView.onLowMemory();
	}

	@Override
	public void onResume() {
		// The MapView resumes before the fragment's own resume logic.
		if (mapView != null)
			mapView.onResume();

		super.onResume();
	}

	/**
	 * Called when the map is ready.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Until this point map is null and the map-dependent methods must not be called.
		map = googleMap;

		if (map != null) {
			map.getUiSettings().setMapToolbarEnabled(true);
			map.getUiSettings().setCompassEnabled(true);
			// The my-location layer is enabled only with fine or coarse permission.
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
					PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
				map.setMyLocationEnabled(true);
			}

			map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());

			Log.d("map.draw", "GoogleMapFragment.onMapReady");
			// First draw happens here because drawing needs the map.
			draw(true);

			getActivity();
			
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// While a GPS search marker exists, any click hands its stored location to
					// gpsFixed and skips zooming and lookup.
					if (gpsMarker != null) {
						gpsFixed((Location) gpsMarker.getTag());
						return false;
					}

					if (marker == null)
						return false;

					try {
						final LatLng markerPosition = marker.getPosition();

						Thread zoomInThread = new Thread(new Runnable() {
							@Override
							public void run() {
								if (map != null && map.getCameraPosition().zoom < defaultZoom) {
									try {
										CameraUpdate center = CameraUpdateFactory.newLatLngZoom(
												markerPosition,
												defaultZoom);
										if (center != null) {
											map.moveCamera(center);
										}
									} catch (Exception innere) {
										AppLogger.logError(TAG, innere);
									}
								}
							}
						});

						// run() is called directly, so no thread starts and the camera moves
						// synchronously on the calling thread.
						zoomInThread.run();
					} catch (Throwable e) {
						AppLogger.logError(TAG, e);
					}

					// Reverse lookup by marker; the 1-based order key becomes a 0-based position,
					// e.g. "4" gives 3, and a non-numeric key leaves it unchanged.
					if (markersByKey != null && markersByKey.containsValue(marker)) {
						for (Map.Entry<String, Marker> item : markersByKey.entrySet()) {
							if (item == null)
								continue;

							if (marker.equals(item.getValue())) {
								final String key = item.getKey();

								try {
									int i = Integer.parseInt(key) - 1;
									ORM.CurrentRouteCompPosition = (i);
								} catch (NumberFormatException ignored) {
								}

								break;
							}
						}
					}

					// Returning false keeps the map's default click handling, such as showing the
					// info window.
					return false;
				}
			});

			map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
				@Override
				public void onCameraMoveStarted(int cause) {
					// Cause 1 is a user gesture; dragging the map drops the focus mode, while
					// programmatic moves keep it.
					if (cause == 1)
						setEntryMode(MapFocusMode.NONE);
				}
			});
		}

	}

	@Override
	public void clearMap() {
		// Removes every marker and polyline, and leaves markersByKey null until recreateMarkersMap
		// is called again.
		if (map != null && mapView != null) {
			map.clear();

			markersByKey = null;
			currentStateMarker = null;
		}
	}

	private HashMap<String, Marker> markersByKey;
	private Marker currentStateMarker;
	private Marker gpsMarker;
	private Marker phoneMarker;

	@Override
	public boolean currentStateMarkerExists() {
		return currentStateMarker != null;
	}

	@Override
	public boolean isMapReady() {
		return map != null;
	}

	@Override
	public void recreateMarkersMap() {
		// Must run before createMarker is called with writeDict true.
		markersByKey = new HashMap<>();
	}

	@Override
	public void addPolyline(FeatureLine line, int color, float width) {
		final PolylineOptions polylineOptions = new PolylineOptions();
		// The width argument is used as the z-index, so wider lines draw above narrower ones; the
		// stroke is always 13 px.
		polylineOptions.zIndex(width);

		// GeoJSON stores [longitude, latitude], hence index 1 then 0; points are added last to
		// first.
		for (int i = line.geometry.coordinates.length -1; i >=0 ; i--) {
			polylineOptions.add(new LatLng(line.geometry.coordinates[i][1], line.geometry.coordinates[i][0]));
			polylineOptions.color(color);
			polylineOptions.width(13);
		}
		
		map.addPolyline(polylineOptions);
	}

	@Override
	public void addCurrentStateMarker(double latitude, double longitude) {
		MarkerOptions marker = new MarkerOptions();

		final LatLng newPosition = new LatLng(latitude, longitude);
		marker.position(newPosition);
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.van_green));
		
		// The van marker is kept so its position and title can be updated later.
		currentStateMarker = map.addMarker(marker);
	}

	@Override
	public void addNewCompMarker(Location location) {
	}

	@Override
	public void removeNewCompMarker() {
	}

	@Override
	public void setCurrentStateMarkerPosition(double latitude, double longitude) {
		if (currentStateMarker != null)
			currentStateMarker.setPosition(new LatLng(latitude, longitude));
	}

	@Override
	public void addPhoneCurrentStateMarker(Location myLoc, String providerName) {

		// An existing phone marker is moved rather than duplicated; a new one gets a red (hue 0)
		// pin.
		if (phoneMarker != null)
			phoneMarker.setPosition(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
		else {
			MarkerOptions marker = new MarkerOptions();
			marker.position(new LatLng(myLoc.getLatitude(), myLoc.getLongitude()));
			marker.title(getString(R.string.map_your_current_loc));
			marker.icon(BitmapDescriptorFactory.defaultMarker(0));
			
			phoneMarker = map.addMarker(marker);
		}
	}

	@Override
	public void removePhoneCurrentStateMarker() {
		removeMarker(phoneMarker);
		phoneMarker = null;
	}

	private void removeMarker(Marker marker) {
		if (marker != null) {
			marker.remove();
		}
	}

	@Override
	public void removeCurrentStateMarker() {
		removeMarker(currentStateMarker);
		currentStateMarker = null;
	}

	@Override
	public void setCurrentStateMarkerTitle(String title) {
		if (currentStateMarker != null)
			currentStateMarker.setTitle(title);
	}

	private ALApp getAppInstance() {
		return ALApp.getInstance();
	}

	/**
	 * Forwards every non-null location update to gpsFixed; the other callbacks do nothing.
	 */
	public class GpsLocationListener implements LocationListener {
		public LocationManager locationManager;

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				gpsFixed(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

}
