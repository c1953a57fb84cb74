/*
 * Tests OffersActivity under Robolectric against the stub server. Each test opens the activity
 * with a fixed pair of ids and a chosen user id, then works its FAQ list, its support form or its
 * offer history. open makes sure the server is running before the activity is built. The helpers
 * idle the looper after each action so the UI has reacted before a check runs. The user id chooses
 * whose history loads and is sent with support requests.
 */
package com.privinex.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.design.widget.TextInputLayout;

import com.google.gson.JsonObject;
import com.privinex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {

    /**
     * The three strings passed to newIntent come back in a sent support request as client_id,
     * client_secret and device_id, as supportFormIsSentAndReset checks.
     */
    private OffersActivity open(String userId) throws Exception {
        Backend.server();
        OffersActivity activity = Robolectric.buildActivity(OffersActivity.class,
                OffersActivity.newIntent(RuntimeEnvironment.getApplication(), "pub-1", "wall-2", userId))
                .setup().get();
        Backend.idleUntil(() -> true);
        return activity;
    }

    /**
     * Screens is package-private in the app's package, so its account helper is not visible here.
     * The same registration call is therefore repeated.
     */
    private static String userWithId(String email) throws Exception {
        Backend.call("register", "fname", "ann", "lname", "lee", "email", email, "password", "secret1");
        return Backend.server().user(email).userId;
    }

    /**
     * The generic return type lets a caller assign the result to any View subtype without a cast.
     * A mismatch throws ClassCastException at the assignment.
     */
    private static <T extends View> T view(OffersActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(OffersActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /**
     * Reads the error from the TextInputLayout that wraps a field, not from the EditText inside
     * it. Callers must therefore pass the layout ids.
     */
    private static CharSequence error(OffersActivity activity, int layoutId) {
        return ((TextInputLayout) view(activity, layoutId)).getError();
    }

    /**
     * Spinner selection callbacks arrive through the main looper, so the idle lets the form react
     * to the new subject before the caller checks it.
     */
    private static void selectSubject(OffersActivity activity, int position) {
        ((Spinner) view(activity, R.id.fragment_support_subject_spinner)).setSelection(position);
        Backend.idleUntil(() -> true);
    }

    private static OffersActivity openSupport(OffersActivity activity) {
        view(activity, R.id.activity_offers_support).performClick();
        Backend.idleUntil(() -> true);
        return activity;
    }

    /**
     * The list must have one row per support question, and row 0's answer must match
     * support_answers[0]. The answer starts hidden, and each tap on the row toggles it.
     */
    @Test
    public void faqTapShowsThenHidesTheAnswer() throws Exception {
        OffersActivity activity = open("1");
        ListView list = view(activity, R.id.fragment_faq_list);
        assertEquals(activity.getResources().getStringArray(R.array.support_questions).length, list.getCount());
        FAQView row = (FAQView) list.getChildAt(0);
        TextView answer = row.findViewById(R.id.list_item_faq_answer);
        assertEquals(activity.getResources().getStringArray(R.array.support_answers)[0], answer.getText().toString());
        assertEquals(View.GONE, answer.getVisibility());

        list.performItemClick(row, 0, 0);
        assertEquals(View.VISIBLE, answer.getVisibility());
        list.performItemClick(row, 0, 0);
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void supportFormIsSentAndReset() throws Exception {
        OffersActivity activity = openSupport(open("77"));
        selectSubject(activity, 2);
        type(activity, R.id.fragment_support_name_input, "Ann Lee");
        type(activity, R.id.fragment_support_email_input, "ann@example.com");
        type(activity, R.id.fragment_support_message_input, "Where are my points?");
        // Taking the count first means requests stored by other tests do not affect the check.
        int before = Backend.server().supportRequests().size();

        view(activity, R.id.fragment_support_send_btn).performClick();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        List<JsonObject> stored = Backend.server().supportRequests();
        assertEquals(before + 1, stored.size());
        JsonObject request = stored.get(stored.size() - 1);
        assertEquals("Ann Lee", request.get("name").getAsString());
        // The subject is sent as the spinner position. selectSubject with 2 is stored as "2".
        assertEquals("2", request.get("subject").getAsString());
        assertEquals("pub-1", request.get("client_id").getAsString());
        assertEquals("wall-2", request.get("client_secret").getAsString());
        assertEquals("77", request.get("device_id").getAsString());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_sent), shadowOf(dialog).getTitle().toString());
        // After a successful send, the form is cleared: the name field is empty and the spinner is
        // back at position 0.
        assertEquals("", ((EditText) view(activity, R.id.fragment_support_name_input)).getText().toString());
        assertEquals(0, ((Spinner) view(activity, R.id.fragment_support_subject_spinner)).getSelectedItemPosition());
    }

    @Test
    public void supportWithoutServerShowsNoConnection() throws Exception {
        OffersActivity activity = openSupport(open("78"));
        selectSubject(activity, 3);
        type(activity, R.id.fragment_support_name_input, "Ann Lee");
        type(activity, R.id.fragment_support_email_input, "ann@example.com");
        type(activity, R.id.fragment_support_message_input, "Hello");
        // With the server stopped, sending must show the no_connection dialog and keep the typed
        // text.
        Backend.stop();
        try {
            view(activity, R.id.fragment_support_send_btn).performClick();
            Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restarted in finally so the server is running again even if the wait fails, for the
            // remaining tests that use it.
            Backend.server();
        }
        assertEquals(activity.getString(R.string.no_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Ann Lee", ((EditText) view(activity, R.id.fragment_support_name_input)).getText().toString());
    }

    /**
     * Checks how visibility follows the subject and the radio answer. With no subject chosen, the
     * send button and the question are hidden. Subject 1 shows the question but keeps send and
     * message hidden until it is answered. Yes shows send, offer name, message and date. No hides
     * those four and shows the unable text. Subject 3 shows message and send and hides both the
     * question and the unable text.
     */
    @Test
    public void subjectAndRadioChoiceDecideTheForm() throws Exception {
        OffersActivity activity = openSupport(open("1"));
        View send = view(activity, R.id.fragment_support_send_btn);
        View question = view(activity, R.id.fragment_support_24hrs_root);
        View offerName = view(activity, R.id.fragment_support_offername_layout);
        View message = view(activity, R.id.fragment_support_message_layout);
        View date = view(activity, R.id.fragment_support_offer_date);
        View unable = view(activity, R.id.fragment_support_unable_text);

        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.GONE, question.getVisibility());

        selectSubject(activity, 1);
        assertEquals(View.VISIBLE, question.getVisibility());
        assertEquals(View.GONE, send.getVisibility());
        assertEquals(View.GONE, message.getVisibility());

        view(activity, R.id.fragment_support_yes_radiobtn).performClick();
        for (View shown : new View[] {send, offerName, message, date}) {
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
        assertEquals(View.GONE, unable.getVisibility());

        view(activity, R.id.fragment_support_no_radiobtn).performClick();
        assertEquals(View.VISIBLE, unable.getVisibility());
        for (View hidden : new View[] {send, offerName, message, date}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }

        selectSubject(activity, 3);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, question.getVisibility());
        assertEquals(View.GONE, unable.getVisibility());
    }

    /**
     * With subject 1 and yes, each send reports only the first failing field: name, then an empty
     * email, then a malformed email, then the date, the offer name and the message. A field that
     * now passes loses its earlier error.
     */
    @Test
    public void supportErrorsComeInFieldOrder() throws Exception {
        OffersActivity activity = openSupport(open("1"));
        selectSubject(activity, 1);
        view(activity, R.id.fragment_support_yes_radiobtn).performClick();
        Button send = view(activity, R.id.fragment_support_send_btn);
        Button date = view(activity, R.id.fragment_support_offer_date);

        send.performClick();
        assertEquals(activity.getString(R.string.name_required), error(activity, R.id.fragment_support_name_layout));
        assertNull(error(activity, R.id.fragment_support_email_layout));

        type(activity, R.id.fragment_support_name_input, "Ann");
        send.performClick();
        assertNull(error(activity, R.id.fragment_support_name_layout));
        assertEquals(activity.getString(R.string.email_required), error(activity, R.id.fragment_support_email_layout));

        type(activity, R.id.fragment_support_email_input, "not-an-email");
        send.performClick();
        assertEquals(activity.getString(R.string.valid_email_required), error(activity, R.id.fragment_support_email_layout));

        type(activity, R.id.fragment_support_email_input, "ann@example.com");
        send.performClick();
        assertNull(error(activity, R.id.fragment_support_email_layout));
        // The missing date stops validation before the offer name field. It shows only as the
        // button keeping its prompt text, not as a layout error.
        assertEquals("Please tap here to select date", date.getText().toString());
        assertNull(error(activity, R.id.fragment_support_offername_layout));

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so month 2 is shown as 03 in the button's label.
        picker.updateDate(2024, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> true);
        assertEquals("03/07/24", date.getText().toString());

        send.performClick();
        assertEquals(activity.getString(R.string.offer_name_required), error(activity, R.id.fragment_support_offername_layout));

        type(activity, R.id.fragment_support_offername_input, "Play a game");
        send.performClick();
        assertNull(error(activity, R.id.fragment_support_offername_layout));
        assertEquals(activity.getString(R.string.message_required), error(activity, R.id.fragment_support_message_layout));
    }

    @Test
    public void offerHistoryListsTheUsersTransactionsNewestFirst() throws Exception {
        String userId = userWithId("history-" + System.nanoTime() + "@example.com");
        // Of the three completions, only the two on wall 8 are expected in the list; the wall 1
        // completion must be left out.
        Backend.call("offer_completed?user_id=" + userId + "&wall_id=8&offer=First+offer&points=40");
        Backend.call("offer_completed?user_id=" + userId + "&wall_id=8&offer=Second+offer&points=60");
        Backend.call("offer_completed?user_id=" + userId + "&wall_id=1&offer=Not+this+wall&points=5");

        OffersActivity activity = open(userId);
        view(activity, R.id.activity_offers_history).performClick();
        // The null check covers the time before the history fragment is inflated. Waiting for the
        // progress bar to stop being visible means loading has finished.
        Backend.idleUntil(() -> activity.findViewById(R.id.fragment_offer_history_progressbar) != null
                && view(activity, R.id.fragment_offer_history_progressbar).getVisibility() != View.VISIBLE);

        ListView list = view(activity, R.id.fragment_offer_history_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds the row straight from the adapter, whether or not
        // the ListView has laid out its children. Position 0 must be the later of the two
        // completions, the one worth 60 points.
        TransactionView newest = (TransactionView) list.getAdapter().getView(0, null, list);
        assertEquals("Second offer", ((TextView) newest.findViewById(R.id.list_item_transaction_name)).getText().toString());
        assertEquals("60", ((TextView) newest.findViewById(R.id.list_item_transaction_points)).getText().toString());
    }

    @Test
    public void offerHistoryOfAUserWithNoneIsEmpty() throws Exception {
        OffersActivity activity = open(userWithId("none-" + System.nanoTime() + "@example.com"));
        view(activity, R.id.activity_offers_history).performClick();
        Backend.idleUntil(() -> activity.findViewById(R.id.fragment_offer_history_progressbar) != null
                && view(activity, R.id.fragment_offer_history_progressbar).getVisibility() != View.VISIBLE);

        ListView list = view(activity, R.id.fragment_offer_history_list);
        // Accepts either no adapter at all or an empty one as an empty history.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
    }
}
