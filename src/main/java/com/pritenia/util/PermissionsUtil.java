/*
 * Runs runtime permission requests through one shared object that stores the current activity,
 * permissions, dialog type and callback. The system's answer and the return from the settings
 * screen reach it only when the host Activity forwards them through PermissionsResultUtil. Full
 * grant calls isJurisdiction(). A denial that can still be asked again repeats the request. A
 * permanent denial shows a refusal dialog that can open the app's settings page, and coming back
 * from there re-runs the check. A newer request replaces the stored fields, so it takes over the
 * callbacks of an older one.
 */
package com.pritenia.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.pritenia.lable.CommonDialog;

public class PermissionsUtil implements PermissionsResult {
    /**
     * Request code for the system permission prompt; onRequestPermissionsResult ignores results
     * with any other code.
     */
    private static final int PERMISSIONS_REQUEST =100;
    private static final int PRIVATE_CODE = 104;//请求定位权限的请求码
    /**
     * Request code for the app settings screen; onActivityResult re-runs the stored request when
     * it comes back.
     */
    private static final int SETTING_STATE_REQUEST = 102;
    private static PermissionsUtil instance = new PermissionsUtil();
    private PermissionsCall mCall;
    private Activity mActivity;
    private String[] mPermissions;
    private CommonDialog mRequestDialog ;
    private CommonDialog mRefuseDialog ;
    private DialogEnum mDialogType ;
    /**
     * Cleared when the user cancels either dialog and on every forwarded activity result.
     */
    public static boolean isRequesting = false ;

    /**
     * 拒绝权限后弹窗的类型
     */
    private DialogEnum mRefuseDialogType = DialogEnum.REFUSE;

    public static PermissionsUtil getInstance() {
        return instance;
    }



