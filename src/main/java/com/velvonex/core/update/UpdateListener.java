/*
 * Called when the update step lets the caller go on.
 */
package com.velvonex.core.update;

public interface UpdateListener {
    void updateFinish();
}
