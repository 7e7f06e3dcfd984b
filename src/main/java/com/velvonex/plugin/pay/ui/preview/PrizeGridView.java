package com.velvonex.plugin.pay.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of prize images in jh_activity_preview.
 */
public class PrizeGridView extends GridView {

    public PrizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
