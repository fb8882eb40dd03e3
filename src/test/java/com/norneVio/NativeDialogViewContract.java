/*
 * Shared Robolectric tests for a native ad dialog, run by each subclass against its own dialog
 * type through the abstract create, load, isReady, show and cancel hooks. Each test registers ads
 * with BaiduNative.serve under a place id, then creates and loads a dialog for that id. It idles
 * the main looper so the posted ad answer arrives, then shows the dialog and checks the view tree
 * and the listener names collected in calls. Views are reached by child index, so the checks pin
 * the layout: the title row, description and image area inside the card, and the close button as
 * the second child of the card's parent.
 */
package com.norneVio;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.norneVio.Baidu.R;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.BaiduUtils.RoundImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialog job, run against the NativeDialogView of each package. */
public abstract class NativeDialogViewContract {
    /** What the dialog told its listener, in order. */
    protected final List<String> calls = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so every test gets its own resumed activity and
     * an empty calls list.
     */
    protected final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Tests pass a place id served with one ad, one served with no ads, or one never served.
     */
    protected abstract Dialog create(String adCode);

    /** loadInProcess with LocalAds.recorder writing to calls. */
    protected abstract void load(Dialog dialog);

    /**
     * Expected false before load and after a failed or empty load, and true once an ad has
     * arrived.
     */
    protected abstract boolean isReady(Dialog dialog);

    protected abstract void show(Dialog dialog);

    protected abstract void cancel(Dialog dialog);

    /**
     * Always serves under "dialog", replacing any earlier ad there. The looper must be idled
     * because the ad answer is posted to the main looper; without that the dialog would hold no ad
     * yet.
     */
    private Dialog loaded(NativeResponse ad) {
        BaiduNative.serve("dialog", ad);
        Dialog dialog = create("dialog");
        load(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Measures the close button's bitmap, not its view, so the check covers the scaling of the
     * asset itself.
     */
    private static int closeButtonWidth(ViewGroup card) {
        ImageView close = (ImageView) ((ViewGroup) card.getParent()).getChildAt(1);
        return ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsTheLoadedAdAsACardAndPassesTapsToIt() {
        // The long title must shrink to fit the description view's width, and the two local images
        // are the 64x64 icon and the 300x150 picture.
        NativeResponse ad = new NativeResponse("A title far too long for one line of this card, so it shrinks",
                "dialog desc", LocalAds.url("/64x64.png"), LocalAds.url("/300x150.png"));
        BaiduNative.serve("dialog", ad);
        Dialog dialog = create("dialog");
        assertFalse(isReady(dialog));
        load(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(isReady(dialog));

        show(dialog);
        ViewGroup card = LocalAds.card(dialog);
        ViewGroup titleRow = (ViewGroup) card.getChildAt(0);
        TextView title = (TextView) titleRow.getChildAt(1);
        AutoAdjustSizeTextView description = (AutoAdjustSizeTextView) card.getChildAt(1);
        ViewGroup imageArea = (ViewGroup) card.getChildAt(2);
        ImageView image = (ImageView) imageArea.getChildAt(0);
        ImageView badge = (ImageView) imageArea.getChildAt(1);
        // 80% of the 320 px side; the close button's 40 px asset scaled by 320 / 350.
        assertEquals(256, ((ViewGroup) card.getParent()).getLayoutParams().width);
        assertEquals(37, closeButtonWidth(card));
        assertEquals("dialog desc", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertEquals(ad.getTitle(), description.getText().toString());
        assertEquals(R.drawable.evtevel_baidu_guanggao, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) badge.getLayoutParams()).gravity);
        // Showing records exactly one impression, on the card view.
        assertEquals(Collections.singletonList(card), ad.impressions);

        RoundImageView icon = (RoundImageView) titleRow.getChildAt(0);
        // The images load asynchronously. A height of 128 matches the 300x150 picture's 2:1 ratio
        // at the 256 px card width (256 * 150 / 300 = 128).
        LocalAds.await(() -> icon.getDrawable() != null && image.getLayoutParams().height == 128);
        // Advancing the clock 100 ms lets delayed work posted by the views run before the text
        // size and widths are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float available = description.getWidth() - description.getPaddingLeft() - description.getPaddingRight();
        assertTrue(description.getTextSize() < new TextView(host).getTextSize());
        assertTrue(description.getPaint().measureText(ad.getTitle()) <= available);
        // Drawing needs native graphics: the transparent corner shows the round icon clips its
        // corners, and the centre pixel, with alpha masked off, must keep the picture's colour.
        Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(drawn));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));
        assertEquals(0x1E88E5, drawn.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) & 0xFFFFFF);

        // A tap on the card reaches the ad's handleClick with the card. A tap on the close button
        // then dismisses the dialog once the looper runs.
        card.performClick();
        assertEquals(Collections.singletonList(card), ad.clicks);
        ((ViewGroup) card.getParent()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("onADLoaded", "onADPresent", "onADClicked", "onADClosed"), calls);
    }

    @Test
    public void backOrCancleAdClosesItAndATouchOutsideDoesNot() {
        // Back press and cancleAD each close a shown dialog, and each load, show and close is
        // reported in order.
        Dialog back = loaded(LocalAds.ad("back"));
        show(back);
        assertFalse(shadowOf(back).isCancelableOnTouchOutside());
        back.onBackPressed();
        Dialog cancelled = loaded(LocalAds.ad("cancelled"));
        show(cancelled);
        cancel(cancelled);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(back.isShowing() || cancelled.isShowing());
        assertEquals(Arrays.asList("onADLoaded", "onADPresent", "onADClosed", "onADLoaded", "onADPresent", "onADClosed"), calls);
    }

    @Test
    public void aFailedLoadReportsTheCodeTextAndAnEmptyOneNothingAndNeitherIsReady() {
        BaiduNative.serve("empty");
        for (String adCode : Arrays.asList("no-such-code", "empty")) {
            Dialog dialog = create(adCode);
            load(dialog);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(isReady(dialog));
        }
        assertEquals(Collections.singletonList("onADError 0 LOAD_AD_FAILED"), calls);
    }

    @Test
    @Config(qualifiers = "land")
    public void onALandscapeScreenTheHeightIsTheShorterSide() {
        Dialog dialog = loaded(LocalAds.ad("land"));
        show(dialog);

        ViewGroup card = LocalAds.card(dialog);
        assertEquals(256, ((ViewGroup) card.getParent()).getLayoutParams().width);
        assertEquals(37, closeButtonWidth(card));
    }
}
