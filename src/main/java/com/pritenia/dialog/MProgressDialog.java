/*
 * Keeps at most one progress dialog in a static field; showing a new one first dismisses the old.
 */
package com.pritenia.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog: one at a time, showing its title.
 */
public class MProgressDialog {
    private static ProgressDialog mDialog;

    public static void showProgress(Context context, String title) {
        dismissProgress();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(title);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Also false after the user closes the dialog with back, which leaves mDialog set.
     */
    public static boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public static void dismissProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
