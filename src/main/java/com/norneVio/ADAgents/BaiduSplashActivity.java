/*
 * Shows a full-screen splash ad inside a FrameLayout built in code, using the ad place ID passed
 * as the "adPlaceId" intent extra. SplashAd draws into that container and reports back through the
 * listener, which finishes the activity when the ad is dismissed or fails.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

public class BaiduSplashActivity extends Activity {
    private static final String TAG = "BaiduSplashActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The container is built in code rather than from a layout, and the window feature
        // requested above must come before the setContentView call at the end, or Android throws.
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SplashAdListener listener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                Log.i(TAG, "onAdDismissed");
                // Dismissal and failure both just finish, so control returns to whatever launched
                // this activity; no next screen is started here.
                finish();
            }

            @Override
            public void onAdFailed(String failedMsg) {
                Log.i(TAG, "onAdFailed");
                finish();
            }

            @Override
            public void onAdPresent() {
                Log.i(TAG, "onAdPresent");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick");
            }
        };

        String adPlaceId = getIntent().getStringExtra("adPlaceId");
        // The container goes to SplashAd before it is set as content, and the ad fills it once
        // loaded; a missing extra passes a null place ID through unchanged.
        new SplashAd(this, container, listener, adPlaceId, true);
        setContentView(container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击开屏页面之后禁止back键和home键功能
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes Back and Home events that reach the activity, so the splash
            // can't be left early by key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
