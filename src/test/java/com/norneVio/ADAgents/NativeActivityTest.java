/*
 * Robolectric tests of NativeActivity, started with a nativeAdCode extra. A served ad is shown in
 * a 256 by 282 window, and its impression and its clicks are recorded against the root view. A
 * failed load is logged, and in both cases the close button finishes the activity.
 */
package com.norneVio.ADAgents;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.norneVio.Baidu.R;
import com.norneVio.LocalAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityTest {
    /**
     * Runs the activity through Robolectric's setup lifecycle, with the given code as its only
     * extra.
     */
    private static NativeActivity start(String nativeAdCode) {
        Intent intent = new Intent().putExtra("nativeAdCode", nativeAdCode);
        return Robolectric.buildActivity(NativeActivity.class, intent).setup().get();
    }

    @Test
    public void recordsTheAdOnItsBoxAndTurnsTapsIntoAdClicks() {
        NativeResponse ad = LocalAds.ad("native");
        BaiduNative.serve("native", ad);
        NativeActivity activity = start("native");

        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(256, window.width);
        assertEquals(282, window.height);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // NativeResponse keeps the views it was shown and clicked on, and exactly one impression,
        // on the root, is expected.
        assertEquals(Collections.singletonList(root), ad.impressions);
        root.performClick();
        assertEquals(Collections.singletonList(root), ad.clicks);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadIsLoggedAndCloseStillWorks() {
        NativeActivity activity = start("no-such-code");

        // Nothing is served under this code, so the failure shows up only as a log line under the
        // NativeActivity tag.
        assertTrue(ShadowLog.getLogsForTag("NativeActivity").stream()
                .anyMatch(log -> log.msg.contains("onNativeFail reason:LOAD_AD_FAILED")));
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }
}
