/*
 * Shows or hides the offer-related parts of the support form when one of its two radio buttons,
 * Yes or No, is clicked; one instance serves both, told apart by view id. Yes hides the "unable"
 * text and shows the message, offer name, completion date fields and the send button, while No
 * does the reverse. A click that leaves the button unchecked matches neither branch and changes
 * nothing.
 */
package com.privinex.sdk.ui.help;

import android.view.View;
import android.widget.RadioButton;

import com.privinex.sdk.R;

/**
 * Listens for when a user checks a radio button
 */
class RadioClickListener implements View.OnClickListener
{
    final SupportFragment fragment;

    RadioClickListener(final SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        boolean checked = ((RadioButton) view).isChecked();

        if (view.getId() == R.id.fragment_support_yes_radiobtn && checked)
        {
            fragment.unableText.setVisibility(View.GONE);

            // Show send button
            fragment.sendButton.setVisibility(View.VISIBLE);
            fragment.messageInputLayout.setVisibility(View.VISIBLE);
            fragment.offerNameLayout.setVisibility(View.VISIBLE);
            fragment.offerDateButton.setVisibility(View.VISIBLE);
            fragment.completedDateText.setVisibility(View.VISIBLE);
            // Focus starts on the date button; once a date is picked, DateSetListener moves it on
            // to the offer name input.
            fragment.offerDateButton.requestFocus();
        } else if (view.getId() == R.id.fragment_support_no_radiobtn && checked)
        {
            fragment.unableText.setVisibility(View.VISIBLE);
            fragment.sendButton.setVisibility(View.GONE);
            fragment.messageInputLayout.setVisibility(View.GONE);
            fragment.offerNameLayout.setVisibility(View.GONE);
            fragment.offerDateButton.setVisibility(View.GONE);
            fragment.completedDateText.setVisibility(View.GONE);
        }
    }
}
