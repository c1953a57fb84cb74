/*
 * Robolectric tests of the two history tabs, credits at position 0 and claims at position 1,
 * against the stub backend. Offers are completed through Backend.call so the server holds rows. A
 * pull loads the first page, and each scroll to the last row loads the next until a toast says no
 * more data. The helpers run the main looper for 500 ms so posted work finishes, and they read
 * rows by building them from the list's adapter. The last test checks that the cached list in the
 * default preferences is cleared once the session has ended.
 */
package com.gartazo.appoffers;

import static com.gartazo.appoffers.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartazo.appoffers.fragment.HistoryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @After
    public void leaveMain() throws Exception {
        newProcess();
    }

    /**
     * Running 500 ms of looper time lets delayed posts such as pager setup or a page load finish;
     * the other test classes call this too.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The history tab's list fragment, as the pager shows it. */
    static ListFragment tab(MainActivity main, int position) {
        // Position 1 needs a tap on the second header tab, while position 0 is what the history
        // screen shows first.
        MainScreenTest.drawer(main, R.id.nav_history);
        if (position == 1) {
            ((android.view.ViewGroup) main.findViewById(R.id.tpi_header)).getChildAt(1).performClick();
        }
        settle();
        HistoryFragment history = (HistoryFragment) MainScreenTest.content(main);
        // The tag is built from the pager's id and the position, the form the pager's adapter
        // gives its pages.
        return (ListFragment) history.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pages + ":" + position);
    }

    /**
     * A pull on the list: Robolectric draws no frames, so the spinner's animation that ends a real
     * pull never finishes; the layout's refresh listener is called as that animation's end calls it.
     */
    static void pull(ListFragment tab) throws Exception {
        // The listener sits in a private field, so reflection reads it and calls it directly;
        // settle then lets the load it starts run.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(tab.getView())).onRefresh();
        settle();
    }

    static void scrollToEnd(ListView list) {
        // Moving to the last row lets the fragment see the end reached and ask for the next page.
        list.setSelection(list.getCount() - 1);
        settle();
    }

    static TextView row(ListView list, int position, int id) {
        // The adapter builds a fresh row, so even rows that were never laid out can be read.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void pointsHistoryPagesToItsEndAndIsCached() throws Exception {
        MainActivity main = MainScreenTest.signedIn("credits");
        String userId = Backend.server().user(SignInTest.header(main, R.id.email)).userId;
        // Wall 1 gets 21 offers whose points equal their number, except offer 20 at -5, then wall
        // 2 gets one long-named offer at 0. That makes 22 rows, newest first, 10 per page.
        for (int i = 1; i <= 21; i++) {
            Backend.call("offer_completed?user_id=" + userId + "&wall_id=1&offer=Offer+" + i + "&points=" + (i == 20 ? -5 : i));
        }
        Backend.call("offer_completed?user_id=" + userId + "&wall_id=2&offer=A+very+long+offer+description&points=0");

        ListFragment credits = tab(main, 0);
        ListView list = credits.getListView();
        // Nothing shows before the first pull.
        assertEquals(0, list.getCount());
        pull(credits);
        Backend.idleUntil(() -> list.getCount() == 10);
        // Row 0 is the last offer sent. Its 29-character name is cut to its first 22 characters
        // plus three dots.
        assertEquals("Personaly", row(list, 0, R.id.name).getText().toString());
        assertEquals("A very long offer desc...", row(list, 0, R.id.desc).getText().toString());
        // Zero points show in red, offer 21's points in dark text, and row 2 (offer 20 at -5) in
        // red again.
        assertEquals(Color.parseColor("#ffd1273d"), row(list, 0, R.id.points).getCurrentTextColor());
        assertEquals("Offer 21", row(list, 1, R.id.desc).getText().toString());
        assertEquals(Color.parseColor("#212121"), row(list, 1, R.id.points).getCurrentTextColor());
        assertEquals(Color.parseColor("#ffd1273d"), row(list, 2, R.id.points).getCurrentTextColor());

        // Each scroll to the end loads one page, taking the list from 10 to 20 to 22 rows with
        // offer 1 last. A fourth scroll finds none, and the count stays at 22.
        scrollToEnd(list);
        Backend.idleUntil(() -> list.getCount() == 20);
        scrollToEnd(list);
        Backend.idleUntil(() -> list.getCount() == 22);
        assertEquals("Offer 1", row(list, 21, R.id.desc).getText().toString());
        scrollToEnd(list);
        Backend.idleUntil(() -> "No more data".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, list.getCount());

        // Leaving and reopening the history shows all 22 rows at once, so loaded pages are kept
        // beyond the fragment.
        MainScreenTest.drawer(main, R.id.nav_wall);
        ListView again = tab(main, 0).getListView();
        assertEquals(22, again.getCount());
        assertEquals("Offer 1", row(again, 21, R.id.desc).getText().toString());
    }

    @Test
    public void rewardHistoryListsClaims() throws Exception {
        MainActivity main = MainScreenTest.signedIn("claims");
        String email = SignInTest.header(main, R.id.email);
        stubserver.StubServer.User user = Backend.server().user(email);
        // Earning 5000 points lets the first reward be claimed, and that claim is then the only
        // row in the claims tab.
        Backend.call("offer_completed?user_id=" + user.userId + "&wall_id=1&offer=Game&points=5000");
        MainScreenTest.rewardDetail(main);
        type(main, R.id.redemEmail, "a-rather-long-address-for-gifts@example.com");
        MainScreenTest.redeem(main, android.content.DialogInterface.BUTTON_POSITIVE);
        Backend.idleUntil(() -> "Reward claimed".equals(ShadowToast.getTextOfLatestToast()));

        ListFragment claims = tab(main, 1);
        pull(claims);
        ListView list = claims.getListView();
        Backend.idleUntil(() -> list.getCount() == 1);
        // The row shows the reward, the email cut to 22 characters plus three dots, and 500 as the
        // points.
        assertEquals("Gift card 5", row(list, 0, R.id.name).getText().toString());
        assertEquals("a-rather-long-address-...", row(list, 0, R.id.desc).getText().toString());
        assertEquals("500", row(list, 0, R.id.points).getText().toString());
        scrollToEnd(list);
        Backend.idleUntil(() -> "No more data".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(list.getCount() == 1);
    }

    @Test
    public void historyOfAnEndedSessionIsDropped() throws Exception {
        MainActivity main = MainScreenTest.signedIn("ended");
        String userId = Backend.server().user(SignInTest.header(main, R.id.email)).userId;
        Backend.call("offer_completed?user_id=" + userId + "&wall_id=1&offer=Game&points=5");
        ListFragment credits = tab(main, 0);
        pull(credits);
        Backend.idleUntil(() -> credits.getListView().getCount() == 1);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(prefs.getString("creditHistory_list", "").contains("Game"));

        // The session is ended on the server through the API client on its own thread, without the
        // app's logout screen.
        java.util.concurrent.atomic.AtomicBoolean ended = new java.util.concurrent.atomic.AtomicBoolean();
        new Thread(() -> ended.set(new com.gartazo.appoffers.api.ApiClient(main).logout() != null)).start();
        Backend.idleUntil(ended::get);
        // The next pull is refused with a toast, the cached list becomes empty and the saved page
        // becomes 0. The defaults x and 1 prove these values were written and were not simply
        // missing.
        pull(credits);
        Backend.idleUntil(() -> "Please sign in again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString("creditHistory_list", "x"));
        assertEquals(0, prefs.getInt("creditHistory_currPage", 1));
    }
}
