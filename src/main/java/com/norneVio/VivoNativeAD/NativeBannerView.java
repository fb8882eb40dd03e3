/*
 * Shows a single native ad from the Baidu feeds SDK as an inline banner: an icon plus two text
 * lines, inflated from layout resources that are looked up by name. The flow is constructor, then
 * loadInProcess to request an ad, then the SDK callback in AdListener stores the first response,
 * then showAD to fill the views and count an impression. Every showAD that has ad data schedules
 * this view's run, which requests a new ad after 30 seconds. cancleAD removes those pending
 * refreshes. Results and user actions go to the optional BannerADListener.
 */
package com.norneVio.VivoNativeAD;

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

@SuppressWarnings({ "deprecation" })
public class NativeBannerView extends RelativeLayout implements Runnable{
	// Filled once in the constructor; showAD and the icon download callback both write into these
	// views.
	ViewHolder holder=new ViewHolder();
	private BaiduNative mAdClient;
	private Context mContext;
	private Activity mActivity;
	private NativeResponse mAdData;
	
	// Null until loadInProcess; every callback site checks it, so the view also works with no
	// listener.
	BannerADListener mListener = null;
	
    public interface BannerADListener {
        void onADLoaded(NativeBannerView adView);

        void onADPresent(NativeBannerView adView);

        void onADClicked(NativeBannerView adView);

        void onADError(NativeBannerView adView, int code, String description);

        void onADClosed(NativeBannerView adView);
    }
    
    // Created with no Looper, so it posts to the thread that built this view; the delayed
    // refreshes run there.
    Handler mHandler = new Handler();

    public NativeBannerView(Context context, String appid, String code) {
        super(context);

        Log.d("BaiduMobNativeAgent", "NativeBannerView()");
        
        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity)context;
        
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Resources are found by name in the host package, so the layout and the three ids must
        // exist there; getIdentifier returns 0 for a missing name and inflation then fails.
        int id_layout = context.getResources().getIdentifier("resource_common_item", "layout", context.getPackageName());

        View convertView = inflater.inflate(id_layout, null);
        addView(convertView);

        // Stays hidden until showAD, so an empty layout is never shown.
        this.setVisibility(View.INVISIBLE);

        holder.app_name = convertView.findViewById(context.getResources().getIdentifier("label_app_name", "id", context.getPackageName()));
        holder.desc = convertView.findViewById(context.getResources().getIdentifier("app_category_size", "id", context.getPackageName()));
        holder.icon = convertView.findViewById(context.getResources().getIdentifier("resource_icon", "id", context.getPackageName()));
        
        convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Clicks before any ad has loaded do nothing; otherwise the listener hears of the
		        // click before the SDK handles it.
		        if (mAdData != null){
		        	if (mListener != null) {
		    			mListener.onADClicked(NativeBannerView.this);
		    		}
		        	mAdData.handleClick(v);	        
		        }
				
			}
		});

        if (mAdClient == null) {
        	// The placement code passed to the constructor fixes which ads this client requests;
        	// every result arrives through the inner AdListener.
        	mAdClient = new BaiduNative(getContext(), code, new AdListener());
        }
    }

	// The listener must be set here before the request, because the SDK callbacks read it.
	public void loadInProcess(BannerADListener adListener) {
		mListener = adListener;
		
		this.loadAD();
	}
	
	private void loadAD() {
		if(mAdClient != null) {
			// A new request object is built on each call, both for the first load and for each
			// timed refresh.
			RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
		    mAdClient.makeRequest(requestParameters);
		}
		
		Log.d("BaiduMobNativeAgent", "loadAD");
	}
	
	// Safe to call before data arrives: only the placeholder and visibility change, and no refresh
	// is scheduled.
	public void showAD() {
		 Log.d("BaiduMobNativeAgent", "showAD");
		// The placeholder shows until the downloaded icon is set, which is kept on later calls.
		if (holder.icon.getDrawable() == null) {
			holder.icon.setImageResource(mContext.getResources().getIdentifier("software_icon_bg","drawable",mContext.getPackageName()));
		}
		this.setVisibility(View.VISIBLE);
    	// With data, the ad's description goes into the name label and its title into the second
    	// label, an impression is recorded on that second label, and one more refresh is queued;
    	// repeated calls queue one run each.
    	if (mAdData != null) {
    		holder.app_name.setText(mAdData.getDesc());
    		holder.desc.setText(mAdData.getTitle());
    		
    		mAdData.recordImpression(holder.desc);

    		if(mListener != null) {
    			mListener.onADPresent(this);
    		}
    		
    		// reload the banner after 30 seconds
    		mHandler.postDelayed(this, 30000);
        }
	}
	
	public void cancleAD() {
		Log.d("BaiduMobNativeAgent", "cancleAD");
		if(mListener != null) {
			mListener.onADClosed(this);
		}
				
		// removeCallbacks drops every queued run of this view, so no refresh request fires after
		// this; the view's visibility is left as it is.
		mHandler.removeCallbacks(this);

	}

	class AdListener implements BaiduNative.BaiduNativeNetworkListener {

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
        	Log.d("BaiduMobNativeAgent", "onFailed: " + nativeErrorCode.toString());
            if (mListener != null) {
				// The SDK error has no numeric code passed on, so the listener always receives 0
				// and the error's string form.
				mListener.onADError(NativeBannerView.this, 0, nativeErrorCode.toString());
			}
        }

        @Override
        public void onNativeLoad(List<NativeResponse> list) {
        	Log.d("BaiduMobNativeAgent", "onSuccess: " + list.toString());
            // Only the first response in the list is used, and an empty list loads nothing.
            if (list.isEmpty()) {
            	return;
            }
            // On a refresh this replaces the ad used by clicks and impressions, while the texts on
            // screen keep the old values until the next showAD.
            mAdData = list.get(0);
            
    		NormalLoadPictrue load = new NormalLoadPictrue();
    		// The icon downloads on another thread, so onADLoaded below normally fires before the
    		// icon is set.
    		load.getPicture(list.get(0).getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
    			
    			@Override
    			public void onLoaded(Bitmap bitmap) {
    				holder.icon.setImageBitmap(bitmap);
    			}
    		});

            if (mListener != null) {
				mListener.onADLoaded(NativeBannerView.this);
			}
        	
        }
    }
	
	public static class ViewHolder{
		public TextView app_name;
		public TextView desc;
		public ImageView icon;
	}
	
	@Override
    public void run() {
		// Runs 30 seconds after showAD. It only requests a new ad; the new icon appears when its
		// download ends, and the texts change only on the next showAD call.
		loadAD();
	}
}
