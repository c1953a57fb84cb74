/*
 * Shows no layout: it makes one static call on the imported SDK class and finishes within the same
 * onCreate.
 */
package com.gartazo.appoffers;

import android.app.Activity;
import android.os.Bundle;

import ly.persona.sdk.a_2;

public class PersonalyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a_2.h();
		finish();
	}

}
