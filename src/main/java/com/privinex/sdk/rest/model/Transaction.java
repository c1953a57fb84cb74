package com.privinex.sdk.rest.model;

import com.google.gson.annotations.SerializedName;

/**
 * One completed offer, as the SDK's backend lists it.
 */
public class Transaction
{
    /**
     * JSON key offer_name; points and date map by their own names, both kept as text.
     */
    @SerializedName("offer_name")
    public String offerName;
    public String points;
    public String date;
}
