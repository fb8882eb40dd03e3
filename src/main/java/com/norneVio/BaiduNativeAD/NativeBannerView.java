/*
 * Shows one Baidu native ad as a banner with name, description and icon, using a layout and view
 * IDs looked up by name in the host package. The banner starts invisible. loadInProcess stores the
 * listener and requests an ad. The network callback keeps the first response and fetches its icon.
 * showAD fills the text, records an impression and posts this view as a Runnable that requests
 * again after 30 seconds. cancleAD reports closing and removes pending refreshes. The context must
 * be an Activity, because the constructor casts it.
 */
package com.norneVio.BaiduNativeAD;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;

import java.util.List;

public class NativeBannerView extends RelativeLayout implements Runnable {
    private Context mContext;
    private Activity mActivity;
    private BaiduNative mAdClient;
    private NativeResponse mAdData;

    ViewHolder holder = new ViewHolder();

    /**
     * Stays null until loadInProcess, and every callback checks it first, so events before then
     * reach only the log.
     */
    BannerADListener mListener = null;

    public NativeBannerView(Context context, String app_id, String ad_code) {
        super(context);
        Log.d("BaiduMobNativeAgent", "NativeBannerView()");
        mContext = context;
        // The cast throws ClassCastException for any non-Activity context.
        mActivity = (Activity) context;
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The layout and the three view IDs below are resolved by name at runtime, so the host app
        // must define resource_common_item, label_app_name, app_category_size and resource_icon.
        int id_layout = mContext.getResources().getIdentifier("resource_common_item", "layout", context.getPackageName());
        View view = inflater.inflate(id_layout, null);
        addView(view);

        // Hidden until showAD makes it visible.
        setVisibility(View.INVISIBLE);

        holder.app_name = view.findViewById(mContext.getResources().getIdentifier("label_app_name", "id", context.getPackageName()));
        holder.desc = view.findViewById(mContext.getResources().getIdentifier("app_category_size", "id", context.getPackageName()));
        holder.icon = view.findViewById(mContext.getResources().getIdentifier("resource_icon", "id", context.getPackageName()));

        // Taps before a response loads are ignored. Afterwards the listener hears of the click
        // first, and then the SDK handles it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdData != null) {
                    if (mListener != null) {
                        mListener.onADClicked(NativeBannerView.this);
                    }
                    mAdData.handleClick(view);
                }

            }
        });
        if (mAdClient == null) {
            mAdClient = new BaiduNative(getContext(), ad_code, new AdListener());
        }
    }


    public void loadInProcess(BannerADListener listener) {
        mListener = listener;
        loadAD();
    }

    /**
     * Also the refresh task started by run(). Each call sends a new request on the same client,
     * and the result arrives later in AdListener.
     */
    private void loadAD() {
        if (mAdClient != null) {
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            mAdClient.makeRequest(requestParameters);
        }
        Log.d("BaiduMobNativeAgent", "loadAD");
    }

    public void showAD() {
        Log.d("BaiduMobNativeAgent", "showAD");
        // The placeholder drawable shows until the downloaded icon is set, whether that arrives
        // before or after this call.
        int resourceId = mContext.getResources().getIdentifier("software_icon_bg", "drawable", mContext.getPackageName());
        if (holder.icon.getDrawable() == null) {
            holder.icon.setImageResource(resourceId);
        }

        // The banner becomes visible even without ad data, showing the placeholder icon and
        // whatever text the layout holds.
        setVisibility(View.VISIBLE);

        if (mAdData != null) {
            // The name view receives the ad's description and the description view receives its
            // title.
            holder.app_name.setText(mAdData.getDesc());
            holder.desc.setText(mAdData.getTitle());

            // The impression is recorded against the description view, not the whole banner.
            mAdData.recordImpression(holder.desc);

            if (mListener != null) {
                mListener.onADPresent(this);
            }

            // After 30 000 ms the handler calls run(), which requests a new ad. The new response
            // replaces mAdData and the icon, but the text changes only on the next showAD. Every
            // showAD call posts another refresh.
            mHandler.postDelayed(this, 30 * 1000);
        }
    }

    public void cancleAD() {
        Log.d("BaiduMobNativeAgent", "cancleAD");
        if (mListener != null) {
            mListener.onADClosed(this);
        }

        // Removes every pending refresh posted by this view, but leaves the banner visible and
        // keeps mAdData.
        mHandler.removeCallbacks(this);
    }

    // 监听事件;
    public interface BannerADListener {

        void onADLoaded(NativeBannerView view);

        void onADPresent(NativeBannerView view);

        void onADClicked(NativeBannerView view);

        /**
         * From this class error_code is always 0, and error_msg is the SDK error code's toString.
         */
        void onADError(NativeBannerView view, int error_code, String error_msg);

        void onADClosed(NativeBannerView view);
    }

    /**
     * An inner class, so load results write straight into mAdData and holder.
     */
    class AdListener implements BaiduNative.BaiduNativeNetworkListener {
        @Override
        public void onNativeLoad(List<NativeResponse> nativeResponses) {
            Log.d("BaiduMobNativeAgent", "onSuccess: " + nativeResponses.toString());
            // Only the first response is used, and an empty list loads nothing. Its icon is fetched
            // separately and set when it arrives.
            if (nativeResponses.isEmpty()) {
                return;
            }
            mAdData = nativeResponses.get(0);
            NormalLoadPictrue normalLoadPictrue = new NormalLoadPictrue();
            normalLoadPictrue.getPicture(nativeResponses.get(0).getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    holder.icon.setImageBitmap(bitmap);
                }
            });
            // The listener is told as soon as the icon request has been started.
            if (mListener != null) {
                mListener.onADLoaded(NativeBannerView.this);
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            Log.d("BaiduMobNativeAgent", "onFailed: " + nativeErrorCode.toString());
            if (mListener != null) {
                mListener.onADError(NativeBannerView.this, 0, nativeErrorCode.toString());
            }
        }
    }

    public static class ViewHolder {
        public TextView app_name;
        public TextView desc;
        public ImageView icon;
    }

    /**
     * Bound to the looper of the thread that builds the view, so run() and each refresh execute on
     * that thread.
     */
    Handler mHandler = new Handler();

    @Override
    public void run() {
        loadAD();
    }
}
