/*
 * Tests of the image manager screen reached from the main menu: listing, syncing photos to the
 * card, uploads from the SD card and the camera, the details screen, a parcel round trip and
 * deletion. Each test has its own user, and AsyncTask work runs inline, so background loading is
 * done when a call returns. Results between screens are handed over by hand with receiveResult,
 * along the chain from the metadata screen to the chooser or camera and then to the manager.
 */
package cyraLor.main.imageManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Parcel;
import android.view.Menu;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cyraLor.main.Fixtures;
import cyraLor.main.Image;
import cyraLor.main.MainMenuItem_view;
import cyraLor.main.Menu_activity;
import cyraLor.main.R;
import cyraLor.main.fileChooser.FileChooser;

/** The image manager, opened from the main menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest
{
	private String user;
	private ImageManager_activity manager;

	@Before
	public void runBackgroundWorkAtOnce() throws Exception
	{
		// Runs each AsyncTask on the calling thread instead of an executor, so its results are
		// visible without waiting.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		user = Fixtures.user();
	}

	private void open()
	{
		Intent intent = new Intent().putExtra("username", user).putExtra("password", Fixtures.PASSWORD);
		Menu_activity menu = Robolectric.buildActivity(Menu_activity.class, intent).setup().get();
		Fixtures.click(menu, MainMenuItem_view.IMAGEMANAGER);
		// Going through the menu gives the manager the same extras the menu sends, including the
		// photo list.
		manager = Robolectric.buildActivity(ImageManager_activity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private ListView list()
	{
		return (ListView) manager.findViewById(R.id.imageView_root);
	}

	private static File card(String path)
	{
		// Paths here are relative to Robolectric's external storage directory.
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static Image onServer(String title)
	{
		// Reads the server list afresh on each call and returns the first photo with that title,
		// or null.
		for (Image img : ImageManager_activity.getAllImages())
			if (title.equals(img.getTitle())) return img;
		return null;
	}

	/** Chooses the upload source in the upload dialog and gives the screen it opened. */
	private Intent upload(int source)
	{
		manager.findViewById(R.id.upload_button).performClick();
		// Item 0 of the upload dialog is the SD card and item 1 is the camera, as the two upload
		// tests use them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		return shadowOf(manager).getNextStartedActivity();
	}

	private static GetMetadata_activity metadata(Intent intent, String title)
	{
		GetMetadata_activity metadata = Robolectric.buildActivity(GetMetadata_activity.class, intent).setup().get();
		((EditText) metadata.findViewById(R.id.metadata_title)).setText(title);
		// Save is clicked at once; the caller then checks the activity for a refusal or for its
		// result.
		metadata.findViewById(R.id.metadata_saveupload_button).performClick();
		return metadata;
	}

	@Test
	public void listShowsTheUsersPhotosOnly() throws Exception
	{
		Fixtures.photo(user, "mine", -1, -1);
		Fixtures.photo(Fixtures.user(), "theirs", -1, -1);
		Fixtures.photo(user, "mine2", -1, -1);
		open();

		ListAdapter adapter = list().getAdapter();
		// Only two of the three photos belong to the user, so the other user's photo is left out;
		// the rows follow upload order.
		assertEquals(2, adapter.getCount());
		ImageItem_view row = (ImageItem_view) adapter.getView(1, null, list());
		assertEquals("mine2", ((TextView) row.findViewById(R.id.imageViewItem_Title)).getText().toString());
		assertNotNull(row.getImage().getThumbnail());
		assertEquals("mine", ((Image) adapter.getItem(0)).getTitle());
	}

	@Test
	public void syncCopiesOnlyMissingPhotosToTheCard() throws Exception
	{
		Fixtures.photo(user, "missing", -1, -1);
		Fixtures.photo(user, "kept", -1, -1);
		// fileExists reports false while the photonpainter folder does not exist yet.
		assertFalse(ImageManager_activity.fileExists("kept.jpg")); // no folder yet
		card("photonpainter").mkdirs();
		Files.write(card("photonpainter/kept.jpg").toPath(), "local".getBytes());
		open();

		assertArrayEquals(Fixtures.JPEG, Files.readAllBytes(card("photonpainter/missing.jpg").toPath()));
		// The local kept.jpg is left as it was, while the missing photo arrives with the uploaded
		// bytes.
		assertEquals("local", new String(Files.readAllBytes(card("photonpainter/kept.jpg").toPath())));
	}

	@Test
	public void uploadFromTheSdCard() throws Exception
	{
		open();
		card("DCIM").mkdirs();
		Files.write(card("DCIM/beach.jpg").toPath(), Fixtures.JPEG);

		Intent chooserIntent = upload(0);
		assertEquals(user, chooserIntent.getStringExtra("username"));
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, chooserIntent).setup().get();
		// Folder entries carry a trailing slash in the chooser's list.
		choose(chooser, "DCIM/");
		choose(chooser, "beach.jpg");
		Intent metadataIntent = shadowOf(chooser).getNextStartedActivity();
		assertEquals(card("DCIM/beach.jpg").getPath(), metadataIntent.getStringExtra("uri"));

		// An empty title is refused with a toast and the screen stays open.
		GetMetadata_activity untitled = metadata(metadataIntent, "");
		assertFalse(untitled.isFinishing());
		assertEquals("You have to enter a title for the picture!", ShadowToast.getTextOfLatestToast());

		GetMetadata_activity metadata = metadata(metadataIntent, "My beach");
		// Results travel back by hand: from the metadata screen to the chooser, then from the
		// chooser to the manager.
		shadowOf(chooser).receiveResult(metadataIntent, shadowOf(metadata).getResultCode(), shadowOf(metadata).getResultIntent());
		shadowOf(manager).receiveResult(chooserIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		// The new upload appears first in the list, has the user as author on the server and is
		// copied to the card under its title.
		assertEquals("My beach", ((Image) list().getAdapter().getItem(0)).getTitle());
		assertEquals(user, onServer("My beach").getAuthor());
		assertTrue(card("photonpainter/My beach.jpg").exists());
	}

	private static void choose(FileChooser chooser, String name)
	{
		ListAdapter entries = chooser.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++)
			if (entries.getItem(i).equals(name)) chooser.getListView().performItemClick(null, i, i);
	}

	@Test
	public void uploadFromTheCamera() throws Exception
	{
		open();
		Intent cameraIntent = upload(1);
		ActivityController<TakePhoto_activity> controller = Robolectric.buildActivity(TakePhoto_activity.class, cameraIntent).setup();
		TakePhoto_activity camera = controller.get();
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.photo_screen);
		// The surface callbacks are called by hand to open the camera and start its preview for a
		// 480 by 800 surface.
		camera.surfaceCreated(surface.getHolder());
		camera.surfaceChanged(surface.getHolder(), 0, 480, 800);
		// the preview takes a size that the camera supports, not the surface's
		Camera.Parameters parameters = ((Camera) ReflectionHelpers.getField(camera, "myCamera")).getParameters();
		assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.5);
		fix.setLongitude(-3.5);
		shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling delivers the simulated fix to the activity's listener before the picture is
		// taken.
		ShadowLooper.idleMainLooper();
		// Clicking the surface takes the picture and starts the metadata screen.
		surface.performClick();

		Intent metadataIntent = shadowOf(camera).getNextStartedActivity();
		GetMetadata_activity metadata = metadata(metadataIntent, "Snapshot");
		shadowOf(camera).receiveResult(metadataIntent, shadowOf(metadata).getResultCode(), shadowOf(metadata).getResultIntent());
		shadowOf(manager).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		assertEquals("Snapshot", ((Image) list().getAdapter().getItem(0)).getTitle());
		// The latitude of the fix ends up in the uploaded photo's metadata.
		assertEquals("40.5", onServer("Snapshot").getGeo_lat());
		controller.destroy();
		// Destroying the camera screen must unregister its location listener.
		assertTrue(shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void tappingAPhotoOpensItsDetails() throws Exception
	{
		Fixtures.photo(user, "detail", -1, -1);
		open();
		list().performItemClick(null, 0, 0);

		DetailedView_activity details = Robolectric.buildActivity(DetailedView_activity.class,
				shadowOf(manager).getNextStartedActivity()).setup().get();
		// The details screen puts Title: before the title and shows the description that
		// Fixtures.photo set.
		assertEquals("Title: detail", ((TextView) details.findViewById(R.id.detailed_view_title_text)).getText().toString());
		assertEquals("about detail", ((TextView) details.findViewById(R.id.detailed_view_description_text)).getText().toString());
	}

	@Test
	public void tagsSurviveTheParcel() throws Exception
	{
		Image img = new Image();
		img.addTag("sea");
		Parcel parcel = Parcel.obtain();
		img.writeToParcel(parcel, 0);
		// Rewinds the parcel; reading from the write position would find nothing.
		parcel.setDataPosition(0);
		assertEquals(img.getTags(), new Image(parcel).getTags());
	}

	@Test
	public void deletingTheSecondPhotoLeavesTheFirst() throws Exception
	{
		Image first = Fixtures.photo(user, "first", -1, -1);
		Fixtures.photo(user, "second", -1, -1);
		open();
		// Idling lets the ListView lay out its rows, so getChildAt can find them.
		ShadowLooper.idleMainLooper();

		// A long click opens the context menu for row 1; the item with id Menu.FIRST + 1 is the
		// one whose deletion the assertions below check.
		list().getChildAt(1).performLongClick();
		manager.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));

		assertEquals(1, list().getAdapter().getCount());
		assertEquals("first", ((Image) list().getAdapter().getItem(0)).getTitle());
		assertEquals(first.getId(), onServer("first").getId());
		// The second photo is gone from both server and card, while the first keeps its id and its
		// file.
		assertEquals(null, onServer("second"));
		assertTrue(card("photonpainter/first.jpg").exists());
		assertFalse(card("photonpainter/second.jpg").exists());
	}
}
