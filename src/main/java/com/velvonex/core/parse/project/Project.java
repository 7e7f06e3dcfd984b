/*
 * Coordinates the game SDK session for one channel. initProject picks the channel from
 * ChannelManager and must run first, because most other calls go through mChannel. init stores the
 * context and init listener, then shows the privacy prompt. Agreeing requests READ_PHONE_STATE,
 * reports device activation, checks for updates and then initializes the channel; disagreeing
 * finishes the activity and exits the process. A successful login response starts anti-indulgence,
 * game-time counting and order polling, and a successful logout through either path stops them,
 * while pay and the announcement listener come from subclasses.
 */
package com.velvonex.core.parse.project;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.PermissionUtil;
import com.velvonex.core.announcement.AnnouncementAction;
import com.velvonex.core.announcement.AnnouncementListener;
import com.velvonex.core.antiindulgence.AntiIndulgenceAction;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.certification.CertificationAction;
import com.velvonex.core.certification.CertificationListener;
import com.velvonex.core.heartbeat.GameTimeHeartBeatAction;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.channel.Channel;
import com.velvonex.core.parse.channel.ChannelManager;
import com.velvonex.core.parse.init.InitManager;
import com.velvonex.core.privacy.PrivacyAction;
import com.velvonex.core.privacy.PrivacyListener;
import com.velvonex.core.update.UpdateAction;
import com.velvonex.core.update.UpdateListener;

import java.util.List;

public abstract class Project {
    /**
     * Guards initProject so the channel and PermissionUtil are set up only on the first call.
     */
    private boolean hasInit;

    /**
     * Set by init and read by the privacy, certification and login callbacks; disagree() casts it
     * to Activity, so that path needs an Activity context.
     */
    protected Context mContext;
    protected Channel mChannel;
    protected LoginListener mLoginListener;
    protected LogoutListener mLogoutListener;
    protected AntiIndulgenceAction mAntiIndulgenceAction;
    protected GameTimeHeartBeatAction mHeartBeatAction;
    protected CertificationAction mCertificationAction;

