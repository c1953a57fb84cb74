/*
 * Builds an offer-wall entry from a server row map, with the user id from the local database and
 * an app hash from the JSON under info. createIntent builds an intent for the app's wall activity
 * and, before returning it, makes an SDK call with the context, app hash and user id.
 */
package com.gartazo.appoffers.offers;

import android.content.Context;
import android.content.Intent;

import com.gartazo.appoffers.PersonalyActivity;
import com.gartazo.appoffers.database.UserDbHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalyOfferItem extends OfferItem {

  protected String userId;
  protected String appHash;

  public PersonalyOfferItem(Context context, Map<String, String> item) {
    this.title = item.get("name");
    this.description = item.get("desc");
    this.imageUrl = item.get("image");
    this.context = context;

    UserDbHelper helper = new UserDbHelper(context);
    this.userId = helper.getUserId();
    helper.close();

    try {
      JSONObject info = new JSONObject(item.get("info"));
      this.appHash = info.getString("appHash");
    } catch (JSONException e) {
      // TODO: Do something when no config available
    }
  }

  @Override
  public Intent createIntent() {
    Intent i = new Intent(this.context, PersonalyActivity.class);
    // This call runs each time an intent is built, before the caller starts the activity.
    ly.persona.sdk.a_2.a(this.context, this.appHash, this.userId);
    return i;
  }
}
