package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad service, not the real SDK: what a splash ad tells its host.
 */
public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
