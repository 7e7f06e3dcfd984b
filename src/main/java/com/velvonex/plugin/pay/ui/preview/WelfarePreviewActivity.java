/*
 * Shows one welfare preview. It reads the title, the HTML description and the list of image
 * strings from the launching intent and fills the layout with them. When the close button is
 * pressed, it records the preview as seen through the shared WelfarePreviewAction singleton and
 * then finishes.
 */
package com.velvonex.plugin.pay.ui.preview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;

public class WelfarePreviewActivity extends Activity implements View.OnClickListener{

    private TextView mTvTitle;
    private TextView mPreviewContent;
    private PrizeGridView mImageGrid;
    private ImageView mClose;

    private String mTitle;
    private String mDesc;
    private ArrayList<String>  mImageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jh_activity_preview);

        // getData must run before initView, because initView binds the fields that getData fills.
        getData();
        initView();
    }

    private void getData() {
        mTitle = getIntent().getExtras().getString("title");
        mDesc = getIntent().getExtras().getString("description");
        // showActivityPreview put this extra as an ArrayList<String>, and the unchecked cast
        // relies on that.
        mImageList = (ArrayList<String>) getIntent().getExtras().get("imageList");
    }

    public void initView() {
        mClose = findViewById(R.id.jh_close);
        mTvTitle = findViewById(R.id.tv_title);
        mPreviewContent = findViewById(R.id.tv_preview_content);
        mImageGrid = findViewById(R.id.gv_image);

        mTvTitle.setText(mTitle);
        // The description is treated as HTML markup, so its tags are rendered rather than shown as
        // text.
        mPreviewContent.setText(Html.fromHtml(mDesc));
        // The image list goes to PrizeImageAdapter for display in the grid.
        mImageGrid.setAdapter(new PrizeImageAdapter(this, mImageList));

        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mClose.getId()) {
            // The id is saved before finishing, so the next fetch that returns this preview will
            // not open it again.
            WelfarePreviewAction.getInstance().closePopWindow();
            finish();
        }
    }

}
