/*
 * Robolectric tests of the signed-in main screen: drawer navigation, the back-press exit, sharing
 * the invite code, the offer-wall list, claiming rewards and linking a social account. Its static
 * helpers are reused by the other test classes. signedIn makes and signs in a fresh account,
 * drawer and tapRow simulate taps, and content and rowNames read what is shown. The helpers that
 * tap idle the stub backend afterwards, so their effects finish before the caller asserts.
 */
package com.gartazo.appoffers;

import static com.gartazo.appoffers.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartazo.appoffers.fragment.EarnMoreFragment;
import com.gartazo.appoffers.fragment.HistoryFragment;
import com.gartazo.appoffers.fragment.OfferWallFragment;
import com.gartazo.appoffers.fragment.RewardFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void leaveMain() throws Exception {
        newProcess();
    }

    /**
     * The name seeds a new email, and the password is fixed at secret1, which other tests reuse
     * when they sign in again.
     */
    static MainActivity signedIn(String name) throws Exception {
        String email = newEmail(name);
        account(email, "secret1");
        return signIn(email, "secret1");
    }

    /** Taps the drawer's row with this item's title. */
    static void drawer(MainActivity main, int itemId) {
        // Only the menu item's title is known, so the drawn rows are found by that text and the
        // last match is clicked.
        NavigationView nav = main.findViewById(R.id.nvView);
        CharSequence title = nav.getMenu().findItem(itemId).getTitle();
        List<View> rows = new ArrayList<View>();
        // findViewsWithText takes an ArrayList, hence the cast; the list was created as one.
        nav.findViewsWithText((ArrayList<View>) rows, title, View.FIND_VIEWS_WITH_TEXT);
        rows.get(rows.size() - 1).performClick();
        Backend.idleUntil(() -> true);
    }

    static boolean checked(MainActivity main, int itemId) {
        return ((NavigationView) main.findViewById(R.id.nvView)).getMenu().findItem(itemId).isChecked();
    }

    /**
     * Every drawer screen is placed in this same frame.
     */
    static Object content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** A tap on a RecyclerView row, as a finger makes it. */
    static void tapRow(RecyclerView list, int position) {
        // Robolectric lays nothing out unless asked, so a fixed 480 by 2000 size gives rows real
        // positions. The tap lands 5 pixels in from the row's left edge at its vertical middle;
        // for example, a row with top 200 and height 100 is hit at y 250.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Rows are taken as children of the list's first child, the same shape rowNames reads.
        View row = ((ViewGroup) list.getChildAt(0)).getChildAt(position);
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 10 ms later at the same point act as one tap on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        Backend.idleUntil(() -> true);
    }

    static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void drawerSwapsScreensAndOpensTheOthers() throws Exception {
        MainActivity main = signedIn("drawer");
        // Items, screens and titles are kept in matching order, and the loop ends on the wall so
        // the next part starts from it.
        int[] items = {R.id.nav_earnmore, R.id.nav_rewards, R.id.nav_history, R.id.nav_wall};
        Class<?>[] screens = {EarnMoreFragment.class, RewardFragment.class, HistoryFragment.class, OfferWallFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertTrue(screens[i].isInstance(content(main)));
            assertEquals(main.getString(new int[] {R.string.nav_earnmore, R.string.nav_rewards, R.string.nav_history,
                    R.string.nav_wall}[i]), text(main, R.id.toolbar_title));
            assertTrue(checked(main, items[i]));
        }
        // These items open their own activities while the checked item and the content stay on the
        // wall.
        int[] others = {R.id.nav_profile, R.id.nav_changepass, R.id.nav_logout};
        Class<?>[] activities = {ProfileActivity.class, ChangePassActivity.class, LogoutActivity.class};
        for (int i = 0; i < others.length; i++) {
            drawer(main, others[i]);
            assertEquals(activities[i].getName(), opened(main).getComponent().getClassName());
            assertTrue(checked(main, R.id.nav_wall));
            assertTrue(content(main) instanceof OfferWallFragment);
        }

        // The first back press only shows a toast, and a second one right after finishes the
        // screen.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backPressWaitsTwoSecondsAtMost() throws Exception {
        MainActivity main = signedIn("back");
        main.onBackPressed();
        // 2100 ms pass before the second press, so it counts as a first press again and the screen
        // stays.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void earnMoreSharesTheInviteCode() throws Exception {
        MainActivity main = signedIn("earn");
        String userId = Backend.server().user(header(main, R.id.email)).userId;
        drawer(main, R.id.nav_earnmore);
        // The invite code shown is the user's backend id. The share goes through a chooser
        // wrapping an ACTION_SEND whose text holds that id.
        assertEquals(userId, text(main, R.id.inviteCode));
        click(main, R.id.share);
        Intent chooser = opened(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(userId));
    }

    static String shown(android.app.Activity screen) {
        StringBuilder shown = new StringBuilder();
        ArrayList<View> views = new ArrayList<View>();
        // Every text containing a colon and a space is collected, one per line; the wall screens
        // checked below show their ids in that form.
        screen.getWindow().getDecorView().findViewsWithText(views, ": ", View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            shown.append(((TextView) view).getText()).append('\n');
        }
        return shown.toString();
    }

    @Test
    public void offerWallListsKnownEnabledWallsAndOpensThem() throws Exception {
        MainActivity main = signedIn("wall");
        String userId = Backend.server().user(header(main, R.id.email)).userId;
        RecyclerView list = main.findViewById(R.id.list_wall);
        // The list must hold these six walls in this order, and each tap below opens the wall at
        // that position.
        assertEquals(java.util.Arrays.asList("Fyber", "Personaly", "Winter", "Woobi", "OfferToro", "Adscend"), rowNames(list));

        tapRow(list, 0);
        String fyber = shown(start(com.fyber.ads.ofw.OfferWallActivity.class, opened(main)));
        assertTrue(fyber, fyber.contains("appId: fy-app-11") && fyber.contains("userId: " + userId));
        // After the first wall opens, the server's user record must gain an agent value. The
        // IOException is wrapped because the condition cannot throw it.
        Backend.idleUntil(() -> {
            try {
                return Backend.server().user(header(main, R.id.email)).agent != null;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });

        // The second wall's screen starts a further activity, naming the wall and passing its ids
        // as name: value strings.
        tapRow(list, 1);
        start(PersonalyActivity.class, opened(main));
        Intent personaly = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("Personaly", personaly.getStringExtra("wall"));
        assertTrue(java.util.Arrays.asList(personaly.getStringArrayExtra("ids")).contains("appHash: pe-hash-22"));

        tapRow(list, 2);
        WinterActivity winter = start(WinterActivity.class, opened(main));
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) winter.findViewById(android.R.id.content)).getChildAt(0);
        // The third wall loads a page from the stub server with the user's id as query.
        assertEquals("http://127.0.0.1:8642/img/wall_winter.png?user=" + userId, shadowOf(web).getLastLoadedUrl());

        tapRow(list, 3);
        WoobiActivity woobi = start(WoobiActivity.class, opened(main));
        Intent woobiWall = shadowOf(woobi).getNextStartedActivity();
        assertTrue(java.util.Arrays.asList(woobiWall.getStringArrayExtra("ids")).contains("appId: wo-app-55"));
        // The fourth wall starts another activity and finishes itself.
        assertTrue(woobi.isFinishing());

        tapRow(list, 4);
        String toro = shown(start(com.offertoro.sdk.ui.activity.OfferToroWallActivity.class, opened(main)));
        assertTrue(toro, toro.contains("pubId: ot-pub-7") && toro.contains("secretKey: ot-secret-777"));

        // The last wall opens this project's SDK screen, with the adwall and user ids under the
        // keys OffersActivity reads.
        tapRow(list, 5);
        Intent offers = opened(main);
        assertEquals(com.privinex.sdk.ui.OffersActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals("ad-wall-88", offers.getStringExtra("adwallId"));
        assertEquals(userId, offers.getStringExtra("userId"));
    }

    /** Opens the rewards and the detail of the first one. */
    static RecyclerView rewardDetail(MainActivity main) {
        // Ends on the detail of the first row, reached through tapRow.
        drawer(main, R.id.nav_rewards);
        RecyclerView list = main.findViewById(R.id.list_reward);
        tapRow(list, 0);
        return list;
    }

    /**
     * The dialog's message is checked before the given button is clicked: BUTTON_POSITIVE confirms
     * and BUTTON_NEGATIVE cancels.
     */
    static void redeem(MainActivity main, int button) {
        click(main, R.id.redem);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.redem_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        Backend.idleUntil(() -> true);
    }

    @Test
    public void rewardIsClaimedOnlyWithEnoughPoints() throws Exception {
        MainActivity main = signedIn("reward");
        stubserver.StubServer.User user = Backend.server().user(header(main, R.id.email));
        RecyclerView list = rewardDetail(main);
        assertEquals(java.util.Arrays.asList("Gift card 5", "Gift card 10", "Gift card 25"), rowNames(list));
        assertEquals("A gift card worth 5, sent by email", text(main, R.id.desc));

        // Without an email the claim stops with an error on the field.
        click(main, R.id.redem);
        assertNotNull(error(main, R.id.redemEmail));

        type(main, R.id.redemEmail, "gift@example.com");
        redeem(main, android.content.DialogInterface.BUTTON_NEGATIVE);
        // Cancelling sends nothing, so the server holds no claim.
        assertTrue(user.rewardHistory.isEmpty());

        // Confirming with 0 points is refused. After 600 points are earned, the first reward at
        // 500 leaves 100 shown.
        redeem(main, android.content.DialogInterface.BUTTON_POSITIVE);
        Backend.idleUntil(() -> "You don't have enough points for this reward".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(main, R.id.userPoint));

        Backend.call("offer_completed?user_id=" + user.userId + "&wall_id=1&offer=Game&points=600");
        redeem(main, android.content.DialogInterface.BUTTON_POSITIVE);
        Backend.idleUntil(() -> "100".equals(text(main, R.id.userPoint)));
        assertEquals("Reward claimed", ShadowToast.getTextOfLatestToast());
        assertEquals("gift@example.com", user.rewardHistory.get(0).get("email").getAsString());

        // Back from the detail returns to the reward list inside the rewards screen, without
        // finishing main.
        main.onBackPressed();
        Backend.idleUntil(() -> true);
        assertTrue(((RewardFragment) content(main)).getChildFragmentManager().findFragmentById(R.id.container)
                instanceof com.gartazo.appoffers.fragment.RewardListFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void normalUserLinksAFacebookAccount() throws Exception {
        MainActivity main = signedIn("link");
        stubserver.StubServer.User user = Backend.server().user(header(main, R.id.email));
        Backend.call("offer_completed?user_id=" + user.userId + "&wall_id=1&offer=Game&points=70");
        rewardDetail(main);

        // Linking keeps the same server user: its type changes, the 70 earned points stay, and a
        // new main screen replaces the old one.
        MainActivity linked = SignInTest.socialSignIn(main, R.id.fab_facebook, newEmail("fb"));
        assertTrue(main.isFinishing());
        assertEquals("FACEBOOK", user.type);
        assertEquals(70, user.points);
        assertEquals(R.drawable.ic_nav_facebook, SignInTest.accountIcon(linked));

        rewardDetail(linked);
        // A linked user's reward detail no longer shows the floating menu.
        assertEquals(View.GONE, linked.findViewById(R.id.fab_menu).getVisibility());
    }

    /**
     * The drawer header is read the same way SignInTest reads it.
     */
    static String header(MainActivity main, int id) {
        return SignInTest.header(main, id);
    }
}
