package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad service, not the real SDK: why a request got no ad.
 */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
