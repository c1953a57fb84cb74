package com.privinex.sdk.ui.help;

import android.view.View;
import android.widget.AdapterView;

import com.privinex.sdk.ui.FAQView;

/**
 * Sets questions list to be clickable and<br>
 * shows answers when the user clicks on questions
 */
class FaqItemClickListener implements AdapterView.OnItemClickListener
{
    final FaqFragment fragment;

    FaqItemClickListener(final FaqFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Each row is a FAQView created by FaqAdapter, so the cast holds. Tapping flips the answer's
     * visibility for that row only.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ((FAQView) view).toggle();
    }
}
