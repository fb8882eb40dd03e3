/*
 * Shows a Baidu native ad in a dialog-sized window built from the native_intersitial layout, using
 * the ad code from the "nativeAdCode" intent extra. onCreate sizes the window, starts an
 * asynchronous ad request and wires the close button. When the request returns, the first response
 * records an impression against the whole layout view and takes over its clicks. Tapping the close
 * view finishes the activity.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.norneVio.Baidu.R;

import java.util.List;

public class NativeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "NativeActivity";
    private String nativeAdCode;
    private View view;
    private BaiduNative baiduNative;
    private NativeResponse nativeResponse;
    private ImageView close;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.native_intersitial, null);
        setContentView(view);

        WindowManager manager = this.getWindowManager();
        Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = this.getWindow().getAttributes();// 获取对话框当前的参值
        // The window is sized as a fraction of the display in pixels: on a 1080x1920 display it
        // becomes 864 wide and 1152 high.
        p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        this.getWindow().setAttributes(p);// 设置生效

        nativeAdCode = getIntent().getStringExtra("nativeAdCode");

        baiduNative = new BaiduNative(this, nativeAdCode, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                // Failure is only logged; the window stays open with the bare layout until the
                // close button is tapped.
                Log.w(TAG, "loadIntersitial.onNativeFail reason:" + nativeErrorCode.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                Log.i(TAG, "loadIntersitial.onNativeLoad");
                // An empty list leaves nativeResponse null and the root view without a click
                // handler.
                if (list.size() > 0) {
                    nativeResponse = list.get(0);
                    nativeResponse.recordImpression(view);
                    // The root view gets its listener only once a response exists, so taps before
                    // loading do nothing.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            nativeResponse.handleClick(view);
                        }
                    });
                }
            }
        });

        RequestParameters requestParameters = new RequestParameters.Builder()
                .downloadAppConfirmPolicy(1)
                .build();
        baiduNative.makeRequest(requestParameters);

        // The close view is a child of the ad view; as a clickable child it takes its own taps, so
        // they finish the activity instead of counting as ad clicks.
        close = findViewById(R.id.close);
        close.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener, so any click delivered here ends
        // the activity.
        finish();
    }
}
