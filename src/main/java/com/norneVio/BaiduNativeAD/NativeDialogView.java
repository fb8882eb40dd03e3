/*
 * Shows a Baidu native feed ad inside a dialog whose views are all built in code. loadInProcess
 * asks the BaiduNative client for ads, and the inner AdListener keeps the first response, sets the
 * ready flag and reports to the DialogADListener. showAD then shows the dialog, whose onCreate
 * sizes everything from the shorter screen side. addView then builds a white frame holding the
 * icon, title, text, main picture, ad mark and close button, loading both pictures through
 * NormalLoadPictrue. Each dismissal, whether from the close button or cancleAD, reaches onADClosed
 * through the dismiss listener.
 */
package com.norneVio.BaiduNativeAD;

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

public class NativeDialogView extends Dialog{

    private Context mContext;
    private Activity mActivity;
    private BaiduNative mAdClient;
    /**
     * Set only by onNativeLoad; addView reads it without a null check, so showAD has to wait until
     * isReady returns true.
     */
    private NativeResponse mAdData;
    /**
     * Turns true on the first non-empty load and is never set back to false in this class.
     */
    private boolean mIsReady = false;
    private DialogADListener mListener = null;
    /**
     * Side in pixels of the square ad card, 80 percent of the shorter screen side, set in
     * onCreate; it stays zero until the dialog has been created.
     */
    private int width = 0;
    private ImageView mCloseImgView,mWebImgView;
    /**
     * Both factors are always equal, set together in onCreate, and only the close icon bitmap uses
     * them.
     */
    private float scaleX = 0,scaleY = 0;
    private LinearLayout rootContanier;
    private LinearLayout titleContanier;
    private RoundImageView icon;
    private TextView title;
    private AutoAdjustSizeTextView description;

    private FrameLayout frame;
    private ViewGroup rootLayout;

    /**
     * Each callback fires only when a listener was passed to loadInProcess, because every call
     * site checks mListener for null first.
     */
    public interface DialogADListener {
        public void onADLoaded(NativeDialogView adView);
        public void onADClicked(NativeDialogView adView);
        public void onADPresent(NativeDialogView adView);
        public void onADClosed(NativeDialogView adView);
        public void onADError(NativeDialogView adView,int code, String message);
    }

