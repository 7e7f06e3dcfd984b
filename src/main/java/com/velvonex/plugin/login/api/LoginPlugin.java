/*
 * One eagerly made instance keeps the context from init, the current User, and two flags filled by
 * fetchUserInfo from HttpHelper.getUserInfo. login opens AccountLoginActivity and keeps the
 * listener, which getLoginListener hands out. onLoginResponse then sets up the user, starts a
 * background fetch and shows a fresh float menu, while logout and switchAccount clear the user and
 * flags and hide the menu. init must come first, since requests use its context.
 */
package com.velvonex.plugin.login.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.floatmenu.FloatMenu;
import com.velvonex.plugin.login.ui.AccountLoginActivity;

/**
 * The SDK's own login: the login screens, the logged-in user with his age and real-name state,
 * and the float menu shown while he is logged in.
 */
public class LoginPlugin {
    private static final LoginPlugin sInstance = new LoginPlugin();
    private Context mContext;
    private LoginListener mLoginListener;
    private LogoutListener mLogoutListener;
    private User mUser;
    private boolean mCertified;
    private boolean mUserInfoFetched;
    private FloatMenu mFloatMenu;

    public static LoginPlugin getInstance() {
        return sInstance;
    }

    public void init(Context context, InitListener initListener) {
        // The application context is kept, not the caller's, so holding it in this singleton does
        // not keep an activity alive.
        mContext = context.getApplicationContext();
        // Init does nothing else and always succeeds.
        initListener.initSuccess();
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    public void login(Context context, LoginListener loginListener) {
        mLoginListener = loginListener;
        context.startActivity(new Intent(context, AccountLoginActivity.class));
    }

    public LoginListener getLoginListener() {
        return mLoginListener;
    }

    public void onLoginResponse(Context context, String userId, String accessToken) {
        mUser = new User();
        mUser.setUserId(userId);
        mUser.setAccessToken(accessToken);
        // Both flags are reset so a previous user's answers are not reused before this user's
        // fetch returns.
        mCertified = false;
        mUserInfoFetched = false;
        fetchUserInfo(null);
        // Any previous menu is hidden before the new one is made; context must be an Activity for
        // the cast.
        hideFloatMenu();
        mFloatMenu = new FloatMenu((Activity) context);
        mFloatMenu.show();
    }

    /**
     * Answers at once from the last fetch; before the first one (or without a user: age 0, not
     * certified) it fetches first.
     */
    public void getCertificationInfo(final CertificationListener listener) {
        if (mUser == null || mUserInfoFetched) {
            listener.getCertificationInfo(mUser == null ? 0 : mUser.getAge(), mCertified);
        } else {
            // Until a fetch succeeds, each call sends a new request, so two calls right after
            // login may send two.
            fetchUserInfo(listener);
        }
    }

    public void onCertified() {
        // Refetches so the cached certified flag picks up the new state; without a user nothing is
        // asked.
        if (mUser != null) {
            fetchUserInfo(null);
        }
    }

    private void fetchUserInfo(final CertificationListener listener) {
        // The user is captured now, so the age lands on the User the request was made for even if
        // mUser changes before the answer; mUser must not be null here.
        final User user = mUser;
        HttpHelper.getUserInfo(mContext, user.getUserId(), user.getAccessToken(), responseResult -> {
            if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                user.setAge(responseResult.getData().optInt("age"));
                mCertified = responseResult.getData().optBoolean("is_certified");
                mUserInfoFetched = true;
            } else {
                Log.e("getUserInfo: " + responseResult.getMessage());
            }
            if (listener != null) {
                listener.getCertificationInfo(user.getAge(), mCertified);
            }
        });
    }

    public void reportRoleInfo(Role role) {
        // With no user, the report goes out with an empty user id.
        HttpHelper.reportRoleInfo(mContext, mUser == null ? "" : mUser.getUserId(), role,
                responseResult -> Log.d("reportRoleInfo " + responseResult.getStatusCode()));
    }

    public void logout(Context context, LogoutListener logoutListener) {
        mUser = null;
        mCertified = false;
        mUserInfoFetched = false;
        hideFloatMenu();
        // Success is reported at once; the context is not used.
        logoutListener.onLogoutSuccess();
    }

    /**
     * Logout started inside the plugin (the float menu): the listener from setLogoutListener hears
     * it.
     */
    public void switchAccount(Context context) {
        logout(context, mLogoutListener);
    }

    private void hideFloatMenu() {
        if (mFloatMenu != null) {
            mFloatMenu.hide();
            // Nulled after hiding so a second call does nothing.
            mFloatMenu = null;
        }
    }
}
