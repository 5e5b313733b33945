/*
 * Keeps the one Baidu trace client and trace in static fields for the rest of the module, and
 * saves the last entity settings in the entitySetting preferences. initClient must run first,
 * because it creates the client and opens the preferences that initTrace writes to.
 */
package com.pritenia.yingyanlirary;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;

public class YingYanClient {

    public final static String PACKINTERVAL = "pack_interval";
    public final static String INTERVAL = "interval";
    public final static String ENTITYNAME = "entity_name";
    public static LBSTraceClient mClient = null;
    public static Trace mTrace = null;
    public static Context mContext = null;
    public static String BROADCAST_ACTION = "com.hcd.trackBroadcast";
    public static boolean stopService = false;
    public static boolean isTraceStarted = false;    // 轨迹服务是否开启配置
    public static boolean isGatherStarted = false;   // 采集是否开启配置

    private static SharedPreferences preferences;
    public static boolean currentGatherState;


    public static void initClient(Context context) {
        mContext = context;
        // 百度鹰眼
        mClient = new LBSTraceClient(mContext);
        preferences = context.getSharedPreferences("entitySetting", Context.MODE_PRIVATE);
    }


    /**
     * Changes nothing when the client is missing, the name is null, or either period is zero or
     * negative. The Trace is built only on the first valid call; later calls keep its id and only
     * change the entity name. For example, initTrace(1,"a",5,30) followed by initTrace(2,"b",5,30)
     * leaves id 1 with name b.
     */
    public static void initTrace(int id, String name, int interval, int pack_interval) {

        if (mClient == null || name == null || interval <= 0 || pack_interval <= 0) {
            // 初始化失败
            return;
        }
        // 设置位置采集和打包周期
        mClient.setInterval(interval, pack_interval);

        if (mTrace == null) {
            mTrace = new Trace(id, name, false);
        }
        mTrace.setEntityName(name);// 设置entity标识
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ENTITYNAME, name);
        editor.putInt(INTERVAL, interval);
        editor.putInt(PACKINTERVAL, pack_interval);
        editor.commit();

    }


}
