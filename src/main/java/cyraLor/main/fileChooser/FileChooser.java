/*
 * Lets the user browse external storage and pick a JPEG to upload. showFolder lists one folder
 * into both the files array and the list adapter. A tap either descends into a folder or, for a
 * .jpg or .jpeg file, starts GetMetadata_activity with the file's path, size and modification
 * time. The metadata screen's result is turned into a TAKEPHOTO result code for whoever started
 * the chooser, and the chooser then ends.
 */
package cyraLor.main.fileChooser;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import cyraLor.main.Code;
import cyraLor.main.imageManager.GetMetadata_activity;

/**
 * Lists the folders and files of the SD-card; a chosen picture goes on to GetMetadata_activity.
 */
public class FileChooser extends ListActivity {

	private File[] files;
	private String username;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = getIntent().getStringExtra("username");
		showFolder(Environment.getExternalStorageDirectory());
	}

	/**
	 * Shows the content of a folder, sorted by name, folders marked with a "/".
	 */
	private void showFolder(File folder) {
		// listFiles returns null for a missing or unreadable folder; the empty array then shows an
		// empty list instead of failing.
		files = folder.listFiles();
		if (files == null) {
			files = new File[0];
		}
		// files must stay in the same order as names, because onListItemClick uses the list
		// position to index files; File sorts by path, which within one folder means by name.
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = files[position];
		// Lower-cased so that an upper-case ending such as .JPG matches too; files with any other
		// ending are ignored.
		String name = f.getName().toLowerCase();
		if (f.isDirectory()) {
			showFolder(f);
		}
		else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			// read the size of the picture without loading it
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With this flag decodeFile returns no bitmap and only fills outWidth and outHeight.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), options);

			Intent metadata = new Intent(this, GetMetadata_activity.class);
			metadata.putExtra("requestSender", "sdcard");
			metadata.putExtra("uri", f.getPath());
			metadata.putExtra("username", username);
			metadata.putExtra("width", options.outWidth);
			metadata.putExtra("height", options.outHeight);
			// lastModified is in milliseconds, so dividing by 1000 gives seconds, e.g. 1234567 ms
			// becomes 1234.
			metadata.putExtra("timestamp", f.lastModified() / 1000);
			startActivityForResult(metadata, Code.GETMETADATA_REQUESTCODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Code.GETMETADATA_REQUESTCODE) {
			if (resultCode == Code.GETMETADATA_SUCCESS_RESULTCODE) {
				// The metadata result is forwarded under the same code the camera path uses, so
				// the caller handles both sources alike; any other result counts as a cancel.
				setResult(Code.TAKEPHOTO_SUCCESS_RESULTCODE, data);
			}
			else {
				setResult(Code.TAKEPHOTO_CANCEL_RESULTCODE);
			}
			finish();
		}
	}
}
