/*
 * Small helpers: a running-service check by class name and a non-empty string test.
 */
package com.pritenia.yingyanlirary.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class CommonUtil {

    /**
     * Whether a service with this class name runs in this app's processes.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        // Compares full class names, such as AliveServiceA.class.getName(); on Android 8 and later
        // the list holds only this app's own services.
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False for null and for "".
     */
    public static boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }
}
