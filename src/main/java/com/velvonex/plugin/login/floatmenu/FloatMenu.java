/*
 * Builds the menu view once and attaches it to or detaches it from the activity's decor view. A
 * tap on the button toggles the item row; customer service collapses the row and opens the
 * customer-service page in an untitled dialog, and switch account goes to LoginPlugin.
 */
package com.velvonex.plugin.login.floatmenu;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.floatmenu.ui.customer.CustomerServiceContainer;
import com.velvonex.sdk.mkt.R;

/**
 * The floating button over the game's activity (in its decor view, so no overlay permission):
 * it unfolds 客服 and 切换账号.
 */
public class FloatMenu implements View.OnClickListener {
    private final Activity mActivity;
    private final View mView;
    private final View mItems;

    public FloatMenu(Activity activity) {
        mActivity = activity;
        mView = LayoutInflater.from(activity).inflate(R.layout.jh_float_menu, null);
        mItems = mView.findViewById(R.id.jh_float_items);
        mView.findViewById(R.id.jh_float_button).setOnClickListener(this);
        mView.findViewById(R.id.jh_float_customer_service).setOnClickListener(this);
        mView.findViewById(R.id.jh_float_switch_account).setOnClickListener(this);
    }

    /**
     * The decor view is a FrameLayout, so these params place the menu at the start edge,
     * vertically centered; calling show while the menu is attached throws, as a view can have only
     * one parent.
     */
    public void show() {
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Only valid after show: with no parent, getParent returns null.
     */
    public void hide() {
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_float_button) {
            mItems.setVisibility(mItems.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.jh_float_customer_service) {
            mItems.setVisibility(View.GONE);
            Dialog dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Each tap builds a new dialog and page, so nothing from a previous opening is kept.
            dialog.setContentView(new CustomerServiceContainer(mActivity));
            dialog.show();
        } else if (id == R.id.jh_float_switch_account) {
            // The item row stays open here, unlike in the customer-service branch.
            LoginPlugin.getInstance().switchAccount(mActivity);
        }
    }
}