    /**
     * context must be an Activity, because the cast here throws ClassCastException otherwise. The
     * close button code uses it for display metrics.
     */
    public NativeDialogView(Context context, String appid, String code) {
        super(context);
        mContext = context;
        mActivity = (Activity)context;
        // The field is still null when the constructor runs, so each dialog gets its own client
        // for the given placement code, reporting through AdListener.
        if (mAdClient == null) {
            mAdClient = new BaiduNative(this.getContext(), code, new AdListener());
        }
        // Reporting the close here means the close button, cancleAD and any other dismiss all
        // produce one onADClosed per dismissal.
        setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if(mListener != null)
                    mListener.onADClosed(NativeDialogView.this);
            }
        });
    }

    /**
     * Needs frame from showAD and mAdData from a load. On a 1080 x 1920 screen width is 864, so
     * the title row is 864/9*2 = 192 px high, the icon 864/5 = 172 px square and the text row
     * 864/9 = 96 px high.
     */
    private void addView(){
        Log.d("BaiduMobNativeAgent","addView");
        LinearLayout.LayoutParams rootContanierParams = new LinearLayout.LayoutParams(width,width);
        rootContanierParams.gravity = Gravity.CENTER;
        rootContanier = new LinearLayout(getContext());
        rootContanier.setOrientation(LinearLayout.VERTICAL);
        rootContanier.setGravity(Gravity.CENTER);
        frame.addView(rootContanier);

        Log.d("BaiduMobNativeAgent","addView2");
        // Integer division runs first, so width/9*2 can be slightly smaller than width*2/9 when
        // width is not a multiple of 9.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,width/9*2);
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleContanier = new LinearLayout(getContext());
        titleContanier.setLayoutParams(titleLayoutParams);
        titleContanier.setOrientation(LinearLayout.HORIZONTAL);
        titleContanier.setGravity(Gravity.CENTER_VERTICAL);
        // dpToPx keeps the padding at a fixed physical size, so 8 dp becomes 24 px at density 3.
        titleContanier.setPadding(dpToPx(8),0,dpToPx(8),0);
        rootContanier.addView(titleContanier);

        Log.d("BaiduMobNativeAgent","addView3");
        icon = new RoundImageView(getContext());
        Log.d("BaiduMobNativeAgent","addView31");
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(width/5, width/5);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconParams);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Log.d("BaiduMobNativeAgent","addView32");

        // The icon arrives from a background download and is set later, so the card first shows an
        // empty icon slot.
        NormalLoadPictrue load = new NormalLoadPictrue();
        load.getPicture(mAdData.getIconUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }
        });
        titleContanier.addView(icon);

        Log.d("BaiduMobNativeAgent","addView4");
        title = new TextView(getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, width/9*2);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        title.setLayoutParams(titleParams);
        title.setPadding(dpToPx(8),0,0,0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine();
        // Enlarges the default text size by 4 pixels, so 42 px becomes 46 px.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,title.getTextSize()+4);
        title.setTextColor(Color.BLACK);
        title.setSingleLine();
        title.setText(mAdData.getDesc());
        titleContanier.addView(title);

        Log.d("BaiduMobNativeAgent","addView5");
        description = new AutoAdjustSizeTextView(getContext());
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(width, width/9);
        descriptionParams.gravity = Gravity.CENTER;
        descriptionParams.setMargins(0, 0, 0, dpToPx(8));
        description.setLayoutParams(descriptionParams);
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setTypeface(Typeface.SANS_SERIF);
        description.setSingleLine();
        description.setTextColor(Color.BLACK);
        description.setPadding(dpToPx(8),0,dpToPx(8),0);
        description.setText(mAdData.getTitle());
        rootContanier.addView(description);

        Log.d("BaiduMobNativeAgent","addView6");
        // rootLayout goes below the two text rows, which puts the main picture at the bottom of
        // the card.
        creatRootLayout();
        rootContanier.addView(rootLayout);

        // An impression is recorded each time addView runs, that is on every showAD, against the
        // same container that takes clicks.
        mAdData.recordImpression(rootContanier);
        rootContanier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the click before the SDK handles it.
                if(mListener != null)
                    mListener.onADClicked(NativeDialogView.this);
                mAdData.handleClick(v);
            }
        });
        Log.d("BaiduMobNativeAgent","addView10");
        mCloseImgView = new ImageView(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        mCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs the dismiss listener set in the constructor, so this button also
                // reports onADClosed.
                dismiss();
            }
        });
        // The close icon comes from assets; if it can't be opened, the stack trace is printed,
        // bmImg stays null and the button is added without an image.
        Bitmap bmImg = null;
        AssetManager assetManager =getContext().getResources().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open("bnclose.png");
            bmImg = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(bmImg!=null) {
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Matrix matrix = new Matrix();
            // scaleX is the shorter screen side / 350, so a 1080 px side gives about 3.09.
            matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例
            Bitmap dstbmp = Bitmap.createBitmap(bmImg, 0, 0, bmImg.getWidth(), bmImg.getHeight(), matrix, true);
            mCloseImgView.setImageBitmap(dstbmp);
        }
        // Added to frame after rootContanier, so it is drawn on top of the card in the top-right
        // corner.
        frame.addView(mCloseImgView,lp);
        Log.d("BaiduMobNativeAgent","addView11");
    }
    
    /**
     * Builds the picture area: an image view at the card width whose height follows the downloaded
     * picture, plus a 25 dp ad mark in the bottom-left corner.
     */
    private void creatRootLayout(){
        Log.d("BaiduMobNativeAgent","addView7");
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(rootLayoutParams);

        mWebImgView = new ImageView(mContext);
        mWebImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWebImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        rootLayout.addView(mWebImgView);

        NormalLoadPictrue load = new NormalLoadPictrue();
        load.getPicture(mAdData.getImageUrl(), new NormalLoadPictrue.PicLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // Height-to-width ratio keeps the picture's proportions at the card width: a 600 x
                // 300 picture gives 0.5, so with width 864 the view becomes 864 x 432.
                float w = (float)bitmap.getHeight()/bitmap.getWidth();
                Log.d("BaiduMobNativeAgent","float w ="+w);
                Log.d("BaiduMobNativeAgent","bitmap.getHeight ="+bitmap.getHeight());
                Log.d("BaiduMobNativeAgent","bitmap.getWidth ="+bitmap.getWidth());
                mWebImgView.setImageBitmap(bitmap);
                Log.d("BaiduMobNativeAgent","mWebImgView.getLayoutParams().width"+mWebImgView.getLayoutParams().width);
                Log.d("BaiduMobNativeAgent","mWebImgView.getLayoutParams().height"+mWebImgView.getLayoutParams().height);
                ViewGroup.LayoutParams params2 = mWebImgView.getLayoutParams();
                params2.width = width;
                params2.height = (int)(width*w);
                mWebImgView.setLayoutParams(params2);
                Log.d("BaiduMobNativeAgent","mWebImgView.getLayoutParams().width"+mWebImgView.getLayoutParams().width);
                Log.d("BaiduMobNativeAgent","mWebImgView.getLayoutParams().height"+mWebImgView.getLayoutParams().height);
            }
        });

        Log.d("BaiduMobNativeAgent","addView8");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageIcon = new ImageView(mContext);
        // The drawable is looked up by name at runtime, so it has to exist in the host app's
        // resources under exactly that name.
        int idIcon = mContext.getResources().getIdentifier("evtevel_baidu_guanggao", "drawable", mContext.getPackageName());
        imageIcon.setImageResource(idIcon);
        // Replaces the WRAP_CONTENT params created above with a fixed 25 dp square.
        lp = new FrameLayout.LayoutParams(dpToPx(25), dpToPx(25));
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        imageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        imageIcon.setLayoutParams(lp);
        rootLayout.addView(imageIcon);

        Log.d("BaiduMobNativeAgent","addView9");
    }

    /**
     * The listener is stored before the request, so the load callbacks in AdListener can reach it
     * when results arrive later.
     */
    public void loadInProcess(DialogADListener adListener) {
        mListener = adListener;
        if (mAdClient != null) {
            RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(1).build();
            mAdClient.makeRequest(requestParameters);
        }
        Log.d("BaiduMobNativeAgent","loadAD");
    }

    /**
     * Call only after a successful load, since addView reads mAdData.
     */
    public void showAD()
    {
        Log.d("BaiduMobNativeAgent","showAD");
        // The first show() runs onCreate, so width and the scales are computed before the frame
        // below is sized with them.
        show();
        if(mListener != null)
            mListener.onADPresent(NativeDialogView.this);
        Log.d("BaiduMobNativeAgent","showAD end");

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A later showAD replaces the content that the one before it added.
        if (frame != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        frame = new FrameLayout(getContext());
        frame.setLayoutParams(frameLayoutParams);
        frame.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(frame, rootParams);

        // Touches outside the card do not close the dialog.
        setCanceledOnTouchOutside(false);

        addView();
    }

    public void cancleAD() {
        dismiss();
    }

    public boolean isReady() {
        return mIsReady;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestFeature();
        super.onCreate(savedInstanceState);
        // The shorter side is used so the square card fits in either orientation: 1080 x 1920
        // gives 1080/10*8 = 864.
        int screenWidth = getScreenWidth(getContext());
        int screenHeight = getScreenHeight(getContext());
        if(screenWidth < screenHeight) {
            width = screenWidth / 10 * 8;
            scaleX = screenWidth/350f;
        } else {
            width = screenHeight / 10 * 8;
            scaleX = screenHeight/350f;
        }
        scaleY = scaleX;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void requestFeature() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses the system display density rather than the dialog's context, and rounds: 8 dp at
     * density 2.625 gives 21.
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Bridges the SDK's network callbacks to the stored DialogADListener.
     */
    class AdListener implements BaiduNative.BaiduNativeNetworkListener {
        @Override
        public void onNativeLoad(List<NativeResponse> list) {
            Log.d("BaiduMobNativeAgent", "onSuccess");
            // Only the first response is used, and an empty list loads nothing.
            if (list.isEmpty()) {
                return;
            }
            mAdData = list.get(0);
            mIsReady = true;
            Log.d("BaiduMobNativeAgent", "onSuccess adData.getImgUrl():" + mAdData.getImageUrl());
            if(mListener != null)
                mListener.onADLoaded(NativeDialogView.this);
        }

        @Override
        public void onNativeFail(NativeErrorCode nativeErrorCode) {
            Log.d("BaiduMobNativeAgent", "onFailed: " + nativeErrorCode.toString());
            // SDK errors always reach the listener with code 0; the detail is only in the message
            // string.
            if(mListener != null)
                mListener.onADError(NativeDialogView.this,0,nativeErrorCode.toString());
        }
    }
}
