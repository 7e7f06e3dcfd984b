/*
 * Hears the certification dialog's two endings: logout or certified.
 */
package com.velvonex.core.certification;

public interface CertificationListener {
    void onLogout();

    void onCertified();
}
