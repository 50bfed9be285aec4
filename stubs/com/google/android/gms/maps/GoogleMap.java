/*
 * Stand-in for the Maps API's GoogleMap (Google Play services is not served). Nothing is drawn: it
 * keeps the markers, lines and outlines added to it and the camera, reports camera changes at once,
 * derives the visible region from the camera and the view's size in Web Mercator, and passes the
 * device's location from Android's LocationManager to its my-location listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private static final double TILE = 256, MAX_ZOOM = 21;

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;
	private OnInfoWindowClickListener infoWindowListener;
	private OnMarkerClickListener markerListener;
	private OnMyLocationChangeListener myLocationListener;
	private android.location.LocationListener locationFeed;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves the camera at once and reports the change. */
	public void animateCamera(CameraUpdate update) {
		// Unlike the Maps API, which animates and throws for bounds before the map is laid out,
		// the camera jumps here and the listener hears at once.
		camera = update.bounds == null ? new CameraPosition(update.target, update.zoom)
				: fit(update.bounds, update.padding);
		if (cameraListener != null)
			cameraListener.onCameraChange(camera);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(polylines, options);
		polylines.add(line);
		return line;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(polygons, options);
		polygons.add(polygon);
		return polygon;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		polygons.clear();
	}

	/**
	 * The Maps API's GoogleMap has no such getter; this one and the two below hand out the live
	 * lists.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public List<Polygon> getPolygons() {
		return polygons;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		double[] size = viewSize();
		double world = TILE * Math.pow(2, camera.zoom);
		double x = x(camera.target.longitude) * world, y = y(camera.target.latitude) * world;
		LatLng southwest = new LatLng(latitude((y + size[1] / 2) / world), (x - size[0] / 2) / world * 360 - 180);
		LatLng northeast = new LatLng(latitude((y - size[1] / 2) / world), (x + size[0] / 2) / world * 360 - 180);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	/** Starts or stops passing the device's location to the my-location listener. */
	public void setMyLocationEnabled(boolean enabled) {
		LocationManager manager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (locationFeed != null)
			manager.removeUpdates(locationFeed);
		locationFeed = null;
		if (enabled) {
			locationFeed = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (myLocationListener != null)
						myLocationListener.onMyLocationChange(location);
				}
			};
			// Nothing is drawn, and only GPS fixes, at most one a second, reach the listener.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationFeed, Looper.getMainLooper());
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return infoWindowListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerListener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	/** The camera that shows the bounds whole, inside the padding, at the largest zoom. */
	private CameraPosition fit(LatLngBounds bounds, int padding) {
		double[] size = viewSize();
		double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
		double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
		double zoomX = Math.log((size[0] - 2 * padding) / ((east - west) * TILE)) / Math.log(2);
		double zoomY = Math.log((size[1] - 2 * padding) / ((south - north) * TILE)) / Math.log(2);
		LatLng center = new LatLng(latitude((north + south) / 2), (west + east) / 2 * 360 - 180);
		// Zoom is capped only at 21 here, with no lower bound, whereas the Maps API clamps both
		// ends.
		return new CameraPosition(center, (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
	}

	/** The map view's width and height in dp; the screen's before the view is laid out. */
	private double[] viewSize() {
		DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
		View view = fragment.getView();
		boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
		return new double[] {(laidOut ? view.getWidth() : metrics.widthPixels) / metrics.density,
				(laidOut ? view.getHeight() : metrics.heightPixels) / metrics.density};
	}

	/** Web Mercator x and y as fractions of the world's width, from the west and the north. */
	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
