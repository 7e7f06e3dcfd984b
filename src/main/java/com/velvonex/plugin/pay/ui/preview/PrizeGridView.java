package com.velvonex.plugin.pay.ui.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of prize images in jh_activity_preview. It is as tall as all its rows, where a plain
 * GridView with wrap_content is only one row tall.
 */
public class PrizeGridView extends GridView {

    public PrizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
