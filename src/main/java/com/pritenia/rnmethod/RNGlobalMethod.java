/*
 * Exposes native helpers to React Native JavaScript: opening an update screen, asking for location
 * and camera permissions, reading the app version name, storing a custom URL setting, exiting the
 * process, and driving a location-reporting SDK. Start and stop requests go from startLocation or
 * stopLocation through dealSdk, which waits for location permission. They then reach
 * startSdkService, which builds one ShippingNoteInfo and initialises LocationOpenApi, and on
 * success move into upload or stop. Each SDK stage retries itself on failure using its own static
 * counter. Most JavaScript-facing methods first check isSafeContext and do nothing when no live
 * activity is attached.
 */
package com.pritenia.rnmethod;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.pritenia.AutoActivity;
import com.pritenia.util.AppUtil;
import com.pritenia.util.PermissionsUtil;

public class RNGlobalMethod extends ReactContextBaseJavaModule {
    /**
     * Request codes given to requestPermissions; the grant results come back to the current
     * activity's onRequestPermissionsResult under these values, so a handler there must use the
     * same numbers.
     */
    public static final int             locationPermissionReqCode = 1;
    public static final int             photoPermissionReqCode    = 2;
    /**
     * Retry counters for SDK init, start and stop; being static, they are shared by every request,
     * so overlapping start and stop calls count against and reset the same values.
     */
    public static       int             sdkServiceCount           = 0;
    public static       int             uploadCount               = 0;
    public static       int             stopCount                 = 0;

