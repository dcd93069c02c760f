/*
 * Checks that the slide show starts with the first photo and moves on after SLIDE_MILLIS. Two
 * photos make sure at least two exist. The expected titles come from getAllImages rather than from
 * the fixture titles, because the server may hold photos from other tests and the show follows the
 * server's order. Idling the main looper for SLIDE_MILLIS runs the one pending post of the show's
 * runnable.
 */
package cyraLor.main.SlideShow;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.time.Duration;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cyraLor.main.Fixtures;
import cyraLor.main.Image;
import cyraLor.main.R;
import cyraLor.main.imageManager.ImageManager_activity;

@RunWith(RobolectricTestRunner.class)
public class SlideShowTest
{
	@Test
	public void showsThePhotosOneAfterAnother() throws Exception
	{
		String user = Fixtures.user();
		Fixtures.photo(user, "slide1", -1, -1);
		Fixtures.photo(user, "slide2", -1, -1);
		LinkedList<Image> all = ImageManager_activity.getAllImages();

		SlideShow_Activity show = Robolectric.setupActivity(SlideShow_Activity.class);
		TextView title = (TextView) show.findViewById(R.id.slide_show_title);
		assertEquals(all.get(0).getTitle(), title.getText().toString());
		ShadowLooper.idleMainLooper(SlideShow_Activity.SLIDE_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(all.get(1).getTitle(), title.getText().toString());
	}
}
