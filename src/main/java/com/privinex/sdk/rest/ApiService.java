package com.privinex.sdk.rest;

import com.privinex.sdk.rest.request.SupportRequest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The SDK's backend; every call names the publisher, the adwall and the user it is made for.
 */
public interface ApiService
{
    /**
     * Both calls carry the three ids as query parameters on every request; only the support form
     * goes in the body.
     */
    @POST("/support")
    void sendSupportRequest(@Body SupportRequest request, @Query("client_id") String clientId,
            @Query("client_secret") String clientSecret, @Query("device_id") String deviceId,
            Callback<Response> callback);

    /**
     * The list arrives as a raw Response on the callback, not as parsed Transaction objects.
     */
    @GET("/transactions")
    void fetchTransactions(@Query("client_id") String clientId, @Query("client_secret") String clientSecret,
            @Query("device_id") String deviceId, Callback<Response> callback);
}
