/*
 * Stand-in for the Fyber offer wall's screen: names the wall and shows the ids Fyber was started with.
 */
package com.fyber.ads.ofw;

import android.app.Activity;
import android.os.Bundle;

import com.fyber.Fyber;

import standin.WallActivity;

public class OfferWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WallActivity.show(this, "Fyber", Fyber.startedIds());
    }
}
