/*
 * Holds the support form, and its package-private fields are read and changed directly by the
 * listener classes in this package. The subject spinner decides which parts show: position 1 shows
 * a yes/no question, positions 2 and 3 show the message field and the send button, and any other
 * position hides them all. The radio, date and send listeners then show fields, fill the calendar
 * and call validate; SendCallback calls showSentDialog, showNoConnectionDialog and resetForm. All
 * views are looked up in onCreateView, so these methods and the listeners work only after the view
 * exists.
 */
package com.privinex.sdk.ui.help;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.util.SdkUtils;

import java.util.Calendar;

/**
 * Form used by the user to send support messages.
 */
public class SupportFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    final String logTag = SdkUtils.prefixWithSdkName(this.getClass().getSimpleName());
    EditText nameInput, emailInput, messageInput, offerNameInput;
    /**
     * messageInputLayout and messageErrorLayout are looked up by the same id, so both point at one
     * view.
     */
    TextInputLayout messageInputLayout, offerNameLayout;
    private TextInputLayout messageErrorLayout;
    private ViewGroup dayRoot;
    private RadioButton yesButton, noButton;
    TextView unableText, completedDateText;
    Spinner subjectSpinner;
    Button sendButton, offerDateButton;
    /**
     * Starts at the current date, seeds the date picker and receives the picked date; resetForm
     * leaves it unchanged.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * One listener, created with the fragment, is handed to every DatePickerDialog that
     * DateClickListener opens.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

    public static SupportFragment newInstance()
    {
        return new SupportFragment();
    }

    final void focusField(EditText inputToFocus)
    {
        // In touch mode a view must be focusable in touch mode before requestFocus can move focus
        // to it; the keyboard is then asked for implicitly.
        inputToFocus.setFocusableInTouchMode(true);
        inputToFocus.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputToFocus, InputMethodManager.SHOW_IMPLICIT);
    }

    final void showSentDialog()
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(R.string.your_inquiry).setTitle(R.string.msg_sent);
        // The OK listener does nothing, so the button only closes the dialog.
        alertBuilder.setPositiveButton(R.string.ok, new SentDialogListener(this));
        alertBuilder.create().show();
    }

    final void showNoConnectionDialog()
    {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(R.string.check_internet).setTitle(R.string.no_connection);
        alertBuilder.setPositiveButton(R.string.ok, new ErrorDialogListener(this));
        alertBuilder.create().show();
    }

    /**
     * Checks name, email, completion date, offer name and message in that order and stops at the
     * first failure, showing its error and focusing it; it returns true only when all pass. Fields
     * that pass have their error cleared, while fields after a failure keep whatever error state
     * they had before.
     */
    final boolean validate()
    {
        // ********* name field ***************
        TextInputLayout nameErrorLayout = (TextInputLayout) getView().findViewById(R.id.fragment_support_name_layout);
        if (TextUtils.isEmpty(nameInput.getText().toString()))
        {
            nameErrorLayout.setErrorEnabled(true);
            nameErrorLayout.setError(getResources().getString(R.string.name_required));
            focusField(nameInput);

            return false;
        } else
            nameErrorLayout.setErrorEnabled(false);

        // ********* email field ***************
        TextInputLayout emailErrorLayout = (TextInputLayout) getView().findViewById(R.id.fragment_support_email_layout);
        if (TextUtils.isEmpty(emailInput.getText().toString()))
        {
            emailErrorLayout.setErrorEnabled(true);
            emailErrorLayout.setError(getResources().getString(R.string.email_required));
            focusField(emailInput);

            return false;
        } else
            emailErrorLayout.setErrorEnabled(false);

        // Runs only on non-empty text and uses the platform's email pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches())
        {
            emailErrorLayout.setErrorEnabled(true);
            emailErrorLayout.setError(getResources().getString(R.string.valid_email_required));
            focusField(emailInput);

            return false;
        } else
            emailErrorLayout.setErrorEnabled(false);

        // ********* date of completion ***************
        if (offerDateButton.getVisibility() == View.VISIBLE)
        {
            // The button text is the only sign that a date was picked: DateSetListener replaces it
            // with the formatted date, while resetForm and this check put back one of the two
            // placeholder texts.
            String completedString = offerDateButton.getText().toString();

            if (completedString.equals(getResources().getString(R.string.date_completed)) || completedString.equals("Please tap here to select date"))
            {
                // The red prompt is itself treated as "not picked" on the next check;
                // DateSetListener sets the colour back to black.
                offerDateButton.setText("Please tap here to select date");
                offerDateButton.setTextColor(Color.parseColor("#FF0000"));
                offerDateButton.requestFocus();

                return false;
            }
        }

        // ********* offer name field ***************
        if (TextUtils.isEmpty(offerNameInput.getText().toString()) && offerNameLayout.getVisibility() == View.VISIBLE)
        {
            // The offer name is required only while its layout is visible, which depends on the
            // Yes answer.
            offerNameLayout.setErrorEnabled(true);
            offerNameLayout.setError(getResources().getString(R.string.offer_name_required));
            focusField(offerNameInput);

            return false;
        } else
            offerNameLayout.setErrorEnabled(false);

        // ********* message field ***************
        if (TextUtils.isEmpty(messageInput.getText().toString()))
        {
            messageErrorLayout.setErrorEnabled(true);
            messageErrorLayout.setError(getResources().getString(R.string.message_required));
            focusField(messageInput);

            return false;
        } else
            messageErrorLayout.setErrorEnabled(false);

        // Reached only when every visible field passed its check.
        return true;

    }

    /**
     * Focuses the name field and shows the keyboard
     */
    public void focusNameInput()
    {
        focusField(nameInput);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_support, container, false);

        // Initialize fields
        nameInput = (EditText) root.findViewById(R.id.fragment_support_name_input);
        emailInput = (EditText) root.findViewById(R.id.fragment_support_email_input);
        messageInput = (EditText) root.findViewById(R.id.fragment_support_message_input);
        messageInputLayout = (TextInputLayout) root.findViewById(R.id.fragment_support_message_layout);
        dayRoot = (ViewGroup) root.findViewById(R.id.fragment_support_24hrs_root);
        yesButton = (RadioButton) root.findViewById(R.id.fragment_support_yes_radiobtn);
        noButton = (RadioButton) root.findViewById(R.id.fragment_support_no_radiobtn);
        unableText = (TextView) root.findViewById(R.id.fragment_support_unable_text);
        offerNameLayout = (TextInputLayout) root.findViewById(R.id.fragment_support_offername_layout);
        offerNameInput = (EditText) root.findViewById(R.id.fragment_support_offername_input);
        messageErrorLayout = (TextInputLayout) root.findViewById(R.id.fragment_support_message_layout);
        completedDateText = (TextView) root.findViewById(R.id.fragment_support_what_date_completed);


        // **************** Dropdown list ****************
        subjectSpinner = (Spinner) root.findViewById(R.id.fragment_support_subject_spinner);
        // The listener is set before the adapter; Android normally reports the first selection
        // too, so position 0's hiding runs on first display.
        subjectSpinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.support_subjects, android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(adapter);

        sendButton = (Button) root.findViewById(R.id.fragment_support_send_btn);

        // **************** Click logic ****************
        sendButton.setOnClickListener(new SendClickListener(this));

        // Date button logic
        offerDateButton = (Button) root.findViewById(R.id.fragment_support_offer_date);

        // Clearing the transformation drops the button's caps styling, so the date and the prompt
        // appear exactly as set.
        offerDateButton.setTransformationMethod(null);
        offerDateButton.setOnClickListener(new DateClickListener(this));

        // Radio button logic
        RadioClickListener radioClickListener = new RadioClickListener(this);
        // One listener serves both radio buttons.
        yesButton.setOnClickListener(radioClickListener);
        noButton.setOnClickListener(radioClickListener);

        return root;
    }

    /**
     * Called after a 201 reply. The date button gets its date_completed placeholder back, so
     * validate again treats the date as not picked. Sending is possible only from subject 1, 2 or
     * 3, so selecting 0 here changes the selection, and onItemSelected then hides every section.
     */
    public void resetForm()
    {
        // Clear fields
        nameInput.setText("");
        emailInput.setText("");
        messageInput.setText("");
        offerNameInput.setText("");
        offerDateButton.setText(getResources().getString(R.string.date_completed));
        offerDateButton.setTextColor(getResources().getColor(android.R.color.black));

        // Clear checked radio button
        RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.fragment_support_radiogroup);
        // clearCheck fires no click, so RadioClickListener does not run; the sections it showed
        // stay until onItemSelected hides them.
        radioGroup.clearCheck();

        // set spinner to first category
        subjectSpinner.setSelection(0);
    }

    /**
     * Based on the item selected it will<br>
     * set the view appropriately
     *
     * @param parent the spinner
     * @param view  the list item view
     * @param position position on list
     * @param id position on list
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Each subject starts from the same state: the radio choice is cleared, and every optional
        // section and its errors are hidden. Only then is its own part shown. For example, moving
        // from subject 1 with Yes picked to subject 2 hides the offer and date fields and shows
        // only the message and send button.
        RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.fragment_support_radiogroup);
        radioGroup.clearCheck();

        offerNameLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        unableText.setVisibility(View.GONE);
        dayRoot.setVisibility(View.GONE);
        messageInputLayout.setVisibility(View.GONE);
        offerDateButton.setVisibility(View.GONE);
        completedDateText.setVisibility(View.GONE);

        messageErrorLayout.setErrorEnabled(false);
        offerNameLayout.setErrorEnabled(false);

        if (position == 1)
        {
            messageInputLayout.setVisibility(View.GONE);
            dayRoot.setVisibility(View.VISIBLE);
        }
        else if (position == 2 || position == 3)
        {
            messageInputLayout.setVisibility(View.VISIBLE);
            dayRoot.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);

            // Moves the cursor and keyboard straight to the message, the only input these subjects
            // add.
            focusField(messageInput);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
