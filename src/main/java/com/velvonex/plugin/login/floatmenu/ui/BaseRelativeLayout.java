package com.velvonex.plugin.login.floatmenu.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the float menu's pages: the constructor runs getContentView, initVariable, initListener
 * and initView, so fields a subclass sets after super() are not set yet in them.
 */
public abstract class BaseRelativeLayout extends RelativeLayout implements View.OnClickListener {
    protected Context mContext;

    public BaseRelativeLayout(Context context) {
        super(context);
        mContext = context;
        getContentView();
        initVariable();
        initListener();
        initView();
    }

    public abstract void getContentView();

    public abstract void initVariable();

    public abstract void initListener();

    public abstract void initView();

    @Override
    public void onClick(View v) {
    }
}
