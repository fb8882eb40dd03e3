/*
 * Shared banner tests that a subclass binds to one package's NativeBannerView by supplying create,
 * load, show and cancel. Each test serves an ad, builds and loads a banner, and idles the main
 * looper. It then checks what the banner shows and what its listener wrote to calls.
 */
package com.norneVio;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.norneVio.Baidu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The banner job, run against the NativeBannerView of each package. */
public abstract class NativeBannerViewContract {
    /** What the banner told its listener, in order. */
    protected final List<String> calls = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so each test gets its own host activity and an
     * empty calls list.
     */
    protected final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    protected abstract RelativeLayout create(String adCode);

    /** loadInProcess with LocalAds.recorder writing to calls. */
    protected abstract void load(RelativeLayout banner);

    protected abstract void show(RelativeLayout banner);

    protected abstract void cancel(RelativeLayout banner);

    private RelativeLayout loaded(String adCode, NativeResponse ad) {
        BaiduNative.serve(adCode, ad);
        RelativeLayout banner = create(adCode);
        host.setContentView(banner);
        load(banner);
        // Idling delivers the load result, so callers find onADLoaded already in calls.
        shadowOf(Looper.getMainLooper()).idle();
        return banner;
    }

    @Test
    public void showsTheLoadedAdAndPassesTapsToIt() {
        NativeResponse ad = LocalAds.ad("banner");
        // Server answers are held back until show has run, so the icon checked below is still the
        // placeholder resource.
        RelativeLayout banner = LocalAds.heldBack(() -> {
            RelativeLayout loaded = loaded("banner", ad);
            assertEquals(View.INVISIBLE, loaded.getVisibility());
            show(loaded);
            return loaded;
        });
        assertEquals(View.VISIBLE, banner.getVisibility());
        TextView name = banner.findViewById(R.id.label_app_name);
        TextView desc = banner.findViewById(R.id.app_category_size);
        ImageView icon = banner.findViewById(R.id.resource_icon);
        // The name label carries the ad's description, and the description label carries its
        // title.
        assertEquals("banner desc", name.getText().toString());
        assertEquals("banner title", desc.getText().toString());
        assertEquals(R.drawable.software_icon_bg, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(Collections.singletonList(desc), ad.impressions);
        LocalAds.await(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);

        View item = banner.getChildAt(0);
        item.performClick();
        assertEquals(Collections.singletonList(item), ad.clicks);
        assertEquals(Arrays.asList("onADLoaded", "onADPresent", "onADClicked"), calls);
    }

    @Test
    public void aFailedLoadReportsTheCodeTextAnEmptyOneNothingAndTapsDoNothing() {
        // A code served with no ads at all.
        BaiduNative.serve("empty");
        for (String adCode : Arrays.asList("no-such-code", "empty")) {
            RelativeLayout banner = create(adCode);
            load(banner);
            shadowOf(Looper.getMainLooper()).idle();
            banner.getChildAt(0).performClick();
        }

        // Only the unknown code reports an error, with code 0 and message LOAD_AD_FAILED. The
        // empty load reports nothing, and neither tap adds a call.
        assertEquals(Collections.singletonList("onADError 0 LOAD_AD_FAILED"), calls);
    }

    @Test
    public void reloadsThirtySecondsAfterAShowUntilCancelled() {
        RelativeLayout banner = loaded("reload", LocalAds.ad("reload"));
        show(banner);
        // Thirty seconds after showAD the banner loads again, adding a second onADLoaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("onADLoaded", "onADPresent", "onADLoaded"), calls);

        show(banner);
        cancel(banner);
        // After cancel, 60 seconds pass with no further reload, and only onADClosed follows the
        // second present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(Arrays.asList("onADLoaded", "onADPresent", "onADLoaded", "onADPresent", "onADClosed"), calls);
    }
}
