/*
 * Handles the reply to the transaction-history request that OfferHistoryFragment.loadTransactions
 * starts. A 204 status means there is no history and leaves the list as it is. Any other success
 * status has its body read as a JSON object whose "transactions" array is turned into Transaction
 * objects with Gson and shown through a new TransactionAdapter. Both failure and success hide the
 * progress bar that loadTransactions made visible.
 */
package com.privinex.sdk.ui.help;

import android.util.Log;
import android.view.View;

import com.privinex.sdk.rest.model.Transaction;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * If the offers are downloaded successfully, the server's<br>
 * response is parsed and used for populating the list in the fragment.
 */
class OfferHistoryCallback extends ResponseCallback
{
    final OfferHistoryFragment fragment;

    OfferHistoryCallback(OfferHistoryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void failure(RetrofitError error)
    {
        // String.valueOf turns a null error message into the text "null" for the log.
        Log.d(fragment.logTag, String.valueOf(error.getMessage()));

        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void success(Response response)
    {
        if (response.getStatus() == 204)
        {
            Log.d(fragment.logTag, "No transactions in history");
        } else
        {
            // Read JSON body
            String jsonString = new String(((TypedByteArray) response.getBody()).getBytes());

            // Process it
            Gson gson = new Gson();
            // Expects a body shaped like {"transactions":[...]}; a body that is not an object, or
            // that lacks this key, throws here and the list is not replaced.
            JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonObject().get("transactions").getAsJsonArray();

            Log.d(fragment.logTag, jsonArray.size() + " Transactions Received with Status Code: " + response.getStatus());

            // Add transactions to list
            List<Transaction> transactions = new ArrayList<>();

            // Each element is mapped on its own, so the list keeps the server's array order.
            for (JsonElement element : jsonArray)
                transactions.add(gson.fromJson(element, Transaction.class));

            // Set model to list
            fragment.list.setAdapter(new TransactionAdapter(fragment, fragment.getActivity(), 0, transactions));
        }

        fragment.progressBar.setVisibility(View.INVISIBLE);
    }
}
