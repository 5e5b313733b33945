// Stand-in for the freight platform SDK (not served by the registries): the answer to a request.
package com.hdgq.locationlib.listener;

public interface OnResultListener {
    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
