package cyraLor.main.imageManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import cyraLor.main.Code;
import cyraLor.main.Image;
import cyraLor.main.R;

/**
 * Collects a title and description for a newly taken or chosen photo and returns it to the caller.
 * onCreate builds an Image from the intent extras (position, timestamp, size, user), appends these
 * to the labels, picks the photo file according to requestSender, and decodes it into a preview
 * scaled to a third of the screen width. registerListeners then wires three handlers. The first
 * echoes the title as the user types. The upload handler checks the title, makes sure the file
 * name is not taken, renames the photo file to that name and returns the Image with a success
 * code. The cancel handler returns a cancel code. Title and description survive a rotation through
 * the saved instance state.
 */
public class GetMetadata_activity extends Activity {
	
	private EditText titleText;
	private EditText descriptionText;
	private Button cancelButton;
	private Button uploadButton;
	
	private TextView titleLabel;
	private TextView authorLabel;
	private TextView createdLabel;
	private TextView dimensionsLabel;
	private TextView locationLabel;
	
	private ImageView previewPhoto;
	/**
	 * Chosen in onCreate from requestSender; the upload handler renames this file to the
	 * title-based name.
	 */
	private File photoFile;				//this is the photoFile itself
	
	private GetMetadata_activity me = this;
	private Image newPhoto;				//this is the Image object
	private String username;			//this is the user_name
	/**
	 * Either "camera" or "sdcard"; it selects where the photo file is read from.
	 */
	private String requestSender;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initializeUI();
		
		username = getIntent().getExtras().getString("username");								//user_name is gotten from last activity, == the activity which called me
		
		newPhoto = new Image();
		// Each missing extra falls back to -1, which then appears on the labels as is.
		newPhoto.setGeo_lat(getIntent().getDoubleExtra("geo_lat", -1));
		newPhoto.setGeo_long(getIntent().getDoubleExtra("geo_long", -1));
		newPhoto.setCreated_time(getIntent().getLongExtra("timestamp", -1));
		newPhoto.setHeight(getIntent().getIntExtra("height", -1));
		newPhoto.setWidth(getIntent().getIntExtra("width", -1));
		newPhoto.setUsername(username);
		newPhoto.setAuthor(username);
		requestSender = getIntent().getStringExtra("requestSender");

		// The layout text of each label is kept as a prefix and the value is appended, so a
		// location label ends in "48.1 x 11.5".
		locationLabel.setText(locationLabel.getText().toString()+newPhoto.getGeo_lat()+" x "+newPhoto.getGeo_long());
		dimensionsLabel.setText(dimensionsLabel.getText().toString()+newPhoto.getWidth()+" x "+ newPhoto.getHeight());
		Time tHelp = new Time();
		// The timestamp extra is in seconds, so it is multiplied by 1000 before Time.set, which
		// takes milliseconds.
		tHelp.set(Long.parseLong(newPhoto.getCreated_time())*1000);
		createdLabel.setText(createdLabel.getText().toString()+tHelp.format("%H:%M:%S %d.%m.%Y"));
		authorLabel.setText(authorLabel.getText().toString()+username);
		
		//load photoFile into the previewPhoto ImageView
		if (requestSender.equals("camera"))	{
			//load the photo from memory and display it as small preview picture
			photoFile = new File(Environment.getExternalStorageDirectory()+"/photonpainter/newImageTest.jpg");
		}
		else if (requestSender.equals("sdcard")) {
			photoFile = new File(getIntent().getStringExtra("uri"));
		}
		else {
			Log.println(Log.ERROR, "GetMetadata_activity", "The requesting activity is not registered!");
		}
		
		// The buffer is sized to the whole file so the decoder gets every byte.
		byte[] data = new byte[(int)photoFile.length()];
		
		try	{
		  //read the file
		  FileInputStream fis=new FileInputStream(photoFile);
		  fis.read(data);
		  fis.close();
		  
		  //convert read file to a bitmap object
		  Bitmap rawPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
		  // decodeByteArray returns null for data it cannot decode; throwing here sends that case
		  // to the same handler as a read error, which shows the stop icon.
		  if (rawPhoto == null) throw new IOException("not an image: " + photoFile);
		  
		  //resize the bitmap object step 1: determine the new size of the bitmap
		  //get the width of the device screen
		  int newWidth = (this.getWindowManager().getDefaultDisplay().getWidth())/3;			//preview takes a third of the screen width
		  int oldWidth = rawPhoto.getWidth();
		  int oldHeight = rawPhoto.getHeight();
		  // Multiplying before dividing keeps the aspect ratio without truncating to 0, for
		  // example a screen 480 wide gives newWidth 160, and a 2048x1536 photo gives newHeight
		  // 160*1536/2048 = 120.
		  int newHeight = (newWidth*oldHeight)/oldWidth;
		  
		  //resize the bitmap object step 2: resize the bitmap object
		  float scaleWidth = ((float) newWidth) / rawPhoto.getWidth();
		  float scaleHeight = ((float) newHeight) / rawPhoto.getHeight();
		  Matrix helpMatrix = new Matrix();
		  helpMatrix.postScale(scaleWidth, scaleHeight);		 
		  // Copies the whole bitmap through the scaling matrix, with filtering on for a smoother
		  // preview.
		  Bitmap resizedBitmap = Bitmap.createBitmap(rawPhoto, 0, 0,
		          rawPhoto.getWidth(), rawPhoto.getHeight(), helpMatrix, true);
		  
		  //create Drawable from Bitmap
		  BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
		  
		  //display photo
		  previewPhoto.setImageDrawable(bmd);
		}
		catch(FileNotFoundException e){
		  e.printStackTrace();
		  // A missing file and an unreadable or undecodable one both show the stop icon instead of
		  // a preview.
		  previewPhoto.setImageResource(R.drawable.ic_menu_stop);
		}
		catch(IOException ioe){
		  ioe.printStackTrace();
		  previewPhoto.setImageResource(R.drawable.ic_menu_stop);
		}

