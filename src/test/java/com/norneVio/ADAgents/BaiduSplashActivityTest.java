/*
 * Robolectric tests of BaiduSplashActivity. With an ad served for the intent's place id, it shows
 * that ad in a full-screen window with no title, ignores back, and finishes once the main looper
 * has run for SplashAd.SHOWN_MS. Without a usable place id it finishes at once.
 */
package com.norneVio.ADAgents;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobads.SplashAd;
import com.norneVio.LocalAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiduSplashActivityTest {
    @Test
    public void showsTheAdFullScreenUntilItIsDismissed() {
        BaiduNative.serve("splash", LocalAds.ad("splash"));
        Intent intent = new Intent().putExtra("adPlaceId", "splash");
        BaiduSplashActivity activity = Robolectric.buildActivity(BaiduSplashActivity.class, intent).setup().get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The content view's first child is the ad container, and its first child shows the served
        // ad's title, which LocalAds.ad builds as the name plus " title".
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("splash title", ((TextView) container.getChildAt(0)).getText().toString());
        // Back is consumed (true) and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // Running the queued messages for the ad's showing time brings the dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOWN_MS));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingOrUnknownPlaceIdFails() {
        // No adPlaceId extra at all.
        assertTrue(Robolectric.buildActivity(BaiduSplashActivity.class, new Intent()).setup().get().isFinishing());
        Intent unknown = new Intent().putExtra("adPlaceId", "no-such-place");
        assertTrue(Robolectric.buildActivity(BaiduSplashActivity.class, unknown).setup().get().isFinishing());
    }
}
