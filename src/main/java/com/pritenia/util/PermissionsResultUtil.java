/*
 * Relays permission and activity results from an Activity to the single PermissionsResult
 * registered last; with none registered, both relay methods do nothing.
 */
package com.pritenia.util;

import android.content.Intent;

public class PermissionsResultUtil {
    private PermissionsResult permissionsResult;
    private static PermissionsResultUtil instance = new PermissionsResultUtil();

    public static PermissionsResultUtil getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier target; PermissionsUtil registers itself here on every request made on
     * API 23 or later.
     */
    public void setPermissionsCall(PermissionsResult permissionsResult){
        this.permissionsResult = permissionsResult;
    }

    public void setPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(permissionsResult != null) {
            permissionsResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setActivityResult(int requestCode, int resultCode, Intent data){
        if(permissionsResult != null)
            permissionsResult.onActivityResult( requestCode,   resultCode,   data);
    }
}
