/*
 * Wraps one lazily created Baidu LocationClient for high-accuracy, single-shot fixes in bd09ll
 * coordinates with address data. initLocation must supply the Application first, or startLocation
 * returns without doing anything. startLocation builds and configures the client on its first
 * call, swaps in the given listener, and starts the client. After that, start(), start(listener)
 * and stop() reuse the same client and options. MyLocationListener is a listener that only logs
 * each fix.
 */
package com.pritenia.util;

import android.app.Application;
import android.util.Log;

import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    private static LocationUtil instance;
    private Application application = null;
    private LocationClient locationClient;
    private BDAbstractLocationListener listener;


    /**
     * Lazily creates the shared instance on first use; every caller gets the same client and
     * listener state.
     */
    public static LocationUtil getInstance() {
        if (instance == null) { instance = new LocationUtil(); }
        return instance;
    }

    public void initLocation(Application application){
        this.application = application;

    }

    /***
     * 开始定位
     * @param baseLocationListener 定位监听
     */
    public void startLocation(BDAbstractLocationListener baseLocationListener) {
        Log.e("LocationUtil","开始定位。");
        // Neither a missing Application nor a null listener raises an error; the call just ends
        // with nothing started.
        if (application == null) return;
        if (baseLocationListener == null) return;
        // The earlier listener stops receiving fixes before the new one is registered below.
        if (locationClient != null) locationClient.unRegisterLocationListener(listener);
        listener = baseLocationListener;
        // The client and its options are built only once, so later calls keep the first
        // configuration and only change the registered listener.
        if (locationClient == null) {

            locationClient = new LocationClient(application);

            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置定位模式：高精度

            option.setCoorType("bd09ll");
            // 设置返回经纬度坐标类型：百度经纬度坐标

            option.setScanSpan(0);
            // 设置为0，代表单次定位，即仅定位一次

            option.setIsNeedAddress(true);
            // 需要地址信息

            option.setIsNeedLocationDescribe(true);
            // 需要地址描述

            option.setNeedDeviceDirect(false);
            // 不需要设备方向结果

            option.setLocationNotify(true);
            // 卫星定位有效时按照1S/1次频率输出卫星定位结果

            option.setIgnoreKillProcess(true);
            // stop的时候不杀死定位进程

            option.setIsNeedLocationDescribe(true);
            // 需要地址描述

            option.setIsNeedLocationPoiList(false);
            // 不需要POI列表

            option.SetIgnoreCacheException(false);

            option.setOpenGps(true);
            // 打开GPS

            option.setIsNeedAltitude(false);
            // 不需要海拔高度信息

            locationClient.setLocOption(option);
            // 根据参数配置设置初始化完成
        }

        // 注册监听函数
        locationClient.registerLocationListener(listener);
        // Goes through start(), which also restarts a client that is already running.
        start();
    }

    /***
     * 开始定位
     */
    public void start() {
        if (locationClient != null) {
            // Stopping first turns a call on a running client into a fresh request rather than a
            // no-op; the scan span of 0 set above asks for one fix per start.
            locationClient.stop();
            locationClient.start();
        }
    }

    /***
     * 同一监听且已初始化时直接重新定位，否则重新开始定位
     * @param baseLocationListener 继承自baseLocationListener
     */
    public void start(BDAbstractLocationListener baseLocationListener) {
        // If the same listener is already registered and the client exists, the client is only
        // restarted, with no unregistering or reconfiguring.
        if (listener == baseLocationListener) {
            if (locationClient != null) {
                locationClient.stop();
                locationClient.start();
                return;
            }
        }

        listener = baseLocationListener;
        // Reached for a different listener or before any client exists; startLocation does the
        // registering and starting.
        startLocation(baseLocationListener);
    }

    /***
     * 定位是否已经开始
     * @return 必要条件，locationClient不为空，同时定位开始了
     */
    public boolean isStart() {
        return locationClient != null &&
                locationClient.isStarted();
    }

    /***
     * 停止定位服务
     */
    public void stop() {
        // Only stops the client, keeping it and its options, so start() can run it again without
        // startLocation.
        if (locationClient != null) { locationClient.stop(); }
    }

    /***
     * 百度地图定位监听 具体信息，请参照类参考中的BDLocation类中的说明
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * As a non-static inner class, it needs an outer instance to be created, for example
         * LocationUtil.getInstance().new MyLocationListener().
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("LocationUtil","结束定位。");
            // 此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果

            //获取纬度信息
            double latitude = location.getLatitude();
            //获取经度信息
            double longitude = location.getLongitude();
            //获取定位精度
            float radius = location.getRadius();
            //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
            String coorType = location.getCoorType();
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            int errorCode = location.getLocType();

            // 结构化地址信息
            Address address = location.getAddress();
            // Reads the fields of the structured address and writes them to the log, together with
            // longitude and latitude.
            Log.e("LocationUtil","经度" + location.getLongitude() + "纬度" + location.getLatitude() + address.country + "/" + address.province + "/" + address.city + "/" + address.district + "/" + address.street + "/" + address.address);

        }
    }
}