    /**
     *@param mCall 申请权限结果返回
     *@param mActivity
     *@param permissions 需要申请的权限
     * */
    @SuppressLint("NewApi")
    public void requestPermissions(Activity mActivity,DialogEnum dialogType,String[] permissions,PermissionsCall mCall){
        // Below API 23, permissions are granted at install time, so the callback is told they are
        // granted right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsResultUtil.getInstance().setPermissionsCall(this);
            // While an earlier explanation dialog is still on screen, the new request is refused
            // through its own cancel(), and the earlier request's stored state stays in place.
            if(mRequestDialog != null){
                if(mRequestDialog.isShowing()) {
                    mCall.cancel();
                    return;
                }
            }
            this.mCall = mCall;
            this.mActivity = mActivity;
            mDialogType = dialogType;
            mPermissions = permissions;
            // Any permission not yet granted leads to prompting; if all of them are already
            // granted, the callback fires at once.
            if(!isHave()){
                if(mDialogType != DialogEnum.NONE) {
                    // Each request builds its own dialog, showing its own type.
                    mRequestDialog = new CommonDialog(this.mActivity,mDialogType);
                    if(!mRequestDialog.isShowing()) {
                        mRequestDialog.show(new CommonDialog.DialogListener() {
                            @Override
                            public void cancel() {
                                isRequesting = false ;
                                mRequestDialog.cancel();
                                mRequestDialog.dismiss();
                                if(PermissionsUtil.this.mCall != null)
                                    PermissionsUtil.this.mCall.cancel();
                            }

                            @Override
                            public void allow() {
                                mRequestDialog.cancel();
                                mRequestDialog.dismiss();
                                ActivityCompat.requestPermissions(PermissionsUtil.this.mActivity, permissions,PERMISSIONS_REQUEST);
                            }
                        });
                    }
                }else {
                    // With NONE, the system prompt appears directly, with no explanation dialog
                    // first.
                    ActivityCompat.requestPermissions(this.mActivity, permissions,PERMISSIONS_REQUEST);
                }
            }else {
                if (mCall != null)
                    mCall.isJurisdiction();
            }
        }   else {
            if (mCall != null)
                mCall.isJurisdiction();
        }
    }

    /**
     * 是否获得权限
     */
    private boolean isHave(){
        // A null or empty list counts as granted; otherwise, for example, {CAMERA,
        // READ_EXTERNAL_STORAGE} with only CAMERA granted returns false at the second entry.
        if(mPermissions != null && mPermissions.length > 0){
            for(int i = 0;i < mPermissions.length;i++){
                if(ActivityCompat.checkSelfPermission(mActivity, mPermissions[i]) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }else {
            return true;
        }
        return true;
    }

    /**
     * 是否还能再次申请
     */
    private boolean canAskAgain(){
        if(mPermissions != null && mPermissions.length > 0){
            for(int i = 0;i < mPermissions.length;i++){
                // True if any permission still permits a rationale, meaning it was denied but not
                // permanently; false when every one is blocked or the list is empty.
                if(ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermissions[i])){
                    return true;
                }
            }
        }else {
            return false;
        }
        return false;
    }

    /**
     * 是否全部授权
     * @param grantResults 权限请求结果
     * @return 全部授权时为true
     */
    private boolean isAllGrant(int[] grantResults){
        // An empty array passes this loop as true, which is why the caller checks that the length
        // is greater than 0 first.
        for(int i = 0 ;i < grantResults.length;i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    /**
     * 开启定位需要的权限
     */
    public void requestLocationPermissions(Activity activity, PermissionsCall call){
        // The location flow also asks for READ_PHONE_STATE, under the same LOCATION explanation
        // dialog.
        String permissions[] = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };
        requestPermissions(activity,DialogEnum.LOCATION,permissions,call);
    }

    /**
     * 使用相机需要的权限
     */
    public void requestCameraPermissions(Activity activity, PermissionsCall call){
        String permissions[] = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        requestPermissions(activity,DialogEnum.CAMERA,permissions,call);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == PERMISSIONS_REQUEST){
            if(grantResults.length > 0 && isAllGrant(grantResults)){
                if(mCall != null)
                    mCall.isJurisdiction();
            }else {
                if(canAskAgain()){
                    // Goes back through the explanation dialog and system prompt; this repeats
                    // until the user grants, cancels, or denies permanently.
                    requestPermissions(mActivity,mDialogType,mPermissions,mCall);
                }else {
                    // Closes any earlier refusal dialog so that only one is on screen.
                    if(mRefuseDialog != null){
                        mRefuseDialog.cancel();
                        mRefuseDialog.dismiss();
                    }
                    // Gives the refusal dialog the icon of the request that was refused, by
                    // writing into the shared REFUSE constant.
                    mRefuseDialogType.icon = mDialogType.icon;
                    mRefuseDialog = new CommonDialog(mActivity,mRefuseDialogType);
                    mRefuseDialog.show(new CommonDialog.DialogListener() {
                        @Override
                        public void cancel() {
                            isRequesting = false ;
                            mRefuseDialog.dismiss();
                            if(mCall != null)
                                mCall.cancel();
                        }

                        @Override
                        public void allow() {
                            mRefuseDialog.dismiss();
                            // The settings screen's return comes back through onActivityResult
                            // with SETTING_STATE_REQUEST.
                            goToAppSetting();
                        }
                    });
                }
            }
        }
    }
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI holding this app's package name opens this app's own details page in
        // system settings.
        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
        intent.setData(uri);
        mActivity.startActivityForResult(intent, SETTING_STATE_REQUEST);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isRequesting = false ;
        // The settings screen always answers RESULT_CANCELED, so its return triggers a recheck
        // whatever the result code. Other requests are rechecked only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK || requestCode == SETTING_STATE_REQUEST) {
            if (requestCode == SETTING_STATE_REQUEST) {
                // Runs the whole check again: it reports isJurisdiction if the user granted in
                // settings, or prompts once more if not.
                requestPermissions(mActivity,mDialogType,mPermissions,mCall);
            } else if(requestCode == PRIVATE_CODE){
                // Restarts the location flow with the stored activity and callback.
                requestLocationPermissions(mActivity,mCall);
            }
        }
    }


    /**
     * isJurisdiction reports that every requested permission is granted; cancel reports that the
     * user declined, or that a request was refused because a dialog was already showing.
     */
    public interface PermissionsCall{
        void isJurisdiction();
        void cancel();
    }
}