    public RNGlobalMethod(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 跳转到自动更新页面
     */
    @ReactMethod
    public void jump2autoUpdatePage(String baseUrl, String downloadUrl, String updateInfo, String md5Sum, String appVersion, Boolean forceUpdate) {
        Log.d("baseUrl", baseUrl);
        Log.d("downloadUrl", downloadUrl);
        Log.d("updateInfo", updateInfo);
        Log.d("md5Sum", md5Sum);
        Log.d("appVersion", appVersion);
        Log.d("forceUpdate", forceUpdate.toString());

        // Without a live, non-finishing activity the call is dropped and JavaScript gets no error.
        if (isSafeContext()) {
            // The receiving activity reads each value back under the key string used below.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("baseUrl", baseUrl);
            bundle.putString("downloadUrl", downloadUrl);
            bundle.putString("md5Sum", md5Sum);
            bundle.putString("updateInfo", updateInfo);
            bundle.putString("appVersion", appVersion);
            bundle.putBoolean("forceUpdate", forceUpdate);
            intent.putExtras(bundle);
            intent.setClass(getCurrentActivity(), AutoActivity.class);
            getCurrentActivity().startActivity(intent);
        }
    }

    /**
     * If even one of the eight permissions is missing, all eight are requested together; when all
     * are held nothing happens. Below API 23 the request is skipped because permissions are
     * granted at install time.
     */
    @ReactMethod
    public void checkLocationPermission() {
        Log.d("RNGlobalMethod", "checkLocationPermission");
        //检查是否拥有定位权限
        if (isSafeContext()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限，向用户请求权限
                    ActivityCompat.requestPermissions(getCurrentActivity(),
                      new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS},
                      locationPermissionReqCode);
                }
            }
        }
    }

    /**
     * Same pattern for camera and external-storage read access, with photoPermissionReqCode so its
     * result can be told apart from the location request.
     */
    @ReactMethod
    public void checkPhotoPermission() {
        if (isSafeContext()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                  ContextCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //没有权限，向用户请求权限
                    ActivityCompat.requestPermissions(getCurrentActivity(),
                      new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                      photoPermissionReqCode);
                }
            }
        }
    }

    /**
     * 获取当前应用版本名
     */
    @ReactMethod
    public void getVersionCode(Callback callback) {
        // Passes versionName, not the numeric version code. A failed package lookup still invokes
        // the callback with an empty string, but without a safe activity the callback is never
        // invoked, so JavaScript waiting on it gets no reply.
        if (isSafeContext()) {
            PackageManager manager = getCurrentActivity().getPackageManager();
            String         version = "";
            try {
                PackageInfo info = manager.getPackageInfo(getCurrentActivity().getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            callback.invoke(version);
        }
    }

    /**
     * sendCount and alreadySendCount must be decimal integer text, because startSdkService parses
     * them with Integer.parseInt.
     */
    @ReactMethod
    public void startLocation(String shippingNoteNumber, String serialNumber, String startCode, String endCode, String sendCount, String alreadySendCount, String enterpriseSenderCode, String appSecurity, String environment) {
        dealSdk(shippingNoteNumber, serialNumber, startCode, endCode, sendCount, alreadySendCount, enterpriseSenderCode, appSecurity, environment, true);
    }

    /**
     * Identical to startLocation except isUpload is false, which routes the flow to stop after SDK
     * init.
     */
    @ReactMethod
    public void stopLocation(String shippingNoteNumber, String serialNumber, String startCode, String endCode, String sendCount, String alreadySendCount, String enterpriseSenderCode, String appSecurity, String environment) {
        dealSdk(shippingNoteNumber, serialNumber, startCode, endCode, sendCount, alreadySendCount, enterpriseSenderCode, appSecurity, environment, false);
    }

    /**
     * Continues only from the isJurisdiction callback of PermissionsUtil; on cancel the outcome is
     * only logged, so JavaScript gets no failure signal.
     */
    public void dealSdk(final String shippingNoteNumber, final String serialNumber, final String startCode, final String endCode, final String sendCount, final String alreadySendCount, final String enterpriseSenderCode, final String appSecurity, final String environment, final boolean isUpload) {
        PermissionsUtil.getInstance().requestLocationPermissions(getCurrentActivity(), new PermissionsUtil.PermissionsCall() {
            @Override
            public void isJurisdiction() {
                if (isUpload) {
                    Log.d("startLocation", "start");
                } else {
                    Log.d("stopLocation", "end");
                }
                Log.d("shippingNoteNumber", shippingNoteNumber);
                Log.d("serialNumber", serialNumber);
                Log.d("startCode", startCode);
                Log.d("endCode", endCode);
                Log.d("sendCount", sendCount);
                Log.d("alreadySendCount", alreadySendCount);
                startSdkService(shippingNoteNumber, serialNumber, startCode, endCode, sendCount, alreadySendCount, enterpriseSenderCode, appSecurity, environment, isUpload);
            }

            @Override
            public void cancel() {
                Log.d("MainActivity.this", "授权失败");
            }
        });
    }

    /**
     * The SDK is initialised before every start or stop, and the single note is wrapped in a
     * one-element array, the form LocationOpenApi.start and stop take.
     */
    public void startSdkService(final String shippingNoteNumber, final String serialNumber, final String startCode, final String endCode, final String sendCount, final String alreadySendCount, final String enterpriseSenderCode, final String appSecurity, final String environment, final boolean isUpload) {
        final ShippingNoteInfo info = new ShippingNoteInfo();
        info.setShippingNoteNumber(shippingNoteNumber);
        info.setSerialNumber(serialNumber);
        info.setStartCountrySubdivisionCode(startCode);
        info.setEndCountrySubdivisionCode(endCode);
        // parseInt throws NumberFormatException on null, empty or non-numeric text: "3" becomes 3,
        // while "3.0" throws.
        info.setSendCount(Integer.parseInt(sendCount));
        info.setAlreadySendCount(Integer.parseInt(alreadySendCount));
        final ShippingNoteInfo[] infos = new ShippingNoteInfo[]{info};
        // Both credentials must be non-empty; otherwise the method returns without calling the SDK
        // or reporting anything.
        if (enterpriseSenderCode != null && enterpriseSenderCode.length() > 0
          && appSecurity != null && appSecurity.length() > 0) {
            LocationOpenApi.init(getCurrentActivity(), "com.ymsn.sj", appSecurity, enterpriseSenderCode,
              environment, new OnResultListener() {
                  @Override
                  public void onSuccess() {
                      // Reset so the next independent request starts with a full retry budget.
                      sdkServiceCount = 0;
                      if (isUpload) {
                          upload(infos);
                      } else {
                          stop(infos);
                      }
                  }

                  @Override
                  public void onFailure(String errorCode, String message) {
                      // Trace: counts 0, 1, 2 and 3 each increment and retry, and at 4 the counter
                      // resets and retrying stops, so one request makes at most five init
                      // attempts. Every failure, including the last, is logged.
                      if (sdkServiceCount > 3) {
                          sdkServiceCount = 0;
                      } else {
                          sdkServiceCount++;
                          startSdkService(shippingNoteNumber, serialNumber, startCode, endCode, sendCount, alreadySendCount, enterpriseSenderCode, appSecurity, environment, isUpload);
                      }
                      Log.d("MainActivity.this", "定位SDK初始化失败" + errorCode + message + "com.ymsn.sj");
                  }
              });
        }
    }

    public void upload(final ShippingNoteInfo[] infos) {
        Log.d("MainActivity.this", "部平台SDK初始化成功");
        LocationOpenApi.start(getCurrentActivity(), infos, new OnResultListener() {
            @Override
            public void onSuccess() {
                uploadCount = 0;
                Log.d("MainActivity.this", "部平台开始定位成功");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Same bound as init: at most five start attempts with the same infos array, then
                // uploadCount returns to 0.
                if (uploadCount > 3) {
                    uploadCount = 0;
                } else {
                    uploadCount++;
                    upload(infos);
                }
                Log.d("RNGlobalMethod.this", "SDK开启服务失败" + errorCode + errorMessage);
            }
        });
    }

    /**
     * Mirror of upload that ends reporting for the notes through LocationOpenApi.stop.
     */
    public void stop(final ShippingNoteInfo[] infos) {
        Log.d("MainActivity.this", "定位SDK初始化成功com.ymsn.sj");
        LocationOpenApi.stop(getCurrentActivity(), infos, new OnResultListener() {
            @Override
            public void onSuccess() {
                stopCount = 0;
                Log.d("MainActivity.this", "部平台结束定位成功");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // At most five stop attempts per request; stopCount is reset after the last
                // failure or after any success.
                if (stopCount > 3) {
                    stopCount = 0;
                } else {
                    stopCount++;
                    stop(infos);
                }
                Log.d("RNGlobalMethod.this", "SDK停止服务失败" + errorCode + errorMessage);
            }
        });
    }

    /**
     * Always answers with the fixed channel name "line".
     */
    @ReactMethod
    public void getBuildChannel(Callback callback){
        callback.invoke("line");
    }

    @ReactMethod
    public void saveCustomUrl(String url){
        AppUtil.saveCustomUrl(url);
    }

    @ReactMethod
    public void saveIsCustom(boolean isCustom){
        AppUtil.saveIsCustom(isCustom);
    }

    /**
     * Kills the current process at once, without finishing activities or running lifecycle
     * callbacks.
     */
    @ReactMethod
    public void exitApp(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * JavaScript reaches this module as NativeModules.RNGlobalMethod.
     */
    @Override
    public String getName() {
        return "RNGlobalMethod";
    }

    /**
     * True only when an activity is attached and not finishing.
     */
    public Boolean isSafeContext() {
        return null != getCurrentActivity() && !getCurrentActivity().isFinishing();
    }
}
