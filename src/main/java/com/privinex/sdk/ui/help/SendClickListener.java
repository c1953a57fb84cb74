/*
 * Builds and sends a support request when the form's send button is clicked, and does nothing
 * unless SupportFragment.validate passes. Name, email and message come from the inputs and the
 * subject is the spinner position. The offer name and completion date are sent only while their
 * fields are visible, and as null otherwise. SendCallback then reports the outcome through the
 * fragment's dialogs and clears the form on success.
 */
package com.privinex.sdk.ui.help;

import android.util.Log;
import android.view.View;

import com.privinex.sdk.rest.ApiService;
import com.privinex.sdk.rest.RestClient;
import com.privinex.sdk.rest.request.SupportRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Checks for valid user input and<br>
 * sends the user's message using the<br>
 * API service.
 */
class SendClickListener implements View.OnClickListener
{
    final SupportFragment fragment;

    SendClickListener(final SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        if (fragment.validate())
        {
            ApiService service = RestClient.getService(fragment.getActivity());
            SupportRequest model = new SupportRequest();

            model.name = fragment.nameInput.getText().toString();
            // The index, not the text, is sent as a string; the third entry gives "2".
            model.subject = fragment.subjectSpinner.getSelectedItemPosition() + "";
            model.email = fragment.emailInput.getText().toString();
            model.message = fragment.messageInput.getText().toString();

            // Employ Call Back
            SendCallback callback = new SendCallback(this);

            // Check for Offer-related stuff
            if (fragment.offerNameLayout.getVisibility() == View.VISIBLE)
                model.offerName = fragment.offerNameInput.getText().toString();
            else
                model.offerName = null;

            if (fragment.offerDateButton.getVisibility() == View.VISIBLE)
            {
                // The server gets year-month-day, unlike the MM/dd/yy text that DateSetListener
                // shows on the button.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // validate has already rejected the button's placeholder texts, so calendar holds
                // a date taken from the picker.
                model.completedDate = sdf.format(fragment.calendar.getTime());

                Log.d(fragment.logTag, "completed at: " + model.completedDate);
            } else
                model.completedDate = null;


            Log.d(fragment.logTag, "SENT: " + model.toString());
            service.sendSupportRequest(model, RestClient.clientId, RestClient.clientSecret, RestClient.deviceId, callback);
        }
    }
}
