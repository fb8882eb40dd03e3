package com.norneVio.VivoNativeAD;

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
 * Downloads one image over HTTP on a new thread and delivers the decoded Bitmap to a
 * PicLoadListener on the thread that created the loader. The worker thread stores the bytes in
 * picByte, then sends a message to MyHandler, which decodes them and calls the listener. When the
 * response is not HTTP 200, or an IOException occurs, no message is sent and the listener is never
 * called. Each instance holds one uri and one listener, so a second getPicture replaces both.
 */
public class NormalLoadPictrue {
	
	private String uri;
	/**
	 * Built with no Looper, so it is bound to the creating thread; the loader must be created on a
	 * thread that has a Looper, such as the main thread.
	 */
	private final MyHandler   mHandler   = new MyHandler(this);
	private byte[] picByte;
	PicLoadListener mLoadListener;
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				URL url = new URL(uri);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(10000);
				// Responses other than HTTP 200 are dropped without any callback.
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
					// hand the downloaded bytes over to the handler's thread
					Message msg = new Message();
					// what 1 is the only code the handler acts on.
					msg.what = 1;
					msg.obj = NormalLoadPictrue.this; // keeps the loader alive until its message is handled
					mHandler.sendMessage(msg);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Returns at once; the download runs on a new thread each call.
	 */
	public void getPicture( String uri, PicLoadListener loadListener ){
		this.uri = uri;
		mLoadListener = loadListener;
		new Thread( runnable ).start();

	}
	public interface PicLoadListener{
		public void onLoaded( Bitmap bitmap );
	}
	
	private static class MyHandler extends Handler {

		/**
		 * Weak; the queued message's obj keeps the loader alive until the result is delivered.
		 */
		private final WeakReference<NormalLoadPictrue> mLoader;

		public MyHandler(NormalLoadPictrue loader) {
			mLoader = new WeakReference<NormalLoadPictrue>(loader);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				NormalLoadPictrue loader = mLoader.get();
				if( loader != null && loader.picByte != null )
				{
					// decodeByteArray returns null for data it cannot decode, and that null is
					// still passed to the listener.
					Bitmap bitmap = BitmapFactory.decodeByteArray(loader.picByte, 0, loader.picByte.length);
					if( loader.mLoadListener != null )
						loader.mLoadListener.onLoaded( bitmap );
				}
			}
		}

	};
	

}
