/*
 * Starts and stops Baidu trace recording for one entity, and keeps a keep-alive service running
 * beside it. startService prepares the shared trace in YingYanClient, starts it, and stores
 * notification texts and a stop flag in the entitySetting preferences. When traceListener hears
 * that the start succeeded, it starts gathering, and its callbacks keep YingYanClient's
 * isTraceStarted and isGatherStarted flags in step. stopService undoes this in order: service,
 * then gathering, then trace. The trace calls need YingYanClient.initClient to have run first.
 */
package com.pritenia.yingyanlirary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TraceLocation;
import com.pritenia.yingyanlirary.service.AliveServiceA;
import com.pritenia.yingyanlirary.utils.CommonUtil;
import com.pritenia.yingyanlirary.utils.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.Map;

//百度鹰眼轨迹
public class YingYanUtil implements OnCustomAttributeListener {

    /**
     * This is the same preferences file that YingYanClient writes, so the saved entity name is
     * shared between them.
     */
    private SharedPreferences myPreference;
    private Context context;
    //轨迹监听
    private OnTraceListener traceListener = null;
    //轨迹查询监听
    private OnTrackListener trackListener = null;
    //实体监听
    private OnEntityListener entityListener = null;

    public YingYanUtil(Context context) {
        this.context = context;
        // Listeners are built before any start call so that startService and stopService can pass
        // them.
        initListener();
        myPreference = context.getSharedPreferences("entitySetting", Context.MODE_PRIVATE);
    }

    public void startService(int serviceId, String name,
                             int interval,   // 采集周期
                             int pack_interval, // 打包周期
                             boolean isRestart, String notification_title,
                             String notification_content, String bai_du_notification_title,
                             String bai_du_notification_content) {

        String entityName;

        // A missing client is only reported; the method carries on, and initTrace then leaves
        // mTrace as it was.
        if (YingYanClient.mClient == null) {
            CrashReport.postCatchedException(new Throwable("鹰眼mClient为空。" + name));
        }
        Log.d("YingYan", "rn调用了开启服务的方法");
        // A null or empty name reuses the entity name stored by the last valid initTrace, or empty
        // if none was stored. initTrace accepts an empty name, since it rejects only null.
        if (name == null || name.equals("")) {
            entityName = myPreference.getString(YingYanClient.ENTITYNAME, "");
        } else {
            entityName = name;
        }
        // 初始化轨迹
        YingYanClient.initTrace(serviceId, entityName, interval, pack_interval);
        // mTrace is null only if no initTrace call has ever passed its checks. Otherwise the
        // earlier Trace is reused, even when this call's arguments were rejected.
        if (YingYanClient.mTrace == null) {
            CrashReport.postCatchedException(new Throwable("鹰眼mTrace为空。" + entityName));
            return;
        }

        // 开始轨迹,开启了服务
        YingYanClient.mClient.startTrace(YingYanClient.mTrace, traceListener);
        // Registers this object so that onTrackAttributeCallback runs for gathered points.
        YingYanClient.mClient.setOnCustomAttributeListener(this);

        // These values are saved once startTrace has been requested, not once it succeeds;
        // is_service_stop false marks recording as wanted.
        SharedPreferences.Editor editor = myPreference.edit();
        editor.putBoolean("is_service_stop", false);
        editor.putString("bai_du_notification_title", bai_du_notification_title);
        editor.putString("bai_du_notification_content", bai_du_notification_content);
        editor.putString("notification_title", notification_title);
        editor.putString("notification_content", notification_content);
        editor.putInt("service_id", serviceId);
        editor.commit();
        // A failed start is reported and tried once more; a second exception goes to the caller.
        try {
            startAliveService(isRestart);
        } catch (Exception e) {
            CrashReport.postCatchedException(new Throwable("鹰眼startService:" + e.getMessage()));
            startAliveService(isRestart);
        }

    }

