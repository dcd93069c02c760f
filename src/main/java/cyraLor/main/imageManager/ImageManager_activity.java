/*
 * Shows the signed-in user's photos in a list and keeps them in step with the web server and with
 * the photonpainter directory on external storage. onCreate reads the username and the full image
 * list from the starting Intent. It copies the user's images into userImages, which backs
 * imageAdapter, then starts DownloadMissingImages to fetch any originals not yet on the card. The
 * upload button opens a dialog that launches FileChooser or TakePhoto_activity for a result;
 * onActivityResult then uploads the file and its metadata and reads the stored record back into
 * the list. The context menu deletes an image on the server, in the list and on the card.
 */
package cyraLor.main.imageManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import cyraLor.main.Code;
import cyraLor.main.Image;
import cyraLor.main.R;
import cyraLor.main.fileChooser.FileChooser;

public class ImageManager_activity extends Activity  {

	// Intents and Activity control
	private ImageManager_activity me = this;

	// Layout-Controllers
	private ListView imageLayout;
	private Button uploadButton;

	// Standard-ContextMenu entries
	private static final int CONTEXTMENU_DELETE_ID = Menu.FIRST+1;

	// Dialogs
	// Dialog to choose the image-source (camera or sd-card)
	private AlertDialog uploadDialog;

	/**
	 * Every image known to the server, handed in by the starting Intent; getUserImages filters it
	 * down to the current user.
	 */
	private ArrayList<Image> allImages;
	
	// Adapter to add images to the ListView
	private ImageManager_adapter imageAdapter;
	
	// User-Information
	private LinkedList<String> userPhotoIds;
	/**
	 * Backing list of imageAdapter: every add or remove here is followed by notifyDataSetChanged
	 * so the ListView redraws.
	 */
	private LinkedList<Image> userImages;
	/**
	 * Image under the long-pressed row, set when the context menu is built and read when its
	 * delete entry is chosen.
	 */
	private Image contextItem;
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load User-Interface and initaizlize UI-Objects
		initializeUI();
		initializeDialog();
		
		// Get parameters from the Mainscreen
		this.username = this.getIntent().getExtras().getString("username");

		//Prepare data for ListView
		userImages = new LinkedList<Image>();
		// The adapter must be set before getUserImages runs, because that method adds to
		// userImages and notifies imageAdapter.
		imageAdapter = new ImageManager_adapter(this, userImages);
		imageLayout.setAdapter(imageAdapter);
		
		// initialize ActionListener for UI-Objects
		initalizeActions();
		
		// Get the ids of all images associated to to the user
		allImages = this.getIntent().getParcelableArrayListExtra("allImages");
		// Also downloads each matching thumbnail, one blocking request per image, before onCreate
		// continues.
		userPhotoIds = getUserImages();
		
		// Check if the application-image-directory ("photonpainter") exists
		File f = new File(Environment.getExternalStorageDirectory()+"/photonpainter/");
		if (f.exists() == false) {
			// Creates the directory that uploads, deletes, downloads and the local file listing
			// all resolve names against.
			f.mkdir();
		}
		
