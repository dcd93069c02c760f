/*
 * Full-screen camera screen that takes one JPEG, saves it to the card and hands the capture
 * details to GetMetadata_activity. The surface callbacks own the camera: surfaceCreated opens it
 * and reads the picture size, surfaceChanged starts the preview, and surfaceDestroyed stops and
 * releases it. A tap records the time, orientation, last GPS fix and size in metadata_intent and
 * takes the picture. The JPEG callback writes the file and starts the metadata screen, whose
 * result this activity passes back to its caller before finishing. Location arrives through the
 * LocationListener methods and stops in onDestroy.
 */
package cyraLor.main.imageManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cyraLor.main.Code;
import cyraLor.main.R;

public class TakePhoto_activity extends Activity implements SurfaceHolder.Callback,LocationListener {
	
	private TakePhoto_activity me = this;
	
	// Camera variables
	private Camera myCamera;
	private SurfaceView mySurfaceView;
	private SurfaceHolder mySurfaceHolder;
	/**
	 * Lets surfaceChanged stop a running preview before changing its parameters.
	 */
	private boolean previewRunning = false;
	/**
	 * Built on each tap and read later by the JPEG callback, so a second tap replaces the one in
	 * flight.
	 */
	private Intent metadata_intent;
	private LocationManager lm;
	private long photoTimestamp;
	private int photoWidth;
	private int photoHeight;
	/**
	 * Last GPS fix; both stay 0.0 until onLocationChanged first fires, and those values are what a
	 * tap sends then.
	 */
	private double latitude;
	private double longitude;
	private String username;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The starting Intent must carry a username extra; it is forwarded to the metadata screen.
		username = this.getIntent().getExtras().getString("username");
		
