// Stand-in for the Baidu trace SDK (not served by the registries), a server replacement:
// it keeps the trace and gather state and answers with the status codes of the SDK (0 success,
// 10003 trace already started, 11004 trace not started, 12003 gather already started, 13003
// gather not started). While gathering, every interval seconds it asks the custom attribute
// listener for the point gathered then.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;

public class LBSTraceClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable gather = new Runnable() {
        @Override
        public void run() {
            if (attributeListener != null) {
                attributeListener.onTrackAttributeCallback(System.currentTimeMillis());
            }
            handler.postDelayed(this, interval * 1000L);
        }
    };
    private OnCustomAttributeListener attributeListener;
    private int interval = 5;
    private boolean traceStarted;
    private boolean gatherStarted;

    /** Nothing here needs the context; packing is the server's part. */
    public LBSTraceClient(Context context) {
    }

    public void setInterval(int gatherInterval, int packInterval) {
        this.interval = gatherInterval;
    }

    public void setOnCustomAttributeListener(OnCustomAttributeListener listener) {
        this.attributeListener = listener;
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        boolean again = traceStarted;
        traceStarted = true;
        listener.onStartTraceCallback(again ? 10003 : 0, again ? "trace already started" : "success");
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        boolean wasStarted = traceStarted;
        traceStarted = false;
        stopGathering();
        listener.onStopTraceCallback(wasStarted ? 0 : 11004, wasStarted ? "success" : "trace not started");
    }

    public void startGather(OnTraceListener listener) {
        boolean again = gatherStarted;
        if (!again) {
            gatherStarted = true;
            handler.postDelayed(gather, interval * 1000L);
        }
        listener.onStartGatherCallback(again ? 12003 : 0, again ? "gather already started" : "success");
    }

    public void stopGather(OnTraceListener listener) {
        boolean wasStarted = gatherStarted;
        stopGathering();
        listener.onStopGatherCallback(wasStarted ? 0 : 13003, wasStarted ? "success" : "gather not started");
    }

    private void stopGathering() {
        gatherStarted = false;
        handler.removeCallbacks(gather);
    }
}
