/*
 * Creates the one ReactNativeHost for the process and, on start, sets up the app-wide helpers
 * before any screen runs.
 */
package com.pritenia;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.pritenia.rnmethod.PriteniaPackage;
import com.pritenia.util.AppUtil;
import com.pritenia.util.LocationUtil;
import com.pritenia.yingyanlirary.YingYanClient;

import java.util.Collections;
import java.util.List;

/**
 * The app: React Native host with the project's package, and the native helpers it needs.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // False makes React Native load the bundled JS instead of a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new PriteniaPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppUtil.init must come first: AppUtil's getters read a static preferences field that
        // stays null until this runs.
        AppUtil.init(this);
        LocationUtil.getInstance().initLocation(this);
        YingYanClient.initClient(this);
    }
}
