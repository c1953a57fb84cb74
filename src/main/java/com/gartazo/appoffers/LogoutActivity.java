/*
 * Screen with no layout that logs the stored user out and finishes. An AsyncTask first reads the
 * saved user row on the main thread and picks the logout provider for its account type. It then
 * calls that provider's logout with an ApiClient in the background. On success it deletes the
 * saved user on the main thread and sets RESULT_OK.
 */
package com.gartazo.appoffers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.gartazo.appoffers.api.ApiClient;
import com.gartazo.appoffers.api.FacebookLoginManager;
import com.gartazo.appoffers.api.GoogleLoginManager;
import com.gartazo.appoffers.api.LoginProvider;
import com.gartazo.appoffers.api.NormalLoginManager;
import com.gartazo.appoffers.database.UserDbHelper;
import com.gartazo.appoffers.database.UserDbHelper.UserType;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity activity = this;
		new AsyncTask<Void, Void, JSONObject>() {

			UserDbHelper userDb;

			LoginProvider logoutHandler;

			// Runs in doInBackground, after onPreExecute has chosen logoutHandler.
			protected JSONObject performLogout(Void... data) {
				ApiClient client = new ApiClient(getApplicationContext());
				JSONObject json = logoutHandler.logout(client);
				return json;
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				return performLogout(params);
			}

			@Override
			protected void onPostExecute(JSONObject json) {
				showLogoutResult(json);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				userDb = new UserDbHelper(activity);
				Cursor cursor = userDb.queryUser();
				UserType userType = UserType.fromCode(cursor.getInt(cursor.getColumnIndex("userType")));
				cursor.close();
				// NORMAL gets a new NormalLoginManager, while GOOGLE and FACEBOOK reuse the
				// managers returned by their getInstance methods.
				switch (userType) {
				case NORMAL:
					logoutHandler = new NormalLoginManager(activity);
					break;
				case GOOGLE:
					logoutHandler = GoogleLoginManager.getInstance(activity);
					break;
				case FACEBOOK:
					logoutHandler = FacebookLoginManager.getInstance(activity);
					break;
				default:
					break;
				}
			}

			protected void showLogoutResult(JSONObject json) {
				super.onPostExecute(json);
				boolean success = false;
				String message = null;
				Intent intent = new Intent();
				if (json != null) {
					try {
						success = json.getBoolean("success");

						// The local user row is removed only after the server confirms the logout.
						if (success) {
							userDb.deleteUser(1);
							setResult(RESULT_OK, intent);
						}
					} catch (JSONException e) {
					}
				} else {
					// A null reply sets RESULT_CANCELED after a toast; a reply whose success is
					// false or unreadable sets no result.
					Resources res = getResources();
					message = res.getString(R.string.server_constructing);
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED, intent);
				}

				// The helper opened in onPreExecute is closed here, and the activity finishes for
				// every outcome.
				userDb.close();
				activity.finish();
			}
		}.execute();
	}
}
