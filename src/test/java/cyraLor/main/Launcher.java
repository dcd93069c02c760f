/*
 * Starts the app the way a launcher would and prints what appears. start asks the package manager
 * which activity handles MAIN with the LAUNCHER category for the cyraLor.main package, then builds
 * and sets up that activity with the same intent. It prints the activity's name, the users URL,
 * the last toast and the visible text of the content view. print walks the view tree depth first.
 */
package cyraLor.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of starting the app (the README's start command; the normal test run leaves it out):
 * Robolectric launches the manifest's launcher activity, pointed at the stand-in server, and this prints
 * what the started screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cyraLor.main");
		// resolveActivity gives null when the manifest declares no launcher activity, and the next
		// line then fails.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// asSubclass makes the cast checked, so it fails at once if the resolved class is not an
		// Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
		System.out.println("Started " + launcher.activityInfo.name + " against " + Code.USERS_URL);
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view)
	{
		// Hidden and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		// TextView also covers subclasses such as EditText and Button, so fields and buttons print
		// too. A hint is appended in brackets, e.g. an empty field with the hint Name prints as
		// EditText: [Name].
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
					+ (text.getHint() == null ? "" : "[" + text.getHint() + "]"));
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
