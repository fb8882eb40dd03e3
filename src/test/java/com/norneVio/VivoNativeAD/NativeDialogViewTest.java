/*
 * Runs the shared dialog tests against the vivo package's NativeDialogView, with a fixed "app" id
 * and the test's place id. Each hook casts the dialog back and calls loadInProcess with a recorder
 * writing into calls, isReady, showAD or cancleAD.
 */
package com.norneVio.VivoNativeAD;

import android.app.Dialog;

import com.norneVio.LocalAds;
import com.norneVio.NativeDialogViewContract;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeDialogViewTest extends NativeDialogViewContract {
    @Override
    protected Dialog create(String adCode) {
        return new NativeDialogView(host, "app", adCode);
    }

    @Override
    protected void load(Dialog dialog) {
        ((NativeDialogView) dialog).loadInProcess(LocalAds.recorder(NativeDialogView.DialogADListener.class, calls));
    }

    @Override
    protected boolean isReady(Dialog dialog) {
        return ((NativeDialogView) dialog).isReady();
    }

    @Override
    protected void show(Dialog dialog) {
        ((NativeDialogView) dialog).showAD();
    }

    @Override
    protected void cancel(Dialog dialog) {
        ((NativeDialogView) dialog).cancleAD();
    }
}
