/*
 * Receives the outcome of a PermissionUtil request: all granted, or the denied names.
 */
package com.velvonex.base.callback;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
