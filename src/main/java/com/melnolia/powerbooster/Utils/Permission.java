package com.melnolia.powerbooster.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for the permissions the dashboard needs: writing system settings and location.
 */
public class Permission {

    public static final int REQUEST_LOCATION = 106;
    private final Context mContext;

    public Permission(Context context) {
        mContext = context;
    }

    public boolean getModifySystemPermissionState() {
        // Before Android M the permission is granted at install time, so only newer systems need
        // canWrite.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(mContext);
    }

    /** Opens the system screen that lets this package write system settings. */
    public void ModifySystemPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + mContext.getPackageName()));
        // Needed because mContext need not be an Activity. Starting an activity from any other
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * True when location may be read; otherwise asks for it with request code 106, which the
     * activity hands on to the dashboard, and returns false.
     */
    public boolean AccessLocation_Permission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // From a non-activity context nothing is asked, and the caller only gets false.
        if (mContext instanceof Activity) {
            // Both fine and coarse are asked for, but the check above only accepts fine. If only
            // coarse is granted, the next call asks again.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        return false;
    }
}
