package com.privinex.sdk.ui.help;

import android.content.DialogInterface;

/**
 * Listens to the dialog shown after the form is sent; does nothing
 */
class SentDialogListener implements DialogInterface.OnClickListener
{
    final SupportFragment fragment;

    SentDialogListener(final SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * No extra action is taken; the dialog closes on its own after the button press.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