    /**
     * Created in initProject; the READ_PHONE_STATE request in the privacy flow goes through it,
     * and onRequestPermissionsResult passes it the system's answer.
     */
    private PermissionUtil mPermissionUtil;
    /**
     * Runs after the privacy prompt shown in init, and relies on init having set mContext and
     * mInitListener and on initProject having set mChannel and mPermissionUtil.
     */
    private PrivacyListener mPrivacyListener = new PrivacyListener() {
        @Override
        public void agree() {
            Log.d("user agree privacy agreement");
            // The same two steps follow whether the permission is granted or denied, so init goes
            // on either way.
            mPermissionUtil.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    Log.d("project request READ_PHONE_STATE onGranted");
                    HttpHelper.deviceActive(mContext);
                    checkUpdate();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    Log.d("project request READ_PHONE_STATE onDenied");
                    HttpHelper.deviceActive(mContext);
                    checkUpdate();
                }
            });
        }

        @Override
        public void disagree() {
            Log.d("user disagree privacy agreement");
            ((Activity) mContext).finish();
            // The activity is finished before the process exits, so a refusal ends the app instead
            // of reaching the init listener's initFail.
            System.exit(0);
        }

        private void checkUpdate() {
            // Channel init starts only from updateFinish, so the init listener hears nothing until
            // the update check reports back.
            UpdateAction.getInstance().checkUpdate(mContext, new UpdateListener() {
                @Override
                public void updateFinish() {
                    channelInit(mContext, mInitListener);
                }
            });
        }

        private void channelInit(final Context context, final InitListener initListener) {
            // On success, the shared InitManager state is set to true and plugins are told before
            // the caller's listener, so the caller sees init as done only after both. On failure,
            // the state is set to false and the channel's error code and message pass through
            // unchanged.
            mChannel.init(context, new InitListener() {
                @Override
                public void initSuccess() {
                    PluginManager.getInstance().onInit(context);
                    InitManager.getInstance().setInitState(true);
                    initListener.initSuccess();
                }

                @Override
                public void initFail(int errorCode, String errorMsg) {
                    InitManager.getInstance().setInitState(false);
                    initListener.initFail(errorCode, errorMsg);
                }
            });
        }
    };

    public Project() {

    }

    /**
     * Creates an empty UserInfo on first use if no login response has stored one; later calls
     * return that same object until onLoginResponse replaces it.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    /**
     * Synchronized so that concurrent first calls set hasInit only once. Later calls keep the
     * channel picked the first time, even if ChannelManager would now return a different one.
     */
    synchronized void initProject() {
        Log.d(getClass().getSimpleName() + " initProject, hasInit = " + hasInit);
        if (!hasInit) {
            mChannel = ChannelManager.getInstance().getChannel();
            mPermissionUtil = new PermissionUtil();
            hasInit = true;
        }
    }

    /**
     * Held so that the privacy flow, which finishes asynchronously, can report the channel's init
     * result to the listener given to init.
     */
    private InitListener mInitListener;
    /**
     * Registered with CertificationAction on each successful login response. Its onLogout runs
     * logout with the listener saved by setLogoutListener.
     */
    private CertificationListener mCertificationListener = new CertificationListener() {
        @Override
        public void onLogout() {
            logout(mContext, mLogoutListener);
        }

        @Override
        public void onCertified() {
            Log.d("用户完成实名制");
            mChannel.onCertified();
        }
    };

    //初始化
    public void init(final Context context, final InitListener initListener) {
        Log.d(getClass().getSimpleName() + " init");
        this.mContext = context;
        this.mInitListener = initListener;
        // Each action is a shared instance fetched here for the login and logout paths, so init
        // must run before onLoginResponse or logout.
        mAntiIndulgenceAction = AntiIndulgenceAction.getInstance();
        mHeartBeatAction = GameTimeHeartBeatAction.getInstance();
        mCertificationAction = CertificationAction.getInstance();
        mOrderAction = OrderAction.getInstance();
        // Nothing more happens synchronously; the rest of init continues in mPrivacyListener once
        // the user answers the prompt.
        PrivacyAction.getInstance().showPrivacy(mContext, mPrivacyListener);
    }

    //登录
    public void login(Context context, LoginListener loginListener) {
        // The login listener is only stored here; the announcement result goes to the listener the
        // subclass returns from getAnnouncementListener.
        this.mLoginListener = loginListener;
        AnnouncementAction.getAnnouncement(context, getAnnouncementListener());
    }

    /**
     * Null until the first successful login response or the first getUserInfo call.
     */
    private UserInfo mUserInfo;
    private OrderAction mOrderAction;

    //登录二次验证
    public void onLoginResponse(final Activity activity, UserInfo userInfo) {
        Log.d(getClass().getSimpleName() + " onLoginResponse, userInfo is " + userInfo);
        // A user id equal to the empty string counts as a failed second verification and is only
        // logged. getUserId must not return null here, or equals would throw.
        if (!userInfo.getUserId().equals("")) {
            this.mUserInfo = userInfo;
            // The user is given to every tracker before the channel and plugins are told. The
            // certification info request runs last, and its result arrives asynchronously.
            mAntiIndulgenceAction.setUserData(mUserInfo);
            mCertificationAction.addCertificationListener(mCertificationListener);
            mCertificationAction.startToCalculateGameTime(mContext, mUserInfo);
            mOrderAction.startPolling(mContext, mUserInfo);
            mChannel.onLoginResponse(activity, mUserInfo);
            PluginManager.getInstance().onLoginResponse(activity, mUserInfo);
            mChannel.getCertificationInfo(activity, new CertificationInfoListener() {
                @Override
                public void onResult(int resultCode, CertificationInfo certificationInfo) {
                    // The age reported by the channel updates anti-indulgence and sets the
                    // heartbeat rate requested for this user id.
                    mAntiIndulgenceAction.setAge(certificationInfo.getAge());
                    GameTimeHeartBeatAction.getInstance().requestGameTimeHeartbeatRate(activity, mUserInfo.getUserId(), certificationInfo.getAge());
                }
            });
        } else {
            Log.e("onLoginResponse 二验失败");
        }
    }

    //注销
    public void logout(Context context, final LogoutListener logoutListener) {
        Log.d(getClass().getSimpleName() + " logout");
        // Heartbeat, game-time counting and order polling stop only when the channel logout
        // succeeds; on failure they keep running and only the caller is told.
        mChannel.logout(context, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                mHeartBeatAction.stopGameHeartBeatTask();
                mCertificationAction.stopToCalculateGameTime();
                mOrderAction.stopPolling();
                logoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        });
    }

    /**
     * Passes straight to the channel, unlike onLoginResponse, which also feeds the returned age
     * into anti-indulgence.
     */
    public void getCertificationInfo(Activity activity, CertificationInfoListener certificationInfoListener) {
        mChannel.getCertificationInfo(activity, certificationInfoListener);
    }

    /**
     * Logout started by the channel stops the heartbeat, game-time counting and order polling, as
     * logout() does.
     */
    public void setLogoutListener(final LogoutListener logoutListener) {
        // Saved for mCertificationListener, whose onLogout runs logout with this listener.
        mLogoutListener = logoutListener;
        mChannel.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                mHeartBeatAction.stopGameHeartBeatTask();
                mCertificationAction.stopToCalculateGameTime();
                mOrderAction.stopPolling();
                logoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        });
    }

    //支付
    public abstract void pay(Context context, Order order, Role role, PayListener payListener);

    //退出游戏
    public void exit(final Activity activity, final ExitListener exitListener) {
        Log.d(getClass().getSimpleName() + " exit");
        // Plugins are told about the exit only when the channel confirms it; a cancel goes to the
        // caller alone.
        mChannel.exit(activity, new ExitListener() {
            @Override
            public void exitSuccess() {
                PluginManager.getInstance().onExit(activity);
                exitListener.exitSuccess();
            }

            @Override
            public void exitCancel() {
                exitListener.exitCancel();
            }
        });
    }

    //上报角色信息
    public void uploadRoleInfo(Context context, int roleAction, Role role) {
        Log.d(getClass().getSimpleName() + " uploadRoleInfo");
        mChannel.uploadRoleInfo(context, roleAction, role);
    }

    //获取渠道唯一id
    public String getChannelId(Context context) {
        // These three getters read MetaInfo through the given context and never touch mChannel, so
        // they work before initProject.
        return MetaInfo.getChannelId(context);
    }

    //获取包ID
    public String getPackageId(Context context) {
        return MetaInfo.getPackageId(context);
    }

    //获取游戏唯一标识
    public String getGameId(Context context) {
        return MetaInfo.getGameId(context);
    }

