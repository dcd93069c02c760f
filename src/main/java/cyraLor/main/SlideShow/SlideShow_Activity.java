/*
 * Slide show that cycles through every photo returned by ImageManager_activity.getAllImages.
 * onCreate loads the list once, leaves with a toast when it is null or empty, and otherwise calls
 * next directly to show the first photo. next advances current, sets the title and the small-size
 * image, and then reposts itself on handler every SLIDE_MILLIS, so the show loops until onDestroy
 * removes the pending post.
 */
package cyraLor.main.SlideShow;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import cyraLor.main.Image;
import cyraLor.main.R;
import cyraLor.main.imageManager.ImageManager_activity;

/**
 * Shows every photo on the server, one after another.
 */
public class SlideShow_Activity extends Activity {

	// how long each photo is shown
	public static final int SLIDE_MILLIS = 4000;

	private ImageView picture;
	private TextView title;
	private LinkedList<Image> images;
	private int current = -1;
	private Handler handler = new Handler();

	private Runnable next = new Runnable() {
		public void run() {
			// current starts at -1, so the first run shows index 0, and the modulo wraps: with 3
			// photos the steps are 0, 1, 2, 0. images is never empty here, because onCreate
			// returns before the first run when it is.
			current = (current + 1) % images.size();
			Image img = images.get(current);
			title.setText(img.getTitle());
			picture.setImageDrawable(ImageManager_activity.getImageFromServer(img.getId(),
					ImageManager_activity.IMAGESIZE_SMALL));
			handler.postDelayed(this, SLIDE_MILLIS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_show);
		picture = (ImageView) findViewById(R.id.slide_show_image);
		title = (TextView) findViewById(R.id.slide_show_title);

		// Loaded only once, so photos added later appear only in a new show.
		images = ImageManager_activity.getAllImages();
		if (images == null || images.isEmpty()) {
			Toast.makeText(this, "There are no photos on the server.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		next.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the self-reposting runnable would keep firing after the screen is gone.
		handler.removeCallbacks(next);
	}
}
