package com.gartazo.appoffers;

import android.app.Activity;
import android.os.Bundle;

import com.woobi.Woobi;

/**
 * Trampoline activity: it hands the wall's ids to the SDK, which shows the wall, and closes.
 */
public class WoobiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both ids come from the launching intent; this screen leaves the stack at once.
		Woobi.showOffers(this, getIntent().getStringExtra("appId"), getIntent().getStringExtra("userId"));
		finish();
	}

}
