package com.gartazo.appoffers;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the Winter offer wall, a web page whose address comes in the "wallUrl" extra.
 */
public class WinterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// The WebView is made in code and fills the whole screen.
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("wallUrl"));
	}

}
