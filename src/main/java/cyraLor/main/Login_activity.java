/*
 * Asks for a user name and password, checks them against the users endpoint, and then either opens
 * Menu_activity or shows an error. onCreate reports connectivity and builds the views before
 * wiring the buttons, because the listeners use those fields. login sends a GET with the
 * credentials and counts a 200 reply with a non-empty body as success; register sends an XML PUT
 * that is judged the same way. When Menu_activity returns, onActivityResult either closes this
 * screen or clears the fields.
 */
package cyraLor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Login_activity extends Activity
{
	private Button myLoginButton;
	private Button myRegisterButton;
	private EditText myUserNameText;
	private EditText myPasswordText;
	private TextView myLoginErrorTextView;
	/**
	 * Gives the anonymous click listeners a name for this activity to use as the Intent context,
	 * since a bare this inside them would mean the listener.
	 */
	private Login_activity me = this;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (this.isOnline())
			Toast.makeText(this, "You are online.", Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, "You need Internet access.", Toast.LENGTH_LONG).show();

		initalizeUI();
		initalizeActions();
	}

	public void initalizeUI()
	{
		setContentView(R.layout.login);
		myLoginButton = (Button) findViewById(R.id.login_button);
		myRegisterButton = (Button) findViewById(R.id.register_button);
		myUserNameText = (EditText) findViewById(R.id.login_username);
		myPasswordText = (EditText) findViewById(R.id.login_password);
		myLoginErrorTextView = (TextView) findViewById(R.id.login_error_text);
	}

	public void initalizeActions()
	{
		// Built once and reused by every click that finds an empty field.
		final Toast empty = Toast.makeText(this, "Inputfields are empty!", Toast.LENGTH_LONG);
		myLoginButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Both fields must be non-empty before any network call is made.
				if (myUserNameText.length() == 0 || myPasswordText.length() == 0)
				{
					empty.show();
				}
				else
				{
					if (login())
					{
						Intent mainMenu = new Intent(me, Menu_activity.class);
						mainMenu.putExtra("username", myUserNameText.getText().toString());
						mainMenu.putExtra("password", myPasswordText.getText().toString());
						// Started for a result so that Menu_activity's exit, delete and edit codes
						// come back to onActivityResult.
						me.startActivityForResult(mainMenu, Code.PROGRAM_TERMINATE_REQUESTCODE);
					}
					else
					{
						myLoginErrorTextView.setText(R.string.login_error);
						myLoginErrorTextView.setVisibility(View.VISIBLE);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myPasswordText.getWindowToken(), 0);
					}
				}
			}
		});

		myRegisterButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!isOnline())
				{
					myLoginErrorTextView.setText(R.string.register_error);
					myLoginErrorTextView.setVisibility(View.VISIBLE);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(myPasswordText.getWindowToken(), 0);
				}
				else
				{
					// A login that succeeds with the typed credentials is taken to mean the
					// account already exists, so registration is refused.
					if (login()) // this user name already exists
					{
						myLoginErrorTextView.setText(R.string.register_error_userAlreadyExists);
						myLoginErrorTextView.setVisibility(View.VISIBLE);

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(myPasswordText.getWindowToken(), 0);
					}
					else
					{
						// The empty-field check runs only after login has already been tried with
						// these values.
						if (myUserNameText.getText().toString().equals("")
								|| myPasswordText.getText().toString().equals(""))
						{
							// fields are empty
							myLoginErrorTextView.setText(R.string.register_error);
							myLoginErrorTextView.setVisibility(View.VISIBLE);

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(myPasswordText.getWindowToken(), 0);
						}
						else
						{
							// everything is ok
							if (!register())
							{
								myLoginErrorTextView.setText(R.string.register_error);
								myLoginErrorTextView.setVisibility(View.VISIBLE);
								return;
							}
							Intent mainMenu = new Intent(me, Menu_activity.class);
							mainMenu.putExtra("username", myUserNameText.getText().toString());
							mainMenu.putExtra("password", myPasswordText.getText().toString());
							me.startActivity(mainMenu);
						}
					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result codes other than the three checked leave the screen unchanged. After a deletion
		// or an edit both fields are cleared, so the user must type the credentials again.
		if (requestCode == Code.PROGRAM_TERMINATE_REQUESTCODE)
		{
			if (resultCode == Code.EXIT_RESULTCODE)
			{
				finish();
			}
			if (resultCode == Code.USER_DELETE_RESULTCODE)
			{
				myUserNameText.setText("");
				myPasswordText.setText("");
			}
			if (resultCode == Code.USER_EDITED_RESULTCODE)
			{
				myUserNameText.setText("");
				myPasswordText.setText("");
			}
		}
	}

	public boolean login()
	{
		// Returns false without sending any request when there is no connection.
		if (!isOnline()) return false;

		boolean loginSuccess = false;

		String userName = myUserNameText.getText().toString();
		String password = myPasswordText.getText().toString();

		HttpClient myHttpClient = new DefaultHttpClient();
		// Uri.encode keeps characters such as & or = from breaking the query string. For example,
		// the user name a&b is sent as username=a%26b.
		HttpGet myHttpGet = new HttpGet(Code.USERS_URL + "?username=" + Uri.encode(userName)
				+ "&password=" + Uri.encode(password) + "&format=json");

		try
		{
			myHttpGet.addHeader("Content-type", "application/json");
			myHttpGet.addHeader("Accept", "application/json");
			HttpResponse myHttpResponse = myHttpClient.execute(myHttpGet);

			HttpEntity myHttpEntity = myHttpResponse.getEntity();

			// A non-200 status or a missing entity leaves loginSuccess false. The body is never
			// parsed; only whether it is empty matters.
			if (myHttpEntity != null && myHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				if (EntityUtils.toString(myHttpEntity).length() != 0)
				{
					loginSuccess = true;
				}
				else loginSuccess = false;
			}
		}
		catch (ClientProtocolException e)
		{
			// Network or protocol failures are printed and count as a failed login.
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return loginSuccess;
	}

	// returns true if the server created the user; a taken name answers an empty body
	public boolean register()
	{

		String userName = myUserNameText.getText().toString();
		String password = myPasswordText.getText().toString();

		// htmlEncode escapes quotes, ampersands and angle brackets, so a name containing a quote
		// cannot end the attribute early.
		String body = "<user username=\"" + TextUtils.htmlEncode(userName) + "\" password=\""
				+ TextUtils.htmlEncode(password) + "\" />";

		// getBytes uses the platform default charset, so the server receives the text in that
		// encoding.
		ByteArrayEntity myEntity = new ByteArrayEntity(body.getBytes());

		HttpPut myHttpPut = new HttpPut(Code.USERS_URL);
		myHttpPut.addHeader("Content-type", "application/xml");
		myHttpPut.setEntity(myEntity);

		HttpClient myHttpClient = new DefaultHttpClient();

		try
		{
			HttpResponse myHttpResponse = myHttpClient.execute(myHttpPut);
			HttpEntity myHttpEntity = myHttpResponse.getEntity();
			// Besides the empty body for a taken name, a non-200 status, a missing entity or any
			// exception also gives false.
			return myHttpEntity != null && myHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					&& EntityUtils.toString(myHttpEntity).length() != 0;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	// returns true if phone is connected to network, returns false if not
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline just like an
		// unavailable or unconnected network.
		if (ni == null || !ni.isAvailable() || !ni.isConnected()) return false;
		return true;
	}

	/**
	 * Methods to save values on an orientation change
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only the user name is kept when the activity is recreated.
		outState.putString("username", myUserNameText.getText().toString());
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has already called initalizeUI, so myUserNameText is set here.
		myUserNameText.setText(savedInstanceState.getString("username"));
	}
}
