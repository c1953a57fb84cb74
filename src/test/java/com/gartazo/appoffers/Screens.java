package com.gartazo.appoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Backend;

/**
 * Drives the app's screens as a person would: typing, tapping, and following each screen the app
 * opens, with the stub server answering.
 */
final class Screens {

    /**
     * What a new process starts without: each test's app is new, but statics outlive it here, so
     * the drawer's selection and the broadcast receivers of the last test's screens are dropped.
     * The background calls that the screens started finish first, while the main looper still
     * hands on their answers, so none is left blocked in front of the next test's tasks.
     */
    static void newProcess() throws Exception {
        AtomicBoolean backgroundDone = new AtomicBoolean();
        // A task on AsyncTask's serial executor runs only after every task queued before it, so
        // once this flag is set, the background calls the last test's screens queued have all left
        // the executor.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> backgroundDone.set(true));
        Backend.idleUntil(backgroundDone::get);
        MainActivity.NavigationController.getInstance().reset();
        // LocalBroadcastManager keeps its singleton in this private static field. Clearing it
        // drops every receiver the last test registered, and the next getInstance builds a new
        // one. A rename of the field in the support library fails here with NoSuchFieldException.
        java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // The target is null because the field is static.
        broadcasts.set(null, null);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        return launch(type, intent).get();
    }

    /** Starts the screen and hands back its lifecycle, which the system drives. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) throws Exception {
        // Called before the screen is built so the stub server is answering while onCreate runs,
        // including after a test stopped it.
        Backend.server();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        Backend.idleUntil(() -> true);
        return controller;
    }

    /** The screen the given one opened next, started as the system would start it. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // The next screen may be asked for only after a background answer, so wait until one is
        // queued. Peeking leaves it in place for getNextStartedActivity, which takes it.
        Backend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Hands the finished child's result back to the screen that opened it. */
    static void returnResult(Activity child, Activity parent) {
        // A result exists only once the child has finished, so this fails a child that is still
        // open.
        assertTrue(child.isFinishing());
        // The child's own start intent goes back as the request intent, so Robolectric can match
        // it to the parent's startActivityForResult call and its request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Backend.idleUntil(() -> true);
    }

    static Intent opened(Activity from) {
        Backend.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Backend.idleUntil(() -> true);
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A wrong id fails here as an assertion and not as a NullPointerException.
        assertNotNull(view);
        return view.getText().toString();
    }

    static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    static String newEmail(String name) {
        return name + System.nanoTime() + "@example.com";
    }

    /** An account made on the server, as the register screen makes it. */
    static String account(String email, String password) throws Exception {
        Backend.call("register", "fname", "ann", "lname", "lee", "email", email, "password", password);
        return Backend.server().user(email).userId;
    }

    /** Signs in through PreLoginActivity's email form and opens the MainActivity it starts. */
    static MainActivity signIn(String email, String password) throws Exception {
        return start(MainActivity.class, signedIn(email, password));
    }

    /** Signs in through PreLoginActivity's email form: the MainActivity start it asks for. */
    static Intent signedIn(String email, String password) throws Exception {
        PreLoginActivity preLogin = start(PreLoginActivity.class, new Intent());
        type(preLogin, R.id.editTextUsername, email);
        type(preLogin, R.id.editTextPassword, password);
        click(preLogin, R.id.normal_signin);
        // opened takes the start request, so the caller is handed the intent itself and starts
        // MainActivity from it.
        Intent main = opened(preLogin);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }
}