		// Registered last, after newPhoto and photoFile are set, because the upload handler uses
		// both.
		registerListeners();
	}
	public void initializeUI(){
		setContentView(R.layout.enter_metadata);
		titleLabel = (TextView)findViewById(R.id.metadata_tile_label);
		authorLabel = (TextView)findViewById(R.id.metadata_author_label);
		createdLabel = (TextView)findViewById(R.id.metadata_created_label);
		dimensionsLabel = (TextView)findViewById(R.id.metadata_dimensions_label);
		locationLabel = (TextView)findViewById(R.id.metadata_location_label);
		titleText = (EditText)findViewById(R.id.metadata_title);
		descriptionText=(EditText)findViewById(R.id.metadata_description);
		descriptionText.setHint("Enter a short description of your photo here! (optional)");
		previewPhoto = (ImageView)findViewById(R.id.metadata_photopreview);
		uploadButton = (Button)findViewById(R.id.metadata_saveupload_button);
		cancelButton = (Button)findViewById(R.id.metadata_cancel_button);
	}
	
	public void registerListeners(){
		
		//title text-field
		titleText.setOnKeyListener(new View.OnKeyListener(){
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event){
							// The label shows the title and the file name it will produce, for
							// example "Holiday" gives "Title: Holiday      (Holiday.jpg)";
							// returning false leaves the key to the EditText so typing still
							// works.
							me.titleLabel.setText("Title: "+me.titleText.getText().toString() +"      (" + me.titleText.getText().toString() + ".jpg)");
							return false;
						}
					});
		
		//upload button
		uploadButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// An empty title is refused because the title also becomes the file name and the
				// Image uri.
				if (!me.titleText.getText().toString().equals("")) {
					
					//get new filename, test if it already exists
					String newFileName = me.titleText.getText().toString() + ".jpg";
					// The name is checked before any rename, so an existing photo of that name is
					// not replaced.
					if (!ImageManager_activity.fileExists(newFileName))
					{
						//correct new filename
						me.newPhoto.setUri(newFileName);											//the URI is the file name, always the title plus ".jpg"
																									
						me.newPhoto.setTitle(me.titleText.getText().toString());					//title is set by the user
						me.newPhoto.setDescription(me.descriptionText.getText().toString());		//description is set by the user
						
						//rename original file
						File f2 = new File(Environment.getExternalStorageDirectory()+"/photonpainter/" + me.titleText.getText().toString() + ".jpg");
						// renameTo returns false on failure; the activity then stays open with no
						// result set, so the user can try again.
						if (!me.photoFile.renameTo(f2)) {
							Toast.makeText(me, "The photo could not be saved", Toast.LENGTH_LONG).show();
							return;
						}
						
						//send new photo back to the calling activity
						Intent i = new Intent();
						// The Image travels back as an extra, the same key that
						// DetailedView_activity reads with getParcelableExtra.
						i.putExtra("image", me.newPhoto);
						me.setResult(Code.GETMETADATA_SUCCESS_RESULTCODE,i);																				//completed return code	
						me.finish();																					//finish this activity
					}
					else
					{
						Toast.makeText(me, "File already exists", Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(me, "You have to enter a title for the picture!", Toast.LENGTH_LONG).show();
				}
			}
		});
		this.cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				me.setResult(Code.GETMETADATA_CANCEL_RESULTCODE);				//cancel return code
				me.finish();					//finish this activity
			}
		});
	}
	
	//-----------------------------------------
	// Handle rotating etc. of the smartphone
	//-----------------------------------------	
	@Override
	public void onSaveInstanceState(Bundle saveState)
	{
			super.onSaveInstanceState(saveState);
			// Only the text the user typed is saved; everything else is rebuilt from the intent
			// when onCreate runs again.
			saveState.putString("title", titleText.getText().toString());
			saveState.putString("description", descriptionText.getText().toString());
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
			super.onRestoreInstanceState(savedInstanceState);
			// This runs after onCreate, so the typed text replaces the empty fields; the title
			// label is not refreshed until the next key event.
			titleText.setText(savedInstanceState.getString("title"));
			descriptionText.setText(savedInstanceState.getString("description"));
	}
}
