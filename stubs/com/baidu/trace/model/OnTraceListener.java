// Stand-in for the Baidu trace SDK (not served by the registries): answers to the trace and gather requests.
package com.baidu.trace.model;

public interface OnTraceListener {
    void onBindServiceCallback(int status, String message);

    void onStartTraceCallback(int status, String message);

    void onStopTraceCallback(int status, String message);

    void onStartGatherCallback(int status, String message);

    void onStopGatherCallback(int status, String message);

    void onInitBOSCallback(int status, String message);

    void onPushCallback(byte messageType, PushMessage pushMessage);
}
