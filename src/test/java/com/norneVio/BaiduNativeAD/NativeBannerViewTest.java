/*
 * Runs the shared banner contract against the BaiduNativeAD NativeBannerView.
 */
package com.norneVio.BaiduNativeAD;

import android.widget.RelativeLayout;

import com.norneVio.LocalAds;
import com.norneVio.NativeBannerViewContract;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeBannerViewTest extends NativeBannerViewContract {
    @Override
    protected RelativeLayout create(String adCode) {
        // The app id is fixed, and only the ad code varies between tests.
        return new NativeBannerView(host, "app", adCode);
    }

    /**
     * Loads with a recorder proxy, so every listener call lands in the contract's calls list.
     */
    @Override
    protected void load(RelativeLayout banner) {
        ((NativeBannerView) banner).loadInProcess(LocalAds.recorder(NativeBannerView.BannerADListener.class, calls));
    }

    @Override
    protected void show(RelativeLayout banner) {
        ((NativeBannerView) banner).showAD();
    }

    @Override
    protected void cancel(RelativeLayout banner) {
        ((NativeBannerView) banner).cancleAD();
    }
}
