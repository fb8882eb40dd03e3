package com.baidu.mobads;

import android.content.Context;

/**
 * Stand-in for the Baidu ad service, not the real SDK: it keeps the app id that it is given.
 */
public class AdView {
    public static String appSid;

    public static void setAppSid(Context context, String appSid) {
        AdView.appSid = appSid;
    }
}
