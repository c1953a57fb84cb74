package com.gartazo.appoffers.api;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.gartazo.appoffers.MainActivity;
import com.gartazo.appoffers.R;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way of signing in. Every provider ends in the same path: the server's sign-in answer stores
 * the user and opens MainActivity with the user's walls, rewards and details.
 */
public abstract class LoginProvider {

	/**
	 * For social providers this starts null and is set by their getInstance(Context).
	 */
	protected Activity activity;
	protected LoginCallback listener;
	/**
	 * Set when a user is already signed in: the provider's account is then linked to that user in
	 * the same session instead of signing in anew.
	 */
	protected boolean loggedIn;

	protected LoginProvider(Activity activity) {
		this.activity = activity;
	}

	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public abstract void startLogin(int requestCode);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public JSONObject logout(ApiClient client) {
		return client.logout();
	}

	/**
	 * The provider's sign-in call, made off the main thread.
	 */
	protected abstract JSONObject requestSignIn(ApiClient client);

	/**
	 * listener must be set before this runs; every callback goes through it.
	 */
	protected void signIn(final UserDbHelper.UserType userType) {
		new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				listener.onLoginStarted();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				ApiClient client = new ApiClient(activity.getApplicationContext());
				if (!loggedIn) {
					// A fresh sign-in must not inherit an older session.
					client.logout();
				}
				return requestSignIn(client);
			}

			@Override
			protected void onPostExecute(JSONObject response) {
				try {
					// No answer becomes a failure answer with the generic server message, so the
					// listener always gets onResponse.
					if (response == null) {
						response = new JSONObject().put("success", false)
								.put("message", activity.getString(R.string.server_constructing));
					}
					listener.onResponse(response);
					// A missing "success" key, or any missing field read by openMain, throws
					// JSONException and ends in onLoginFailure.
					if (response.getBoolean("success")) {
						// MainActivity is started before onLoginSuccess, which may finish the
						// calling activity.
						openMain(userType, response);
						listener.onLoginSuccess();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onLoginFailure();
			}
		}.execute();
	}

	/**
	 * The stored row and the "userPoints" preference are written before MainActivity starts;
	 * commit() writes the points synchronously.
	 */
	private void openMain(UserDbHelper.UserType userType, JSONObject response) throws JSONException {
		JSONObject user = response.getJSONObject("user");
		UserDbHelper helper = new UserDbHelper(activity);
		helper.saveUser(user.getString("userId"), userType, user.getString("email"));
		helper.close();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("userPoints", user.getString("points")).commit();

		HashMap<String, String> userInfo = new HashMap<String, String>();
		// Each of these keys must be in "user", or getString throws and the sign-in fails.
		for (String key : new String[] { "fname", "lname", "email", "userId", "inviteCode" }) {
			userInfo.put(key, user.getString(key));
		}
		Intent main = new Intent(activity, MainActivity.class);
		main.putExtra("offerwallList", toList(response.getJSONArray("offerwalls")));
		main.putExtra("rewardList", toList(response.getJSONArray("rewards")));
		main.putExtra("userInfo", userInfo);
		activity.startActivity(main);
	}

	/**
	 * Turns each JSON object into a flat map; every value is kept as its string form, so nested
	 * objects and arrays become JSON text.
	 */
	private static ArrayList<Map<String, String>> toList(JSONArray array) throws JSONException {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, object.getString(key));
			}
			list.add(map);
		}
		return list;
	}
}
