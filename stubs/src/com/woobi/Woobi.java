/*
 * Stand-in for the Woobi SDK (an offer wall service, not rebuilt here): shows its wall with the ids
 * it is given.
 */
package com.woobi;

import android.content.Context;

import standin.WallActivity;

public class Woobi {

    public static void showOffers(Context context, String appId, String userId) {
        context.startActivity(WallActivity.newIntent(context, "Woobi", "appId: " + appId, "userId: " + userId));
    }
}
