/*
 * Tests both packages' NormalLoadPictrue image loaders at once. load() starts one download per
 * loader for the same URL, and each callback records the loader, the bitmap size and whether it
 * ran on the main looper thread. The list is synchronized because callbacks may come from other
 * threads.
 */
package com.norneVio;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image loader of both packages. */
@RunWith(RobolectricTestRunner.class)
public class NormalLoadPictrueTest {
    private final List<String> loaded = Collections.synchronizedList(new ArrayList<>());

    private void record(String loader, Bitmap bitmap) {
        boolean onLooper = Thread.currentThread() == Looper.getMainLooper().getThread();
        loaded.add(loader + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + (onLooper ? " on the looper" : " elsewhere"));
    }

    private void load(String url) {
        new com.norneVio.BaiduNativeAD.NormalLoadPictrue().getPicture(url, bitmap -> record("baidu", bitmap));
        new com.norneVio.VivoNativeAD.NormalLoadPictrue().getPicture(url, bitmap -> record("vivo", bitmap));
    }

    @Test
    public void anOkImageIsDecodedOnTheLooperOfTheThreadThatMadeTheLoader() {
        load(LocalAds.url("/300x150.png"));

        // The two loaders can finish in either order, so the list is sorted before comparing.
        LocalAds.await(() -> loaded.size() == 2);
        Collections.sort(loaded);
        assertEquals("[baidu 300x150 on the looper, vivo 300x150 on the looper]", loaded.toString());
    }

    @Test
    public void anotherStatusOrAnIoErrorCallsNothing() throws InterruptedException {
        load(LocalAds.url("/missing.png"));
        load("http://127.0.0.1:0/unreachable.png");
        // A failure gives no callback to wait for, so the test sleeps a second and drains the
        // looper before checking that nothing arrived.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loaded.isEmpty());
    }
}
