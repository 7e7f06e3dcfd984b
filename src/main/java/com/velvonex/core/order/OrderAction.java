/*
 * A lazily made singleton drives one self-rescheduling runnable on the main-thread handler.
 * startPolling stores the context and user the runnable reads and then starts it; stopPolling
 * removes the pending run. Each paid order the server returns is turned into an Order and passed
 * through onPaySuccess, where the id set filters out repeats before PluginManager hears of it.
 */
package com.velvonex.core.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks the server for the user's paid orders at a fixed interval and reports each paid order once
 * to the marketing plugins.
 */
public class OrderAction {
    /**
     * 10 * 1000 ms, so one request goes out every ten seconds while polling.
     */
    private static final long POLLING_INTERVAL = 10 * 1000L;
    private static OrderAction mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // velvonex order ids already reported, so an order the server keeps listing counts once.
    private final Set<String> mHandedOrderIds = new HashSet<>();
    private Context mContext;
    private UserInfo mUserInfo;

    private final Runnable mPollingTask = new Runnable() {
        @Override
        public void run() {
            HttpHelper.getPaidOrder(mContext, mUserInfo.getUserId(), mUserInfo.getAccessToken(), new HttpCallBack<JSONArray>() {
                @Override
                public void onFinished(ResponseResult<JSONArray> result) {
                    JSONArray orders = result.getData();
                    if (result.getStatusCode() != StatusCode.SUCCESS || orders == null) {
                        return;
                    }
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject item = orders.optJSONObject(i);
                        Order order = new Order();
                        order.setOrderId(item.optString("order_id"));
                        order.setVelvonexOrderId(item.optString("velvonex_order_id"));
                        order.setProductName(item.optString("product_name"));
                        order.setAmount(item.optInt("amount"));
                        onPaySuccess(mContext, order);
                    }
                }
            });
            // Rescheduled right after the request is sent, not when it answers, so runs stay ten
            // seconds apart however long a request takes.
            mHandler.postDelayed(this, POLLING_INTERVAL);
        }
    };

    private OrderAction() {

    }

    public static OrderAction getInstance() {
        if (mInstance == null) {
            mInstance = new OrderAction();
        }
        return mInstance;
    }

    public void startPolling(Context context, UserInfo userInfo) {
        mContext = context;
        mUserInfo = userInfo;
        // Removing any pending run first keeps a second start from running two chains side by
        // side; the first request then goes out at once.
        mHandler.removeCallbacks(mPollingTask);
        mHandler.post(mPollingTask);
    }

    public void stopPolling() {
        // Only the pending run is removed; a request already sent still reports its orders.
        mHandler.removeCallbacks(mPollingTask);
    }

    public void onPaySuccess(Context context, Order order) {
        // Set.add returns false for an id already present, so repeats are skipped. The set is
        // never cleared, so this holds across stops and starts.
        if (mHandedOrderIds.add(order.getVelvonexOrderId())) {
            Log.d("OrderAction onPaySuccess " + order);
            PluginManager.getInstance().onPay(context, order);
        }
    }
}
