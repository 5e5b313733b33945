/*
 * Registers BFWebView as a React Native native view and turns its page start, finish, error,
 * payment, skipDriverAuth and message-error callbacks into direct events for JavaScript.
 * JavaScript drives the view through three props: loadUrl and loadHtml load content, and canGoBack
 * triggers a back step whose outcome comes back as an onCanGoBack event. The manager keeps the
 * most recently created view in bfWebView, and the callback form of canGoBack and forwarded
 * activity results both act on that one instance.
 */
package com.pritenia.rnmethod;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.pritenia.view.BFWebView;

import java.util.Map;

public class WebViewMethod extends SimpleViewManager<BFWebView> implements ActivityEventListener {

    /**
     * Overwritten by each createViewInstance call; null until the first view exists.
     */
    private BFWebView bfWebView;
    private static final String EVENT_BACK = "onCanGoBack";
    private static final String EVENT_FINISH = "onFinish";
    private static final String EVENT_START = "onStart";
    private static final String EVENT_ERROR = "onError";
    private static final String EVENT_PAY = "onPayComplete";
    private static final String EVENT_ON_FACE_SUCESS = "onFaceSucess";
    private static final String EVENT_ON_MESSAGE_ERROR = "onMessageError";
    private boolean isStartOpen = true;

    /**
     * Registration makes onActivityResult below get called, so results can be forwarded to the
     * view.
     */
    public WebViewMethod(ReactApplicationContext reactContext) {
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "BFWebView";
    }

    @Override
    protected BFWebView createViewInstance(final ThemedReactContext reactContext) {
        // Events are sent with bfWebView.getId() as target; start, finish, error and
        // skipDriverAuth carry no payload.
        bfWebView = new BFWebView(reactContext);
        bfWebView.setListener(new BFWebView.BFWebViewListener() {
            @Override
            public void pageStart() {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(bfWebView.getId(), EVENT_START, null);
            }

            @Override
            public void pageFinish() {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(bfWebView.getId(), EVENT_FINISH, null);
            }

            @Override
            public void pageError() {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(bfWebView.getId(), EVENT_ERROR, null);
            }

            @Override
            public void payComplete(boolean status) {
                // Payload shape is { status: boolean }.
                WritableMap event = Arguments.createMap();
                event.putBoolean("status", status);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(bfWebView.getId(), EVENT_PAY, event);
            }

            @Override
            public void skipDriverAuth() {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(bfWebView.getId(), EVENT_ON_FACE_SUCESS, null);
            }

            @Override
            public void onMessageError(String message) {
                WritableMap event = Arguments.createMap();
                event.putString("message", message);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(bfWebView.getId(), EVENT_ON_MESSAGE_ERROR, event);
            }
        });
        return bfWebView;
    }

    /**
     * Any value other than 1 steps back if history allows and emits onCanGoBack with canGoBack
     * true, or false when no step was possible; the value 1 does nothing. React Native calls a
     * prop setter only when the value changes, so JavaScript must change it to trigger another
     * step.
     */
    @ReactProp(name = "canGoBack")
    public void canGoBack(BFWebView bfWebView, int isBack) {
        if (isBack != 1) {
            boolean webViewBack = false;
            if (bfWebView != null && bfWebView.canGoBack()) {
                bfWebView.goBack();
                webViewBack = true;
            }
            WritableMap event = Arguments.createMap();
            event.putBoolean("canGoBack", webViewBack);
            ((ThemedReactContext) bfWebView.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(bfWebView.getId(), EVENT_BACK, event);
        }
    }

    /**
     * Reports whether the stored view has history without navigating; false when no view exists
     * yet.
     */
    @ReactMethod
    public void canGoBack(Callback callback) {
        callback.invoke(bfWebView != null && bfWebView.canGoBack());
    }

    /**
     * Null or empty URLs are ignored; layout is forced to fill the parent before loading.
     */
    @ReactProp(name = "loadUrl")
    public void loadUrl(BFWebView bfWebView, String url) {
        if (!TextUtils.isEmpty(url)) {
            Log.e("WebViewMethod:loadUrl", url);
            bfWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bfWebView.loadUrl(url);
        }
    }

    /**
     * The string is loaded as HTML markup, not fetched as a URL, with a null base URL, so relative
     * links in it have nothing to resolve against.
     */
    @ReactProp(name = "loadHtml")
    public void loadHtml(BFWebView bfWebView, String htmlUrl) {
        if (!TextUtils.isEmpty(htmlUrl)) {
            Log.e("WebViewMethod:loadHtml", htmlUrl);
            bfWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            bfWebView.loadDataWithBaseURL(null, htmlUrl, "text/html", "utf-8", null);
        }
    }

    /**
     * Each event name maps to an identically named registration name, so the JavaScript component
     * receives them through props such as onStart or onPayComplete.
     */
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(EVENT_START, MapBuilder.of("registrationName", EVENT_START), EVENT_BACK, MapBuilder.of("registrationName", EVENT_BACK),
                EVENT_FINISH, MapBuilder.of("registrationName", EVENT_FINISH),
                EVENT_ERROR, MapBuilder.of("registrationName", EVENT_ERROR),
                EVENT_PAY, MapBuilder.of("registrationName", EVENT_PAY),
                EVENT_ON_FACE_SUCESS, MapBuilder.of("registrationName", EVENT_ON_FACE_SUCESS),
                EVENT_ON_MESSAGE_ERROR, MapBuilder.of("registrationName", EVENT_ON_MESSAGE_ERROR));
    }

    /**
     * Only the most recently created view gets the result; with no view yet, the result is
     * dropped.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (bfWebView != null) {
            bfWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }


}
