/*
 * Sends each backend call as a Volley POST of form fields to the configured server URL followed by
 * the call name, through AppController's request queue, then waits on a RequestFuture for the JSON
 * reply. Each public method only names the call and pairs field names with values for post.
 * Because the wait blocks, callers run these methods inside AsyncTask.doInBackground, as
 * LoginProvider and RegisterActivity do.
 */
package com.gartazo.appoffers.api;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.gartazo.appoffers.AppController;
import com.gartazo.appoffers.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Blocking calls to the app's backend, one per call; run them off the main thread. Each answers
 * the server's JSON, or null when no answer came.
 */
public class ApiClient {

	private final String baseUrl;

	public ApiClient(Context context) {
		// Call names are appended with no separator, so a login request goes to this value
		// followed directly by "login".
		baseUrl = context.getString(R.string.api_server_url);
	}

	/**
	 * Fields come as name, value pairs: ("email", e, "password", p) becomes {email=e, password=p};
	 * with a repeated name the later value wins.
	 */
	private JSONObject post(String call, String... fields) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		// The future acts as both the success and the error listener, so get returns the parsed
		// JSON or throws ExecutionException on a Volley error.
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		AppController.JsonObjectRequest request = new AppController.JsonObjectRequest(
				Request.Method.POST, baseUrl + call, params, future, future);
		future.setRequest(request);
		AppController.getInstance().addToRequestQueue(request);
		try {
			// Waits at most 30 seconds; interruption, a request error and a timeout all yield
			// null, which callers treat as no server answer.
			return future.get(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			return null;
		} catch (TimeoutException e) {
			return null;
		}
	}

	public JSONObject login(String email, String password) {
		return post("login", "email", email, "password", password);
	}

	public JSONObject socialLogin(String provider, String accountId, String email, String firstName,
			String lastName) {
		return post("social_login", "provider", provider, "account_id", accountId, "email", email,
				"fname", firstName, "lname", lastName);
	}

	public JSONObject register(String firstName, String lastName, String email, String password) {
		return post("register", "fname", firstName, "lname", lastName, "email", email, "password", password);
	}

	public JSONObject logout() {
		// Sends no form fields at all.
		return post("logout");
	}

	public JSONObject forgotPassword(String email) {
		return post("forgot_password", "email", email);
	}

	public JSONObject changePassword(String oldPassword, String newPassword) {
		return post("change_password", "old_password", oldPassword, "new_password", newPassword);
	}

	public JSONObject registerWithInvite(String firstName, String lastName, String inviteCode) {
		return post("update_profile", "fname", firstName, "lname", lastName, "invite_code", inviteCode);
	}

	public JSONObject sendAgentInfo() {
		// Describes the device as the Android release, then the manufacturer and model, separated
		// as in "Android <release>; <maker> <model>".
		return post("agent_info", "agent", "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER
				+ " " + Build.MODEL);
	}

	public JSONObject getPointsHistory(int page) {
		// The page number travels as its decimal string, like every other form value.
		return post("points_history", "page", String.valueOf(page));
	}

	public JSONObject getRewardUsers(int page) {
		return post("reward_history", "page", String.valueOf(page));
	}

	public JSONObject claimReward(int rewardId, String email) {
		return post("claim_reward", "reward_id", String.valueOf(rewardId), "email", email);
	}
}
