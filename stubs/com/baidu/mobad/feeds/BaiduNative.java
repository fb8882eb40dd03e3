package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu ad service, not the real SDK. It serves the ads that its caller put in
 * with serve(), by place id, and answers each request later on the main looper: a place id served
 * no ads with an empty list, an unknown one with a failure.
 */
public class BaiduNative {
    private static final Map<String, List<NativeResponse>> served = new HashMap<String, List<NativeResponse>>();

    private final String adPlaceId;
    private final BaiduNativeNetworkListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(NativeErrorCode code);
    }

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /** From now on the place id serves these ads. */
    public static synchronized void serve(String adPlaceId, NativeResponse... ads) {
        served.put(adPlaceId, Arrays.asList(ads));
    }

    /** The ads of a place id: empty for a null or unknown one. */
    public static synchronized List<NativeResponse> ads(String adPlaceId) {
        List<NativeResponse> ads = adPlaceId == null ? null : served.get(adPlaceId);
        return ads == null ? new ArrayList<NativeResponse>() : new ArrayList<NativeResponse>(ads);
    }

    private static synchronized boolean known(String adPlaceId) {
        return adPlaceId != null && served.containsKey(adPlaceId);
    }

    public void makeRequest(RequestParameters parameters) {
        final boolean known = known(adPlaceId);
        final List<NativeResponse> ads = ads(adPlaceId);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!known) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                } else {
                    listener.onNativeLoad(ads);
                }
            }
        });
    }
}
