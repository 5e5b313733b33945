/*
 * Forwards four JS calls to one YingYanUtil made at construction. It also writes report details to
 * the "entitySetting" preferences, the same file AliveServiceA reads its notification texts from.
 */
package com.pritenia.rnmethod;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pritenia.yingyanlirary.YingYanUtil;

/**
 * Module exposed to JS as "YingYanMethod": starts and stops the trace library and saves what its
 * status report sends.
 */
public class YingYanMethod extends ReactContextBaseJavaModule {

    private YingYanUtil yingYanUtil;

    public YingYanMethod(ReactApplicationContext reactContext) {
        super(reactContext);
        // One helper per module instance; every service and gather call below goes through it.
        yingYanUtil = new YingYanUtil(reactContext.getApplicationContext());
    }

    @ReactMethod
    public void startService(int serviceId, String name, int interval, int packInterval,
                             String notificationTitle, String notificationContent,
                             String baiDuNotificationTitle, String baiDuNotificationContent) {
        // The fifth argument is fixed to false, so JS cannot set it; the remaining texts pass
        // through in order.
        yingYanUtil.startService(serviceId, name, interval, packInterval, false, notificationTitle,
                notificationContent, baiDuNotificationTitle, baiDuNotificationContent);
    }

    @ReactMethod
    public void stopService() {
        yingYanUtil.stopService();
    }

    @ReactMethod
    public void startGather() {
        yingYanUtil.startGather();
    }

    @ReactMethod
    public void stopGather() {
        yingYanUtil.stopGather();
    }

    /**
     * Saves what WorkThread reports. reportingTime starts now, so the first report goes out once
     * validReportingTime has passed.
     */
    @ReactMethod
    public void saveReportInfo(String token, String billCode, String carrierTel) {
        // The keys written here replace any earlier values in that private file.
        SharedPreferences.Editor editor = getReactApplicationContext()
                .getSharedPreferences("entitySetting", Context.MODE_PRIVATE).edit();
        editor.putString("token", token);
        editor.putString("billCode", billCode);
        editor.putString("carrierTel", carrierTel);
        editor.putLong("reportingTime", System.currentTimeMillis());
        // commit writes synchronously, so the values are stored before the call returns to JS.
        editor.commit();
    }

    @Override
    public String getName() {
        // The name JS uses to find this module; StartTest expects it.
        return "YingYanMethod";
    }
}
