/*
 * Lets a signed-in user edit or delete their account on the user service. onCreate takes the
 * current name and password from the intent extras and prefills the three fields, and each button
 * handler then makes blocking HTTP calls on the calling thread. getUser looks the account up by
 * its credentials and yields its id, with 0 meaning none. deleteUser removes an account by that
 * id, and putUser creates an account from an XML body. There is no update request, so saving
 * deletes the old account, creates a new one, and re-creates the old one if that fails; the
 * outcome goes back through setResult before finish.
 */
package cyraLor.main.Profiler;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cyraLor.main.Code;
import cyraLor.main.R;

public class Profiler_Activity extends Activity{
	
	private EditText editText0;								//this is the edit text for user name
	private EditText editText1;								//this is the edit text for password
	private EditText editText2;								//this is the edit text for confirm password
	
	/**
	 * These credentials, not the field contents, are what getUser uses to find the account;
	 * saveButton replaces them only after the new account exists.
	 */
	private String username;								//this is the user name which is got from the intent extras
	private String password;								//this is the password which is got from the intent extras

	@Override
	protected void onPause(){
		super.onPause();
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.profiler);
        // The starting intent must carry extras, because getExtras() is dereferenced directly; a
        // missing key leaves the field null.
        username = getIntent().getExtras().getString("username");
        password = getIntent().getExtras().getString("password");
        editText0 = (EditText) findViewById(R.id.editText0);
        editText1 = (EditText) findViewById(R.id.editText1);
        editText2 = (EditText) findViewById(R.id.editText2);
        editText0.setText(username);
        // Both password fields get the same value, so pressing save without edits passes the
        // equality check in saveButton.
        editText1.setText(password);
        editText2.setText(password);
	}
	
	/**
	 * this method is called when user click on the cancel button
	 * it will finish this activity without saving changes
	 * @param v this is the button
	 */
	public void cancelButton(View v){
		this.finish();
	}
	
	/**
	 * this method is called when user click on the delete button
	 * it will delete the user. After that it will inform user with a toast. 
	 * If everything was ok, it will finish this activity with result code 1
	 * @param v this is the button
	 */
	public void deleteButton(View v){
		// getUser also returns 0 on any network or parse error, so those cases reach the "isn't
		// registered" message too.
		int id = getUser(username, password);
		if (id == 0){
			Toast.makeText(this, "Error. The required user isn´t registered.", Toast.LENGTH_LONG).show();
		}
		else{
			boolean delete = deleteUser(id);
			if (delete == true){
				Toast.makeText(this, "Your account was deleted successful.", Toast.LENGTH_LONG).show();
				this.setResult(Code.USER_DELETE_RESULTCODE);									//result code 1: account deleted
				this.finish();
			}
			else{
				Toast.makeText(this, "Error. Your account wasn´t deleted successful!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * this method is called when user click on the save button
	 * it replaces the old account by a new one with the entered user name and password
	 * @param v this is the button
	 */
	public void saveButton(View v){
		// length() is the current text length, so any empty field stops the save before any
		// request is sent.
		if (editText0.length() == 0 || editText1.length() == 0 || editText2.length() == 0){
			Toast.makeText(this, "Textfields are required!", Toast.LENGTH_LONG).show();
			return;
		}
		if(!editText1.getText().toString().equals(editText2.getText().toString())){
			Toast.makeText(this, "Password and confirm password are not equil.", Toast.LENGTH_LONG).show();
			return;
		}
		// The old credentials are kept because the lookup needs them and the restore path
		// re-creates the account from them.
		String oldUser = username;
		String oldPass = password;
		int id = getUser(oldUser, oldPass);
		if (id == 0){
			Toast.makeText(this, "Error. Your old account don´t exist.", Toast.LENGTH_LONG).show();
		}
		else{
			// Order matters: the old account is removed before the new one is created, and only a
			// failed creation triggers the restore below.
			boolean delete = deleteUser(id);
			if (delete == true){
				String newUser = editText0.getText().toString();
				String newPass = editText1.getText().toString();
				boolean bool = putUser(newUser, newPass);
				if (bool == true){
					username = newUser;
					password = newPass;
					Toast.makeText(this, "Your account was updated.", Toast.LENGTH_LONG).show();
					this.setResult(Code.USER_EDITED_RESULTCODE);									//result code 12: account updated
					this.finish();
				}
				else{
					//try to restore the old account
					boolean bool2 = putUser(oldUser, oldPass);
					// If the restore succeeds the user is back to the old credentials; if it
					// fails, neither account exists on the server.
					if (bool2 == true){
						Toast.makeText(this, "Error. Your old account wasn´t updated.", Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(this, "Error. Your old account was deleted and no new account was created!", Toast.LENGTH_LONG).show();
					}
				}
			}
			else{
				Toast.makeText(this, "Error. Your old account wasn´t deleted successful!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * this method is used for deletion of an user
	 * @param id the id of the user
	 * @return true if the server answered OK with an empty body
	 */
	private boolean deleteUser(int id){
		HttpClient client = new DefaultHttpClient();
		
		// The account is addressed only by its numeric id in the query string, for example id 42
		// gives USERS_URL?id=42.
		HttpDelete request = new HttpDelete(Code.USERS_URL + "?id="+id);

		HttpResponse response = null;
		try {
			// Request JSON-encoded data
			request.addHeader("Content-type", "application/json");

			request.addHeader("Accept", "application/json");
			
			response = client.execute(request);

			// an empty response body means the deletion succeeded
			HttpEntity entity = response.getEntity();
			// Success needs a body object, status 200 and a declared length of exactly 0; an
			// unknown length (-1) or any body text counts as failure.
			if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity.getContentLength() == 0){
				return true;
			}

		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Reached for every failed check and after a caught exception, so callers only ever see
		// true or false.
		return false;
	}
	
	/**
	 * this method checks if a user is registered and if it is, return his id
	 * If not, it will return 0
	 * @param username the user name
	 * @param password the password
	 */
	private int getUser(String username, String password){
		int id = 0;
		HttpClient client = new DefaultHttpClient();

		// Uri.encode keeps special characters from breaking the query, for example the password
		// a&b is sent as a%26b rather than starting a new parameter.
		HttpGet request = new HttpGet(Code.USERS_URL + "?username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&format=json");

		HttpResponse response = null;
		String card = "";
		try {
			// Request JSON-encoded data
			request.addHeader("Content-type", "application/json");

			request.addHeader("Accept", "application/json");
			
			response = client.execute(request);

			// Assume it was found, read JSON string from response
			HttpEntity entity = response.getEntity();
			// A length of -1 (unknown, as with chunked replies) still passes this check and the
			// body is read.
			if (entity != null && entity.getContentLength() != 0){
				InputStream in = entity.getContent();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder str = new StringBuilder();
				String line = null;
				// readLine drops line breaks, so the lines are joined without separators; that is
				// harmless for JSON.
				while((line = reader.readLine()) != null)
				{
					str.append(line);
				}
				card = str.toString();
				in.close();
				try{
					// The reply must look like {"user":{"id":7,...}}; a missing key or non-JSON
					// text throws JSONException and leaves id at 0.
					JSONObject json = new JSONObject(card);
				
					JSONObject jsonUser = json.getJSONObject("user");
				
					id = jsonUser.getInt("id");
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * this method is used to register a new user
	 * @param username the user name
	 * @param password the password
	 */
	private boolean putUser(String username, String password){
		// Values are escaped for the attribute, so the name a<b is sent as username="a&lt;b";
		// getBytes encodes with the platform default charset.
		String xmlFriendly = "<user username=\""+escapeXml(username)+"\" password=\""+escapeXml(password)+"\" />";
		ByteArrayEntity bae = new ByteArrayEntity(xmlFriendly.getBytes());

		HttpPut request = new HttpPut(Code.USERS_URL);

		request.addHeader("Content-type", "application/xml");

		request.setEntity(bae);
		
		HttpClient client = new DefaultHttpClient();
		try{
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// Success needs status 200 and a non-empty body; EntityUtils.toString reads the whole
			// reply to check that.
			if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				if (EntityUtils.toString(entity).length() != 0){
					return true;
				}
			}			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * escapes a value for use inside an XML attribute
	 */
	private static String escapeXml(String value){
		// A null comes back as null, which string concatenation in putUser writes as the literal
		// text null.
		if (value == null){
			return null;
		}
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again: "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
