// Stand-in for the Baidu trace SDK (not served by the registries): track query answers.
package com.baidu.trace.api.track;

public interface OnTrackListener {
    void onLatestPointCallback(LatestPointResponse response);
}
