/*
 * Lazily creates one shared wrapper whose init passes the app id to the Baidu ad SDK and then
 * starts it, skipping repeat calls.
 */
package com.norneVio.BaiduUtils;

import android.content.Context;

import com.baidu.mobads.AdView;
import com.baidu.mobads.BaiduManager;

/**
 * 百度广告的简单封装
 */
public class BaiduMobAPI {
    private static BaiduMobAPI mInstance = null;

    private boolean mInited = false;

    public static BaiduMobAPI getInstance(){
        if (null == mInstance){
            mInstance = new BaiduMobAPI();
        }
        return mInstance;
    }

    /**
     * 初始化百度广告
     * @param AppKey 应用ID
     */
    public void init(Context context , String AppKey){
        if (mInited) {
            return ;
        }
        // Null arguments return before the flag is set, so a later call with valid values can
        // still initialize.
        if(context == null || AppKey == null){
            return ;
        }
        mInited = true;
        AdView.setAppSid(context,AppKey);
        BaiduManager.init(context);
    }
}
