/*
 * Shows a single native ad from the Baidu feeds SDK as a dialog whose content is built in code.
 * The order of calls matters: loadInProcess requests an ad, AdListener stores the first response
 * and sets the ready flag, and showAD then calls show(). On first show, onCreate sizes the dialog
 * to 80% of the shorter screen side. showAD then builds the frame, after which addView and
 * creatRootLayout fill it from the stored response and start two image downloads. Every dismissal,
 * whether from the close button, cancleAD or the system, is reported once to the listener through
 * the dismiss listener.
 */
package com.norneVio.VivoNativeAD;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.norneVio.BaiduUtils.AutoAdjustSizeTextView;
import com.norneVio.BaiduUtils.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class NativeDialogView extends Dialog {
    private BaiduNative mAdClient;
    private Context mContext;
    private Activity mActivity;

    /**
     * The first response of the latest successful load; addView and creatRootLayout dereference
     * it, so showAD needs a load to have finished.
     */
    private NativeResponse mAdData;

    /**
     * Built again on each showAD; holds the large image and the logo.
     */
    private ViewGroup rootLayout;
	private AutoAdjustSizeTextView description;
	private RoundImageView icon;
	private TextView title;
	
    private FrameLayout frame;
    private LinearLayout rootContanier;
    private LinearLayout titleContanier;
    private ImageView mCloseImgView;
    private ImageView mWebImgView;
    
    /**
     * Set true on the first successful load and never reset in this class.
     */
    private boolean mIsReady = false;
   
    private DialogADListener mListener = null;

    /**
     * Dialog content width in pixels, set in onCreate; it is 0 before the first show, and the
     * layout sizes below all scale from it.
     */
    private int width = 0;
    /**
     * Scale for the close-button bitmap, relative to a 350 px short screen side; for example 1080
     * / 350f is about 3.09.
     */
    private float scaleX=0;
    private float scaleY=0;
    
    public interface DialogADListener {
        void onADLoaded(NativeDialogView adView);

        void onADPresent(NativeDialogView adView);

        void onADClicked(NativeDialogView adView);

        void onADError(NativeDialogView adView, int code, String description);

        void onADClosed(NativeDialogView adView);
    }

    public NativeDialogView(Context context, String appid, String code) {
    	super(context);

    	mContext = context;
    	mActivity = (Activity)context;
    	
        if (mAdClient == null) {
        	// The placement code fixes which ads are requested; results come back through the
        	// inner AdListener.
        	mAdClient = new BaiduNative(getContext(), code, new AdListener());
        }
        
        // All ways of closing end in dismiss, so onADClosed is reported from this one place.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
	    			mListener.onADClosed(NativeDialogView.this);
	    		}
			}
		});

    }

    /**
     * Builds the ad content inside frame: a title row with the icon and the description text, then
     * the description line, then the image area from creatRootLayout, and finally a close button
     * in the top-right corner of frame. It must run after showAD has created frame and after
     * onCreate has set width.
     */
    private void addView()
    {
    	Log.d("BaiduMobNativeAgent", "addView");
    	
    	LinearLayout.LayoutParams rlp=new LinearLayout.LayoutParams(width, width);
    	rlp.gravity = Gravity.CENTER;
    	rootContanier=new LinearLayout(getContext());
        rootContanier.setOrientation(LinearLayout.VERTICAL);
        rootContanier.setGravity(Gravity.CENTER);
        // rootContanier has no layout params of its own, so it takes the frame's default params.
        frame.addView(rootContanier);
        
        Log.d("BaiduMobNativeAgent", "addView2");

        // Row height is two ninths of width with integer division first; for example 864 / 9 * 2 =
        // 192 px.
        LinearLayout.LayoutParams tLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width/9*2);
        tLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        titleContanier=new LinearLayout(getContext());
        titleContanier.setLayoutParams(tLayoutParams);
        titleContanier.setOrientation(LinearLayout.HORIZONTAL);
        titleContanier.setGravity(Gravity.CENTER_VERTICAL);
        titleContanier.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        rootContanier.addView(titleContanier);
        
        Log.d("BaiduMobNativeAgent", "addView3");
        //icon
        icon=new RoundImageView(getContext());
        Log.d("BaiduMobNativeAgent", "addView31");
        
        // The icon is a square one fifth of width, for example 864 / 5 = 172 px.
        FrameLayout.LayoutParams fLayoutParams=new FrameLayout.LayoutParams(width/5,width/5);
        fLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(fLayoutParams);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Log.d("BaiduMobNativeAgent", "addView32");
        
        NormalLoadPictrue load = new NormalLoadPictrue();
        // The icon arrives asynchronously and is set whenever the download ends, after the dialog
        // is already showing.
        load.getPicture(this.mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
			
			@Override
			public void onLoaded(Bitmap bitmap) {
				icon.setImageBitmap(bitmap);
			}
		});
        titleContanier.addView(icon);
        
        Log.d("BaiduMobNativeAgent", "addView4");
      //title
        title=new TextView(getContext());
        LinearLayout.LayoutParams tLayoutParams1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, width/9*2);
        tLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(tLayoutParams1);
        title.setPadding(dpToPx(8), 0, 0, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine();
        // The title ends up 4 px larger than the default text size of a new TextView.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title.getTextSize()+4);
        
        title.setTextColor(Color.BLACK);
        title.setSingleLine();
        // The title row shows the ad's description, and the line below shows its title.
        title.setText(mAdData.getDesc());
        titleContanier.addView(title);
        
        Log.d("BaiduMobNativeAgent", "addView5");
        //说明
        description=new AutoAdjustSizeTextView(getContext());
        // The description line is one ninth of width high, for example 864 / 9 = 96 px.
        LinearLayout.LayoutParams dLayoutParams=new LinearLayout.LayoutParams(width, width/9);
        dLayoutParams.gravity=Gravity.CENTER;
        dLayoutParams.setMargins(0, 0, 0, dpToPx(8));
        description.setLayoutParams(dLayoutParams);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        rootContanier.addView(description);
        
        description.setText(mAdData.getTitle());
        
        Log.d("BaiduMobNativeAgent", "addView6");
        //rootLayout
        creatRootLayout();
        rootContanier.addView(rootLayout);
        
        // The impression is recorded on the whole content column, and the same column is the click
        // target, so the icon, texts and image all count as the ad.
        mAdData.recordImpression(rootContanier);
        rootContanier.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (mListener != null) {
	    			mListener.onADClicked(NativeDialogView.this);
	    		}
				// The listener hears of the click before the SDK handles it.
				mAdData.handleClick(v);
			}
		});
        
        Log.d("BaiduMobNativeAgent", "addView10");
