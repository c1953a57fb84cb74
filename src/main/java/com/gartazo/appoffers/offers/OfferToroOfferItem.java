/*
 * Builds an offer-wall entry from a server row map, with the user id from the local database. The
 * constructor reads pub_id, app_id and secret_key from the JSON under info and hands them, with
 * the user id, to an SDK call before any wall is opened. createIntent only names the SDK's wall
 * activity.
 */
package com.gartazo.appoffers.offers;

import android.content.Context;
import android.content.Intent;

import com.offertoro.sdk.ui.activity.OfferToroWallActivity;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferToroOfferItem extends OfferItem {

  protected String pubId = "";
  protected String appId = "";
  protected String secretKey = "";
  protected String userId;

  public OfferToroOfferItem(Context context, Map<String, String> item) {
    this.title = item.get("name");
    this.description = item.get("desc");
    this.imageUrl = item.get("image");
    this.context = context;

    UserDbHelper helper = new UserDbHelper(context);
    this.userId = helper.getUserId();
    helper.close();

    try {
      JSONObject info = new JSONObject(item.get("info"));
      this.pubId = info.getString("pub_id");
      this.appId = info.getString("app_id");
      this.secretKey = info.getString("secret_key");

      // Reached only when all three keys parsed, so a bad info string also skips this call.
      com.offertoro.sdk.b_2.a()
        .a(this.appId, this.secretKey, this.pubId, this.userId);

    } catch (JSONException e) {
      // TODO: Do something when no config available
    }
  }

  @Override
  public Intent createIntent() {
    return new Intent(this.context, OfferToroWallActivity.class);
  }
}
