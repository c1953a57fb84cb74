package com.gartazo.appoffers.offers;

import android.content.Context;
import android.content.Intent;

/**
 * An offer wall listed on the wall screen; createIntent opens that wall.
 */
public abstract class OfferItem {

  /**
   * Filled in by subclasses; the getters just return them, possibly null.
   */
  protected String title;
  protected String description;
  protected String imageUrl;
  protected Context context;

  public String getName() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getImage() {
    return imageUrl;
  }

  /**
   * Each subclass builds the intent for its own wall.
   */
  public abstract Intent createIntent();
}