//close按钮
        mCloseImgView = new ImageView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        
        mCloseImgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through dismiss, so the dismiss listener reports onADClosed.
				dismiss();
			}
		});
        
        Bitmap bitmap = null;
        Resources res = getContext().getResources();
        AssetManager manager = res.getAssets();
        try 
        {
        	// Loaded from the app's assets; if the file is missing, the exception is only printed
        	// and the button is still added, with no image but still clickable.
        	InputStream is = manager.open("bnclose.png");
        	bitmap = BitmapFactory.decodeStream(is); 
        	is.close(); 
        }
        catch (IOException e) 
        { 
         	e.printStackTrace();
        }
        
        // The bitmap is scaled by scaleX and scaleY so the button grows with the screen; for a
        // 1080 px short side it becomes about 3.09 times its file size.
        if (bitmap != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            
            Matrix matrix = new Matrix();
            matrix.postScale(this.scaleX, this.scaleY);
            Bitmap dstbmp=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
            
            
            mCloseImgView.setImageBitmap(dstbmp);
		}
        frame.addView(mCloseImgView, layoutParams);
        
        Log.d("BaiduMobNativeAgent", "addView11");
    }

    /**
     * Creates rootLayout, a frame as wide as the content, that holds the ad's main image with the
     * feeds SDK logo drawn over its bottom-left corner.
     */
    private void creatRootLayout()
    {
		Log.d("BaiduMobNativeAgent", "addView7");
        FrameLayout.LayoutParams rLayoutParams=new FrameLayout.LayoutParams(width,ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout=new FrameLayout(getContext());
        rootLayout.setLayoutParams(rLayoutParams);
        
        mWebImgView=new ImageView(mContext);
        mWebImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // FIT_XY stretches the image to the view's bounds, so the height set in the callback below
        // decides the aspect ratio.
        mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(mWebImgView);

        NormalLoadPictrue load = new NormalLoadPictrue();
        load.getPicture(this.mAdData.getImageUrl(), new NormalLoadPictrue.PicLoadListener() {
			
			@Override
			public void onLoaded(Bitmap bitmap) {
				// Height over width of the downloaded image; for a 600 x 300 image this is 0.5, so
				// at a width of 864 the view becomes 432 px high.
				float w = (float)bitmap.getHeight()/bitmap.getWidth();
				
				Log.d("BaiduMobNativeAgent", "float w ="+w);
				Log.d("BaiduMobNativeAgent", "bitmap.getHeight ="+bitmap.getHeight());
				Log.d("BaiduMobNativeAgent", "bitmap.getWidth ="+bitmap.getWidth());
				
				mWebImgView.setImageBitmap(bitmap);
				
				Log.d("BaiduMobNativeAgent", "mWebImgView.getLayoutParams().width"+mWebImgView.getLayoutParams().width);
				Log.d("BaiduMobNativeAgent", "mWebImgView.getLayoutParams().height"+mWebImgView.getLayoutParams().height);
				
				// keep the image's aspect ratio at the dialog width
				ViewGroup.LayoutParams layoutparams =  mWebImgView.getLayoutParams();
				layoutparams.width = width;
				layoutparams.height = (int)(width*w);
				mWebImgView.setLayoutParams(layoutparams);
				
				Log.d("BaiduMobNativeAgent", "mWebImgView.getLayoutParams().width"+mWebImgView.getLayoutParams().width);
				Log.d("BaiduMobNativeAgent", "mWebImgView.getLayoutParams().height"+mWebImgView.getLayoutParams().height);
				
			}
		});
        
        Log.d("BaiduMobNativeAgent", "addView8");
//evtevel_baidu_guanggao
        FrameLayout.LayoutParams lp2=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView logoView=new ImageView(mContext);
        // The logo drawable is looked up by name in the host package and drawn at 25 dp square.
        int logoId = mContext.getResources().getIdentifier("evtevel_baidu_guanggao","drawable",mContext.getPackageName());
        logoView.setImageResource(logoId);
        lp2=new FrameLayout.LayoutParams(dpToPx(25), dpToPx(25));
        lp2.gravity= Gravity.BOTTOM|Gravity.LEFT;
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoView.setLayoutParams(lp2);
        rootLayout.addView(logoView);
        Log.d("BaiduMobNativeAgent", "addView9");
    }
    
	@Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * Stores the listener and starts a request; the result arrives later in AdListener, and
     * nothing is shown until showAD is called.
     */
    public void loadInProcess(DialogADListener adListener) {
		mListener = adListener;
		
		if (mAdClient != null) {
            RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
            mAdClient.makeRequest(requestParameters);
        }
		
		Log.d("BaiduMobNativeAgent", "loadAD");
	}
    
	public void showAD() {
		Log.d("BaiduMobNativeAgent", "showAD");
		// show() runs onCreate on first use, which sets width and the scales before the layout
		// code below reads them.
		show();
		
		if(mListener != null) {
			// The listener is told the ad is presented before the content views are built.
			mListener.onADPresent(this);
		}
		
		Log.d("BaiduMobNativeAgent", "showAD end");
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A later showAD replaces the content that the one before it added.
        if (this.frame != null) {
        	((ViewGroup) this.frame.getParent()).removeView(this.frame);
        }
        this.frame = new FrameLayout(this.getContext());
        frame.setLayoutParams(frameLayoutParams);
        frame.setBackgroundColor(Color.WHITE);
        
        FrameLayout.LayoutParams rlp=new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content is added with the computed width and wraps its height.
        addContentView(frame, rlp);
        
        // Touching outside does not close the dialog; the close button, cancleAD or the back key
        // do.
        this.setCanceledOnTouchOutside(false);
        
        addView();
    }
	
    public void cancleAD() {
		dismiss();
	}
    
	/**
	 * True once any ad has loaded; showAD depends on that data being present.
	 */
	public boolean isReady() {
		return mIsReady;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be removed before any content is added, so this runs first in
        // onCreate.
        requestFeature();
        super.onCreate(savedInstanceState);

        int screenWidth = getScreenWidth(getContext());
        int screenHeight = getScreenHeight(getContext());
        
        // Uses the shorter screen side so portrait and landscape give the same size; for example
        // 1080 x 1920 gives width 1080 / 10 * 8 = 864 and scaleX 1080 / 350f, about 3.09.
        if(screenWidth<screenHeight)
        {
        	width = screenWidth/10*8;
        	scaleX = screenWidth/350f;
        }
        else
        {
        	width = screenHeight/10*8;
        	scaleX = screenHeight/350f;
        }
        scaleY = scaleX;
    }

    private void requestFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Converts with the system display density and rounds to the nearest pixel; for example 8 dp
     * at density 3.0 is 24 px.
     */
    public static int dpToPx(float dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int getScreenHeight(Context mContext)
    {
        // Reads the default display's metrics on each call.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    public static int getScreenWidth(Context mContext)
    {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

	class AdListener implements BaiduNative.BaiduNativeNetworkListener {

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
        	Log.d("BaiduMobNativeAgent", "onFailed: " + nativeErrorCode.toString());
        	if (mListener != null) {
				// The listener always receives 0 as the code, with the SDK error's string form as
				// the description.
				mListener.onADError(NativeDialogView.this, 0, nativeErrorCode.toString());
			}
        }

        @Override
        public void onNativeLoad(List<NativeResponse> list) {
        	
        	Log.d("BaiduMobNativeAgent", "onSuccess");
            // Only the first response is kept, and an empty list loads nothing. Nothing is built
            // until showAD.
            if (list.isEmpty()) {
            	return;
            }
            // Only the data is stored here; the views are built in showAD.
            mAdData = list.get(0);
            mIsReady = true;
            
            Log.d("BaiduMobNativeAgent", "onSuccess adData."+ "getImgUrl():" + mAdData.getImageUrl());
            
            if (mListener != null) {
				mListener.onADLoaded(NativeDialogView.this);
			}
        }
        
    }
}
