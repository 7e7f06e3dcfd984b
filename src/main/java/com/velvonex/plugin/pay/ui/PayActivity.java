/*
 * Fills the product name and price from PayPlugin's order, then waits for one of three taps.
 * Paying posts the server order id with PayPlugin's user to HttpHelper.paymentOrder, mapping
 * PAY_SUCCESS to onPaySuccess and any other status to onPayFail. Closing reports a cancel through
 * onPayFail; contact service opens a screen over this one.
 */
package com.velvonex.plugin.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.bean.Order;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.plugin.pay.api.PayPlugin;
import com.velvonex.sdk.mkt.R;

import java.util.Locale;

/**
 * Pay page for PayPlugin's current order; the "velvonexOrderId" extra is the server's order id.
 * Paying or closing answers PayPlugin's listener and finishes the page.
 */
public class PayActivity extends Activity implements View.OnClickListener {

    private String mVelvonexOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jh_activity_pay);
        // Null when the extra is absent; it is passed to paymentOrder unchanged.
        mVelvonexOrderId = getIntent().getStringExtra("velvonexOrderId");

        // PayPlugin must already hold an order. Its amount is in hundredths, so 1999 shows as
        // ¥19.99, and Locale.CHINA keeps '.' as the decimal mark on any device.
        Order order = PayPlugin.getInstance().getOrder();
        ((TextView) findViewById(R.id.tv_product_name)).setText(order.getProductName());
        ((TextView) findViewById(R.id.tv_amount)).setText(
                String.format(Locale.CHINA, "¥%.2f", order.getAmount() / 100f));
        findViewById(R.id.jh_close).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.tv_contact_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay) {
            pay();
        } else if (id == R.id.jh_close) {
            // A cancel is reported with the generic PAY_FAIL code and is told apart only by its
            // message.
            PayPlugin.getInstance().getPayListener().onPayFail(StatusCode.PAY_FAIL, "取消支付");
            finish();
        } else if (id == R.id.tv_contact_service) {
            startActivity(new Intent(this, ContactServiceActivity.class));
        }
    }

    private void pay() {
        HttpHelper.paymentOrder(this, PayPlugin.getInstance().getUser(), mVelvonexOrderId,
                new HttpCallBack<String>() {
                    @Override
                    public void onFinished(ResponseResult<String> responseResult) {
                        // Any other status goes to onPayFail with the code and message as
                        // received.
                        if (responseResult.getStatusCode() == StatusCode.PAY_SUCCESS) {
                            PayPlugin.getInstance().getPayListener().onPaySuccess(responseResult.getData());
                        } else {
                            PayPlugin.getInstance().getPayListener().onPayFail(
                                    responseResult.getStatusCode(), responseResult.getMessage());
                        }
                        // Finishing follows either report, so each pay attempt closes the page.
                        finish();
                    }
                });
    }
}
