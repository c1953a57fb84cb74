package com.gartazo.appoffers.api;

import android.app.Activity;
import android.content.Context;

import com.gartazo.appoffers.database.UserDbHelper;

/**
 * Signs in with a Google account; one instance, handed the current activity by getInstance(Context).
 */
public class GoogleLoginManager extends SocialLoginManager {

	private static GoogleLoginManager instance;

	private GoogleLoginManager() {
		super("Google", UserDbHelper.UserType.GOOGLE);
	}

	/**
	 * context must be an Activity or the cast throws; each call rebinds the single instance to the
	 * latest caller.
	 */
	public static synchronized GoogleLoginManager getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleLoginManager();
		}
		instance.activity = (Activity) context;
		return instance;
	}

	/**
	 * null until getInstance(Context) has run once.
	 */
	public static synchronized GoogleLoginManager getInstance() {
		return instance;
	}
}