// 周期相关

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName() + " onCreate");
        // Every lifecycle method forwards to mChannel, so initProject must have run first.
        // PluginManager receives only onCreate, onResume, onPause and onRequestPermissionsResult.
        mChannel.onCreate(activity, savedInstanceState);
        PluginManager.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        Log.d(getClass().getSimpleName() + " onStart");
        mChannel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        Log.d(getClass().getSimpleName() + " onRestart");
        mChannel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        Log.d(getClass().getSimpleName() + " onResume");
        mChannel.onResume(activity);
        PluginManager.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(getClass().getSimpleName() + " onPause");
        // Statistics are reported before the channel and the plugins pause.
        VelvonexStatisticsUtil.getInstance().reportData(activity);
        mChannel.onPause(activity);
        PluginManager.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        Log.d(getClass().getSimpleName() + " onStop");
        mChannel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(getClass().getSimpleName() + "onDestroy");
        mChannel.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getSimpleName() + " onActivityResult");
        mChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(getClass().getSimpleName() + " onRequestPermissionsResult");
        mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Results reach mPermissionUtil, which made the READ_PHONE_STATE request in the privacy
        // flow, after the channel and before the plugins.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(getClass().getSimpleName() + " onNewIntent");
        mChannel.onNewIntent(activity, intent);
    }

    //公告
    public abstract AnnouncementListener getAnnouncementListener();
}
