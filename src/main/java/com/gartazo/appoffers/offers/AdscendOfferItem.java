/*
 * Builds an offer-wall entry from a server row map. Title, description and image come straight
 * from the map, the user id from the local user database, and the wall settings from the JSON
 * under info. createIntent passes the publisher id, adwall id and user id to the imported
 * OffersActivity intent factory.
 */
package com.gartazo.appoffers.offers;

import android.content.Context;
import android.content.Intent;

import com.privinex.sdk.ui.OffersActivity;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdscendOfferItem extends OfferItem {

  private String publisherId;
  private String adwallId;
  private String securityTokens;
  private String userId;

  public AdscendOfferItem(Context context, Map<String, String> item) {
    this.title = item.get("name");
    this.description = item.get("desc");
    this.imageUrl = item.get("image");
    this.context = context;

    UserDbHelper helper = new UserDbHelper(context);
    this.userId = helper.getUserId();
    helper.close();

    try {
      // If info is not valid JSON or lacks a key, parsing stops there, and that field and the ones
      // after it stay null.
      JSONObject info = new JSONObject(item.get("info"));
      this.publisherId = info.getString("publisherId");
      this.adwallId = info.getString("adwallId");
      this.securityTokens = info.getString("securityTokens");
    } catch (JSONException e) {
      // TODO: Do something when no config available
    }
  }

  @Override
  public Intent createIntent() {
    return OffersActivity.newIntent(context, this.publisherId, this.adwallId, this.userId);
  }

}
