package com.fenvarex.gjuania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.fenvarex.gjuania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void agreeStoresConsentAndOpensMainActivity() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogAgreeOne).getVisibility());

        activity.findViewById(R.id.agree).performClick();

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
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dialogAgreeOne).getVisibility());

        activity.findViewById(R.id.iKnow).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialogAgreeOne).getVisibility());
    }
}
