/*
 * Tests the consent screen of SplashActivity. Agreeing stores isAgree in the baseData preferences,
 * starts MainActivity and finishes. Declining swaps the first panel for a second one, and iKnow
 * swaps it back. The terms link in the agreement text starts AgreeActivity, which shows the title
 * and clears its static web view when destroyed.
 */
package com.fenvarex.gjuania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.view.View;

import com.fenvarex.gjuania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void agreeStoresConsentAndOpensMainActivity() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A fresh start shows the first consent panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogAgreeOne).getVisibility());

        activity.findViewById(R.id.agree).performClick();

        // Read with a default of false, so only a stored true value passes.
        assertTrue(activity.getSharedPreferences("baseData", Context.MODE_PRIVATE).getBoolean("isAgree", false));
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineShowsSecondPanelAndIKnowGoesBack() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        activity.findViewById(R.id.notAgree).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogAgreeTwo).getVisibility());
        // The first panel is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dialogAgreeOne).getVisibility());

        activity.findViewById(R.id.iKnow).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogAgreeOne).getVisibility());
    }

    @Test
    public void termsLinkOpensAgreeActivityWithItsTitle() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = activity.findViewById(R.id.agreeContent);
        Spanned text = (Spanned) content.getText();
        // The test takes the first clickable span in the agreement text as the terms link, so it
        // depends on span order.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);

        links[0].onClick(content);

        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreeActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent that SplashActivity started, so AgreeActivity sees the same extras
        // that choose its title.
        ActivityController<AgreeActivity> controller = Robolectric.buildActivity(AgreeActivity.class, intent).setup();
        assertEquals("服务条款", ((TextView) controller.get().findViewById(R.id.agreePageTitle)).getText().toString());
        // closed, the page keeps no web view alive
        controller.pause().stop().destroy();
        assertNull(AgreeActivity.dWebView);
    }
}
