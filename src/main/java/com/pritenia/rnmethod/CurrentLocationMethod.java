/*
 * Lets JavaScript ask for one location fix through startLocation(callback). The callback is kept
 * in a field, and location permission is requested through PermissionsUtil. On grant, LocationUtil
 * is started with the single shared listener, which answers with longitude, latitude and seven
 * address fields and then stops LocationUtil. A second call before a fix arrives replaces the
 * stored callback, so only the latest caller hears back.
 */
package com.pritenia.rnmethod;

import android.util.Log;

import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.pritenia.util.LocationUtil;
import com.pritenia.util.PermissionsUtil;

public class CurrentLocationMethod extends ReactContextBaseJavaModule {

    private Callback currentCallBack;

    private LocationListener listener = new LocationListener();

    public CurrentLocationMethod(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private void requestPermissions() {
        PermissionsUtil.getInstance().requestLocationPermissions(getCurrentActivity(), new PermissionsUtil.PermissionsCall() {
            @Override
            public void isJurisdiction() {
                location();
            }

            @Override
            public void cancel() {
                // Denial answers with the same nine-argument shape as a fix: zero coordinates and
                // seven empty strings.
                currentCallBack.invoke(0, 0, "", "", "", "", "", "", "");
            }
        });
    }

    private void location() {
        LocationUtil.getInstance().startLocation(listener);
    }

    @ReactMethod
    public void startLocation(Callback callBack) {
        currentCallBack = callBack;
        requestPermissions();
    }

    @Override
    public String getName() {
        return "CurrentLocationMethod";
    }

    class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Address address = bdLocation.getAddress();
            currentCallBack.invoke(bdLocation.getLongitude(), bdLocation.getLatitude(), address.country, address.province, address.city, address.district, address.street, address.address, address.adcode);
            // Stopping after the first report keeps each startLocation call to a single answer.
            LocationUtil.getInstance().stop();
            Log.e("LocationUtil", "经度" + bdLocation.getLongitude() + "纬度" + bdLocation.getLatitude() + address.country + "/" + address.province + "/" + address.city + "/" + address.district + "/" + address.street + "/" + address.address + "/" + address.adcode);
        }
    }

}
