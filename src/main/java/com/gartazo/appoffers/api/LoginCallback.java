package com.gartazo.appoffers.api;

import org.json.JSONObject;

/**
 * Told of each step of a sign-in: started, the server's answer, then success or failure.
 */
public interface LoginCallback {
	/**
	 * Called before success or failure, even with a made-up answer when the server gave none.
	 */
	void onResponse(JSONObject response);

	void onLoginSuccess();

	void onLoginFailure();

	void onLoginStarted();
}
