// Stand-in for the freight platform SDK (not served by the registries), a server replacement:
// init fails on an empty argument; start needs a successful init and records its shipping notes;
// stop needs a successful init and fails for a note that was not started.
package com.hdgq.locationlib;

import android.content.Context;
import android.text.TextUtils;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.HashSet;
import java.util.Set;

public class LocationOpenApi {
    private static final Set<String> started = new HashSet<>();
    private static boolean initialised;

    public static void init(Context context, String appId, String appSecurity, String enterpriseSenderCode, String environment, OnResultListener listener) {
        initialised = context != null && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecurity)
                && !TextUtils.isEmpty(enterpriseSenderCode) && !TextUtils.isEmpty(environment);
        if (initialised) {
            listener.onSuccess();
        } else {
            listener.onFailure("100001", "init: empty argument");
        }
    }

    public static void start(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
        if (!initialised) {
            listener.onFailure("100002", "start: not initialised");
            return;
        }
        for (ShippingNoteInfo info : infos) {
            started.add(key(info));
        }
        listener.onSuccess();
    }

    public static void stop(Context context, ShippingNoteInfo[] infos, OnResultListener listener) {
        if (!initialised) {
            listener.onFailure("100002", "stop: not initialised");
            return;
        }
        for (ShippingNoteInfo info : infos) {
            if (!started.contains(key(info))) {
                listener.onFailure("100003", "stop: " + info.getShippingNoteNumber() + " was not started");
                return;
            }
        }
        for (ShippingNoteInfo info : infos) {
            started.remove(key(info));
        }
        listener.onSuccess();
    }

    private static String key(ShippingNoteInfo info) {
        return info.getShippingNoteNumber() + "/" + info.getSerialNumber();
    }
}
