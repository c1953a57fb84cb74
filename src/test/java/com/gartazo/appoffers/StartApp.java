/*
 * Prints what the app's first screen shows instead of asserting anything. It starts
 * SplashActivity, takes the intent it opens, starts whichever activity that intent names, and
 * writes that screen's visible view tree to standard output.
 */
package com.gartazo.appoffers;

import static com.gartazo.appoffers.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the stub server, then the launcher under Robolectric, and what the
 * first screen it opens shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        Intent first = opened(splash);
        // The cast is unchecked because the class is known only at run time, from the name in the
        // intent.
        @SuppressWarnings("unchecked")
        Activity screen = start((Class<Activity>) Class.forName(first.getComponent().getClassName()), first);
        System.out.println("First screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Walks the views depth first. A hidden view skips its whole subtree. A TextView, including an
     * EditText or a Button, prints its text, or its hint in brackets when the text is empty. Any
     * other leaf view prints only when it has a content description.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
    }
}
