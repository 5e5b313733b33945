/*
 * Tests the loading-dialog module and the BFWebView React view through an RnHost whose
 * ReactContext is bound to a deep-stub CatalystInstance. Every event the view sends to JS lands on
 * the mocked RCTEventEmitter, where it can be verified by view tag 7. setUp builds the view
 * through the WebViewMethod manager with an initial loadUrl prop. Tests then push further props
 * with updateProperties, call the WebViewClient, WebChromeClient and JavaScript interface the view
 * installed, and read Robolectric shadows for loaded URLs, started activities and dialogs. The
 * file-chooser tests drive the permission dialog, the runtime permission result and
 * onActivityResult in the order a user's actions would produce them.
 */
package com.pritenia.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.pritenia.R;
import com.pritenia.RnHost;
import com.pritenia.dialog.MProgressDialog;
import com.pritenia.rnmethod.PermissionsMethod;
import com.pritenia.rnmethod.ProgressDialogMethod;
import com.pritenia.rnmethod.WebViewMethod;
import com.pritenia.util.PermissionsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadingAndWebViewTest {
    /**
     * Receives every event the views emit; the verify calls below check tag, event name and
     * payload.
     */
    private final RCTEventEmitter emitter = mock(RCTEventEmitter.class);
    private RnHost host;
    private WebViewMethod manager;
    private BFWebView view;

    @Before
    public void setUp() {
        PermissionsUtil.isRequesting = false; // a new process; the tests of this class share one
        host = new RnHost();
        // RETURNS_DEEP_STUBS lets any JS module lookup return a mock; only RCTEventEmitter is
        // pinned to emitter, so view events can be checked.
        CatalystInstance instance = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        doReturn(emitter).when(instance).getJSModule(RCTEventEmitter.class);
        // Binding the instance to the context routes the view's getJSModule calls through the
        // mock.
        host.context.initializeWithInstance(instance);
        // The cast relies on WebViewMethod being the host's first view manager.
        manager = (WebViewMethod) host.viewManagers.get(0);
        view = manager.createView(7, new ThemedReactContext(host.context, host.activity),
                new ReactStylesDiffMap(JavaOnlyMap.of("loadUrl", "https://page.example/")), null, null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void loadingDialogShowsHidesAndTimesOut() {
        ProgressDialogMethod progress = host.module(ProgressDialogMethod.class);
        // 15 is the timeout in seconds, as the idle steps below show: the dialog is still up after
        // 14 s and gone after 15.
        progress.showProgress("加载中", 15);
        assertEquals("加载中", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The showing state is read from MProgressDialog's static method, not from the dialog
        // object.
        assertTrue(MProgressDialog.isShowing());
        progress.hideProgress();
        assertFalse(MProgressDialog.isShowing());

        progress.showProgress("加载中", 15);
        // Moves the main looper's clock forward 14 s and runs the tasks due by then; the timeout
        // is not due yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(MProgressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MProgressDialog.isShowing());

        // With the activity finishing, neither showProgress call leaves a dialog showing, even
        // after onHostResume(null).
        host.activity.finish();
        progress.showProgress("加载中", 15);
        host.context.onHostResume(null);
        progress.showProgress("加载中", 15);
        assertFalse(MProgressDialog.isShowing());
    }

    @Test
    public void propsLoadAndPageEventsReachJs() {
        // createView applied the loadUrl prop, so the shadow records it as the last URL loaded.
        assertEquals("https://page.example/", shadowOf(view).getLastLoadedUrl());
        // loadHtml goes through loadDataWithBaseURL; only the data is checked, not the base URL or
        // MIME type.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("loadHtml", "<p>运单</p>")));
        assertEquals("<p>运单</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://page.example/", null);
        client.onPageFinished(view, "https://page.example/");
        // Each of the three callbacks sends one event with a null payload to tag 7.
        client.onReceivedError(view, mock(WebResourceRequest.class), mock(WebResourceError.class));
        verify(emitter).receiveEvent(7, "onStart", null);
        verify(emitter).receiveEvent(7, "onFinish", null);
        verify(emitter).receiveEvent(7, "onError", null);

        // The view registers this interface under the name androidYZH, which page scripts call.
        BFWebView.JsInterFace page = (BFWebView.JsInterFace) shadowOf(view).getJavascriptInterface("androidYZH");
        // The pay flag arrives as a status map, the error text as a message map, and
        // skipDriverAuth as an event with no payload.
        page.bfPayH5ToAoYouNativePage(true);
        page.onMessageError("x");
        page.skipDriverAuth();
        verify(emitter).receiveEvent(7, "onPayComplete", JavaOnlyMap.of("status", true));
        verify(emitter).receiveEvent(7, "onMessageError", JavaOnlyMap.of("message", "x"));
        verify(emitter).receiveEvent(7, "onFaceSucess", null);
    }

    @Test
    public void goingBackAndOtherSchemes() {
        List<Object> answers = new ArrayList<>();
        // The callback answer and the onCanGoBack event both report the view's history; the view
        // has none yet, so both are false.
        manager.canGoBack(args -> answers.add(args[0]));
        // The canGoBack prop acts as a command: values 0 and 1 do not call goBack, 2 calls it
        // once, and verify's single-call default shows only one of the later updates sent
        // onCanGoBack true.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("canGoBack", 0)));
        verify(emitter).receiveEvent(7, "onCanGoBack", JavaOnlyMap.of("canGoBack", false));

        shadowOf(view).setCanGoBack(true);
        manager.canGoBack(args -> answers.add(args[0]));
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("canGoBack", 1)));
        assertEquals(0, shadowOf(view).getGoBackInvocations());
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("canGoBack", 2)));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        verify(emitter).receiveEvent(7, "onCanGoBack", JavaOnlyMap.of("canGoBack", true));
        assertEquals(List.of(false, true), answers);

        WebViewClient client = shadowOf(view).getWebViewClient();
        // An https URL returns false so the WebView loads it itself; tel: returns true and starts
        // an ACTION_VIEW activity with the same URI.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://page.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void fileInputCapturesVideoAfterTheCameraPermission() {
        List<Uri[]> picked = new ArrayList<>();
        // picked::add is the ValueCallback the page would get back; the chooser params are null.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::add, null);
        // Accepting the app's dialog leads to the runtime request, which the grant and the
        // code-100 result below complete.
        ShadowDialog.getLatestDialog().findViewById(R.id.allow).performClick();
        String[] camera = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        // new int[3] is three zeros, all PERMISSION_GRANTED.
        host.activity.onRequestPermissionsResult(100, camera, new int[3]);

        ShadowActivity.IntentForResult capture = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // 0xA8 (168) is the request code the result below must carry to reach the chooser.
        assertEquals(0xA8, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a FileProvider content URI under the cache path, named aw_ plus 14
        // digits and .mp4.
        assertTrue(output.toString(), output.toString().matches("content://com\\.pritenia\\.fileprovider/cache/aw_\\d{14}\\.mp4"));

        Uri video = Uri.parse("content://media/video/1");
        // A result with data hands that URI to the callback.
        host.context.onActivityResult(host.activity, 0xA8, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, picked.get(0));

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::add, null);
        // A cancelled capture still answers the callback, with an empty array, so each chooser
        // call gets exactly one answer.
        host.context.onActivityResult(host.activity, 0xA8, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[0], picked.get(1));

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::add, null);
        // The permissions are already granted, so the capture starts at once with no dialog;
        // RESULT_OK without data answers with the output URI the intent asked to be written.
        output = shadowOf(host.activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        host.context.onActivityResult(host.activity, 0xA8, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, picked.get(2));
    }

    @Test
    public void fileInputIsAnsweredWhenNoCaptureStarts() {
        List<Uri[]> picked = new ArrayList<>();
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::add, null);
        // Declining the dialog answers the first chooser with an empty array.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Leaves a camera request from another module pending; while it is pending, the next
        // chooser is answered at once with an empty array.
        host.module(PermissionsMethod.class).requestPermissions(new String[]{Manifest.permission.CAMERA}, args -> {});
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::add, null);
        assertEquals(2, picked.size());
        assertArrayEquals(new Uri[0], picked.get(0));
        assertArrayEquals(new Uri[0], picked.get(1));
    }
}
