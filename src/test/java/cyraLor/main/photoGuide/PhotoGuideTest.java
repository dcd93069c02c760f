/*
 * Checks the photo guide map. With all server photos given in the allImages extra, a simulated GPS
 * fix should mark only the photos close to it, a tap on a marker should open DetailedView_activity
 * for that photo, and destroying the screen should drop the location listener.
 */
package cyraLor.main.photoGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cyraLor.main.Fixtures;
import cyraLor.main.Image;
import cyraLor.main.R;
import cyraLor.main.imageManager.DetailedView_activity;
import cyraLor.main.imageManager.ImageManager_activity;

@RunWith(RobolectricTestRunner.class)
public class PhotoGuideTest
{
	@Test
	public void aFixMarksTheNearbyPhotosAndATapOpensOne() throws Exception
	{
		// Background tasks run inline, so their results are in place when the next line runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String user = Fixtures.user();
		// From the fix at 47.5, 8.5, near lies 0.005 degrees north and 0.005 west, roughly 0.7 km
		// away, and far lies 0.02 degrees north, roughly 2.2 km away; only near is expected as a
		// marker.
		Image near = Fixtures.photo(user, "near", 47.505, 8.495);
		Fixtures.photo(user, "far", 47.52, 8.5);
		Intent intent = new Intent().putParcelableArrayListExtra("allImages",
				new ArrayList<Image>(ImageManager_activity.getAllImages()));
		ActivityController<PhotoGuide_activity> controller = Robolectric.buildActivity(PhotoGuide_activity.class, intent).setup();
		PhotoGuide_activity guide = controller.get();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.5);
		fix.setLongitude(8.5);
		ShadowLocationManager locations = shadowOf((LocationManager) guide.getSystemService(Context.LOCATION_SERVICE));
		locations.simulateLocation(fix);
		// Idling the main looper delivers the fix to the guide's listener.
		ShadowLooper.idleMainLooper();

		MapView map = (MapView) guide.findViewById(R.id.m_vwMap);
		// The markers are the second overlay on the map.
		Photos_overlay markers = (Photos_overlay) map.getOverlays().get(1);
		assertEquals(1, markers.size());
		// GeoPoint takes microdegrees, so 47.505 becomes 47505000; a tap at near's position should
		// hit its marker and return true.
		assertTrue(markers.onTap(new GeoPoint((int) (47.505 * 1E6), (int) (8.495 * 1E6)), map));
		Intent details = shadowOf(guide).getNextStartedActivity();
		assertEquals(DetailedView_activity.class.getName(), details.getComponent().getClassName());
		// The details intent carries the tapped photo under the image extra.
		assertEquals(near.getId(), ((Image) details.getParcelableExtra("image")).getId());

		// leaving the map stops the location updates
		controller.destroy();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}
