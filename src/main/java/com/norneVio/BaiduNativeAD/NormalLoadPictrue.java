/*
 * Downloads an image over HTTP on a new thread and hands the decoded bitmap to a listener.
 * getPicture stores the address and listener in fields and starts the runnable. The runnable reads
 * the whole response into picByte and posts a message to MyHandler, which decodes the bytes and
 * calls onLoaded. Each call overwrites the shared fields, so one loader should serve one request
 * at a time, as NativeDialogView does by creating a new loader for each picture.
 */
package com.norneVio.BaiduNativeAD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 普通图片加载
 */

public class NormalLoadPictrue {

    private String uri;
    private byte[] picByte;
    PicLoadListener mLoadListener;

    /**
     * Uses the no-argument Handler constructor, so messages are handled on the thread that created
     * the loader, which must have a looper.
     */
    private final MyHandler mHandler = new MyHandler(this);

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * 异步加载图片
     *
     * @param uri 图片地址
     */
    public void getPicture(String uri, PicLoadListener listener) {
        this.uri = uri;
        mLoadListener = listener;
        new Thread(runnable).start();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(uri);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(10000);
                // Only an HTTP 200 leads to a callback; other status codes and IOExceptions end
                // the thread without calling the listener.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream fis = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] bytes = new byte[1024];
                    int length = -1;
                    while ((length = fis.read(bytes)) != -1) {
                        bos.write(bytes, 0, length);
                    }
                    picByte = bos.toByteArray();
                    bos.close();
                    fis.close();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = NormalLoadPictrue.this; // keeps the loader alive until its message is handled
                    mHandler.sendMessage(message);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The handler is static and holds only a weak reference; the pending message's obj keeps the
     * loader alive until the result is delivered.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<NormalLoadPictrue> mLoader;
        public MyHandler(NormalLoadPictrue loader) {
            mLoader = new WeakReference<NormalLoadPictrue>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                NormalLoadPictrue loader = mLoader.get();
                if (loader != null && loader.picByte != null) {
                    // decodeByteArray yields null for bytes that are not an image, and that null
                    // is passed on to the listener.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(loader.picByte, 0, loader.picByte.length);
                    if(loader.mLoadListener != null)
                        loader.mLoadListener.onLoaded(bitmap);
                }
            }
        }
    }
}
