/*
 * Callback that delivers an age together with an isAuthentication flag.
 */
package com.velvonex.plugin.login.callback;

public interface CertificationListener {
    void getCertificationInfo(int age, boolean isAuthentication);
}
