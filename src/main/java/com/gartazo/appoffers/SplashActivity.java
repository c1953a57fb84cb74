/*
 * Chooses at launch how to sign in: when the user table has a row, its stored type picks the
 * Google, Facebook or email provider, which opens its sign-in screen with request code 1 and
 * reports back here. With no stored user, or when a sign-in fails, PreLoginActivity opens and the
 * splash closes. On success the provider has already started MainActivity, so the splash only
 * finishes.
 */
package com.gartazo.appoffers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.gartazo.appoffers.api.FacebookLoginManager;
import com.gartazo.appoffers.api.GoogleLoginManager;
import com.gartazo.appoffers.api.LoginCallback;
import com.gartazo.appoffers.api.LoginProvider;
import com.gartazo.appoffers.api.NormalLoginManager;
import com.gartazo.appoffers.database.UserDbHelper;
import com.gartazo.appoffers.database.UserDbHelper.UserType;

import org.json.JSONObject;

/**
 * The launcher: a stored user signs in again through that user's provider, anyone else goes to
 * PreLoginActivity.
 */
public class SplashActivity extends Activity implements LoginCallback {

	private LoginProvider loginProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UserDbHelper helper = new UserDbHelper(this);
		Cursor cursor = helper.queryUser();
		if (cursor.getCount() > 0) {
			// queryUser leaves the cursor on its first row, so the type is read directly; the
			// stored code is the ordinal written by saveUser, for example 1 maps to GOOGLE.
			switch (UserType.fromCode(cursor.getInt(cursor.getColumnIndex("userType")))) {
			case GOOGLE:
				loginProvider = GoogleLoginManager.getInstance(this);
				break;
			case FACEBOOK:
				loginProvider = FacebookLoginManager.getInstance(this);
				break;
			// NORMAL accounts take the email and password provider.
			default:
				loginProvider = new NormalLoginManager(this);
				break;
			}
		}
		// Both are closed before super.onCreate; only the chosen provider outlives this block.
		cursor.close();
		helper.close();
		super.onCreate(savedInstanceState);

		if (loginProvider == null) {
			onLoginFailure();
		} else if (savedInstanceState == null) {
			loginProvider.setListener(this);
			loginProvider.startLogin(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the sign-in screen's result to the provider, which continues the sign-in or
		// reports failure.
		loginProvider.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResponse(JSONObject response) {
		Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoginSuccess() {
		finish();
	}

	@Override
	public void onLoginFailure() {
		startActivity(new Intent(this, PreLoginActivity.class));
		finish();
	}

	@Override
	public void onLoginStarted() {
	}
}
