/*
 * Main menu shown after login. onCreate reads the username and password from the starting intent
 * and fills the main_menu_items layout with five MainMenuItem_view rows, each given a drawable and
 * one of the MainMenuItem_view entry constants. onResume reloads imageList from the server every
 * time the menu comes to the front, including right after onCreate. onActivityResult passes the
 * profile editor's edited or deleted result back to the caller and closes the menu. getUsername
 * and getPassword return the values that came with the login.
 */
package cyraLor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

import cyraLor.main.imageManager.ImageManager_activity;

public class Menu_activity extends Activity
{
	// every photo on the server, handed on to the image manager and the photo guide
	public ArrayList<Image> imageList;
	private String username;
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Either extra is null if the starting intent lacks it; nothing here checks for that.
		username = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");

		setContentView(R.layout.main_menu);
		LinearLayout items = (LinearLayout) findViewById(R.id.main_menu_items);
		items.addView(new MainMenuItem_view(this, R.drawable.menu_imagemanager, MainMenuItem_view.IMAGEMANAGER));
		items.addView(new MainMenuItem_view(this, R.drawable.menu_slideshow, MainMenuItem_view.SLIDESHOW));
		items.addView(new MainMenuItem_view(this, R.drawable.menu_photoguide, MainMenuItem_view.DISCOVERER));
		items.addView(new MainMenuItem_view(this, R.drawable.menu_profiler, MainMenuItem_view.PROFILER));
		items.addView(new MainMenuItem_view(this, R.drawable.menu_exit, MainMenuItem_view.EXIT));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// loaded each time the menu comes to the front, so that uploads and deletions show
		LinkedList<Image> allImages = ImageManager_activity.getAllImages();
		// getAllImages can return null, so an empty list is stored instead and readers of
		// imageList never see null.
		imageList = allImages == null ? new ArrayList<Image>() : new ArrayList<Image>(allImages);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// a deleted or edited account goes back to the login screen
		if (requestCode == Code.EDIT_USERDATA_REQUESTCODE
				&& (resultCode == Code.USER_DELETE_RESULTCODE || resultCode == Code.USER_EDITED_RESULTCODE))
		{
			// The code is forwarded unchanged so the login screen can tell an edit from a delete;
			// every other request or result code is ignored.
			setResult(resultCode);
			finish();
		}
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
