/*
 * Launches SplashActivity as the README start command, then prints the activity's simple name and
 * every non-empty text in visible views, walking the view tree depth first from the window's decor
 * view.
 */
package com.fenvarex.gjuania;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarex.gjuania.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: opens the app at SplashActivity as a new user would and prints the
 * text that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs work posted to the main thread during setup, so text set after creation is printed
        // too.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped with all its children.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews as well, so their labels are printed along with plain text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
