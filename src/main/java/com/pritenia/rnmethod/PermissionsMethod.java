/*
 * Exposes four permission requests to JavaScript. Each one refuses to start while
 * PermissionsUtil.isRequesting is set, sets the flag, and hands the work to PermissionsUtil with
 * its own permission set. Both outcomes of the PermissionsCall clear the flag. Only a grant
 * invokes the JavaScript callback, with no arguments, so JavaScript learns of a refusal only by
 * hearing nothing.
 */
package com.pritenia.rnmethod;

import android.Manifest;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pritenia.util.DialogEnum;
import com.pritenia.util.PermissionsUtil;

/**
 * Desc : 请求权限的原生方法
 */
public class PermissionsMethod extends ReactContextBaseJavaModule {

    public PermissionsMethod(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Requests whatever permission names JavaScript passes, with DialogEnum.NONE as the dialog
     * choice, unlike the file request, which passes READ_FILE.
     */
    @ReactMethod
    public void requestPermissions(String[] permissions, final Callback callback) {

        // PermissionsUtil.isRequesting is a busy flag shared by all four methods and by other users
        // of PermissionsUtil. While it is set, any request returns at once and its callback is
        // never invoked.
        if (PermissionsUtil.isRequesting) {
            return;
        }
        PermissionsUtil.isRequesting = true;

        PermissionsUtil.getInstance().requestPermissions(getCurrentActivity(), DialogEnum.NONE, permissions, new PermissionsUtil.PermissionsCall() {
            @Override
            public void isJurisdiction() {
                // The flag is cleared before the callback runs, so a request started from that
                // callback is not turned away as busy.
                PermissionsUtil.isRequesting = false;
                callback.invoke();
            }

            @Override
            public void cancel() {
                PermissionsUtil.isRequesting = false;
            }
        });
    }

    /**
     * Location and camera requests go through PermissionsUtil's own methods, which take no
     * permission list or DialogEnum from this class.
     */
    @ReactMethod
    public void requestLocationPermissions(final Callback callback) {

        if (PermissionsUtil.isRequesting) {
            return;
        }
        PermissionsUtil.isRequesting = true;

        PermissionsUtil.getInstance().requestLocationPermissions(getCurrentActivity(), new PermissionsUtil.PermissionsCall() {
            @Override
            public void isJurisdiction() {
                PermissionsUtil.isRequesting = false;
                callback.invoke();
            }

            @Override
            public void cancel() {
                PermissionsUtil.isRequesting = false;
            }
        });
    }

    @ReactMethod
    public void requestFilePermissions(final Callback callback) {

        if (PermissionsUtil.isRequesting) {
            return;
        }
        PermissionsUtil.isRequesting = true;

        // A one-element array asks only for READ_EXTERNAL_STORAGE.
        PermissionsUtil.getInstance().requestPermissions(getCurrentActivity(), DialogEnum.READ_FILE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsUtil.PermissionsCall() {
            @Override
            public void isJurisdiction() {
                PermissionsUtil.isRequesting = false;
                callback.invoke();
            }

            @Override
            public void cancel() {
                PermissionsUtil.isRequesting = false;
            }
        });
    }

    @ReactMethod
    public void requestCameraPermissions(final Callback callback) {

        if (PermissionsUtil.isRequesting) {
            return;
        }
        PermissionsUtil.isRequesting = true;

        PermissionsUtil.getInstance().requestCameraPermissions(getCurrentActivity(), new PermissionsUtil.PermissionsCall() {
            @Override
            public void isJurisdiction() {
                PermissionsUtil.isRequesting = false;
                callback.invoke();
            }

            @Override
            public void cancel() {
                PermissionsUtil.isRequesting = false;
            }
        });
    }

    /**
     * JavaScript reaches the module under this name, so renaming it breaks every caller.
     */
    @Override
    public String getName() {
        return "PermissionsMethod";
    }

}
