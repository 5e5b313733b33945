package com.pritenia.view;

/**
 * Methods that pages call on the "androidYZH" bridge.
 */
public interface WebViewInterface {
    void bfPayH5ToAoYouNativePage(boolean isSuccess);

    void onMessageError(String msg);
}
