/*
 * Inflates the page into itself during BaseRelativeLayout's constructor, shows the FAQ view first
 * and rebuilds the content on each tab tap.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * The customer-service page: the tabs FAQ and 客服 at the lower left switch between FAQView and
 * CustomerHelpView.
 */
public class CustomerServiceContainer extends BaseRelativeLayout {
    /**
     * This field is set during super(). It has no initializer, so that value is kept; an
     * initializer would run after super() and overwrite it.
     */
    private FrameLayout mContent;

    public CustomerServiceContainer(Context context) {
        super(context);
    }

    @Override
    public void getContentView() {
        // The non-null root attaches the inflated views to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_customer_service_container, this);
    }

    @Override
    public void initVariable() {
        mContent = findViewById(R.id.jh_customer_service_content);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_tab_faq).setOnClickListener(this);
        findViewById(R.id.jh_tab_customer).setOnClickListener(this);
    }

    @Override
    public void initView() {
        mContent.addView(new FAQView(mContext, this));
    }

    @Override
    public void onClick(View v) {
        mContent.removeAllViews();
        // Only the two tabs use this listener, so anything but the FAQ tab means the customer tab;
        // tapping the tab already shown rebuilds it fresh.
        mContent.addView(v.getId() == R.id.jh_tab_faq ? new FAQView(mContext, this) : new CustomerHelpView(mContext, this));
    }

    public FrameLayout.LayoutParams getFillViewLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
