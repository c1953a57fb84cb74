/*
 * Starts LoginActivity for a result; on RESULT_OK it takes the "username" and "password" extras
 * and runs the shared signIn with type NORMAL, and any other result code reports failure to the
 * listener. The credentials are kept in fields because requestSignIn reads them later on the
 * background thread. RegisterActivity calls onActivityResult directly with its own intent, without
 * opening LoginActivity.
 */
package com.gartazo.appoffers.api;

import android.app.Activity;
import android.content.Intent;

import com.gartazo.appoffers.LoginActivity;
import com.gartazo.appoffers.database.UserDbHelper;

import org.json.JSONObject;

/**
 * Signs in with an email and a password, asked for by LoginActivity or handed in as its result.
 */
public class NormalLoginManager extends LoginProvider {

	private String email;
	private String password;

	public NormalLoginManager(Activity activity) {
		super(activity);
	}

	@Override
	public void startLogin(int requestCode) {
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The intent's extras are read only on RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			email = data.getStringExtra("username");
			password = data.getStringExtra("password");
			signIn(UserDbHelper.UserType.NORMAL);
		} else {
			listener.onLoginFailure();
		}
	}

	@Override
	protected JSONObject requestSignIn(ApiClient client) {
		return client.login(email, password);
	}
}
