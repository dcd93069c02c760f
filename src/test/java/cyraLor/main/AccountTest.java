/*
 * Tests for login, registration and the profile screen, run with Robolectric against the photo
 * server. Each test gets a fresh Login_activity and a fresh user from Fixtures.user, whose
 * password is Fixtures.PASSWORD. enter types into the login fields, clicks a button and returns
 * the next started Intent, or null when the click started nothing. The outcome on the profile
 * screen is checked through its result code and by logging in again afterwards.
 */
package cyraLor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cyraLor.main.Profiler.Profiler_Activity;

/** Log in, register and the profile editor, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * JUnit builds a new test instance for each test, so each test has its own login screen.
	 */
	private final Login_activity login = Robolectric.setupActivity(Login_activity.class);

	/** Enters name and password on the login screen, clicks the button and gives the screen it opened. */
	private Intent enter(String name, String password, int button)
	{
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(button).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// screens started since the previous call.
		return shadowOf(login).getNextStartedActivity();
	}

	private String error()
	{
		return ((TextView) login.findViewById(R.id.login_error_text)).getText().toString();
	}

	@Test
	public void loginOpensTheMenuWithNameAndPassword() throws Exception
	{
		String user = Fixtures.user();
		Intent menu = enter(user, Fixtures.PASSWORD, R.id.login_button);
		assertEquals(Menu_activity.class.getName(), menu.getComponent().getClassName());
		assertEquals(user, menu.getStringExtra("username"));
		assertEquals(Fixtures.PASSWORD, menu.getStringExtra("password"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception
	{
		String user = Fixtures.user();
		assertNull(enter(user, "", R.id.login_button));
		assertEquals("Inputfields are empty!", ShadowToast.getTextOfLatestToast());

		assertNull(enter(user, "wrong", R.id.login_button));
		assertEquals(login.getString(R.string.login_error), error());
	}

	@Test
	public void registerCreatesTheUserAndOpensTheMenu() throws Exception
	{
		// The suffix gives a name that Fixtures has not registered; the second login proves the
		// account was created.
		String user = Fixtures.user() + "_new";
		assertEquals(Menu_activity.class.getName(), enter(user, "pw", R.id.register_button).getComponent().getClassName());
		assertEquals(Menu_activity.class.getName(), enter(user, "pw", R.id.login_button).getComponent().getClassName());
	}

	@Test
	public void registerRefusesATakenName() throws Exception
	{
		String user = Fixtures.user();
		// Registering an existing name with that user's own password is reported as an already
		// taken name.
		assertNull(enter(user, Fixtures.PASSWORD, R.id.register_button));
		assertEquals(login.getString(R.string.register_error_userAlreadyExists), error());

		// with another password the login fails, and the server refuses the name
		assertNull(enter(user, "other", R.id.register_button));
		assertEquals(login.getString(R.string.register_error), error());
	}

	private Profiler_Activity profiler(String user)
	{
		// Starts the profile screen directly with the login extras, without going through the
		// menu.
		Intent intent = new Intent().putExtra("username", user).putExtra("password", Fixtures.PASSWORD);
		return Robolectric.buildActivity(Profiler_Activity.class, intent).setup().get();
	}

	@Test
	public void profilerSavesANewNameAndPassword() throws Exception
	{
		Profiler_Activity profiler = profiler(Fixtures.user());
		// nanoTime keeps the new name unique between runs.
		String renamed = "renamed" + System.nanoTime();
		((EditText) profiler.findViewById(R.id.editText0)).setText(renamed);
		((EditText) profiler.findViewById(R.id.editText1)).setText("new");
		((EditText) profiler.findViewById(R.id.editText2)).setText("new");
		profiler.findViewById(R.id.profiler_save).performClick();

		assertEquals(Code.USER_EDITED_RESULTCODE, shadowOf(profiler).getResultCode());
		assertTrue(profiler.isFinishing());
		// Logging in with the new name and password proves the server stored both.
		assertEquals(Menu_activity.class.getName(), enter(renamed, "new", R.id.login_button).getComponent().getClassName());
	}

	@Test
	public void profilerDeletesTheAccount() throws Exception
	{
		String user = Fixtures.user();
		Profiler_Activity profiler = profiler(user);
		profiler.findViewById(R.id.profiler_delete).performClick();
		assertEquals(Code.USER_DELETE_RESULTCODE, shadowOf(profiler).getResultCode());
		// The deleted user can no longer log in.
		assertNull(enter(user, Fixtures.PASSWORD, R.id.login_button));
		assertEquals(login.getString(R.string.login_error), error());
	}

	@Test
	public void profilerKeepsTheAccountWhenTheConfirmationDiffers() throws Exception
	{
		String user = Fixtures.user();
		Profiler_Activity profiler = profiler(user);
		((EditText) profiler.findViewById(R.id.editText2)).setText("other");
		profiler.findViewById(R.id.profiler_save).performClick();

		assertFalse(profiler.isFinishing());
		assertEquals("Password and confirm password are not equil.", ShadowToast.getTextOfLatestToast());
		// The old password still works, so nothing was saved.
		assertTrue(enter(user, Fixtures.PASSWORD, R.id.login_button) != null);
	}
}
