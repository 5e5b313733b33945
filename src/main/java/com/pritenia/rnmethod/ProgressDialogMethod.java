/*
 * Shows and hides a single loading dialog for JavaScript, with a timer that hides it after timeout
 * seconds. The timer runs on the main looper. hideProgress both closes the dialog and drops every
 * pending timer.
 */
package com.pritenia.rnmethod;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pritenia.dialog.MProgressDialog;

/**
 * Desc : 封装loading方法
 */
public class ProgressDialogMethod extends ReactContextBaseJavaModule {

    private Handler mHandler;

    public ProgressDialogMethod(ReactApplicationContext reactContext) {
        super(reactContext);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @ReactMethod
    public void showProgress(String title, int timeout) {
        if (isSafeContext() && !MProgressDialog.isShowing()) {
            MProgressDialog.showProgress(getCurrentActivity(), title);
        }

        // A timer is posted even when no dialog was shown. With show(t, 5) at second 0 and show(t,
        // 10) at second 2, the first timer hides the dialog at second 5 and removes the other
        // timer.
        dismissDelayed(timeout);
    }

    @ReactMethod
    public void hideProgress() {
        if (MProgressDialog.isShowing()) {
            MProgressDialog.dismissProgress();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isSafeContext() {
        return getCurrentActivity() != null && !getCurrentActivity().isFinishing();
    }

    public void dismissDelayed(int timeout) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, timeout * 1000);
    }

    @Override
    public String getName() {
        return "ProgressDialogMethod";
    }
}
