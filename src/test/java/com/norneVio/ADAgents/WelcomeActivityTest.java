/*
 * Robolectric tests of WelcomeActivity, which shows the host app's title, version and icon next to
 * a splash ad. With an ad, it hides the skip label and finishes when the ad is dismissed. Without
 * one, the skip label counts down five seconds and then the activity finishes. A dismissal that
 * arrives while the activity is paused closes it only when it resumes.
 */
package com.norneVio.ADAgents;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.norneVio.Baidu.R;
import com.norneVio.LocalAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Clears the BaiduMobAPI singleton and the recorded SDK state, so the appSid check sees only
     * this test's appId.
     */
    @Before
    public void serveAnAd() throws ReflectiveOperationException {
        LocalAds.resetSdk();
        BaiduNative.serve("welcome", LocalAds.ad("welcome"));
    }

    private static ActivityController<WelcomeActivity> start(String adPlaceId) {
        // The appId extra is what ends up in AdView.appSid.
        Intent intent = new Intent().putExtra("adPlaceId", adPlaceId).putExtra("appId", "app-7");
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /**
     * Moves the main looper's clock forward and runs every message that falls due within ms.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheAppAndTheSplashAdUntilItIsDismissed() {
        WelcomeActivity activity = start("welcome").get();

        assertEquals("Ad Helpers", ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.app_desc)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.app_icon)).getDrawable());
        assertEquals("app-7", AdView.appSid);
        ViewGroup container = activity.findViewById(R.id.ll_contanier);
        assertEquals("welcome title", ((TextView) container.getChildAt(0)).getText().toString());
        // The skip label stays hidden while an ad is showing.
        assertEquals(View.GONE, activity.findViewById(R.id.skip_view).getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Home is consumed as well as back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));

        advance(SplashAd.SHOWN_MS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAdTheSkipLabelCountsDownAndTheTimerCloses() {
        WelcomeActivity activity = start("no-such-place").get();
        TextView skip = activity.findViewById(R.id.skip_view);
        List<String> labels = new ArrayList<>();
        // Reads the label before each of five one-second steps, so the list runs from 5s down to
        // 1s; after the fifth step the activity has finished.
        for (int second = 0; second < 5; second++) {
            labels.add(skip.getText().toString());
            assertFalse(activity.isFinishing());
            advance(1000);
        }
        assertEquals(Arrays.asList("跳过5s", "跳过4s", "跳过3s", "跳过2s", "跳过1s"), labels);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDismissalWhileAwayClosesOnReturnAndAPlainReturnDoesNot() {
        ActivityController<WelcomeActivity> controller = start("welcome");
        // A pause and resume with no dismissal in between must not finish the activity.
        controller.pause().resume();
        assertFalse(controller.get().isFinishing());

        controller.pause();
        // The ad is dismissed while the activity is paused, and finishing waits for the resume
        // below.
        advance(SplashAd.SHOWN_MS);
        assertFalse(controller.get().isFinishing());
        controller.resume();
        assertTrue(controller.get().isFinishing());
    }
}
