/*
 * Gets the user's answer to the privacy dialog.
 */
package com.velvonex.core.privacy;

public interface PrivacyListener {
    void agree();

    void disagree();
}
