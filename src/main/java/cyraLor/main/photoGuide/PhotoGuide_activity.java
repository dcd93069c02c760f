/*
 * Shows a map centred on the device's GPS fix and marks the images from the intent's list that lie
 * near that fix. Each location update stores the fix in the latitude and longitude fields,
 * recentres the map at zoom 16 and starts a background task. That task reads those fields to
 * filter the list, then rebuilds the photo overlay.
 */
package cyraLor.main.photoGuide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.LinkedList;

import cyraLor.main.Image;
import cyraLor.main.R;

public class PhotoGuide_activity extends MapActivity implements LocationListener {

	private LocationManager lm;
	/**
	 * Last fix in degrees, written by onLocationChanged and read by the background filter; both
	 * are zero until the first update arrives.
	 */
	private double latitude;
	private double longitude;
	private Drawable speechBubble;
	private MapView myMapView;
	private MyLocationOverlay myLocationOverlay;
	private Photos_overlay myPhotoOverlay;
	/**
	 * Image list taken from the intent extra "allImages"; the task scans it on every location
	 * update.
	 */
	private ArrayList<Image> allImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load the speech bubble
		speechBubble = getResources().getDrawable(R.drawable.speech_bubble);

		// get the image info passed with the intent
		allImages = getIntent().getParcelableArrayListExtra("allImages");

		// set up location manager
		lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// This only warns the user; the update request below still runs either way.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "You need GPS enabled to use this service.",
					Toast.LENGTH_LONG).show();
		}

		// get notified of location update
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000L, 25,
				this);

		// Initialize the view
		myPhotoOverlay = new Photos_overlay(getResources().getDrawable(
				R.drawable.ic_menu_stop), this);
		// Must run after the photo overlay is built, because initializeUI adds myPhotoOverlay to
		// the map's overlays.
		initializeUI();
	}

	public void initializeUI() {
		setContentView(R.layout.map_view);

		myMapView = (MapView) findViewById(R.id.m_vwMap);
		myMapView.setBuiltInZoomControls(true);
		// Draws the user's own position; it is switched off again in onDestroy.
		myLocationOverlay = new MyLocationOverlay(this, myMapView);
		myLocationOverlay.enableMyLocation();
		myMapView.getOverlays().add(myLocationOverlay);
		myMapView.getOverlays().add(myPhotoOverlay);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops GPS callbacks so onLocationChanged no longer runs after the activity is gone.
		lm.removeUpdates(this);
		myLocationOverlay.disableMyLocation();
	}

	public void getNearbyImages() {
		GetNearbyImages gni = new GetNearbyImages();
		gni.execute(allImages);

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {

		latitude = location.getLatitude();
		longitude = location.getLongitude();

		// GeoPoint takes microdegrees, so 48.137154 degrees becomes 48137154.
		int geo_lat = new Double(latitude * 1E6).intValue();
		int geo_long = new Double(longitude * 1E6).intValue();

		myMapView.getController().setCenter(new GeoPoint(geo_lat, geo_long));
		myMapView.getController().setZoom(16);

		// A new filtering task starts for every fix, so the markers follow the latest position.
		getNearbyImages();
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

	/*
	 * Manages thread work to get the user's nearby images
	 */
	private class GetNearbyImages extends
			AsyncTask<ArrayList<Image>, Void, Void> {

		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(ArrayList<Image>... allImages) {

			final LinkedList<Image> resultImages = new LinkedList<Image>();
			Double helpLat, helpLong;

			// Images with empty coordinate strings are skipped; any other value must parse as a
			// double, or Double.valueOf throws NumberFormatException.
			for (Image i : allImages[0]) {
				if (!i.getGeo_lat().equals("") && !i.getGeo_long().equals("")) {
					helpLat = Double.valueOf(i.getGeo_lat());
					helpLong = Double.valueOf(i.getGeo_long());
					// Keeps images inside an open box of ±0.01 degrees around the fix; for a fix
					// at latitude 48.137, only latitudes strictly between 48.127 and 48.147 pass.
					if (helpLat < latitude + 0.01 && helpLat > latitude - 0.01
							&& helpLong < longitude + 0.01
							&& helpLong > longitude - 0.01) {

						resultImages.add(i);
					}
				}
			}

			// The overlay is changed on the UI thread, where the map draws and taps it.
			runOnUiThread(new Runnable() {
				public void run() {
					// Old markers are removed first, so the map shows only the images near the
					// current fix.
					if (myPhotoOverlay.size() > 0) {
						myPhotoOverlay.clear();
					}

					for (Image img : resultImages) {

						// calculate geopoint from img geo data
						int lat = new Double(Double.parseDouble(img.getGeo_lat())*1E6).intValue();
						int lon =  new Double(Double.parseDouble(img.getGeo_long())*1E6).intValue();
				
						GeoPoint position = new GeoPoint(lat, lon);
						OverlayItem myOverlayItem = new OverlayItem(position,
								img.getId(), "snippet");

						// Each call also fetches that image's thumbnail to use in its marker.
						myPhotoOverlay.addOverlayItem(myOverlayItem, speechBubble, img);
						publishProgress();
					}
				}
			});
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... v) {
			// Asks the map to redraw so the new markers appear.
			myMapView.postInvalidate();
		}
	}
}
