/*
 * Opens the account sign-in screen for the provider name the subclass passes in, then signs in
 * with the account that screen keeps for that provider. The activity is set after construction by
 * the subclasses' getInstance(Context), so startLogin must come after one of those calls. The
 * server gets the user type's enum name with the account's id, email and names, and logout signs
 * out of the provider before the server logout.
 */
package com.gartazo.appoffers.api;

import android.app.Activity;
import android.content.Intent;

import com.gartazo.appoffers.database.UserDbHelper;

import org.json.JSONObject;

import standin.AccountSignInActivity;

/**
 * Signs in with an account of a sign-in service (Google, Facebook), through that service's screen.
 */
public abstract class SocialLoginManager extends LoginProvider {

	private final String provider;
	private final UserDbHelper.UserType userType;

	protected SocialLoginManager(String provider, UserDbHelper.UserType userType) {
		// No activity yet; the subclasses' getInstance(Context) sets it before any use.
		super(null);
		this.provider = provider;
		this.userType = userType;
	}

	@Override
	public void startLogin(int requestCode) {
		activity.startActivityForResult(AccountSignInActivity.newIntent(activity, provider), requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs both an OK result and a stored account for this provider; otherwise the listener
		// is told of failure.
		if (resultCode == Activity.RESULT_OK && AccountSignInActivity.getAccount(provider) != null) {
			signIn(userType);
		} else {
			listener.onLoginFailure();
		}
	}

	@Override
	protected JSONObject requestSignIn(ApiClient client) {
		AccountSignInActivity.Account account = AccountSignInActivity.getAccount(provider);
		// name() sends "GOOGLE" or "FACEBOOK", not the provider string used for the sign-in
		// screen.
		return client.socialLogin(userType.name(), account.id, account.email, account.firstName,
				account.lastName);
	}

	public String getPhotoUrl() {
		AccountSignInActivity.Account account = AccountSignInActivity.getAccount(provider);
		// Null when no account is signed in with this provider.
		return account == null ? null : account.photoUrl;
	}

	@Override
	public JSONObject logout(ApiClient client) {
		// The provider sign-out comes first, then the server's logout answer is returned.
		AccountSignInActivity.signOut(provider);
		return super.logout(client);
	}
}