    /**
     * 启动保活的服务
     */
    public void startAliveService(boolean isRestart) {
        //查看服务是否在运行
        boolean serviceRunning = CommonUtil.isServiceRunning(this.context, AliveServiceA.class.getName());
        // Starting is skipped only when isRestart is true and the service already runs. With
        // isRestart false the intent is always sent, and a running service simply receives it
        // again.
        if (!isRestart || !serviceRunning) {
            //重启或者是服务没开启
            Intent service = new Intent(context, AliveServiceA.class);
            // From API 26 the service is started with startForegroundService, and it then has to
            // call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }

    public void stopService() {

        // The service is stopped first, even when there is no client; a failure here is only
        // logged.
        try {
            Intent stopService = new Intent(context, AliveServiceA.class);
            context.stopService(stopService);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (YingYanClient.mClient == null) {
            return;
        }
        // Gathering is stopped before the trace. Both requests use traceListener, whose callbacks
        // clear the state flags.
        stopGather();
        // 停止轨迹服务
        YingYanClient.mClient.stopTrace(YingYanClient.mTrace, traceListener);
        SharedPreferences.Editor editor = myPreference.edit();
        editor.putBoolean("is_service_stop", true);
        editor.commit();

    }


    /**
     * 开启采集
     */
    public void startGather() {
        if (YingYanClient.mClient == null) {
            return;
        }
        // 开始采集
        YingYanClient.mClient.startGather(traceListener);

    }

    /**
     * 停止采集
     */
    public void stopGather() {
        if (YingYanClient.mClient == null) {
            return;
        }
        try {
            // is_gather_stop is set true before the stop request is sent, whether or not the stop
            // succeeds.
            SharedPreferences.Editor editor = myPreference.edit();
            editor.putBoolean("is_gather_stop", true);
            editor.commit();
            // 停止采集
            YingYanClient.mClient.stopGather(traceListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initListener() {
        // 初始化轨迹服务轨迹查询监听器
        trackListener = new OnTrackListener() {

            @Override
            public void onLatestPointCallback(LatestPointResponse response) {
            }
        };
        // 初始化轨迹服务实体监听器
        entityListener = new OnEntityListener() {

            @Override
            public void onReceiveLocation(TraceLocation location) {
            }
        };

        // 初始化轨迹服务监听器
        traceListener = new OnTraceListener() {

            // 绑定服务回调接口
            @Override
            public void onBindServiceCallback(int status, String message) {
                LogUtil.e("YingYan", "绑定服务回调-->" + message);
            }

            // 开启服务回调接口
            @Override
            public void onStartTraceCallback(int status, String message) {
                // Success means status 0 or any code of 10003 and above: for example, 10003 counts
                // as started and triggers startGather, while 10001 marks the trace as not started.
                // startService relies on this callback to begin gathering.
                if (status == 0 || 10003 <= status) {
                    YingYanClient.isTraceStarted = true;
                    // 开启服务成功后，再开启采集
                    startGather();
                } else {
                    //开启服务失败
                    YingYanClient.isTraceStarted = false;
                }
                LogUtil.e("YingYan", "开启服务回调-->" + message);
            }

            // 停止服务回调接口
            @Override
            public void onStopTraceCallback(int status, String message) {
                // Both flags clear whenever the trace was marked as started, whatever the status,
                // or otherwise on status 0 or 11004. So a failed stop of a started trace still
                // marks it as stopped.
                if (YingYanClient.isTraceStarted || status == 0 || 11004 == status) {
                    YingYanClient.isTraceStarted = false;
                    YingYanClient.isGatherStarted = false;
                }
                LogUtil.e("YingYan", "停止服务回调-->" + message);
            }

            // 开启采集回调接口
            @Override
            public void onStartGatherCallback(int status, String message) {
                // Only status 0 or 12003 sets the flag; any other code leaves it as it was rather
                // than clearing it.
                if (status == 0 || 12003 == status) {
                    //采集开启成功或已经开了
                    YingYanClient.isGatherStarted = true;
                }
                LogUtil.e("YingYan", "开启采集回调-->" + message);
            }

            // 停止采集回调接口
            @Override
            public void onStopGatherCallback(int status, String message) {
                // Only status 0 or 13003 clears the flag; any other stop result leaves
                // isGatherStarted unchanged.
                if (status == 0 || 13003 == status) {
                    YingYanClient.isGatherStarted = false;
                }
                LogUtil.e("YingYan", "停止采集回调-->" + message);
            }

            @Override
            public void onInitBOSCallback(int status, String message) {
            }

            @Override
            public void onPushCallback(byte messageType, PushMessage pushMessage) {
            }
        };
    }


    /**
     * 轨迹服务监听器,采集回调
     */
    @Override
    public Map<String, String> onTrackAttributeCallback(long location_time) {
        // location_time is read as epoch milliseconds in the device time zone; the formatted
        // string is used only for the log line.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(location_time);
        LogUtil.e("YingYan", "轨迹采集监听-->" + date);
        SharedPreferences.Editor editor = myPreference.edit();
        // The raw time of the last gathered point is kept under gatherTime.
        editor.putLong("gatherTime", location_time);
        editor.commit();

        // Returns no attribute map, so no custom attributes are supplied for this point.
        return null;
    }

    @Override
    public Map<String, String> onTrackAttributeCallback() {
        // The no-argument form likewise supplies no attributes.
        return null;
    }

}
