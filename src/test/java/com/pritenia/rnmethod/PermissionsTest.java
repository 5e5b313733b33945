/*
 * Runs PermissionsMethod and CurrentLocationMethod against Robolectric's permission and dialog
 * shadows. A request shows an explanation dialog of a DialogEnum type, allow leads to the system
 * request, and answer delivers the system result through MainActivity as Android does.
 * PermissionsUtil.isRequesting allows one request at a time: while set, other requests are turned
 * away with no dialog and no callback, and several tests check that each way out clears it. calls
 * records every callback in order, so its contents show how often each ran.
 */
package com.pritenia.rnmethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyDouble;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mockConstruction;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritenia.R;
import com.pritenia.RnHost;
import com.pritenia.util.DialogEnum;
import com.pritenia.util.PermissionsResultUtil;
import com.pritenia.util.PermissionsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * What a location request asks for, in this order, READ_PHONE_STATE included.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> calls = new ArrayList<>();
    private RnHost host;
    private PermissionsMethod method;

    @Before
    public void setUp() {
        PermissionsUtil.isRequesting = false; // a new process; the tests of this class share one
        host = new RnHost();
        method = host.module(PermissionsMethod.class);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The latest dialog, showing the given type. */
    private Dialog dialog(DialogEnum type, int icon) {
        // The latest dialog can already be closed, so isShowing is asserted before its texts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(type.title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(type.describe, ((TextView) dialog.findViewById(R.id.describe)).getText().toString());
        // Compares the resource id the icon drawable was made from.
        assertEquals(icon, shadowOf(((ImageView) dialog.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        return dialog;
    }

    private void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Each button is expected to close its dialog itself.
        assertFalse(dialog.isShowing());
    }

    /** The system's answer to the last request, delivered to MainActivity as Android delivers it. */
    private String[] answer(boolean grant) {
        String[] permissions = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        // A new int[] holds zeros, which is PERMISSION_GRANTED, so a grant needs only the shadow
        // update that later permission checks read.
        int[] results = new int[permissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Calling MainActivity directly means the result also reaches PermissionsResultUtil.
        host.activity.onRequestPermissionsResult(100, permissions, results);
        return permissions;
    }

    /**
     * Allow, then a full grant: the callback runs exactly once and the flag is clear again.
     */
    @Test
    public void locationDialogThenGrantCallsBackOnce() {
        method.requestLocationPermissions(args -> calls.add("location"));
        click(dialog(DialogEnum.LOCATION, R.mipmap.location_icon), R.id.allow);

        assertArrayEquals(LOCATION, answer(true));
        assertEquals(List.of("location"), calls);
        assertFalse(PermissionsUtil.isRequesting);
    }

    /**
     * Cancel ends a request with no callback and frees the flag, so the next request shows its own
     * dialog; a file request asks only for READ_EXTERNAL_STORAGE.
     */
    @Test
    public void eachRequestShowsItsOwnDialogAndCancelCallsNothing() {
        method.requestLocationPermissions(args -> calls.add("location"));
        click(dialog(DialogEnum.LOCATION, R.mipmap.location_icon), R.id.cancel);
        method.requestCameraPermissions(args -> calls.add("camera"));
        click(dialog(DialogEnum.CAMERA, R.mipmap.camera_icon), R.id.cancel);
        assertFalse(PermissionsUtil.isRequesting);
        assertEquals(List.of(), calls);

        method.requestFilePermissions(args -> calls.add("file"));
        click(dialog(DialogEnum.READ_FILE, R.mipmap.file_icon), R.id.allow);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, answer(true));
        assertEquals(List.of("file"), calls);
    }

    /**
     * requestPermissions goes to the system with no dialog, and while it is pending a location
     * request shows nothing and its callback never runs. Once the permission is granted, asking
     * again calls back at once with no request.
     */
    @Test
    public void plainRequestPendingRequestAndGrantedPermissions() {
        method.requestPermissions(new String[]{Manifest.permission.CAMERA}, args -> calls.add("camera"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        method.requestLocationPermissions(args -> calls.add("turned away"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answer(true));
        method.requestPermissions(new String[]{Manifest.permission.CAMERA}, args -> calls.add("granted"));
        assertEquals(List.of("camera", "granted"), calls);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void requestTurnedAwayByAnotherDialogLeavesLaterRequestsFree() {
        // Without permission, startLocation shows the LOCATION dialog and holds the flag.
        host.module(CurrentLocationMethod.class).startLocation(args -> calls.add("fix"));
        // Turned away, since the latest dialog is still LOCATION.
        method.requestFilePermissions(args -> calls.add("turned away"));
        // Dismissing with back must free the flag, or the READ_FILE dialog below would never
        // appear.
        dialog(DialogEnum.LOCATION, R.mipmap.location_icon).onBackPressed();
        method.requestFilePermissions(args -> calls.add("file"));
        click(dialog(DialogEnum.READ_FILE, R.mipmap.file_icon), R.id.cancel);
    }

    @Test
    public void denialAsksAgainOrLeadsToSettings() {
        method.requestLocationPermissions(args -> calls.add("location"));
        click(dialog(DialogEnum.LOCATION, R.mipmap.location_icon), R.id.allow);
        // With a rationale allowed for fine location, a denial shows the LOCATION dialog again
        // instead of the settings route.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        answer(false);
        click(dialog(DialogEnum.LOCATION, R.mipmap.location_icon), R.id.cancel);

        method.requestCameraPermissions(args -> calls.add("camera"));
        click(dialog(DialogEnum.CAMERA, R.mipmap.camera_icon), R.id.allow);
        // With no rationale for camera, the denial becomes the REFUSE dialog, still with the
        // camera icon.
        answer(false);
        click(dialog(DialogEnum.REFUSE, R.mipmap.camera_icon), R.id.allow);

        // Allow on REFUSE opens this app's details page in Settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.pritenia", settings.intent.getDataString());
        assertEquals(List.of(), calls);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Even with RESULT_CANCELED the pending callback runs, because it follows the now granted
        // permissions rather than the result code.
        PermissionsResultUtil.getInstance().setActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null); // as MainActivity forwards it
        assertEquals(List.of("camera"), calls);
    }

    @Test
    public void oneFixForEachCallFromTheDeviceAndItsGeocoder() {
        // With everything granted, no dialog appears and the GPS provider answers from the last
        // known location set below.
        shadowOf(app).grantPermissions(LOCATION);
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(30.66);
        device.setLongitude(104.06);
        device.setTime(1000);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, device);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea("四川省");
        address.setLocality("成都市");
        address.setSubLocality("武侯区");
        address.setThoroughfare("天府大道");
        address.setAddressLine(0, "四川省成都市武侯区天府大道1号");
        List<Object> fix = List.of(104.06, 30.66, "中国", "四川省", "成都市", "武侯区", "天府大道", "四川省成都市武侯区天府大道1号", "");

        // Each Geocoder constructed inside the block returns the one address for any coordinates.
        try (var geocoders = mockConstruction(Geocoder.class,
                (geocoder, context) -> doReturn(List.of(address)).when(geocoder).getFromLocation(anyDouble(), anyDouble(), anyInt()))) {
            CurrentLocationMethod location = host.module(CurrentLocationMethod.class);
            location.startLocation(args -> calls.add(List.of(args)));
            shadowOf(Looper.getMainLooper()).idle();
            // A second call with a new callback; only that callback receives the second answer.
            location.startLocation(args -> calls.add(List.of("newer", List.of(args))));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly two entries: each callback ran once, and the first was not called again.
        assertEquals(List.of(fix, List.of("newer", fix)), calls);
    }

    @Test
    public void refusedLocationAnswersZeros() {
        host.module(CurrentLocationMethod.class).startLocation(args -> calls.add(List.of(args)));
        click(dialog(DialogEnum.LOCATION, R.mipmap.location_icon), R.id.cancel);
        // Unlike requestLocationPermissions, cancel here still answers once, with two zeros and
        // seven empty strings for nine values in all.
        assertEquals(List.of(List.of(0, 0, "", "", "", "", "", "", "")), calls);
    }
}
