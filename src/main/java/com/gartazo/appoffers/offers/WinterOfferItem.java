/*
 * Builds an offer-wall entry from a server row map, with the user id from the local database and a
 * wall address from the JSON under info. createIntent hands the address to the app's wall activity
 * as the wallUrl extra.
 */
package com.gartazo.appoffers.offers;

import android.content.Context;
import android.content.Intent;

import com.gartazo.appoffers.WinterActivity;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WinterOfferItem extends OfferItem {

  protected String wallUrl;
  protected String userId;

  public WinterOfferItem(Context context, Map<String, String> item) {
    this.title = item.get("name");
    this.description = item.get("desc");
    this.imageUrl = item.get("image");
    this.context = context;

    UserDbHelper helper = new UserDbHelper(context);
    this.userId = helper.getUserId();
    helper.close();

    try {
      this.wallUrl = new JSONObject(item.get("info")).getString("wallUrl");
    } catch (JSONException e) {
      // TODO: Do something when no config available
    }
  }

  @Override
  public Intent createIntent() {
    Intent intent = new Intent(context, WinterActivity.class);
    // The user id is appended directly to wallUrl, so the configured address must end where the id
    // belongs; for example, a base ending in "uid=" with user 42 gives "...uid=42".
    intent.putExtra("wallUrl", this.wallUrl + this.userId);

    return intent;
  }
}
