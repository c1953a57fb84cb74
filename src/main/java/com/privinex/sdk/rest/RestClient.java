package com.privinex.sdk.rest;

import android.content.Context;

import com.privinex.sdk.R;

import retrofit.RestAdapter;

/**
 * Holds the ids the offers screen was opened with and builds the service on the SDK's URL setting.
 */
public class RestClient
{
    /**
     * Set in OffersActivity.onCreate from its extras, and null until that screen has been created
     * once.
     */
    public static String clientId;
    public static String clientSecret;
    public static String deviceId;

    public static ApiService getService(Context context)
    {
        // Builds a new adapter on every call, pointed at the URL held in resources.
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.sdk_server_url))
                .build()
                .create(ApiService.class);
    }
}
