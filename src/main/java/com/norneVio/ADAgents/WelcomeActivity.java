/*
 * Shows a splash ad over an app header (title, version name and icon read from the package) with a
 * five-second skip countdown, then closes itself. The ad SDK is initialised with the "appId" extra
 * before the ad is requested with "adPlaceId". The canCloseAd flag is shared by the ad listener,
 * the timer and the lifecycle callbacks, and it turns closing into a handshake. closeAd finishes
 * at once while the activity is resumed. A close that arrives while paused only sets the flag, and
 * onResume then finishes.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.norneVio.Baidu.R;
import com.norneVio.BaiduUtils.BaiduMobAPI;

public class WelcomeActivity extends Activity {
    private final static String TAG = "WelcomeActivity";

    String appId = "";
    // 开屏容器
    private ViewGroup container;
    // 跳过
    private TextView skipView;
    // APP标题
    private TextView app_title;
    // APP描述
    private TextView app_desc;
    // APP图标
    private ImageView app_icon;

    /**
     * Drives the skip label; it is created in createTimer and cancelled as soon as the ad appears.
     */
    private CountDownTimer countDownTimer;
    private String adPlaceId = "";
    private String APP_TITLE = "";
    private String APP_DESC = "";
    /**
     * Starts false; onResume sets it true and onPause resets it to false. closeAd finishes only
     * when it is true and otherwise just sets it.
     */
    private boolean canCloseAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.baidu_activity_splash);

        container = this.findViewById(R.id.ll_contanier);
        app_title = this.findViewById(R.id.app_title);
        app_desc = this.findViewById(R.id.app_desc);
        app_icon = this.findViewById(R.id.app_icon);
        skipView = this.findViewById(R.id.skip_view);

        adPlaceId = getIntent().getStringExtra("adPlaceId");
        appId = getIntent().getStringExtra("appId");

        // The container is emptied before SplashAd draws into it.
        container.removeAllViews();
        initSdk();
        showAd(this);
        // With 5000 ms and 100 ms ticks the label counts from 5s down to 1s, and onFinish then
        // requests a close.
        createTimer(5000L);
        countDownTimer.start();
    }

    SplashAdListener listener = new SplashAdListener() {
        @Override
        public void onAdDismissed() {
            Log.i(TAG, "onAdDismissed");
            closeAd();
        }

        @Override
        public void onAdFailed(String arg0) {
            Log.i(TAG, "onErrorAd onAdFailed:" + arg0);
            // A failed ad only sets the flag. The countdown keeps running, and its onFinish then
            // finishes the activity through closeAd.
            canCloseAd = true;
        }

        @Override
        public void onAdPresent() {
            Log.i(TAG, "onAdPresent");
            // Once an ad shows, the countdown and skip label stop, and from then on only
            // onAdDismissed closes the splash.
            countDownTimer.cancel();
            skipView.setVisibility(View.GONE);
            Log.i(TAG, "onShowAd");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "onAdClick");
        }
    };

    /**
     * Any earlier timer is cancelled before being replaced, so two countdowns never update the
     * label at once.
     */
    private void createTimer(long ms) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(ms, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division plus one rounds up: 4950 ms left shows 5s, and 50 ms left shows
                // 1s.
                skipView.setText("跳过"
                        + (millisUntilFinished / 1000 + 1) + "s");
            }

            @Override
            public void onFinish() {
                closeAd();
            }
        };
    }

    /**
     * Initialises the SDK, then fills the header from the package's own metadata: the label
     * resource for the title, versionName for the description, and the application icon. APP_TITLE
     * and APP_DESC start empty, so they are filled here. A NameNotFoundException is only printed,
     * which leaves the header unset.
     */
    private void initSdk(){
        BaiduMobAPI.getInstance().init(this, appId);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            int labelRes = applicationInfo.labelRes;

            if (TextUtils.isEmpty(APP_TITLE)) {
                APP_TITLE = getResources().getString(labelRes);
            }
            if (TextUtils.isEmpty(APP_DESC)) {
                APP_DESC = packageInfo.versionName;
            }
            app_title.setText(APP_TITLE);
            app_desc.setText(APP_DESC);
            Drawable logo = applicationInfo.loadIcon(pm);
            app_icon.setImageDrawable(logo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showAd(Activity activity) {
        skipView.setVisibility(View.VISIBLE);
        // Each call creates a new SplashAd that draws into the same container and reports to the
        // shared listener.
        new SplashAd(activity, container, listener, adPlaceId, true);
    }

    private void closeAd() {
        Log.i(TAG, "closeAd");
        if (canCloseAd) {
            finish();
        } else {
            canCloseAd = true;
        }
    }

    /**
     * Empty here; onResume calls it just before finishing.
     */
    protected void toggleMainActivity() {
        //start main activity code here
    }

    @Override
    protected void onPause() {
        super.onPause();
        canCloseAd = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canCloseAd) {   //从百度Ad界面返回后
            toggleMainActivity();
            this.finish();
        }
        // Set after the check, so the first onResume after launch only arms the flag; later
        // closeAd calls then finish directly.
        canCloseAd = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击开屏页面之后禁止back键和home键功能
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Consumes Back and Home events that reach the activity, so neither can skip the
            // splash.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