		initializeUI();
	}
	
	/**
	 * This method initializes all UI-elements
	 */
	public void initializeUI() {
		
		// Set the window to fullscreen
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// A window feature must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.take_photo);
		
		// Initialize the view for the camera
		mySurfaceView = (SurfaceView) findViewById(R.id.photo_screen);
		mySurfaceHolder = mySurfaceView.getHolder();
		mySurfaceHolder.addCallback(this);
		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
		
		// Request the GPS position
		lm = (LocationManager) this.me.getSystemService(Context.LOCATION_SERVICE);
		// Asks the GPS provider for updates at most every 300000 ms (five minutes) and 25 m of
		// movement; onDestroy removes this listener.
		lm.requestLocationUpdates( 
                LocationManager.GPS_PROVIDER,  
                300000,
                25, 
                this);

		mySurfaceView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
		
				me.metadata_intent = new Intent(me, GetMetadata_activity.class);
				
				ShutterCallback myShutterCallback = me.initShutterCallback();
				PictureCallback rawCallback = me.initRawCallback();
				PictureCallback jpegCallback = me.initJPEGCallback();
				
				Time now = new Time();
				now.setToNow();
				long timestamp = now.toMillis(true);
				// Truncates to whole seconds, e.g. 1234567890123 ms becomes 1234567890.
				timestamp = timestamp/1000;
				me.photoTimestamp = timestamp;
				
				//check orientation
				if (Configuration.ORIENTATION_LANDSCAPE == me.getResources().getConfiguration().orientation)
				{
					// Portrait is sent for every orientation other than landscape.
					me.metadata_intent.putExtra("isPortrait", false);
				}else {
					me.metadata_intent.putExtra("isPortrait", true);
				}
				
				me.metadata_intent.putExtra("timestamp", me.photoTimestamp);
				me.metadata_intent.putExtra("geo_long", me.longitude);
				me.metadata_intent.putExtra("geo_lat", me.latitude);
				me.metadata_intent.putExtra("height", me.photoHeight);
				me.metadata_intent.putExtra("width",me.photoWidth);
				me.metadata_intent.putExtra("username",me.username);
				me.metadata_intent.putExtra("requestSender", "camera");
				
				// take the picture; the JPEG callback opens the metadata screen once the file is saved
				me.myCamera.takePicture(
						myShutterCallback, rawCallback, jpegCallback);	
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		super.onActivityResult(requestCode, resultCode, data);
		
		// Check the result from the metadata-activity
		if (requestCode == Code.GETMETADATA_REQUESTCODE) {	
			
			// On success the metadata screen's Intent is passed on unchanged as this activity's
			// result; any other result code ends with the cancel code so the caller uploads
			// nothing.
			if (resultCode == Code.GETMETADATA_SUCCESS_RESULTCODE) {
				me.setResult(Code.TAKEPHOTO_SUCCESS_RESULTCODE, data);
				me.finish();
			}
			else {
				me.setResult(Code.TAKEPHOTO_CANCEL_RESULTCODE);
				me.finish();
			}
		}	
	}
	

	
	
	/**
	 * Init the Shutter-Callback.
	 * This Callback is triggered when the image is actually taken
	 */
	public Camera.ShutterCallback initShutterCallback() {
		
		ShutterCallback shutterCallback = new ShutterCallback() {
			public void onShutter() {
			}
		};
		return shutterCallback;
	}
	
	/**
	 * Init the PictureCallback.
	 * This Callback is triggered with the data in RAW (not available for every camera).
	 */
	public Camera.PictureCallback initRawCallback() {
		
		PictureCallback rawCallback = new PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		};
		return rawCallback;
	}
	
	/**
	 * Init the PictureCallback.
	 * This Callback is triggered with the data in JPEG.
	 */
	public Camera.PictureCallback initJPEGCallback() {
		
		PictureCallback jpegCallback = new PictureCallback() {
			public void onPictureTaken(byte[] data, Camera camera) {
				
				try {
					// Save the picture as a test-file on the SD-card
					FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()+"/photonpainter/newImageTest.jpg");
					try {
						fos.write(data);
					} finally {
						fos.close();
					}
					// Started only after the stream is closed, so the metadata screen finds the
					// complete JPEG.
					me.startActivityForResult(me.metadata_intent, Code.GETMETADATA_REQUESTCODE);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A write failure ends this activity with the cancel code, so the caller
					// uploads nothing.
					me.setResult(Code.TAKEPHOTO_CANCEL_RESULTCODE);
					me.finish();
				} catch (IOException e) {
					e.printStackTrace();
					me.setResult(Code.TAKEPHOTO_CANCEL_RESULTCODE);
					me.finish();
				}
			}
		};
		return jpegCallback;
	}
	
	
	public void surfaceCreated(SurfaceHolder holder) {
		// The picture size is read once here, so it is set before any tap copies it into the
		// metadata.
		myCamera = Camera.open();
		
		//Resolution
		this.photoHeight = myCamera.getParameters().getPictureSize().height;
		this.photoWidth = myCamera.getParameters().getPictureSize().width;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
		if (previewRunning) {
			myCamera.stopPreview();
		}
		
		// the surface's size where the camera supports it, else the camera's first preview size
		Camera.Parameters p = myCamera.getParameters();
		// Takes the surface's size when the camera supports it, else the first supported size;
		// e.g. a 800x480 surface with sizes [640x480, 800x480] gets 800x480, while a 1024x600
		// surface gets 640x480.
		Camera.Size previewSize = p.getSupportedPreviewSizes().get(0);
		for (Camera.Size s : p.getSupportedPreviewSizes()) {
			if (s.width == width && s.height == height) previewSize = s;
		}
		p.setPreviewSize(previewSize.width, previewSize.height);
		myCamera.setParameters(p);
		
		try {
			myCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		myCamera.startPreview();
		previewRunning = true;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		myCamera.stopPreview();
		previewRunning = false;
		// Releasing here pairs with open in surfaceCreated; a new surface opens the camera again.
		myCamera.release();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the GPS updates requested in initializeUI.
		lm.removeUpdates(this);
	}
	
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
