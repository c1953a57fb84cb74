/*
 * Runs the app's sign-in paths end to end under Robolectric against the stub server. Each test
 * starts a screen through Screens, types and taps as a user would, follows the screens the app
 * opens, and checks what the next screen, the toasts and the analytics hits show. Accounts are
 * made on the server first, with addresses from newEmail, so a test does not depend on which
 * accounts other tests left behind. A child screen's result reaches its parent only when the test
 * calls returnResult after the child has finished.
 */
package com.gartazo.appoffers;

import static com.gartazo.appoffers.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.gartazo.appoffers.database.UserDbHelper;
import com.gartazo.appoffers.fragment.OfferWallFragment;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.AccountSignInActivity;
import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Without this, the navigation controller's singleton and the LocalBroadcastManager instance
     * would carry this test's state into the next test of the class.
     */
    @After
    public void leaveMain() throws Exception {
        newProcess();
    }

    /**
     * Searches only inside the navigation view, where the drawer header's name and email fields
     * sit, so a view with the same id elsewhere in the layout is never matched.
     */
    static String header(MainActivity main, int id) {
        return ((TextView) main.findViewById(R.id.nvView).findViewById(id)).getText().toString();
    }

    /**
     * Index 0 of getCompoundDrawables is the left drawable. The shadow reports the resource id it
     * was inflated from, so tests can compare it directly with R.drawable constants.
     */
    static int accountIcon(MainActivity main) {
        TextView type = main.findViewById(R.id.nvView).findViewById(R.id.type_account);
        return shadowOf(type.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Scans every analytics hit recorded for the application and returns true on the first whose
     * value under key matches. It returns false when no hits were recorded. In the analytics hit
     * format, "&cd" is the screen name and "&ec" is the event category.
     */
    private static boolean hit(String key, String value) {
        for (Map<String, String> hit : GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits()) {
            if (value.equals(hit.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no user stored locally, the splash routes to PreLogin. Compare
     * storedUserSignsInAgainThroughLogin, where a stored user sends it to LoginActivity instead.
     */
    @Test
    public void firstStartOpensPreLogin() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertEquals(PreLoginActivity.class.getName(), opened(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emailSignInOpensMainWithTheUser() throws Exception {
        String email = newEmail("main");
        account(email, "secret1");
        // Credits 120 points to the new account before sign-in, so the main screen's points field
        // can be checked against a known nonzero total.
        Backend.call("offer_completed?user_id=" + Backend.server().user(email).userId + "&wall_id=1&offer=Game&points=120");

        PreLoginActivity preLogin = start(PreLoginActivity.class, new Intent());
        type(preLogin, R.id.editTextUsername, email);
        type(preLogin, R.id.editTextPassword, "secret1");
        click(preLogin, R.id.normal_signin);
        // follow waits until PreLogin asks for a start, checks that the target is MainActivity,
        // then starts it with that same intent, extras included.
        MainActivity main = follow(preLogin, MainActivity.class);

        assertTrue(preLogin.isFinishing());
        // The name shown is the lower-case first and last name that account registered, each
        // capitalised and joined with a space.
        assertEquals("Ann Lee", header(main, R.id.name));
        assertEquals(email, header(main, R.id.email));
        // An email account gets this icon. A Google account gets a different one, as
        // googleSignInShowsTheProvidersAccount checks.
        assertEquals(R.drawable.ic_nav_irongift, accountIcon(main));
        assertEquals("120", text(main, R.id.userPoint));
        assertEquals(main.getString(R.string.nav_wall), text(main, R.id.toolbar_title));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof OfferWallFragment);
        assertTrue(hit("&cd", "Pre Login"));
        assertTrue(hit("&cd", "Main"));
        assertTrue(hit("&ec", "Signed In"));
    }

    /**
     * Runs three rounds on one PreLogin screen. Empty fields put errors on both fields. A
     * malformed address puts an error on the email field. A well-formed address with the wrong
     * password gets past the local checks and is refused by the server.
     */
    @Test
    public void emailSignInRefusesBadInput() throws Exception {
        String email = newEmail("wrong");
        account(email, "secret1");
        PreLoginActivity preLogin = start(PreLoginActivity.class, new Intent());

        click(preLogin, R.id.normal_signin);
        assertNotNull(error(preLogin, R.id.editTextUsername));
        assertNotNull(error(preLogin, R.id.editTextPassword));

        type(preLogin, R.id.editTextUsername, "not-an-email");
        type(preLogin, R.id.editTextPassword, "x");
        click(preLogin, R.id.normal_signin);
        assertNotNull(error(preLogin, R.id.editTextUsername));

        type(preLogin, R.id.editTextUsername, email);
        type(preLogin, R.id.editTextPassword, "not-the-password");
        click(preLogin, R.id.normal_signin);
        // The refusal arrives asynchronously from the server, so the test waits for the toast text
        // instead of asserting straight after the click.
        Backend.idleUntil(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preLogin.isFinishing());
        // getNextStartedActivity returns null only when no start was requested, so this proves
        // that no MainActivity intent was issued.
        assertNull(shadowOf(preLogin).getNextStartedActivity());
    }

    /**
     * Puts the same password into both password boxes so the confirmation always matches, then
     * taps the submit button.
     */
    static void fillRegister(RegisterActivity register, String first, String last, String email, String password) {
        type(register, R.id.firstName, first);
        type(register, R.id.lastName, last);
        type(register, R.id.email, email);
        type(register, R.id.NewPass, password);
        type(register, R.id.ConfirmPass, password);
        click(register, R.id.button);
    }

    /**
     * The first submission uses an address already on the server and must fail with a toast while
     * the screen stays open. Only the email is then retyped: the other fields keep their text, so
     * the second submission succeeds.
     */
    @Test
    public void registerSignsInTheNewAccount() throws Exception {
        String taken = newEmail("taken");
        account(taken, "secret1");
        PreLoginActivity preLogin = start(PreLoginActivity.class, new Intent());
        click(preLogin, R.id.buttonRegister);
        RegisterActivity register = follow(preLogin, RegisterActivity.class);
        fillRegister(register, "ann", "lee", taken, "secret1");
        Backend.idleUntil(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        String email = newEmail("new");
        type(register, R.id.email, email);
        click(register, R.id.button);
        MainActivity main = follow(register, MainActivity.class);
        assertEquals("Ann Lee", header(main, R.id.name));
        // Besides starting Main, register sets RESULT_OK with the email and password as extras.
        // returnResult then hands this result to PreLogin, which finishes itself in response.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(email, shadowOf(register).getResultIntent().getStringExtra("email"));
        assertEquals("secret1", shadowOf(register).getResultIntent().getStringExtra("pass"));

        returnResult(register, preLogin);
        assertTrue(preLogin.isFinishing());
    }

    @Test
    public void registerFormChecksItsFields() throws Exception {
        // The names are left empty, the email is incomplete, and the two passwords differ. All
        // five fields must end up with an error, and no screen may start.
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        type(register, R.id.email, "ann@");
        type(register, R.id.NewPass, "abc");
        type(register, R.id.ConfirmPass, "abd");
        click(register, R.id.button);
        for (int field : new int[] {R.id.firstName, R.id.lastName, R.id.email, R.id.NewPass, R.id.ConfirmPass}) {
            assertNotNull(error(register, field));
        }
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void storedUserSignsInAgainThroughLogin() throws Exception {
        String email = newEmail("again");
        String userId = account(email, "secret1");
        // Storing the user locally is what makes the splash route to LoginActivity rather than
        // PreLogin.
        new UserDbHelper(RuntimeEnvironment.getApplication()).saveUser(userId, UserDbHelper.UserType.NORMAL, email);

        SplashActivity splash = start(SplashActivity.class, new Intent());
        LoginActivity login = follow(splash, LoginActivity.class);
        type(login, R.id.editTextUsername, email);
        type(login, R.id.editTextPassword, "secret1");
        click(login, R.id.buttonLogin);
        // Splash opened Login for a result, so Main is started only after that result is handed
        // back.
        returnResult(login, splash);
        MainActivity main = follow(splash, MainActivity.class);
        assertEquals(email, header(main, R.id.email));
        assertTrue(splash.isFinishing());

        // The stored user is still there, so a second splash opens Login again. Backing out with
        // backExit returns a result that sends the splash to PreLogin instead.
        SplashActivity second = start(SplashActivity.class, new Intent());
        LoginActivity backedOut = follow(second, LoginActivity.class);
        click(backedOut, R.id.backExit);
        returnResult(backedOut, second);
        assertEquals(PreLoginActivity.class.getName(), opened(second).getComponent().getClassName());
    }

    @Test
    public void loginScreenGetsCredentialsFromRegisterAndForgotPassword() throws Exception {
        String email = newEmail("forgot");
        LoginActivity login = start(LoginActivity.class, new Intent());

        click(login, R.id.forgotPass);
        ForgetPassActivity forgot = follow(login, ForgetPassActivity.class);
        // With the server stopped, the reset request gets no answer. The screen reports this with
        // the server_constructing toast and stays open.
        Backend.stop();
        type(forgot, R.id.email, email);
        click(forgot, R.id.ok);
        Backend.idleUntil(() -> forgot.getString(R.string.server_constructing).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());
        // The address is registered only now, so the unknown-address case and then the
        // known-address case can follow on the same screen.
        account(email, "secret1");
        type(forgot, R.id.email, newEmail("nobody"));
        click(forgot, R.id.ok);
        Backend.idleUntil(() -> "No account has this email".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.email, email);
        click(forgot, R.id.ok);
        // Only a successful reset finishes ForgetPass. Its result carries the email back into
        // Login's username field.
        Backend.idleUntil(forgot::isFinishing);
        assertEquals("A reset mail was sent to " + email, ShadowToast.getTextOfLatestToast());
        returnResult(forgot, login);
        assertEquals(email, text(login, R.id.editTextUsername));

        click(login, R.id.register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        String registered = newEmail("fromlogin");
        fillRegister(register, "bo", "ray", registered, "secret2");
        Backend.idleUntil(register::isFinishing);
        returnResult(register, login);
        // Register's result fills both of Login's fields, unlike ForgetPass's result, which fills
        // only the username.
        assertEquals(registered, text(login, R.id.editTextUsername));
        assertEquals("secret2", text(login, R.id.editTextPassword));
    }

    /** Signs in through the provider's stand-in screen, typing the account there. */
    static MainActivity socialSignIn(Activity from, int button, String email) throws Exception {
        // The provider button opens the account screen, which is followed and filled with an email
        // and a first and last name.
        click(from, button);
        AccountSignInActivity account = follow(from, AccountSignInActivity.class);
        type(account, R.id.account_email, email);
        type(account, R.id.account_first_name, "cy");
        type(account, R.id.account_last_name, "dee");
        click(account, R.id.account_confirm);
        // The account screen's result goes back to the screen that opened it, and only then does
        // that screen start Main.
        returnResult(account, from);
        return follow(from, MainActivity.class);
    }

    @Test
    public void googleSignInShowsTheProvidersAccount() throws Exception {
        PreLoginActivity preLogin = start(PreLoginActivity.class, new Intent());
        MainActivity main = socialSignIn(preLogin, R.id.btn_google, newEmail("google"));
        assertEquals("Cy Dee", header(main, R.id.name));
        assertEquals(R.drawable.ic_nav_google_plus, accountIcon(main));
        // The profile image URL comes from the provider account, not from the registration form.
        assertEquals("http://127.0.0.1:8642/img/photo.png",
                ((com.android.volley.toolbox.NetworkImageView) main.findViewById(R.id.profile_image)).getImageURL());
        assertFalse(((android.support.design.widget.NavigationView) main.findViewById(R.id.nvView))
                .getMenu().findItem(R.id.nav_changepass).isVisible());
        assertTrue(preLogin.isFinishing());
    }

    @Test
    public void cancelledFacebookSignInLeavesPreLogin() throws Exception {
        PreLoginActivity preLogin = start(PreLoginActivity.class, new Intent());
        click(preLogin, R.id.btn_facebook);
        AccountSignInActivity account = follow(preLogin, AccountSignInActivity.class);
        // Finishing without confirming leaves the result code at RESULT_CANCELED, which must
        // produce no sign-in: PreLogin stays open and starts nothing.
        account.finish();
        returnResult(account, preLogin);
        assertFalse(preLogin.isFinishing());
        assertNull(shadowOf(preLogin).getNextStartedActivity());
    }
}
