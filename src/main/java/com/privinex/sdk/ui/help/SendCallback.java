package com.privinex.sdk.ui.help;

import android.util.Log;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * If the user message is successfully sent, a dialog<br>
 * is shown and the form is cleared, otherwise a network error dialog is shown
 */
class SendCallback extends ResponseCallback
{
    final SendClickListener listener;

    SendCallback(final SendClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void failure(RetrofitError error)
    {
        // Every failure, not only one caused by the connection, shows the no-connection dialog.
        listener.fragment.showNoConnectionDialog();

        Log.d(listener.fragment.logTag, "Message sending failed: " + error.getMessage());
    }

    @Override
    public void success(Response response)
    {
        // Only 201 counts as sent. Any other success status leaves the form filled and shows
        // nothing.
        if (response.getStatus() == 201)
        {
            listener.fragment.showSentDialog();
            // The form is cleared after the dialog is shown, so a failed send keeps the user's
            // input.
            listener.fragment.resetForm();
        }
    }
}
