/*
 * Hosts web pages in a React Native view and links them to native code. Page lifecycle events from
 * the WebViewClient, and calls that page JavaScript makes through the object registered as
 * androidYZH, go to the one BFWebViewListener set by the host. A file chooser opened by a page is
 * answered by recording a video: camera permission is asked for, and a camera app writes to a
 * cache file. The host activity must then pass its result to onActivityResult, which returns the
 * file's URI through the saved callback. valueCallbacks and outputUri carry that state from the
 * chooser to the result.
 */
package com.pritenia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.facebook.react.uimanager.ThemedReactContext;
import com.pritenia.util.PermissionsUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BFWebView extends WebView {
    /**
     * Holds the pending chooser callback. It is set only once permission is granted and cleared
     * after onActivityResult answers it, and it stays null while no capture is waiting.
     */
    private ValueCallback<Uri[]> valueCallbacks = null;
    /**
     * Where the camera was told to write. It becomes the result when the camera returns RESULT_OK
     * without a data URI.
     */
    private Uri outputUri = null;

    /**
     * May be null; every forwarding point checks it, so events that arrive before setListener are
     * dropped.
     */
    private BFWebViewListener listener;

    public void setListener(BFWebViewListener listener) {
        this.listener = listener;
    }

    public interface BFWebViewListener {
        void pageStart();

        void pageFinish();

        void pageError();

        void onMessageError(String msg);

        void payComplete(boolean isSuccess);

        void skipDriverAuth();
    }

    public BFWebView(Context context) {
        super(context);
        initWebView(context);
    }

    public BFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public BFWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    /**
     * All three constructors run this, so every instance gets the same settings, bridge and
     * clients. JavaScript must be on for page script to reach the androidYZH bridge.
     */
    private void initWebView(Context context) {
        WebSettings settings = this.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        addJavascriptInterface(new JsInterFace(), "androidYZH");

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }
                try {
                    // Web URLs stay in this view. Below API 26 the view loads them itself and
                    // reports the load as handled; from API 26, returning false lets the WebView
                    // load them. Any other scheme, such as tel: or an app's own scheme, goes to
                    // the system as an ACTION_VIEW intent started from the constructor's context.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        //处理http和https开头的url
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            view.loadUrl(url);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        //处理其他自定义协议的开头的url
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转
                }
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // onPageStarted, onPageFinished and onReceivedError each run the default handling
                // first and then tell the listener. This onReceivedError overload also fires for
                // failed subresources, so pageError can arrive while the main page is still
                // loading.
                if (listener != null) {
                    listener.pageStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.pageFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (listener != null) {
                    listener.pageError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, and no listener method is called for
                // it.
                handler.cancel();
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true (always, below) means WebView waits for filePathCallback. It is
                // answered by onActivityResult, or with nothing when no video capture starts.
                return openFileChooserAboveL(webView, filePathCallback, fileChooserParams);
            }

            // fileChooserParams is never read: whatever the page asks for, the only source offered
            // is a new video recording. The context must be a ThemedReactContext here, because it
            // is cast to one to reach the current activity.
            private boolean openFileChooserAboveL(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // isRequesting blocks a second permission request while one is in flight. The grant
                // and cancel callbacks clear it.
                if (!PermissionsUtil.isRequesting) {
                    PermissionsUtil.isRequesting = true;
                    PermissionsUtil.getInstance().requestCameraPermissions(((ThemedReactContext) context).getCurrentActivity(), new PermissionsUtil.PermissionsCall() {
                        @Override
                        public void isJurisdiction() {
                            PermissionsUtil.isRequesting = false;
                            // The callback is saved only after permission is granted. If
                            // permission is denied, cancel answers it at once instead.
                            BFWebView.this.valueCallbacks = filePathCallback;
                            // 配置相机属性
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            String videoName = String.format("aw_%s.mp4", sdf.format(new Date()));

                            String path = context.getCacheDir() + File.separator + videoName;
                            File video = new File(path);
                            try {
                                // A failure to create the file is only logged; the capture intent
                                // is still sent with this path.
                                video.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            Uri uri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", video);
                            } else {
                                uri = Uri.fromFile(video);
                            }
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            BFWebView.this.outputUri = uri;

                            // Request code 0xA8 is the one onActivityResult matches, so the host
                            // activity must forward results with this code to this view.
                            if (context instanceof ThemedReactContext) {
                                ((ThemedReactContext) context).getCurrentActivity().startActivityForResult(intent, 0xA8);
                            }

                        }

                        @Override
                        public void cancel() {
                            PermissionsUtil.isRequesting = false;
                            // Answers the page with no files, which closes the pending chooser so
                            // the page can open another.
                            filePathCallback.onReceiveValue(new Uri[0]);
                        }
                    });
                } else {
                    // If a permission request is already in flight, this chooser returns empty at
                    // once rather than waiting in a queue.
                    filePathCallback.onReceiveValue(new Uri[0]);
                }
                return true;
            }

        });
    }

    /**
     * The host activity must forward its results here. A recorded video that comes back without
     * data is read from the output location. An empty array tells the page nothing was picked.
     * The callback is cleared so the next chooser starts fresh.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host may forward all of its results
        // here.
        if (requestCode == 0xA8) {
            Uri[] results = new Uri[1];
            // A data URI is used even when resultCode is not RESULT_OK. For example, a cancelled
            // capture that still carries data returns that URI to the page.
            if (data != null && data.getData() != null) {
                results[0] = data.getData();

                this.valueCallbacks.onReceiveValue(results);
                this.valueCallbacks = null;
            } else if (resultCode == Activity.RESULT_OK) {
                results[0] = outputUri;
                this.valueCallbacks.onReceiveValue(results);
                this.valueCallbacks = null;
            } else {
                this.valueCallbacks.onReceiveValue(new Uri[0]);
                this.valueCallbacks = null;
            }
        }
    }

    class JsInterFace implements WebViewInterface {

        @Override
        @JavascriptInterface
        public void bfPayH5ToAoYouNativePage(boolean isSuccess) {
            if (listener != null) {
                listener.payComplete(isSuccess);
            }
        }

        @JavascriptInterface
        public void skipDriverAuth() {
            if (listener != null) {
                listener.skipDriverAuth();
            }
        }

        @Override
        @JavascriptInterface
        public void onMessageError(String msg) {
            if (listener != null) {
                listener.onMessageError(msg);
            }
        }
    }
}
