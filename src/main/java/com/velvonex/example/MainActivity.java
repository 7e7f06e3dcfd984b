/*
 * The example game: it does the game's part and no more. It gets the Project from its maker,
 * forwards its lifecycle, inits the SDK, and has a button for each call a game makes. Its login
 * exchanges the authorize code at the server's oauth, as a game's own server would.
 */
package com.velvonex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.parse.project.Project;
import com.velvonex.core.parse.project.ProjectManager;

public class MainActivity extends Activity {
    private static final String TAG = "ExampleGame";
    private Project mProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getProject builds and sets up the VelvoNexProject on the first call and returns the same
        // object afterwards, so this activity and the SDK share it.
        mProject = ProjectManager.getInstance().getProject();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Buttons are added from top to bottom in this order, and each runs its action on click
        // through addButton.
        addButton(layout, "登录", this::login);
        addButton(layout, "支付", this::pay);
        // Reports a fixed test role with the ENTER_SERVER type.
        addButton(layout, "上报角色", () -> mProject.uploadRoleInfo(this, StatusCode.ENTER_SERVER, role()));
        // The answer is only logged: the result code, then the age and adult flag from the info.
        addButton(layout, "实名信息", () -> mProject.getCertificationInfo(this, (code, info) ->
                Log.d(TAG, "certification " + code + " age " + info.getAge() + " adult " + info.isAdult())));
        // This listener serves this one logout call only; logouts started by the SDK go to the
        // listener set below.
        addButton(layout, "注销", () -> mProject.logout(this, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Log.d(TAG, "logout success");
            }

            @Override
            public void onLogoutFail() {
                Log.d(TAG, "logout fail");
            }
        }));
        addButton(layout, "退出", this::exit);
        setContentView(layout);
        // Forwarded before init, so the project sees onCreate before init starts.
        mProject.onCreate(this, savedInstanceState);
        // Init results are only logged, and the buttons can be pressed before init finishes.
        mProject.init(this, new InitListener() {
            @Override
            public void initSuccess() {
                Log.d(TAG, "init success");
            }

            @Override
            public void initFail(int errorCode, String errorMessage) {
                Log.d(TAG, "init fail " + errorCode + " " + errorMessage);
            }
        });
        // Set once here and kept for the activity's life, unlike the per-call listener of the
        // logout button.
        mProject.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Log.d(TAG, "logged out from the SDK");
            }

            @Override
            public void onLogoutFail() {
            }
        });
    }

    /**
     * Wraps the Runnable in a click listener so callers can pass method references such as
     * this::login.
     */
    private void addButton(LinearLayout layout, String text, Runnable onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> onClick.run());
        layout.addView(button);
    }

    private void login() {
        mProject.login(this, new LoginListener() {
            @Override
            public void loginSuccess(LoginInfo loginInfo) {
                Log.d(TAG, "login success, authorize code " + loginInfo.getAuthorizeCode());
                // Runs inside the SDK's login success callback, so the server exchange starts only
                // after the SDK reports success.
                HttpHelper.oauth(MainActivity.this, loginInfo.getAuthorizeCode(), result -> {
                    UserInfo userInfo = new UserInfo();
                    // On failure userInfo is left without an id or token but is still passed on,
                    // so the SDK always hears that login ended.
                    if (result.getStatusCode() == StatusCode.SUCCESS) {
                        userInfo.setUserId(result.getData().optString("user_id"));
                        userInfo.setAccessToken(result.getData().optString("access_token"));
                    }
                    mProject.onLoginResponse(MainActivity.this, userInfo);
                });
            }

            @Override
            public void loginFail(int errorCode, String errorMessage) {
                Log.d(TAG, "login fail " + errorCode + " " + errorMessage);
            }
        });
    }

    private void pay() {
        Order order = new Order();
        // Prefixing the current time in milliseconds gives each tap its own order id.
        order.setOrderId("game-" + System.currentTimeMillis());
        order.setProductName("60钻石");
        // Only the game-side fields are set; setVelvonexOrderId is not called here.
        order.setAmount(600);
        // The same fixed role as the upload button goes with the order.
        mProject.pay(this, order, role(), new PayListener() {
            @Override
            public void paySuccess(String orderId) {
                Log.d(TAG, "pay success " + orderId);
            }

            @Override
            public void payFail() {
                Log.d(TAG, "pay fail");
            }
        });
    }

    /**
     * Builds a new Role on each call with fixed ids, name, level and server.
     */
    private Role role() {
        Role role = new Role();
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel("1");
        role.setServerId("s1");
        role.setServerName("一区");
        return role;
    }

    private void exit() {
        mProject.exit(this, new ExitListener() {
            @Override
            public void exitSuccess() {
                // Only a confirmed exit closes the activity; a cancel just logs.
                finish();
            }

            @Override
            public void exitCancel() {
                Log.d(TAG, "exit cancelled");
            }
        });
    }

    /**
     * Each lifecycle override calls super first and then forwards to the project, with this
     * activity as the context.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mProject.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mProject.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mProject.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mProject.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mProject.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProject.onDestroy(this);
    }

    /**
     * Forwarded unchanged, so the project sees the same request and result codes as the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mProject.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mProject.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * New intents reach the project too, after super has handled them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mProject.onNewIntent(this, intent);
    }
}
