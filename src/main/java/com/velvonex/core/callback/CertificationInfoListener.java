/*
 * Gets a result code with the certification info it refers to.
 */
package com.velvonex.core.callback;

import com.velvonex.core.bean.CertificationInfo;

public interface CertificationInfoListener {
    void onResult(int resultCode, CertificationInfo certificationInfo);
}
