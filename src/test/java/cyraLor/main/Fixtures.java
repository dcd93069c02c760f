/*
 * Test helpers that create users and photos directly on the test server over HTTP, and that click
 * main-menu entries. The static block runs once, when the class is first used, and waits until the
 * server named by the cyraLor.server system property accepts connections. user and photo then PUT
 * and POST to the Code URLs. click finds a menu row by the text it shows.
 */
package cyraLor.main;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Users and photos put straight onto the stand-in server that Maven starts (stubs/PhotoServer.java). */
public final class Fixtures
{
	public static final String PASSWORD = "secret";
	/**
	 * Every photo upload sends this body, and the tests compare synced files with it byte for
	 * byte.
	 */
	public static final byte[] JPEG = "bytes of a photo".getBytes();
	private static int count;

	static
	{
		// waits until the stand-in server that Maven started listens
		String[] host = System.getProperty("cyraLor.server").replaceAll(".*//", "").split(":");
		// Up to 300 tries 100 ms apart, about 30 seconds; after that the loop ends quietly and
		// later requests fail on their own.
		for (int i = 0; i < 300; i++)
		{
			try (Socket s = new Socket(host[0], Integer.parseInt(host[1])))
			{
				break;
			}
			catch (IOException e)
			{
				try { Thread.sleep(100); } catch (InterruptedException ie) { throw new RuntimeException(ie); }
			}
		}
	}

	/** A new user with the password PASSWORD. */
	public static String user() throws IOException
	{
		// nanoTime plus the counter keeps names unique even when two calls fall in the same tick.
		String name = "user" + System.nanoTime() + "_" + count++;
		put(Code.USERS_URL, ("<user username=\"" + name + "\" password=\"" + PASSWORD + "\" />").getBytes());
		return name;
	}

	/** A photo of the user's on the server, at the given place (-1 for none). */
	public static Image photo(String user, String title, double lat, double lon) throws IOException
	{
		Image img = new Image();
		// The upload's response body is parsed as the new photo's id, which the metadata POST
		// below then uses.
		img.setId(Integer.parseInt(put(Code.PHOTOS_URL + "?name=" + title + ".jpg", JPEG)));
		// The uri is the title plus .jpg, the file name under which the image manager's sync
		// stores the photo on the card.
		img.setUri(title + ".jpg");
		img.setTitle(title);
		img.setAuthor(user);
		img.setUsername(user);
		img.setGeo_lat(lat);
		img.setGeo_long(lon);
		img.setDescription("about " + title);
		HttpPost post = new HttpPost(Code.PHOTOS_URL + "?id=" + img.getId());
		post.setEntity(new ByteArrayEntity(img.getMetadataAsXmlString().getBytes()));
		// consume reads the response to its end so that the connection is released.
		EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
		return img;
	}

	private static String put(String url, byte[] body) throws IOException
	{
		HttpPut put = new HttpPut(url);
		put.setEntity(new ByteArrayEntity(body));
		return EntityUtils.toString(new DefaultHttpClient().execute(put).getEntity());
	}

	/** Clicks the main menu's entry with the given title. */
	public static void click(Menu_activity menu, String title)
	{
		LinearLayout items = (LinearLayout) menu.findViewById(R.id.main_menu_items);
		for (int i = 0; i < items.getChildCount(); i++)
		{
			// Rows are matched by the text they show, so the title passed in must equal the shown
			// text; no match clicks nothing.
			if (((TextView) items.getChildAt(i).findViewById(R.id.menu_text)).getText().toString().equals(title))
				items.getChildAt(i).findViewById(R.id.menu_icon).performClick();
		}
	}
}
