/*
 * Checks the RNGlobalMethod and RNGlobalConstants native modules inside a Robolectric RnHost. Each
 * test builds a fresh host in setUp and closes it in tearDown, then calls module methods directly
 * and checks what they change: shared preferences, the activity's permission requests, the
 * process, and calls to the static LocationOpenApi. Callback arguments are lambdas that collect
 * their first argument into a list. The location tests wrap LocationOpenApi in a Mockito static
 * mock with CALLS_REAL_METHODS, so the real code runs while each call is counted, and the counts
 * only cover the try block they sit in.
 */
package com.pritenia.rnmethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.hdgq.locationlib.LocationOpenApi;
import com.pritenia.RnHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNGlobalMethodTest {
    /**
     * Exactly the permissions, in this order, that checkLocationPermission is expected to request;
     * assertArrayEquals also compares order, and tests grant this same set so location calls can
     * go ahead.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
    /**
     * Permissions expected from checkPhotoPermission, in this order.
     */
    private static final String[] PHOTO = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The Robolectric application; preferences and permission grants made through it are what the
     * module code sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private RnHost host;
    private RNGlobalMethod method;

    @Before
    public void setUp() {
        // A new host per test keeps module state and the activity from carrying over between
        // tests; method is the RNGlobalMethod taken from that host.
        host = new RnHost();
        method = host.module(RNGlobalMethod.class);
    }

    @After
    public void tearDown() {
        // Releases the host built in setUp.
        host.close();
    }

    @Test
    public void constantsComeFromTheConfigAndAppApiIsStored() {
        Map<String, Object> constants = host.module(RNGlobalConstants.class).getConstants();

        // 18 is the full number of constants, so adding or removing one in RNGlobalConstants makes
        // this fail; the values below are what it reports when no custom URL is saved.
        assertEquals(18, constants.size());
        assertEquals("https://api.example", constants.get("appApi"));
        assertEquals("https://web.example", constants.get("webApi"));
        assertEquals("https://update.example", constants.get("auto_update_url"));
        assertEquals(100000, constants.get("yingYanId"));
        assertEquals(false, constants.get("is_custom"));
        assertEquals("#1565C0", constants.get("themeColor"));
        // getConstants also writes appApi into the entitySetting preferences, the same key
        // TraceTest seeds by hand.
        assertEquals("https://api.example", app.getSharedPreferences("entitySetting", Context.MODE_PRIVATE).getString("appApi", null));
    }

    @Test
    public void customUrlIsSavedOnDiskAndUsed() throws Exception {
        // One JSON string carries all three URLs; the is_custom flag is saved by a separate call,
        // and the constants then report both.
        method.saveCustomUrl("{\"appApi\":\"https://my-api.example\",\"webApi\":\"https://my-web.example\",\"auto_update_url\":\"https://my-up.example\"}");
        method.saveIsCustom(true);

        Map<String, Object> constants = host.module(RNGlobalConstants.class).getConstants();
        assertEquals("https://my-api.example", constants.get("appApi"));
        assertEquals("https://my-web.example", constants.get("webApi"));
        assertEquals("https://my-up.example", constants.get("auto_update_url"));
        assertEquals(true, constants.get("is_custom"));
        assertEquals("https://my-api.example", app.getSharedPreferences("entitySetting", Context.MODE_PRIVATE).getString("appApi", null));
        // Reads the raw preferences XML from the data directory to prove the values reached disk
        // and are not only held in memory.
        String saved = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/appSetting.xml").toPath()));
        // Passing the file contents as the message prints them if the check fails.
        assertTrue(saved, saved.contains("my-web.example") && saved.contains("name=\"is_custom\" value=\"true\""));
    }

    @Test
    public void versionChannelAndExit() {
        List<Object> answers = new ArrayList<>();
        // Both callbacks must answer before the assertion, in call order: version first, then
        // channel.
        method.getVersionCode(args -> answers.add(args[0]));
        method.getBuildChannel(args -> answers.add(args[0]));
        assertEquals(List.of("1.0.0", "line"), answers);

        // ShadowProcess records the killed pid instead of ending the test JVM.
        method.exitApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void permissionPromptsAskOnlyForWhatIsMissing() {
        ShadowActivity activity = shadowOf(host.activity);
        // Nothing is granted yet, so the whole LOCATION set is requested with request code 1; the
        // photo check below uses code 2.
        method.checkLocationPermission();
        assertArrayEquals(LOCATION, activity.getLastRequestedPermission().requestedPermissions);
        assertEquals(1, activity.getLastRequestedPermission().requestCode);
        method.checkPhotoPermission();
        assertArrayEquals(PHOTO, activity.getLastRequestedPermission().requestedPermissions);
        assertEquals(2, activity.getLastRequestedPermission().requestCode);

        // Keeps the request object so assertSame can show that no new request is made once
        // everything is granted.
        ShadowActivity.PermissionsRequest last = activity.getLastRequestedPermission();
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(app).grantPermissions(PHOTO);
        method.checkLocationPermission();
        method.checkPhotoPermission();
        assertSame(last, activity.getLastRequestedPermission());
    }

    /**
     * Only the shipping note, sender code and environment differ between tests; the other
     * arguments are fixed.
     */
    private void start(String note, String senderCode, String environment) {
        method.startLocation(note, "0000", "510100", "310100", "1", "0", senderCode, "secret", environment);
    }

    private void stop(String note) {
        // Uses sender "sender" and environment "debug", so a stop differs from a start only by its
        // note.
        method.stopLocation(note, "0000", "510100", "310100", "1", "0", "sender", "secret", "debug");
    }

    @Test
    public void freightPlatformStartsAndStopsAShippingNote() {
        // Granted first so startLocation does not stop at the permission prompt, the case
        // freightPlatformWaitsForThePermission covers.
        shadowOf(app).grantPermissions(LOCATION);
        try (var api = mockStatic(LocationOpenApi.class, CALLS_REAL_METHODS)) {
            start("YD001", "sender", "debug");
            stop("YD001");

            // Two inits for one start and one stop: each action calls init before it.
            api.verify(() -> LocationOpenApi.init(any(), anyString(), anyString(), anyString(), anyString(), any()), times(2));
            api.verify(() -> LocationOpenApi.start(any(), any(), any()), times(1));
            api.verify(() -> LocationOpenApi.stop(any(), any(), any()), times(1));
        }
    }

    @Test
    public void freightPlatformRules() {
        shadowOf(app).grantPermissions(LOCATION);
        try (var api = mockStatic(LocationOpenApi.class, CALLS_REAL_METHODS)) {
            // An empty sender code makes startLocation return before init.
            start("YD002", "", "debug");
            api.verify(() -> LocationOpenApi.init(any(), anyString(), anyString(), anyString(), anyString(), any()), never());

            // a failing init is tried five times in all
            start("YD002", "sender", "");
            // The count covers the whole mock, but the empty-sender call added nothing, so all
            // five come from this empty-environment call, and start is never reached.
            api.verify(() -> LocationOpenApi.init(any(), anyString(), anyString(), anyString(), anyString(), any()), times(5));
            api.verify(() -> LocationOpenApi.start(any(), any(), any()), never());

            // a note that was never started fails to stop, five times in all
            stop("YD003");
            // Nothing before this called stop, so all five counted calls come from stopping YD003.
            api.verify(() -> LocationOpenApi.stop(any(), any(), any()), times(5));
        }
    }

    @Test
    public void freightPlatformWaitsForThePermission() {
        // No permission is granted here, so startLocation shows the app's permission dialog
        // instead of calling the API.
        try (var api = mockStatic(LocationOpenApi.class, CALLS_REAL_METHODS)) {
            start("YD004", "sender", "debug");
            // Not even init has run at this point.
            api.verifyNoInteractions();

            // Pressing allow leads to the runtime request; the grant and the result callback with
            // code 100 that follow play the user's answer.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.pritenia.R.id.allow).performClick();
            shadowOf(app).grantPermissions(LOCATION);
            // Zeros are PERMISSION_GRANTED; once this result arrives the pending start goes ahead
            // and calls LocationOpenApi.start once.
            host.activity.onRequestPermissionsResult(100, new String[0], new int[]{0, 0, 0});
            api.verify(() -> LocationOpenApi.start(any(), any(), any()), times(1));
        }
    }
}
