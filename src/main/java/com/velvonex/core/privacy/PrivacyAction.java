/*
 * A lazily made singleton checks the saved IS_PRIVACY_AGREED value. If it is not the string
 * "true", it shows a two-button CommonDialog whose answer goes to the PrivacyListener.
 */
package com.velvonex.core.privacy;

import android.content.Context;

import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.SharedPreferencesKey;

/**
 * Asks the user once to agree to the privacy policy; the answer "agreed" is saved, so later
 * starts go on at once.
 */
public class PrivacyAction {
    private static PrivacyAction mInstance;

    private PrivacyAction() {

    }

    public static PrivacyAction getInstance() {
        if (mInstance == null) {
            mInstance = new PrivacyAction();
        }
        return mInstance;
    }

    public void showPrivacy(final Context context, final PrivacyListener privacyListener) {
        // Only the exact string "true" counts; any other stored value, or none at all, shows the
        // dialog.
        if ("true".equals(SharedPreferencesHelper.getString(context, SharedPreferencesKey.IS_PRIVACY_AGREED))) {
            privacyListener.agree();
            return;
        }
        Log.d("PrivacyAction show privacy dialog");
        final CommonDialog dialog = CommonDialog.getInstance(context);
        dialog.setTitle("用户协议和隐私政策").setMessage("请阅读并同意《用户协议》和《隐私政策》，我们将按照其中的约定收集和使用您的信息。")
                .setPositive("同意").setNegative("不同意").setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                // Saved before agree() is called, so the choice is stored even if the listener's
                // code fails.
                SharedPreferencesHelper.save(context, SharedPreferencesKey.IS_PRIVACY_AGREED, "true");
                privacyListener.agree();
            }

            @Override
            public void onNegativeClick() {
                // Disagreeing saves nothing, so the dialog comes back on the next call.
                dialog.dismiss();
                privacyListener.disagree();
            }
        }).show();
    }
}
