/*
 * Tests BaiduMobAPI.init. The first call with a non-null context and key passes the key to
 * AdView.appSid and starts BaiduManager once. Later calls change nothing, and null arguments are
 * ignored without using up that one start.
 */
package com.norneVio.BaiduUtils;

import android.content.Context;

import com.baidu.mobads.AdView;
import com.baidu.mobads.BaiduManager;
import com.norneVio.LocalAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaiduMobAPITest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test begins as a fresh process would, with no singleton and nothing handed to the SDK.
     */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        LocalAds.resetSdk();
    }

    @Test
    public void initHandsTheKeyToTheSdkAndStartsItOnce() {
        BaiduMobAPI.getInstance().init(context, "key-1");
        // The second key must not replace the first.
        BaiduMobAPI.getInstance().init(context, "key-2");

        assertEquals("key-1", AdView.appSid);
        assertEquals(1, BaiduManager.inits.size());
        assertEquals(context, BaiduManager.inits.get(0));
    }

    @Test
    public void nullContextOrKeyDoesNothingAndLeavesALaterCallFree() {
        // Either null makes init do nothing.
        BaiduMobAPI.getInstance().init(null, "key-1");
        BaiduMobAPI.getInstance().init(context, null);
        assertNull(AdView.appSid);
        assertTrue(BaiduManager.inits.isEmpty());

        BaiduMobAPI.getInstance().init(context, "key-3");
        assertEquals("key-3", AdView.appSid);
        assertEquals(1, BaiduManager.inits.size());
    }
}