		//check webspace
		this.syncronizeWebspaceWithLocalPics();
	}
	
	
	/**
	 * This method initializes the UI-Objects.
	 */
	public void initializeUI() {
		
		// Set and get the objects from the image_view.xml
		setContentView(R.layout.image_view);
		imageLayout = (ListView)findViewById(R.id.imageView_root);
		uploadButton = (Button)findViewById(R.id.upload_button);

		// Set context menu
		imageLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			// Runs on each long press: besides adding the delete entry it records which image was
			// pressed by casting the row view to ImageItem_view.
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("Context Menu");
				menu.add(0, CONTEXTMENU_DELETE_ID, 0, "Delete this image");
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				me.contextItem = ((ImageItem_view)info.targetView).getImage();
			}
		});
		
		// SetOnclickListener for a single click
		imageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Open the detailview of the clicked image
				Intent detailedView = new Intent(me, DetailedView_activity.class);
				// The adapter item at the clicked position is passed to DetailedView_activity as
				// the image extra.
				detailedView.putExtra("image", me.imageAdapter.getItem(position));
				me.startActivity(detailedView);	
			}
		});
	}
	
	
	/**
	 * This method initializes the dialog to choose the upload-source
	 */
	public void initializeDialog() {
		
		// The index passed to onClick follows this order: 0 is the sd-card entry, 1 the camera
		// entry.
		final CharSequence[] items = { "from sd-card","from camera" };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(me);
		builder.setTitle("Select Source");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// User choose sd-card
				if (which == 0) {
					
					Intent chooseFile = new Intent(me, FileChooser.class);
					chooseFile.putExtra("username", me.username);
					// Both sources are started for a result so onActivityResult can upload what
					// they return; the request code tells the two apart.
					me.startActivityForResult(chooseFile, Code.CHOOSEFILE_REQUESTCODE);		
				}
				// User choose camera
				if (which == 1) {

					Intent takePhoto = new Intent(me, TakePhoto_activity.class);
					takePhoto.putExtra("username", me.username);
					me.startActivityForResult(takePhoto, Code.TAKEPHOTO_REQUESTCODE);		
				}
			}
		});
		uploadDialog = builder.create();
	}
	
	
	/**
	 * This method is invoked when a context-menu is visible and an item has been selected
	 */
	public boolean onContextItemSelected(MenuItem item) {
		
		// Stays false for any other menu item, which reports the selection as not handled.
		boolean result=false;
		
		// delete item was selected
		if (item.getItemId()==CONTEXTMENU_DELETE_ID) {
			    
			// delete the photo from the SD-card and the webspace
			delete(me.contextItem);
			result = true;
		}

		return result;
	}
	
	
	/**
	 * This methods is used to delete photos 
	 */
	public void delete(Image img) {
		
		// Delete the image from the web-space
		try {
			
			// The server copy goes first by an HTTP DELETE with the image id; the response status
			// is not read, so only an IOException from execute skips the local steps below.
			HttpClient myHttpClient  = new DefaultHttpClient();
			HttpDelete myHttpDelete  = new HttpDelete(Code.PHOTOS_URL + "?id="+img.getId());
			myHttpClient.execute(myHttpDelete);
						
			// Delete the image from userimages
			int count=0;
			int position = 0;
			for (Image i:userImages) {
				if (i.getId().equals(img.getId())) {					
					position = count;
				}
				count++;
			}		
			userImages.remove(position);
			imageAdapter.notifyDataSetChanged();

			//Delete file from SD-Card
			File f = localImageFile(img.getUri());
			// localImageFile throws IOException for a name that resolves outside the application
			// directory; otherwise the file is removed only if it exists and is writable.
			if (f.exists() && f.canWrite()){
				boolean success = f.delete();
				if (!success){
					Log.println(Log.ERROR, "delete file", "FAILED TO REMOVE FILE FROM SDCARD!");
				}
			}

		} catch(IOException ioe) {
			ioe.printStackTrace();
		}
		catch (IllegalArgumentException iae){
			iae.printStackTrace();
		}
	}
	
	
	/**
	 * This method defines the ActionListener for the UI-objects
	 */
	public void initalizeActions() {

		// Show the upload dialog with the sources "sd-card" and "camera"
		uploadButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				me.uploadDialog.show();
			}
		});
	}
	
	/**
	 * This method is invoked when an Actrivity is invoked with a result
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		super.onActivityResult(requestCode, resultCode, data);
			
		// Check result from the camera
		if (requestCode == Code.TAKEPHOTO_REQUESTCODE && resultCode == Code.TAKEPHOTO_SUCCESS_RESULTCODE) {
			
			// The returned Intent carries the new Image as its image extra; its uri is a file name
			// inside photonpainter that uploadImage reads.
			Image newImage = data.getParcelableExtra("image");

			// The spinner is shown only on the camera path; the upload and fetch below run on this
			// thread before it is dismissed.
			ProgressDialog dialog = ProgressDialog.show(this, "", 
                    "Loading. Please wait...", true);
			
			// Upload the image-data to the webspace
			String newId = uploadImage(newImage);
			
			// get the image from the webspace and add it to the image-list
			if (!newId.equals("")) {
				this.getAddedUserImage(newId);
			}
			dialog.dismiss();
		}

		// Check result from the sd-card
		if (requestCode == Code.CHOOSEFILE_REQUESTCODE && resultCode == Code.TAKEPHOTO_SUCCESS_RESULTCODE) {
 
			Image newImage = data.getParcelableExtra("image");

			// Upload the image-data to the webspace
			String newId = uploadImage(newImage);
			
			// get the image from the webspace and add it to the image-list
			if (!newId.equals("")) {
				this.getAddedUserImage(newId);
			}
		}       
	} 	
	
	
	/**
	 * This method is used to get the information of an new added image from the webspace
	 * @param id the ID of the image
	 */
	public void getAddedUserImage(String id) {

		try {

			// Reads the server's XML record for the new id, parses it into a fresh Image,
			// downloads its thumbnail and appends it to the list; any network or parse error is
			// printed and nothing is added.
			HttpClient myHttpClient  = new DefaultHttpClient();
			HttpGet myHttpGet = new HttpGet(Code.PHOTOS_URL + "?id="+id+"&format=xml");
			myHttpGet.addHeader("Accept", "application/xml");
			HttpResponse myHttpResponse = myHttpClient.execute(myHttpGet);
	        HttpEntity myHttpEntity = myHttpResponse.getEntity();
	        InputStream in = myHttpEntity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        // readLine strips line terminators, so the lines are joined without them before
	        // parsing.
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
			String result = sb.toString();
			in.close();
			
			// Parse the result String
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource ins = new InputSource(new StringReader(result));
	        Document doc = db.parse(ins);	        
	        Image recivedImage = new Image();
	        // The id is passed separately to setMetadataFromXML alongside the parsed document.
	        recivedImage.setMetadataFromXML(doc, id);
	        
			// Get and set the thumbnail
	        recivedImage.setThumbnail(getImageFromServer(id, ImageManager_activity.IMAGESIZE_THUMBNAIL));
	        
	        // Add the image to the userImage-list
	        userImages.add(recivedImage);
	        
	        // Notify the list to show the added image
	        imageAdapter.notifyDataSetChanged();
			
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException saxe) {
			saxe.printStackTrace();
		}
	}
	
	
	public LinkedList<String> getUserImages() {	
				
		// Keeps images whose author or username equals this user's name; for example with username
		// u1, an image by author u2 but username u1 is kept. Returns the kept ids in list order.
		LinkedList<String> relevantIds = new LinkedList<String>();
		
		for (Image img:allImages){
			
			if (img.getAuthor().equals(username) || img.getUsername().equals(username)) {
				
				// add the id
				relevantIds.add(img.getId());
				// add the entire image from the allImages list
				userImages.add(img);
				// add the thumbnail
				img.setThumbnail(getImageFromServer(img.getId(), IMAGESIZE_THUMBNAIL));
				//notify the adapter
				imageAdapter.notifyDataSetChanged();
			}
		}
		
		return relevantIds;
	}
	
	
	/**
	 * This is a static method to get a list of ALL images on the webserver.
	 * 
	 * @return the List of the images-objects
	 */
	public static LinkedList<Image> getAllImages() {
		
		// One request fetches the list of photos, then one metadata request follows per photo, so
		// n photos cost n+1 round trips. Any failure returns null rather than an empty list.
		LinkedList<Image> allImages = new LinkedList<Image>();
		
		try {
			
			HttpClient myHttpClient  = new DefaultHttpClient();
			HttpGet myHttpGet = new HttpGet(Code.PHOTOS_URL + "?format=xml");
			myHttpGet.addHeader("Accept", "application/xml");
			HttpResponse myHttpResponse = myHttpClient.execute(myHttpGet);
	        HttpEntity myHttpEntity = myHttpResponse.getEntity();
	        InputStream in = myHttpEntity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
			String result = sb.toString();
			in.close();

			// Get the XML-Document from the returned String
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource ins = new InputSource(new StringReader(result));
	        Document doc = db.parse(ins);
	        // Treats the root element's child nodes as the photos and reads each one's id
	        // attribute.
	        NodeList photos = doc.getFirstChild().getChildNodes();
	        
	        // Create an Image-object for every id from the server
	        for (int i=0 ; i < photos.getLength();i++) {
	        	Node photo = photos.item(i);
	        	String id = photo.getAttributes().getNamedItem("id").getNodeValue();
	        	Image img = new Image();
	        	// Each photo's full metadata comes from a separate request by id.
	        	img.setMetadataFromXML(getXMLMetadataFromServer(id),id);
	        	allImages.add(img);
	        }
	        return allImages;
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException saxe) {
			saxe.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}	
		return null;	
	}
	
	
	/**
	 * This method is used to get the entire metadata-XML for an image from the webserver.
	 * 
	 * @param imageId is the id of the image.
	 * @return XML-document with the metadata.
	 */
	public static Document getXMLMetadataFromServer(String imageId) {
				
		try {
			
			// Sends the same request as getAddedUserImage but returns the parsed Document, or null
			// when any request or parse step fails.
			HttpGet myHttpGet = new HttpGet(Code.PHOTOS_URL + "?id="+imageId+"&format=xml");
			myHttpGet.addHeader("Accept", "application/xml");

			HttpClient myHttpClient = new DefaultHttpClient();
			HttpResponse myHttpResponse = myHttpClient.execute(myHttpGet);
	        HttpEntity myHttpEntity = myHttpResponse.getEntity();
	        InputStream in = myHttpEntity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
			String result = sb.toString();
			in.close();

			//Get the document
			InputSource ins = new InputSource(new StringReader(result));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(ins);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException saxe) {
			saxe.printStackTrace();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Image-format "tiny image"
	 */
	public static final String IMAGESIZE_TINY = "tinyimg";
	
	/**
	 * Image-format "small image"
	 */
	public static final String IMAGESIZE_SMALL = "smallimg";
	
	/**
	 * Image-format "thumbnail"
	 */
	public static final String IMAGESIZE_THUMBNAIL = "thumbnail";
	
	/**
	 * Image-format "original image"
	 */
	public static final String IMAGESIZE_ORIGINAL = "img";

	
	/**
	 * Downloads one rendition of an image, chosen by size (one of the IMAGESIZE_* values sent as
	 * the format parameter), and decodes it into a Drawable whose source name is the URL. Network
	 * errors return null.
	 */
	public static Drawable getImageFromServer(String id, String size) {
		
		try {
			
			String url = Code.PHOTOS_URL + "?id="+id+"&format="+size;
			HttpGet myHttpGet = new HttpGet(url);
			myHttpGet.addHeader("Accept", "image/jpeg");
			HttpClient myHttpClient = new DefaultHttpClient();
			HttpResponse myHttpResponse = myHttpClient.execute(myHttpGet);	
			InputStream is = myHttpResponse.getEntity().getContent();
			
			Drawable result = Drawable.createFromStream(is, url);
			is.close();
			
			return result;
						
		} catch (ClientProtocolException cpe) {
			cpe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * This method is used to upload an image to the webspcae
	 * @param uploadImage the image to upload
	 * @return the id assigned by the webserver, or "" on failure
	 */
	public String uploadImage(Image uploadImage) {
		
		try {
			
			// The image's uri is a bare file name: it is sent Uri.encode'd as the name parameter,
			// so spaces or & cannot break the query, and is resolved inside photonpainter for the
			// body.
			String fileName = uploadImage.getUri();
						
			File f = new File(Environment.getExternalStorageDirectory()+"/photonpainter/"+uploadImage.getUri());

			// Create PUT-Request with the imagedata
			FileEntity myEntity = new FileEntity(f, "image/jpeg");
			HttpClient myHttpClient = new DefaultHttpClient();
			HttpPut myHttpPut  = new HttpPut(Code.PHOTOS_URL + "?name="+Uri.encode(fileName));
			myHttpPut.addHeader("Content-type", "image/jpeg");
			myHttpPut.addHeader("Accept", "text/plain");
			myHttpPut.setEntity(myEntity);
			// The server answers the PUT with the new id as plain text.
			HttpResponse myHttpResponse = myHttpClient.execute(myHttpPut);	
			
			// get the id
			InputStream in = myHttpResponse.getEntity().getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            sb.append(line);
	        }
			String resultID = sb.toString();
			in.close();

			// send the metadata
			uploadImage.setId(Integer.parseInt(resultID));
			String postBody = uploadImage.getMetadataAsXmlString();
			ByteArrayEntity metaData = new ByteArrayEntity(postBody.getBytes());
			HttpPost myHttpPost  = new HttpPost(Code.PHOTOS_URL + "?id="+uploadImage.getId());
			myHttpPost.addHeader("Content-type", "application/xml");
			myHttpPost.addHeader("Accept", "application/xml");
			myHttpPost.setEntity(metaData);
			HttpResponse myHttpResponseMeta = myHttpClient.execute(myHttpPost);
			
	        // The POST reply is read to its end and closed; its content is not used.
	        InputStream inResp = myHttpResponseMeta.getEntity().getContent();
	        BufferedReader reader1 = new BufferedReader(new InputStreamReader(inResp));
	        StringBuilder sb1 = new StringBuilder();
	        String line1 = null;
	        while ((line1 = reader1.readLine()) != null) {
	            sb1.append(line1);
	        }
			sb1.toString();
			inResp.close();
			
			return resultID;
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		return "";
	}
		
	/**
	 * Starts an Async-Task to sync images
	 */
	public void syncronizeWebspaceWithLocalPics() {
		
		DownloadMissingImages dmi = new DownloadMissingImages();
		// Copies userImages into an array for the varargs execute, so the task works on this
		// snapshot rather than the live list.
		Image[] imgs = new Image[userImages.size()]; 
		for (int i=0;i<userImages.size();i++) {
			imgs[i] = userImages.get(i);
		}
		Toast.makeText(me, "Syncronize Files ...", Toast.LENGTH_LONG).show();
		dmi.execute(imgs);
		
	}
	
	/**
	 * This methods returns a String-array with the file-names of all images located on the SD-Card in
	 * the application directory.
	 */
	public static String[] getLocalFiles() {
		
		File dir = new File(Environment.getExternalStorageDirectory()+"/photonpainter/");
		// listFiles returns null when the directory is missing or unreadable, hence the
		// empty-array guard; subdirectory names are listed too.
		File[] localFiles = dir.listFiles();
		if (localFiles == null) return new String[0]; // no folder or no card
		String[] resultList = new String[localFiles.length];
		
		for (int i=0; i< localFiles.length; i++) {
			resultList[i] = localFiles[i].getName();
		}
		return resultList;
	}
	
	/**
	 * Checks if the name already exists as a filename on the SD-Card in the application directory.
	 * @param name the filename of the image
	 */
	public static boolean fileExists(String name) {
		
		// Exact, case-sensitive comparison against the directory listing, which is rescanned on
		// every call.
		boolean found = false;
		String[] files = getLocalFiles();
		for (int i=0;i<files.length;i++) {
			if (files[i].equals(name)) {
				found =true;
				break;
			}
		}
		return found;
	}

	/**
	 * Returns the file for the given name inside the application directory on the SD-Card.
	 * @param name the filename of the image
	 */
	private static File localImageFile(String name) throws IOException {
		
		File dir = new File(Environment.getExternalStorageDirectory()+"/photonpainter/");
		File f = new File(dir, name);
		// Compares canonical paths, so a name such as ../x, which resolves to a sibling of
		// photonpainter, raises IOException instead of returning a File; appending the separator
		// also rejects a sibling whose name merely starts with photonpainter.
		if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return f;
	}


	
	/**
	 * Async-Task to download missing files from the webserver.
	 */
	private class DownloadMissingImages extends AsyncTask<Image, Void, Void> {
				
		/**
		 * Runs on a worker thread; each image whose file is absent from the card gets its original
		 * rendition downloaded byte by byte into that file, and a failure for one image is printed
		 * before the loop moves on.
		 */
		@Override
		protected Void doInBackground(Image...images) {
			
			for (Image i:images) {
				
				//We detected a missing file!
				if (!ImageManager_activity.fileExists(i.getUri())) {
					
			    	//Download missing file from webspace
					try {
						// Resolving the target first skips an image with an invalid name before
						// any request is made.
						File target = ImageManager_activity.localImageFile(i.getUri());
						HttpClient myHttpClient  = new DefaultHttpClient();
						HttpGet myHttpGet = new HttpGet(Code.PHOTOS_URL + "?id="+i.getId()+"&format="+ImageManager_activity.IMAGESIZE_ORIGINAL);
						myHttpGet.addHeader("Accept", "image/jpeg");
						HttpResponse myHttpResponse = myHttpClient.execute(myHttpGet);
						
						InputStream is = myHttpResponse.getEntity().getContent();
						int b;
						FileOutputStream fos = new FileOutputStream(target);
						try {
							do {
								b=is.read();
								if (b != -1) {
									fos.write(b);
								}
							} while (b!=-1);
						} catch (IOException readFailed) {
							// leave no truncated file behind: it would count as present
							target.delete();
							// Rethrown so the outer catch prints it and the loop continues with
							// the next image.
							throw readFailed;
						} finally {
							fos.close();
							is.close();
						}
						
					} catch (ClientProtocolException cpe) {
						cpe.printStackTrace();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread after every image has been tried, whether or not downloads failed.
		 */
		protected void onPostExecute(Void voids) {
	    		Toast.makeText(me, "... done!", Toast.LENGTH_LONG).show();
		}
	}
	
}
