/*
 * Robolectric tests of account flows against a stub backend: profile and invite code, password
 * change, logout, the points broadcast and the main screen's lifecycle. Each test signs up or
 * signs in through shared helpers and drives screens by typing and clicking. It then waits with
 * Backend.idleUntil until the server's answer reaches the UI or a toast. The stub server's user
 * records are read directly to check what reached the backend. leaveMain runs after every test,
 * and two tests also call it midway before starting screens again.
 */
package com.gartazo.appoffers;

import static com.gartazo.appoffers.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.gartazo.appoffers.api.ApiClient;
import com.gartazo.appoffers.database.UserDbHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void leaveMain() throws Exception {
        newProcess();
    }

    @Test
    public void profileSavesNamesAndTakesAnInviteCodeOnce() throws Exception {
        // The friend's account is made first so its value can serve as a valid invite code, while
        // 999999 is the one the backend rejects.
        String friend = account(newEmail("friend"), "secret1");
        MainActivity main = MainScreenTest.signedIn("profile");
        stubserver.StubServer.User user = Backend.server().user(SignInTest.header(main, R.id.email));

        MainScreenTest.drawer(main, R.id.nav_profile);
        ProfileActivity profile = follow(main, ProfileActivity.class);
        assertEquals("ann", text(profile, R.id.firstName));
        type(profile, R.id.firstName, "zoe");
        type(profile, R.id.lastName, "kay");
        type(profile, R.id.editInviteCode, "999999");
        click(profile, R.id.button);
        // A rejected code only raises a toast and leaves the profile open.
        Backend.idleUntil(() -> "This invite code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());

        type(profile, R.id.editInviteCode, friend);
        click(profile, R.id.button);
        // With a valid code the save finishes the screen, and its result is handed back to main.
        // Typed names zoe and kay then show as Zoe Kay in the header, while the server keeps zoe
        // as given.
        Backend.idleUntil(profile::isFinishing);
        returnResult(profile, main);
        assertEquals("Zoe Kay", SignInTest.header(main, R.id.name));
        assertEquals("zoe", user.fname);
        assertEquals(friend, user.inviteCode);

        // Reopening the profile shows the stored code in a field that no longer takes focus, so
        // the code can be set only once.
        MainScreenTest.drawer(main, R.id.nav_profile);
        ProfileActivity again = follow(main, ProfileActivity.class);
        assertEquals(friend, text(again, R.id.editInviteCode));
        assertFalse(again.findViewById(R.id.editInviteCode).isFocusable());
    }

    @Test
    public void changePasswordChecksThenSignsOut() throws Exception {
        String email = newEmail("change");
        account(email, "secret1");
        MainActivity main = signIn(email, "secret1");
        MainScreenTest.drawer(main, R.id.nav_changepass);
        ChangePassActivity change = follow(main, ChangePassActivity.class);

        // A three-letter new password whose confirmation differs puts errors on both fields
        // without waiting on the backend.
        type(change, R.id.OldPass, "secret1");
        type(change, R.id.NewPass, "abc");
        type(change, R.id.ConfirmPass, "abd");
        click(change, R.id.button);
        assertNotNull(error(change, R.id.NewPass));
        assertNotNull(error(change, R.id.ConfirmPass));

        // Matching new passwords with a wrong old one do reach the backend, which answers with a
        // toast.
        type(change, R.id.OldPass, "not-it");
        type(change, R.id.NewPass, "secret2");
        type(change, R.id.ConfirmPass, "secret2");
        click(change, R.id.button);
        Backend.idleUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        // Only the old password is retyped; the new and confirm fields still hold secret2 from the
        // previous step.
        type(change, R.id.OldPass, "secret1");
        click(change, R.id.button);
        // Success opens the logout screen. Results are passed back from logout to change to main,
        // after which main opens the pre-login screen and finishes.
        LogoutActivity logout = follow(change, LogoutActivity.class);
        Backend.idleUntil(logout::isFinishing);
        returnResult(logout, change);
        returnResult(change, main);
        assertEquals(PreLoginActivity.class.getName(), opened(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        // A fresh sign-in with secret2 shows the new password was stored.
        leaveMain();
        assertEquals(email, SignInTest.header(signIn(email, "secret2"), R.id.email));
    }

    @Test
    public void logoutEndsTheSessionAndForgetsTheUser() throws Exception {
        MainActivity main = MainScreenTest.signedIn("logout");
        MainScreenTest.drawer(main, R.id.nav_logout);
        LogoutActivity logout = follow(main, LogoutActivity.class);
        Backend.idleUntil(logout::isFinishing);
        returnResult(logout, main);
        assertEquals(PreLoginActivity.class.getName(), opened(main).getComponent().getClassName());
        // Logout also clears the locally stored user id.
        assertNull(new UserDbHelper(main).getUserId());

        // getPointsHistory returns its answer directly, so it runs on its own thread while
        // idleUntil keeps the main looper and the stub server moving. An AUTH type shows the
        // backend refuses the ended session.
        AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
        new Thread(() -> answer.set(new ApiClient(main).getPointsHistory(1))).start();
        Backend.idleUntil(() -> answer.get() != null);
        assertEquals("AUTH", answer.get().getString("type"));

        leaveMain();
        // After a new process the splash screen also goes to pre-login, so no stored session
        // survives.
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(PreLoginActivity.class.getName(), opened(splash).getComponent().getClassName());
    }

    /** The in-app broadcast that a push message sends when an offer wall pays. */
    static Intent push(String newPoints) {
        // The image is served by the local stub server, which lets the notification's large icon
        // load within the test.
        return new Intent("client_notifications_broadcast")
                .putExtra("offerwall_name", "Fyber")
                .putExtra("offerwall_image", "http://127.0.0.1:8642/img/wall_fyber.png")
                .putExtra("offer_name", "Play a game")
                .putExtra("new_points", newPoints);
    }

    @Test
    public void newPointsBroadcastNotifiesOnce() throws Exception {
        MainActivity main = MainScreenTest.signedIn("notify");
        Intent push = push("250");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        LocalBroadcastManager.getInstance(main).sendBroadcast(push);
        // The first broadcast yields one notification, with the wall as title and the offer as
        // text. It also saves 250 to the default preferences and updates the points view.
        Backend.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Fyber", shadowOf(notification).getContentTitle().toString());
        assertEquals("Play a game", shadowOf(notification).getContentText().toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
        assertEquals("250", PreferenceManager.getDefaultSharedPreferences(main).getString("userPoints", ""));
        Backend.idleUntil(() -> "250".equals(text(main, R.id.userPoint)));

        // The identical second broadcast is let run by settling the looper and idling once, and
        // the count must stay at 1.
        LocalBroadcastManager.getInstance(main).sendBroadcast(push);
        HistoryTest.settle();
        Backend.idleUntil(() -> true);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void mainScreenRecreatedEndedAndStartedAgain() throws Exception {
        String email = newEmail("again");
        account(email, "secret1");
        Intent signedIn = signedIn(email, "secret1");
        // Launching through a controller lets the test recreate and destroy the screen itself.
        ActivityController<MainActivity> main = launch(MainActivity.class, new Intent(signedIn));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalBroadcastManager.getInstance(app).sendBroadcast(push("250"));
        Backend.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 1);

        // Recreation must not finish the screen. After destroy, a broadcast with 300 must leave
        // the saved points at 250, showing nothing still handles it.
        main.recreate();
        assertFalse(main.get().isFinishing());
        main.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(push("300"));
        HistoryTest.settle();
        Backend.idleUntil(() -> true);
        assertEquals("250", PreferenceManager.getDefaultSharedPreferences(app).getString("userPoints", ""));

        // A new start comes back on the offer-wall screen with its title.
        MainActivity again = start(MainActivity.class, new Intent(signedIn));
        assertTrue(MainScreenTest.content(again) instanceof com.gartazo.appoffers.fragment.OfferWallFragment);
        assertEquals(again.getString(R.string.nav_wall), text(again, R.id.toolbar_title));
    }
}
