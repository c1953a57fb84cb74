package com.gartazo.appoffers.api;

import android.app.Activity;
import android.content.Context;

import com.gartazo.appoffers.database.UserDbHelper;

/**
 * Signs in with a Facebook account; one instance, handed the current activity by getInstance(Context).
 */
public class FacebookLoginManager extends SocialLoginManager {

	private static FacebookLoginManager instance;

	private FacebookLoginManager() {
		super("Facebook", UserDbHelper.UserType.FACEBOOK);
	}

	/**
	 * context must be an Activity or the cast throws; each call rebinds the single instance to the
	 * latest caller.
	 */
	public static synchronized FacebookLoginManager getInstance(Context context) {
		if (instance == null) {
			instance = new FacebookLoginManager();
		}
		instance.activity = (Activity) context;
		return instance;
	}

	/**
	 * null until getInstance(Context) has run once.
	 */
	public static synchronized FacebookLoginManager getInstance() {
		return instance;
	}
}
