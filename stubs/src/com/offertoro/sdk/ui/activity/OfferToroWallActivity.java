/*
 * Stand-in for the OfferToro wall's screen: names the wall and shows the ids it was set up with.
 */
package com.offertoro.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.offertoro.sdk.b_2;

import standin.WallActivity;

public class OfferToroWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WallActivity.show(this, "OfferToro", b_2.a().ids());
    }
}
