package com.baidu.mobads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad service, not the real SDK: it keeps each context that it is started with.
 */
public class BaiduManager {
    public static final List<Context> inits = new ArrayList<Context>();

    public static void init(Context context) {
        inits.add(context);
    }
}
