/*
 * Tests of the main menu reached through a real login. logIn creates a user, clicks login and
 * builds Menu_activity from the intent the login screen started, keeping that intent so results
 * can later be handed back to the login screen. open clicks an entry and checks which screen it
 * started. The tests cover the extras each entry passes, the reload of the photo list on resume,
 * and how exit and profile results travel back.
 */
package cyraLor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cyraLor.main.Profiler.Profiler_Activity;
import cyraLor.main.SlideShow.SlideShow_Activity;
import cyraLor.main.imageManager.ImageManager_activity;
import cyraLor.main.photoGuide.PhotoGuide_activity;

/** The main menu, opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private final Login_activity login = Robolectric.setupActivity(Login_activity.class);
	private Intent menuIntent;
	private String user;

	private ActivityController<Menu_activity> logIn() throws Exception
	{
		user = Fixtures.user();
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(Fixtures.PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		menuIntent = shadowOf(login).getNextStartedActivity();
		// Robolectric does not start the next activity itself, so the menu is built by hand from
		// the captured intent; setup runs onCreate and onResume.
		return Robolectric.buildActivity(Menu_activity.class, menuIntent).setup();
	}

	private Intent open(Menu_activity menu, String entry, Class<?> screen)
	{
		Fixtures.click(menu, entry);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception
	{
		ActivityController<Menu_activity> controller = logIn();
		Menu_activity menu = controller.get();
		// The photo is added after setup, so the list loaded in onResume does not contain it yet.
		Image photo = Fixtures.photo(user, "menu", -1, -1);

		// the photo list is loaded again when the menu comes to the front
		Intent manager = open(menu, MainMenuItem_view.IMAGEMANAGER, ImageManager_activity.class);
		assertEquals(user, manager.getStringExtra("username"));
		ArrayList<Image> all = manager.getParcelableArrayListExtra("allImages");
		assertTrue(all.stream().noneMatch(i -> i.getId().equals(photo.getId())));
		// Pausing and resuming runs onResume again, which reloads the list and picks up the new
		// photo.
		controller.pause().resume();
		all = open(menu, MainMenuItem_view.DISCOVERER, PhotoGuide_activity.class).getParcelableArrayListExtra("allImages");
		assertTrue(all.stream().anyMatch(i -> i.getId().equals(photo.getId()) && i.getTitle().equals("menu")));

		open(menu, MainMenuItem_view.SLIDESHOW, SlideShow_Activity.class);
		Intent profiler = open(menu, MainMenuItem_view.PROFILER, Profiler_Activity.class);
		assertEquals(user, profiler.getStringExtra("username"));
		assertEquals(Fixtures.PASSWORD, profiler.getStringExtra("password"));
	}

	@Test
	public void exitEndsTheMenuAndTheLoginScreen() throws Exception
	{
		Menu_activity menu = logIn().get();
		Fixtures.click(menu, MainMenuItem_view.EXIT);
		assertTrue(menu.isFinishing());
		// The menu's result is handed to the login screen by hand, as the framework would do when
		// the menu returns.
		shadowOf(login).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void profilerResultsReachTheLoginScreen() throws Exception
	{
		// Both codes must reach the login screen; the same login activity serves both passes.
		for (int result : new int[] { Code.USER_EDITED_RESULTCODE, Code.USER_DELETE_RESULTCODE })
		{
			Menu_activity menu = logIn().get();
			Intent profiler = open(menu, MainMenuItem_view.PROFILER, Profiler_Activity.class);
			shadowOf(menu).receiveResult(profiler, result, null);
			assertTrue(menu.isFinishing());
			assertEquals(result, shadowOf(menu).getResultCode());

			shadowOf(login).receiveResult(menuIntent, result, null);
			// On either code the login screen empties its fields.
			assertEquals("", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
			assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		}
	}
}
