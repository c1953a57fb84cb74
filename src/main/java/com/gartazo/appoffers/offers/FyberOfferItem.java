/*
 * Builds an offer-wall entry from a server row map, with the user id from the local database and
 * the app id and token from the JSON under info. createIntent starts the imported SDK with those
 * values, then returns an intent for its OfferWallActivity.
 */
package com.gartazo.appoffers.offers;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.ofw.OfferWallActivity;
import com.gartazo.appoffers.MainActivity;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FyberOfferItem extends OfferItem {

  private String userId;
  private String appId;
  private String securityTokens;

  public FyberOfferItem(Context context, Map<String, String> item) {
    this.title = item.get("name");
    this.description = item.get("desc");
    this.imageUrl = item.get("image");
    this.context = context;

    UserDbHelper helper = new UserDbHelper(context);
    this.userId = helper.getUserId();
    helper.close();

    try {
      JSONObject info = new JSONObject(item.get("info"));
      this.appId = info.getString("appId");
      this.securityTokens = info.getString("securityTokens");
    } catch (JSONException e) {
      // TODO: Do something when no config available
    }
  }

  @Override
  public Intent createIntent() {

    // The context is cast to MainActivity, so this item must be built with that activity, or
    // createIntent throws ClassCastException.
    Fyber.with(this.appId, (MainActivity) this.context)
      .withUserId(this.userId)
      .withSecurityToken(this.securityTokens)
      .start();

    return new Intent(context, OfferWallActivity.class);
  }
}
