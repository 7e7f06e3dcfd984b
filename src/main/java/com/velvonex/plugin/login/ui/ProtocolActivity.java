package com.velvonex.plugin.login.ui;

import android.webkit.WebView;
import android.widget.TextView;

import com.velvonex.base.network.HttpHelper;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.sdk.mkt.R;

/**
 * Shows the user agreement or the privacy policy (extra PROTOCOL_FLAG) from PROTOCOL_URL, whose
 * host the velvonex.server setting replaces as for the posts.
 */
public class ProtocolActivity extends BaseActivity {
    public static final int USER_PROTOCOL = 1;
    public static final int PRIVACY_PROTOCOL = 2;
    private TextView mTitle;
    private WebView mWebView;

    @Override
    public int getContentView() {
        return R.layout.jh_activity_protocol;
    }

    @Override
    public void initVariable() {
        mTitle = findViewById(R.id.jh_title);
        mWebView = findViewById(R.id.jh_web_view);
    }

    @Override
    public void initView() {
        mTitle.setText(getIntent().getIntExtra("PROTOCOL_FLAG", USER_PROTOCOL) == USER_PROTOCOL ? "用户协议" : "隐私协议");
        // The pages are hash-routed: their script reads the route.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(HttpHelper.resolve(getIntent().getStringExtra("PROTOCOL_URL")));
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(v -> finish());
    }
}
