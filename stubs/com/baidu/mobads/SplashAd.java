package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.List;

/**
 * Stand-in for the Baidu ad service, not the real SDK. For a place id that BaiduNative.serve has
 * ads for, it shows the first ad's title in the container and reports it presented, then dismissed
 * SHOWN_MS later; otherwise it reports a failure. Every answer is posted to the main looper.
 */
public class SplashAd {
    public static final long SHOWN_MS = 3000;

    public SplashAd(final Activity activity, final ViewGroup container, final SplashAdListener listener,
                    final String adPlaceId, boolean clickable) {
        final List<NativeResponse> ads = BaiduNative.ads(adPlaceId);
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (ads.isEmpty()) {
                    listener.onAdFailed("no splash ad for place id " + adPlaceId);
                    return;
                }
                TextView ad = new TextView(activity);
                ad.setText(ads.get(0).getTitle());
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClick();
                    }
                });
                container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                listener.onAdPresent();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdDismissed();
                    }
                }, SHOWN_MS);
            }
        });
    }
}
