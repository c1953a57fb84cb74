package com.privinex.sdk.ui.help;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Listens to the date of completion button and<br>
 * displays the chosen date in the button after the user selects a date
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener
{
    final SupportFragment fragment;

    DateSetListener(final SupportFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day)
    {
        // The button shows a short US date, for example 03/07/24, while SendClickListener formats
        // the same calendar as yyyy-MM-dd.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
        fragment.calendar.set(Calendar.YEAR, year);
        // month is zero-based, as it is in Calendar, so it is stored unchanged.
        fragment.calendar.set(Calendar.MONTH, month);
        fragment.calendar.set(Calendar.DAY_OF_MONTH, day);

        fragment.offerDateButton.setText(sdf.format(fragment.calendar.getTime()));
        fragment.offerDateButton.setTextColor(fragment.getResources().getColor(android.R.color.black));
        // After a date is chosen, focus moves on to the offer name field, which comes next in the
        // form.
        fragment.focusField(fragment.offerNameInput);
    }
}
