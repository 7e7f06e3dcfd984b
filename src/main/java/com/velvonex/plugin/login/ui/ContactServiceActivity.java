/*
 * Shows customer service contacts loaded from the server and lets the user act on them.
 * initVariable binds the views, initListener makes this activity the click handler, and initView
 * requests the contacts. A non-empty contact_info array fills up to two key and value rows in the
 * QQ layout; otherwise the wechat string fills the other layout. Tapping an account row opens a QQ
 * chat for that value, and tapping the wechat name copies it. Each creation records an analysis
 * event.
 */
package com.velvonex.plugin.login.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.sdk.mkt.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactServiceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private RelativeLayout mRlGongzhonghaoLayout;
    private TextView mGongzhonghaoName;
    private RelativeLayout mRlQQLayout;
    private TextView mCustomerName;
    private TextView mCustomerAccount;
    private TextView mCustomerName1;
    private TextView mCustomerAccount1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the event placate_service_pop_open is logged on every
        // creation, including when Android recreates the activity.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "placate_service_pop_open");
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);

        mRlGongzhonghaoLayout = findViewById(R.id.rl_gongzhonghao_layout);
        mGongzhonghaoName = findViewById(R.id.tv_gongzhonghao_name);

        mRlQQLayout = findViewById(R.id.rl_qq_layout);
        mCustomerName = findViewById(R.id.tv_customer_name);
        mCustomerAccount = findViewById(R.id.tv_customer_account);
        mCustomerName1 = findViewById(R.id.tv_customer_name1);
        mCustomerAccount1 = findViewById(R.id.tv_customer_account1);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mGongzhonghaoName.setOnClickListener(this);
        mCustomerName.setOnClickListener(this);
        mCustomerAccount.setOnClickListener(this);
        mCustomerName1.setOnClickListener(this);
        mCustomerAccount1.setOnClickListener(this);
    }

    @Override
    public void initView() {
        HttpHelper.getCustomerService(this, new HttpCallBack<JSONObject>(){

            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                // Any status other than SUCCESS leaves both layouts as the layout file defines them.
                if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                    JSONObject data = responseResult.getData();
                    // optJSONArray gives null when contact_info is missing or is not an array, and
                    // that case falls back to the wechat view just like an empty array does.
                    JSONArray contactInfo = data.optJSONArray("contact_info");

                    if (contactInfo != null && contactInfo.length() > 0) {
                        setQQContactView(contactInfo);
                    } else {
                        setGongzhonghaoContactView(data);
                    }
                }
            }
        });
    }

    /**
     * Shows entry 0 in the first row, and entry 1 in the second row when there is one.
     */
    private void setQQContactView(JSONArray infoData) {
        // The two layouts are switched together, so exactly one of them is visible after a
        // successful reply.
        mRlQQLayout.setVisibility(View.VISIBLE);
        mRlGongzhonghaoLayout.setVisibility(View.GONE);
        // Underline is added to the paint's own flags, so anti-aliasing and the rest stay.
        mCustomerAccount.setPaintFlags(mCustomerAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mCustomerAccount1.setPaintFlags(mCustomerAccount1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Example: an entry {"key":"QQ","value":"12345"} shows "QQ : " in the name row and 12345
        // in the underlined account row.
        mCustomerName.setText(infoData.optJSONObject(0).optString("key") + " : ");
        mCustomerAccount.setText(infoData.optJSONObject(0).optString("value"));

        // With a single entry, the second row keeps whatever text the layout gives it.
        if (infoData.length() > 1) {
            mCustomerName1.setText(infoData.optJSONObject(1).optString("key") + " : ");
            mCustomerAccount1.setText(infoData.optJSONObject(1).optString("value"));
        }
    }

    private void setGongzhonghaoContactView(JSONObject data) {

        mRlQQLayout.setVisibility(View.GONE);
        mRlGongzhonghaoLayout.setVisibility(View.VISIBLE);

        mGongzhonghaoName.setPaintFlags(mGongzhonghaoName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // optString yields an empty string when wechat is missing, so the row is shown blank
        // rather than hidden.
        mGongzhonghaoName.setText(data.optString("wechat"));
    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_contact_service;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            back();
        } else if (id == R.id.tv_gongzhonghao_name) { // 复制公众号
            // Copies the text currently shown, which is the wechat value once a reply has arrived.
            StrUtil.copy(mGongzhonghaoName.getText().toString(), this);
            showToast("复制成功");
        } else if (id == R.id.tv_customer_account) {
            // The displayed account text, taken from the entry's value, is what callQQ uses as the
            // chat target.
            callQQ(mCustomerAccount.getText().toString());
        } else if (id == R.id.tv_customer_account1) {
            callQQ(mCustomerAccount1.getText().toString());
        }
    }

    private void callQQ(String qqKey) {
        // Without a QQ client no intent is sent, and a toast asks the user to install QQ.
        if (CommonUtils.isQQClientAvailable(this)) {

            // qqKey goes into the uin parameter as it is, with no URL encoding.
            String url = "mqqwpa://im/chat?chat_type=crm&uin=" + qqKey + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            showToast("未检测到QQ，请先安装QQ哦");
        }
    }

    private void back() {
        finish();
    }

}
