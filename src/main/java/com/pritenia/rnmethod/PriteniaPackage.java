/*
 * Lists the native modules and view managers React Native creates for each
 * ReactApplicationContext.
 */
package com.pritenia.rnmethod;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The project's React Native package: every JS-callable module and the BFWebView view manager.
 */
public class PriteniaPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Makes a new instance of each module per call, all sharing reactContext; StartTest checks
        // this exact order by module name.
        return Arrays.<NativeModule>asList(
                new RNGlobalConstants(reactContext),
                new RNGlobalMethod(reactContext),
                new PermissionsMethod(reactContext),
                new ProgressDialogMethod(reactContext),
                new CurrentLocationMethod(reactContext),
                new YingYanMethod(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // WebViewMethod is a view manager despite its name; JS sees it as BFWebView.
        return Collections.<ViewManager>singletonList(new WebViewMethod(reactContext));
    }
}
