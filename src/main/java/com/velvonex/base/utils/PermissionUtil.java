/*
 * Requests only the permissions not yet granted and reports the outcome to one pending listener.
 * requestPermissions stores the listener and asks the system. The activity must pass its
 * permission result on to onRequestPermissionsResult, which clears the listener and then calls it.
 */
package com.velvonex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.velvonex.base.callback.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions that are not held yet; the answer arrives through
 * onRequestPermissionsResult, which the activity forwards.
 */
public class PermissionUtil {
    private static final int REQUEST_CODE = 1024;
    /**
     * Holds one pending request per instance; a second request made before the answer replaces the
     * listener.
     */
    private PermissionListener mListener;

    public void requestPermissions(Context context, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Checked against this process's own pid and uid.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already held, the listener is called synchronously and nothing
        // is stored.
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        // The context is cast to Activity here, so callers pass an activity whenever a permission
        // might be missing.
        mListener = listener;
        ((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Ignores results for other request codes and results that arrive with no pending request.
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // permissions and grantResults are parallel arrays from the system; each index pairs a
        // name with its grant state.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Cleared before the call so that a new request started from inside the callback keeps its
        // listener.
        PermissionListener listener = mListener;
        mListener = null;
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
