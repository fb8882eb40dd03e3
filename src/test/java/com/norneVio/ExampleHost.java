/*
 * Acts as a host app for the library under Robolectric and prints what each part shows. It serves
 * four ads under separate codes and initialises BaiduMobAPI. It then runs WelcomeActivity and
 * BaiduSplashActivity with and without an ad, then NativeActivity, then the banner and the dialog
 * of both the BaiduNativeAD and VivoNativeAD packages. Pictures download from LocalAds' local
 * server on their own threads, so the helpers wait with LocalAds.await instead of idling once.
 */
package com.norneVio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.AdView;
import com.baidu.mobads.BaiduManager;
import com.norneVio.ADAgents.BaiduSplashActivity;
import com.norneVio.ADAgents.NativeActivity;
import com.norneVio.ADAgents.WelcomeActivity;
import com.norneVio.Baidu.R;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.BaiduUtils.BaiduMobAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: an app that embeds the library, with Robolectric as its Android. It puts
 * ads into the ad SDK stand-in, serves their pictures from 127.0.0.1, starts the three activities,
 * places the banners and shows the dialogs of both packages, and prints what each shows.
 * Run: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    private static void print(String format, Object... args) {
        System.out.println(String.format(format, args));
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable's resource name, or the size of the downloaded picture. */
    private static String picture(Drawable drawable) {
        if (drawable == null) {
            return "none";
        }
        // A drawable inflated from a resource reports its id and prints by resource name. A
        // downloaded bitmap reports 0 and prints as its pixel size, such as 64x64 for an ad icon.
        int resource = shadowOf(drawable).getCreatedFromResId();
        return resource > 0 ? "@drawable/" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resource)
                : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    @Test
    public void run() {
        // Each code gets its own ad, and the ad's name becomes its title prefix. The no-ad-place
        // code used below is never served, which drives the no-ad paths.
        BaiduNative.serve("splash-place", LocalAds.ad("Splash"));
        BaiduNative.serve("native-code", LocalAds.ad("Interstitial"));
        BaiduNative.serve("banner-code", LocalAds.ad("Banner"));
        BaiduNative.serve("dialog-code", LocalAds.ad("Dialog"));
        // A bare activity serves as the app's context for init and for both dialogs.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        BaiduMobAPI.getInstance().init(app, "example-app");
        print("BaiduMobAPI.init: ad SDK app id %s, started %d time(s)", AdView.appSid, BaiduManager.inits.size());

        welcome("splash-place");
        welcome("no-ad-place");
        splash("splash-place");
        splash("no-ad-place");
        interstitial();

        List<String> calls = new ArrayList<>();
        // Each banner gets its own activity, because banner() makes the banner that activity's
        // whole content view.
        com.norneVio.BaiduNativeAD.NativeBannerView baiduBanner = new com.norneVio.BaiduNativeAD.NativeBannerView(
                Robolectric.buildActivity(Activity.class).setup().get(), "example-app", "banner-code");
        baiduBanner.loadInProcess(LocalAds.recorder(com.norneVio.BaiduNativeAD.NativeBannerView.BannerADListener.class, calls));
        banner("BaiduNativeAD", baiduBanner, baiduBanner::showAD, baiduBanner::cancleAD, calls);
        com.norneVio.VivoNativeAD.NativeBannerView vivoBanner = new com.norneVio.VivoNativeAD.NativeBannerView(
                Robolectric.buildActivity(Activity.class).setup().get(), "example-app", "banner-code");
        vivoBanner.loadInProcess(LocalAds.recorder(com.norneVio.VivoNativeAD.NativeBannerView.BannerADListener.class, calls));
        banner("VivoNativeAD", vivoBanner, vivoBanner::showAD, vivoBanner::cancleAD, calls);

        com.norneVio.BaiduNativeAD.NativeDialogView baiduDialog = new com.norneVio.BaiduNativeAD.NativeDialogView(app, "example-app", "dialog-code");
        // The load is passed in as a step because dialog() must clear calls before the load
        // reports anything.
        dialog("BaiduNativeAD", baiduDialog,
                () -> baiduDialog.loadInProcess(LocalAds.recorder(com.norneVio.BaiduNativeAD.NativeDialogView.DialogADListener.class, calls)),
                baiduDialog::isReady, baiduDialog::showAD, baiduDialog::cancleAD, calls);
        com.norneVio.VivoNativeAD.NativeDialogView vivoDialog = new com.norneVio.VivoNativeAD.NativeDialogView(app, "example-app", "dialog-code");
        dialog("VivoNativeAD", vivoDialog,
                () -> vivoDialog.loadInProcess(LocalAds.recorder(com.norneVio.VivoNativeAD.NativeDialogView.DialogADListener.class, calls)),
                vivoDialog::isReady, vivoDialog::showAD, vivoDialog::cancleAD, calls);
    }

    /**
     * Prints the welcome screen's app info, skip label and ad, then steps forward one second at a
     * time for up to five seconds.
     */
    private void welcome(String adPlaceId) {
        Intent intent = new Intent().putExtra("adPlaceId", adPlaceId).putExtra("appId", "example-app");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        ViewGroup container = activity.findViewById(R.id.ll_contanier);
        print("WelcomeActivity (%s): title '%s', description '%s', icon %s, skip label '%s' %s, ad shown: %s",
                adPlaceId, text(activity, R.id.app_title), text(activity, R.id.app_desc),
                picture(((ImageView) activity.findViewById(R.id.app_icon)).getDrawable()),
                text(activity, R.id.skip_view), activity.findViewById(R.id.skip_view).getVisibility() == View.VISIBLE ? "visible" : "hidden",
                container.getChildCount() > 0 ? "'" + ((TextView) container.getChildAt(0)).getText() + "'" : "none");
        // The loop stops as soon as the activity finishes, so a run with an ad can print fewer
        // than five steps.
        for (int second = 1; second <= 5 && !activity.isFinishing(); second++) {
            advance(1000);
            print("  after %d s: skip label '%s', finished %s", second, text(activity, R.id.skip_view), activity.isFinishing());
        }
    }

    /**
     * Prints whether the splash showed an ad and whether the activity has already finished, then
     * prints again after five seconds.
     */
    private void splash(String adPlaceId) {
        BaiduSplashActivity activity = Robolectric.buildActivity(BaiduSplashActivity.class,
                new Intent().putExtra("adPlaceId", adPlaceId)).setup().get();
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        print("BaiduSplashActivity (%s): ad shown %s, finished %s", adPlaceId,
                container.getChildCount() > 0 ? "'" + ((TextView) container.getChildAt(0)).getText() + "'" : "none", activity.isFinishing());
        advance(5000);
        print("  after 5 s: finished %s", activity.isFinishing());
    }

    private void interstitial() {
        NativeActivity activity = Robolectric.buildActivity(NativeActivity.class,
                new Intent().putExtra("nativeAdCode", "native-code")).setup().get();
        // The activity's ad is the first one served under native-code, so its impression and click
        // lists can be read here.
        NativeResponse ad = BaiduNative.ads("native-code").get(0);
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        root.performClick();
        print("NativeActivity: window %dx%d, impressions %d, tap on the box gives ad clicks %d",
                activity.getWindow().getAttributes().width, activity.getWindow().getAttributes().height,
                ad.impressions.size(), ad.clicks.size());
        activity.findViewById(R.id.close).performClick();
        print("  close tapped: finished %s", activity.isFinishing());
    }

    /**
     * Places the banner, shows it while downloads are held back, waits for the icon, taps, lets 30
     * seconds pass and cancels. It then prints the visibility, the texts, the icon before and
     * after its download, and the listener calls.
     */
    private void banner(String name, RelativeLayout banner, Runnable show, Runnable cancel, List<String> calls) {
        calls.clear();
        ((Activity) banner.getContext()).setContentView(banner);
        // Read before showAD; the contract expects a loaded banner to stay invisible until then.
        String before = banner.getVisibility() == View.VISIBLE ? "visible" : "invisible";
        // While the server answers nothing, idling runs the load callbacks and showAD with the
        // icon still set to its placeholder resource, so shownIcon records the placeholder.
        LocalAds.heldBack(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            show.run();
            return null;
        });
        ImageView icon = banner.findViewById(R.id.resource_icon);
        String shownIcon = picture(icon.getDrawable());
        // Downloads land on other threads, so this waits until the icon is the 64-pixel-wide
        // picture that LocalAds.ad points at.
        LocalAds.await(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
        banner.getChildAt(0).performClick();
        // Thirty seconds after a show the banner reloads, which adds another onADLoaded to calls.
        advance(30000);
        cancel.run();
        print("%s.NativeBannerView: %s before showAD, then %s; name '%s', description '%s', icon %s then %s; listener heard %s",
                name, before, banner.getVisibility() == View.VISIBLE ? "visible" : "invisible",
                ((TextView) banner.findViewById(R.id.label_app_name)).getText(),
                ((TextView) banner.findViewById(R.id.app_category_size)).getText(), shownIcon, picture(icon.getDrawable()), calls);
    }

    /**
     * Loads, reports readiness and shows the dialog. It then waits for the icon and image
     * downloads, taps the card, prints the layout and texts, cancels, and prints whether the
     * dialog still shows.
     */
    private void dialog(String name, Dialog dialog, Runnable load, BooleanSupplier isReady, Runnable show, Runnable cancel,
                        List<String> calls) {
        calls.clear();
        load.run();
        // Runs the load's posted callbacks so that isReady reflects the finished load.
        shadowOf(Looper.getMainLooper()).idle();
        print("%s.NativeDialogView: isReady %s", name, isReady.getAsBoolean());
        show.run();
        ViewGroup card = LocalAds.card(dialog);
        // The card's children by index are: 0, the title row (icon, then title); 1, the
        // auto-sizing description; 2, a holder whose first child is the image. The card's parent
        // holds the close button at index 1.
        AutoAdjustSizeTextView description = (AutoAdjustSizeTextView) card.getChildAt(1);
        ViewGroup titleRow = (ViewGroup) card.getChildAt(0);
        ImageView image = (ImageView) ((ViewGroup) card.getChildAt(2)).getChildAt(0);
        ImageView close = (ImageView) ((ViewGroup) card.getParent()).getChildAt(1);
        // Both pictures download on their own threads, so this waits until each view holds one.
        LocalAds.await(() -> image.getDrawable() != null && ((ImageView) titleRow.getChildAt(0)).getDrawable() != null);
        advance(100);
        card.performClick();
        // The card width comes from its parent's layout params, and the description size is the
        // pixel size AutoAdjustSizeTextView settled on.
        print("%s.NativeDialogView: showing %s, card %d px wide, icon %s, title '%s', description '%s' at %.0f px, image %dx%d, close button %s",
                name, dialog.isShowing(), ((ViewGroup) card.getParent()).getLayoutParams().width,
                picture(((ImageView) titleRow.getChildAt(0)).getDrawable()), ((TextView) titleRow.getChildAt(1)).getText(),
                description.getText(), description.getTextSize(), image.getLayoutParams().width, image.getLayoutParams().height,
                picture(close.getDrawable()));
        cancel.run();
        // Idles so that anything cancleAD posted runs before isShowing and calls are printed.
        shadowOf(Looper.getMainLooper()).idle();
        print("  cancleAD: showing %s; listener heard %s", dialog.isShowing(), calls);
    }
}
