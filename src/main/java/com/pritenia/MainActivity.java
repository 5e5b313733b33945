/*
 * Runs the JS component named by getMainComponentName. Both result callbacks call super first,
 * then forward the same arguments unchanged.
 */
package com.pritenia;

import android.content.Intent;

import com.facebook.react.ReactActivity;
import com.pritenia.util.PermissionsResultUtil;

/**
 * The React Native activity. Permission and activity results also go to PermissionsResultUtil,
 * which PermissionsUtil listens to.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // Must match the name the JS side registers.
        return "pritenia";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded for every request code, not only this activity's own.
        PermissionsResultUtil.getInstance().setPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionsResultUtil.getInstance().setActivityResult(requestCode, resultCode, data);
    }
}
