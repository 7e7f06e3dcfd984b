/*
 * Shows customer-service contact details, fetched with HttpHelper.getCustomerService, inside the
 * float menu. When the response's contact_info array has entries, the QQ layout shows up to two
 * key : value rows; otherwise the gongzhonghao layout shows the response's wechat string. Tapping
 * the wechat text copies it and shows a toast. Tapping either account text opens a QQ chat with
 * that account when the QQ client is detected. An analytics event is saved each time the view is
 * attached to a window.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerHelpView extends BaseRelativeLayout {

    /**
     * Used for the toasts, the clipboard copy and the QQ intent; inflation and the request use
     * getContext() instead.
     */
    private final Context mContext;
    private CustomerServiceContainer mCustomerServiceContainer;

    private RelativeLayout mRlGongzhonghaoLayout;
    private TextView mGongzhonghaoName;
    private RelativeLayout mRlQQLayout;
    private TextView mCustomerName;
    private TextView mCustomerAccount;
    private TextView mCustomerName1;
    private TextView mCustomerAccount1;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_service_contact");
    }

    public CustomerHelpView(Context context, CustomerServiceContainer customerServiceContainer) {
        super(context);
        mContext = context;
        mCustomerServiceContainer = customerServiceContainer;
        // Fills the container, using the layout params the container supplies.
        setLayoutParams(mCustomerServiceContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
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
        // Both name views get the listener too, but onClick acts only on the wechat text and the
        // two account texts, so a tap on a name reaches only super.onClick.
        mGongzhonghaoName.setOnClickListener(this);
        mCustomerName.setOnClickListener(this);
        mCustomerAccount.setOnClickListener(this);
        mCustomerName1.setOnClickListener(this);
        mCustomerAccount1.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Nothing changes unless the status code is SUCCESS; on any other code both contact
        // layouts stay as the layout file sets them.
        HttpHelper.getCustomerService(getContext(), new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseResult) {
                if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                    JSONObject data = responseResult.getData();
                    // optJSONArray returns null when contact_info is missing or is not an array,
                    // and that case, like an empty array, selects the wechat view. For example,
                    // [{key: QQ, value: 12345}] goes to the QQ rows, while [] shows data's wechat
                    // field.
                    JSONArray contactInfo = data.optJSONArray("contact_info");
                    if(contactInfo != null && contactInfo.length() > 0 ){
                        setQQContactView(contactInfo);
                    }else{
                        setGongzhonghaoContactView(data);
                    }
                }
            }
        });
    }

    /**
     * Shows entry 0 in the first row, and entry 1 in the second row when there is one.
     */
    private void setQQContactView(JSONArray json) {
        // Only one of the two layouts is visible at a time; each setter shows its own layout and
        // hides the other.
        mRlQQLayout.setVisibility(VISIBLE);
        mRlGongzhonghaoLayout.setVisibility(GONE);
        // Underline is added to the paint's own flags, so anti-aliasing and the rest stay.
        mCustomerAccount.setPaintFlags(mCustomerAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mCustomerAccount1.setPaintFlags(mCustomerAccount1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mCustomerName.setText(json.optJSONObject(0).optString("key") + " : ");
        mCustomerAccount.setText(json.optJSONObject(0).optString("value"));
        // With one entry the second row keeps what the layout file gives it. For example, [{key:
        // QQ, value: 12345}] fills only the first row, with "QQ : " and "12345".
        if (json.length() > 1) {
            mCustomerName1.setText(json.optJSONObject(1).optString("key") + " : ");
            mCustomerAccount1.setText(json.optJSONObject(1).optString("value"));
        }
    }

    private void setGongzhonghaoContactView(JSONObject json) {
        mRlQQLayout.setVisibility(GONE);
        mRlGongzhonghaoLayout.setVisibility(VISIBLE);
        // Tapping this text copies it in onClick, so the text set here is what ends up on the
        // clipboard.
        mGongzhonghaoName.setPaintFlags(mGongzhonghaoName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mGongzhonghaoName.setText(json.optString("wechat"));
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_customer_help_view, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatch is by view id, so only the three ids below do anything, and each reads the
        // view's current text at tap time.
        int id = v.getId();
        if (id == R.id.tv_gongzhonghao_name) {
            StrUtil.copy(mGongzhonghaoName.getText().toString(), mContext);
            ToastUtil.getInstance(mContext).showLongToast("复制成功");
        } else if (id == R.id.tv_customer_account) {
            callQQ(mCustomerAccount.getText().toString());
        } else if (id == R.id.tv_customer_account1) {
            callQQ(mCustomerAccount1.getText().toString());
        }
    }

    private void callQQ(String customerAccount) {
        // If the client check fails, only a short toast is shown and no intent is started.
        if (CommonUtils.isQQClientAvailable(mContext)) {
            final String qqUrl = "mqqwpa://im/chat?chat_type=crm&uin=" + customerAccount + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
            // 打开QQ客户端的命令，这里因为已经检测过手机是否包含QQ客户端了，所以这里不做检测了
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
        } else {
            showToast("未检测到QQ，请先安装QQ哦");
        }
    }

    /**
     * Short toast, unlike the long one used to confirm a copy.
     */
    protected void showToast(String str) {
        ToastUtil.getInstance(mContext).showShortToast(str);
    }
}
