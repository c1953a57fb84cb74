package com.privinex.sdk.ui.help;

import android.content.DialogInterface;

/**
 * Listens to the dialog shown when user can't<br>
 * send a message due to not having a connection
 */
class ErrorDialogListener implements DialogInterface.OnClickListener
{
    final SupportFragment fragment;

    ErrorDialogListener(final SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * No retry is made, and the form input stays as it was.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
