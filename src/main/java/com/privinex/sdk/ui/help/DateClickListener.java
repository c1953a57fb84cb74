package com.privinex.sdk.ui.help;

import android.app.DatePickerDialog;
import android.view.View;

import com.privinex.sdk.R;

import java.util.Calendar;

/**
 * When the user touches the date button,<br>
 * it shows them a dialog to pick a date
 */
class DateClickListener implements View.OnClickListener
{
    final SupportFragment fragment;

    DateClickListener(final SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // The picker opens at the stored calendar date, which is today at first and otherwise the
        // last picked date.
        new DatePickerDialog(fragment.getActivity(), R.style.ADDialogTheme, fragment.dateSetListener,
                fragment.calendar.get(Calendar.YEAR),
                fragment.calendar.get(Calendar.MONTH),
                fragment.calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
