/*
 * Single process-wide holder for the payment in progress. pay stores the context, the listener, a
 * User built from the id and token, the role and the order, and then asks the server to create the
 * order. The reply either goes to the listener or opens PayActivity with the returned order id.
 * The getters and getWelfarePreviewInfo read that stored state, so they only hold values after pay
 * has run.
 */
package com.velvonex.plugin.pay.api;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.pay.callback.PayListener;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.plugin.pay.ui.preview.WelfarePreviewAction;

public class PayPlugin {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PayPlugin mPayPlugin = new PayPlugin();
    private PayListener mPayListener;
    private User mUser;
    private Role mRole;
    private Order mOrder;
    private Context mContext;

    private PayPlugin() {
    }

    public static PayPlugin getInstance() {
        return mPayPlugin;
    }

    public PayListener getPayListener() {
        return mPayListener;
    }

    public User getUser() {
        return mUser;
    }

    public Role getRole() {
        return mRole;
    }

    public Order getOrder() {
        return mOrder;
    }

    public void pay(final Context context, String userId, String accessToken, Role role, Order order,
                    final PayListener payListener) {
        // Frame 0 is getStackTrace and frame 1 is pay, so frame 2 logs the name of the method that
        // called pay.
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // Every call overwrites the shared fields, so a later pay replaces the listener, user,
        // role and order of an earlier one.
        mContext = context;
        mPayListener = payListener;
        mUser = new User();

        mUser.setUserId(userId);
        mUser.setAccessToken(accessToken);
        mRole = role;
        mOrder = order;

        HttpHelper.sdkOrder(context, mUser, mRole, mOrder, new HttpCallBack<String>() {

            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                int statusCode = responseResult.getStatusCode();
                // WALLET_PAY_SUCCESS: paid from wallet, SUCCESS: continue to the pay page, otherwise
                // (PAY_FAIL: order refused, FAIL: no answer) the order failed
                if (statusCode != StatusCode.SUCCESS && statusCode != StatusCode.WALLET_PAY_SUCCESS) {
                    payListener.onPayFail(statusCode, responseResult.getMessage());
                } else if (statusCode == StatusCode.WALLET_PAY_SUCCESS) {
                    ToastUtil.getInstance(context).showLongToast(responseResult.getMessage());
                    // The message is shown as a long toast and the reply's data is handed to
                    // onWalletPaySuccess; no pay page opens.
                    payListener.onWalletPaySuccess(responseResult.getData());
                } else {
                    // The returned data is the order id.
                    jumpToPayActivity(responseResult, context);
                }
            }
        });
    }

    private void jumpToPayActivity(ResponseResult<String> responseResult, Context context) {
        String velvonexOrderId = responseResult.getData();
        Intent intent = new Intent();
        intent.setClass(context, PayActivity.class);
        // PayActivity receives the server's order id under the extra key velvonexOrderId.
        intent.putExtra("velvonexOrderId", velvonexOrderId);
        context.startActivity(intent);
    }

    public void getWelfarePreviewInfo() {
        // Uses the context and user stored by the last pay call; mUser is null until then.
        WelfarePreviewAction.getInstance().getWelfarePreviewInfo(mContext,
                mUser.getUserId(), mUser.getAccessToken());
    }
}
