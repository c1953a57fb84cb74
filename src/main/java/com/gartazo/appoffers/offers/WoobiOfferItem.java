/*
 * Builds an offer-wall entry from a server row map, with the user id from the local database and
 * an app id from the JSON under info. createIntent passes both to the app's wall activity as
 * extras named userId and appId.
 */
package com.gartazo.appoffers.offers;

import android.content.Context;
import android.content.Intent;

import com.gartazo.appoffers.WoobiActivity;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WoobiOfferItem extends OfferItem {

  protected String appId;
  protected String userId;

  public WoobiOfferItem(Context context, Map<String, String> item) {
    this.title = item.get("name");
    this.description = item.get("desc");
    this.imageUrl = item.get("image");
    this.context = context;

    UserDbHelper helper = new UserDbHelper(context);
    this.userId = helper.getUserId();
    helper.close();

    try {
      // A missing or bad info entry leaves appId null, and the intent then carries a null appId
      // extra.
      this.appId = new JSONObject(item.get("info")).getString("appId");
    } catch (JSONException e) {
      // TODO: Do something when no config available
    }
  }

  @Override
  public Intent createIntent() {
    Intent intent = new Intent(context, WoobiActivity.class);
    intent.putExtra("userId", this.userId);
    intent.putExtra("appId", this.appId);

    return intent;
  }
}
