/*
 * Checks start-up in one test: the application class, module names and order, the view manager
 * name, and one JS-style call on each module. Callback answers are collected in call order.
 */
package com.pritenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.pritenia.dialog.MProgressDialog;
import com.pritenia.rnmethod.CurrentLocationMethod;
import com.pritenia.rnmethod.PermissionsMethod;
import com.pritenia.rnmethod.ProgressDialogMethod;
import com.pritenia.rnmethod.RNGlobalConstants;
import com.pritenia.rnmethod.RNGlobalMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app started as its host starts it: Robolectric creates MainApplication from the manifest,
 * React Native's part takes the project's package, and JS calls one method of each module.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAndAnswersJs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Granted beforehand so the permission and location calls below need no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        try (RnHost host = new RnHost()) {
            List<String> names = new ArrayList<>();
            for (NativeModule module : host.modules) {
                names.add(module.getName());
            }
            // Must match PriteniaPackage's order and each module's getName().
            assertEquals(List.of("RNGlobalConstants", "RNGlobalMethod", "PermissionsMethod", "ProgressDialogMethod", "CurrentLocationMethod", "YingYanMethod"), names);
            assertEquals("BFWebView", host.viewManagers.get(0).getName());

            assertEquals("https://api.example", host.module(RNGlobalConstants.class).getConstants().get("appApi"));
            List<Object> answers = new ArrayList<>();
            host.module(RNGlobalMethod.class).getBuildChannel(args -> answers.add(args[0]));
            host.module(PermissionsMethod.class).requestPermissions(new String[]{Manifest.permission.CAMERA}, args -> answers.add("granted"));
            // Only checks that the dialog is up afterwards.
            host.module(ProgressDialogMethod.class).showProgress("加载中", 15);
            assertTrue(MProgressDialog.isShowing());
            // Only the argument count is checked; a location answer carries nine values, as
            // PermissionsTest shows.
            host.module(CurrentLocationMethod.class).startLocation(args -> answers.add(args.length));
            // Runs callbacks posted to the main thread before the answers are compared.
            shadowOf(Looper.getMainLooper()).idle();
            // "line" is what getBuildChannel reports for this build.
            assertEquals(List.of("line", "granted", 9), answers);
        }
    }
}
