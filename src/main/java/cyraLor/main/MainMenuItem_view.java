/*
 * Builds one main-menu entry, an icon button with a caption, and starts the matching screen when
 * the button is clicked. The caption both labels the item and selects its action, so the title
 * passed to the constructor must equal one of the constants exactly or the click does nothing. For
 * the image manager, photo guide and profile items the owner context must be a Menu_activity,
 * because they read its user data and image list. For the exit item it must be an Activity.
 */
package cyraLor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyraLor.main.Profiler.Profiler_Activity;
import cyraLor.main.SlideShow.SlideShow_Activity;
import cyraLor.main.imageManager.ImageManager_activity;
import cyraLor.main.photoGuide.PhotoGuide_activity;

public class MainMenuItem_view extends LinearLayout implements View.OnClickListener
{
	private ImageButton myImageButton;
	private TextView myTextView;
	private Context owner;
	public static final String IMAGEMANAGER = "ImageManager";
	public static final String SLIDESHOW = "SlideShow";
	public static final String DISCOVERER = "PhotoGuide";
	public static final String PROFILER = "ProfilEditor";
	public static final String EXIT = "Exit";

	/**
	 * Creates a menu item with the passed icon and text
	 * 
	 * @param context
	 *            owner
	 * @param iconID
	 *            icon id
	 * @param title
	 *            text
	 */
	public MainMenuItem_view(Context context, int iconID, String title)
	{
		super(context);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.main_menu_2_item, this);
		this.owner = context;

		myImageButton = (ImageButton) findViewById(R.id.menu_icon);
		myTextView = (TextView) findViewById(R.id.menu_text);

		myImageButton.setImageResource(iconID);
		myTextView.setText(title);

		// Only the icon button listens for clicks; the caption and the layout itself do not.
		myImageButton.setOnClickListener(this);
	}

	public void setImageButtonEnabled(boolean is)
	{
		this.myImageButton.setEnabled(is);
	}

	public void onClick(View v)
	{
		// checks what the item is
		if (myTextView.getText().toString().equals(IMAGEMANAGER))
		{
			// Create intent for the new activity
			Intent myImageManager = new Intent(this.owner, ImageManager_activity.class);
			myImageManager.putExtra("username", ((Menu_activity) owner).getUsername());
			// put allImages in the Intent
			myImageManager.putParcelableArrayListExtra("allImages",
					((Menu_activity) owner).imageList);
			owner.startActivity(myImageManager);
		}
		
		// The checks are separate ifs rather than else-ifs, but the constants are all different,
		// so at most one branch runs for a given caption.
		if (myTextView.getText().toString().equals(SLIDESHOW))
		{
			// Create intent for the new activity
			Intent SlideShow = new Intent(this.owner, SlideShow_Activity.class);
			// The slideshow is started with no extras.
			owner.startActivity(SlideShow);
		}
		
		if (myTextView.getText().toString().equals(DISCOVERER))
		{
			Intent myPhotoGuide = new Intent(this.owner, PhotoGuide_activity.class);
			myPhotoGuide.putParcelableArrayListExtra("allImages",
					((Menu_activity) owner).imageList);
			owner.startActivity(myPhotoGuide);

		}

		// Started for a result with EDIT_USERDATA_REQUESTCODE, so the profile editor's outcome is
		// delivered to the owner activity.
		if (myTextView.getText().toString().equals(PROFILER))
		{
			Intent profiler = new Intent(this.owner, Profiler_Activity.class);
			profiler.putExtra("username", ((Menu_activity) owner).getUsername());
			profiler.putExtra("password", ((Menu_activity) owner).getPassword());
			((Activity) owner).startActivityForResult(profiler,
					Code.EDIT_USERDATA_REQUESTCODE);
		}

		// EXIT_RESULTCODE goes back to whichever activity started the owner for a result.
		// Login_activity reacts to it by finishing itself, so the whole chain closes.
		if (myTextView.getText().toString().equals(EXIT))
		{
			//begin exit by passing the resultcode to the parent-activity.
			((Activity) owner).setResult(Code.EXIT_RESULTCODE);
			((Activity) owner).finish();
		}

	}

}
