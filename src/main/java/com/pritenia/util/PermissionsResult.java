package com.pritenia.util;

import android.content.Intent;

/**
 * Receives the results that MainActivity forwards through PermissionsResultUtil.
 */
public interface PermissionsResult {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
