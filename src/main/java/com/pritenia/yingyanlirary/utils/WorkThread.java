package com.pritenia.yingyanlirary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritenia.yingyanlirary.YingYanClient;
import com.pritenia.yingyanlirary.YingYanUtil;
import com.pritenia.yingyanlirary.net.RetrofitUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.TimerTask;

/**
 * Runs on a Timer thread and also acts as the report listener. setWorkContext must be called
 * before the first run, because run reads mPreferences and the Retrofit client must already have
 * its base URL. Each run compares the stored gather and report timestamps with the clock and sends
 * a normal or abnormal report, then refreshes the on-screen state through the main-thread handler.
 * Finally it restarts the tracing service when that service is not running. A successful response
 * stores a new reportingTime, which throttles the next report.
 */
public class WorkThread extends TimerTask implements RetrofitUtil.ReportingListener {
    private Context context;
    private YingYanUtil yingYanUtil;
    /**
     * Bound to the main looper so Toasts can be shown from the timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences mPreferences;//配置文件

    /**
     * 告知当前任务上下文
     * @param context
     */
    public void setWorkContext(Context context) {
        this.context = context;
        mPreferences = context.getSharedPreferences("entitySetting", Context.MODE_PRIVATE);
        String appApi = mPreferences.getString("appApi",""); //服务地址
        // An empty stored address is passed through unchanged to the Retrofit builder.
        RetrofitUtil.getInstance().initRetrofit(appApi);
    }

    @Override
    public void run() {
        //异常保护
        try {
            //上报功能
            long gatherTime = mPreferences.getLong("gatherTime", 0); //服务记录时间
            long reportingTime = mPreferences.getLong("reportingTime", 0); //上报记录时间
            long validReportingTime = mPreferences.getLong("validReportingTime", 4 * 60000); //合法上报相差时间 默认4分钟
            long currentTime = System.currentTimeMillis();
            LogUtil.e("YingYan", "运行定时任务,采集记录时间-->" + gatherTime + " 当前时间-->" + currentTime + " 时间差-->" + (currentTime - gatherTime));
            // Example: reportingTime 1,000,000 and now 1,300,000 give 300,000 ms, which is above
            // the default 240,000, so a report is due.
            long sinceReporting = currentTime - reportingTime ;
            LogUtil.e("YingYan", "运行定时任务,上报记录时间-->" + reportingTime + " 当前时间-->" + currentTime + " 时间差-->" + sinceReporting);
            // Both timestamps default to 0, so nothing is reported or refreshed until each has
            // been stored at least once.
            if (gatherTime != 0 && reportingTime != 0) {
                if (sinceReporting > validReportingTime ) {//需要上报
                    String token = mPreferences.getString("token", "");
                    String billCode = mPreferences.getString("billCode", "");
                    String carrierTel = mPreferences.getString("carrierTel", "");
                    boolean gatherStatus;
                    // Without a token no report is sent, but updateStatus below still runs.
                    if (!TextUtils.isEmpty(token)) {
                        if (isGatherFail(currentTime, gatherTime)) {//上报错误接口
                            // Clearing the flag lets the following updateStatus switch the
                            // displayed state to offline.
                            YingYanClient.isGatherStarted = false;
                            gatherStatus = false;
                            RetrofitUtil.getInstance().reportingException(token, billCode, carrierTel, gatherStatus, this);
                            LogUtil.e("YingYan", "进行上报-->异常");
                        }else {//上报正常接口
                            gatherStatus = true;
                            RetrofitUtil.getInstance().reportingException(token, billCode, carrierTel, gatherStatus, this);
                            LogUtil.e("YingYan","进行上报-->正常");
                        }
                    }
                }
                //刷新服务状态
                updateStatus();
            }
            //保活功能
            if (CommonUtil.isServiceRunning(context, "com.baidu.trace.LBSTraceService")) {
                return;
            }
            //判断是否手动停止了服务
            boolean stopService = YingYanClient.stopService;
            //重新start
            int serviceId = mPreferences.getInt("service_id", 0);
            String entityName = mPreferences.getString("entity_name", "川ERROR");
            int interval = mPreferences.getInt("interval", 0);
            int packInterval = mPreferences.getInt("pack_interval", 0);
            String notificationTitle = mPreferences.getString("notification_title", "");
            String notificationContent = mPreferences.getString("notification_content", "");
            String baiDuNotificationTitle = mPreferences.getString("bai_du_notification_title", "");
            String baiDuNotificationContent = mPreferences.getString("bai_du_notification_content", "");
            //有entityName，有Interval，有PackInterval，stopService为false，启动
            if (CommonUtil.isNotEmpty(entityName) && interval != 0 && packInterval != 0) {
                // Created once and reused on later runs.
                if (yingYanUtil == null) {
                    yingYanUtil = new YingYanUtil(context);
                }
                if (!stopService) {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("is_gather_stop",false);//自动启用服务时候，不手动停止采集
                    // commit writes synchronously, so the flag is stored before startService runs.
                    editor.commit();

                    yingYanUtil.startService(serviceId,entityName, interval, packInterval,true,notificationTitle,notificationContent,baiDuNotificationTitle,baiDuNotificationContent);
                }
            }
        }catch (Exception e){
            // Catching here keeps an exception from escaping run, which would end the Timer thread
            // and every later scheduled run.
            CrashReport.postCatchedException(new Throwable("WorkThread:" + e.getMessage()));
        }
    }

    /**
     * 判断是否服务异常
     * @param currentTime
     * @param gatherTime
     * @return true 服务异常 false 正常
     */
    boolean isGatherFail(long currentTime , long gatherTime) {
        // Example: with the default 120,000 ms, a gather 60,000 ms ago is normal and one 150,000
        // ms ago is a failure.
        long sinceGather = currentTime - gatherTime;
        long validGatherTime = mPreferences.getLong("validGatherTime", 2 * 60000 ); //有效采集时间 默认2分钟
        return   sinceGather > validGatherTime;
    }

    /**
     * 根据采集状态刷新当前状态并提示
     * isGatherStarted false 刷新当前状态为false  true 刷新当前状态为 true
     */
    void updateStatus(){
        // The flag is captured on the timer thread. The comparison with currentGatherState happens
        // on the main thread, so each state change shows a Toast only once.
        final boolean isGatherStart = YingYanClient.isGatherStarted;
        LogUtil.e("YingYan", "更新状态--> " + isGatherStart +  YingYanClient.currentGatherState);
        handler.post(new Runnable() {
            @Override
            public void run() {
                //true 开启服务 false 服务离线
                if (isGatherStart && !YingYanClient.currentGatherState){
                    YingYanClient.currentGatherState = true;
                    Toast.makeText(context,"服务已开启",Toast.LENGTH_LONG).show();
                }else if (!isGatherStart && YingYanClient.currentGatherState){
                    YingYanClient.currentGatherState = false;
                    Toast.makeText(context,"服务已离线",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void reporting() {
        LogUtil.e("YingYan", "上报完成，更新上报时间-->" );
        SharedPreferences.Editor editor = mPreferences.edit();
        // Storing the response time restarts the validReportingTime window that run checks.
        editor.putLong("reportingTime",System.currentTimeMillis() );
        editor.commit();
    }

    @Override
    public void onError(String msg) {
        // reportingTime is not updated here, so the next run whose interval has passed sends the
        // report again.
        LogUtil.e("YingYan", "上报错误响应-->" + msg);
    }

    @Override
    public boolean cancel() {
        // Resetting the state lets a later updateStatus with gathering started show the started
        // Toast again.
        YingYanClient.currentGatherState = false;//重置当前状态
        return super.cancel();
    }
}
