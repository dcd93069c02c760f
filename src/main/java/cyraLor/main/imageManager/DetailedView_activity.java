/*
 * Shows the details of one Image passed as the parcelable extra "image": its title, author,
 * creation time, description and a small picture fetched through
 * ImageManager_activity.getImageFromServer. initializeUI must run before the fields are used,
 * since it sets the layout and looks up the views; the back button only finishes the activity.
 */
package cyraLor.main.imageManager;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cyraLor.main.Image;
import cyraLor.main.R;

public class DetailedView_activity extends Activity {
	
	private TextView titleText;
	private TextView authorText;
	private TextView createdText;
	private TextView descriptionText;
	private ImageView picture;
	private Button backButton;
	
	/**
	 * Lets the anonymous click listener reach this activity to finish it.
	 */
	private DetailedView_activity me = this;
	private Image img;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initializeUI();
		img = getIntent().getParcelableExtra("image");
		
		titleText.setText("Title: "+img.getTitle());
		authorText.setText("Author: "+img.getAuthor());
		Time tHelp = new Time();
		// The stored creation time is a string of seconds, so it is parsed and multiplied by 1000
		// for the millisecond value Time expects; a non-numeric string makes parseLong throw.
		tHelp.set(Long.parseLong(img.getCreated_time())*1000);
		createdText.setText("Created: "+tHelp.format("%H:%M:%S %d.%m.%Y"));
		descriptionText.setText(img.getDescription());
		picture.setImageDrawable(ImageManager_activity.getImageFromServer(img.getId(), ImageManager_activity.IMAGESIZE_SMALL));
	}
	
	public void initializeUI(){
		setContentView(R.layout.detailed_view);
		titleText = (TextView) findViewById(R.id.detailed_view_title_text);
		authorText = (TextView) findViewById(R.id.detailed_view_author_text);
		createdText = (TextView) findViewById(R.id.detailed_view_created_text);
		descriptionText = (TextView) findViewById(R.id.detailed_view_description_text);
		picture = (ImageView) findViewById(R.id.detailed_view_image);
		backButton = (Button) findViewById(R.id.detailed_view_back_button);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				me.finish();
			}
		});
	}
}
