/*
 * Shows four fixed FAQ entries, each a title and a content text, in a ListView. initView builds
 * the list in code and hands it to the nested ArrayAdapter. The adapter inflates one row layout
 * per entry and reuses recycled rows through a ViewHolder kept in each row's tag. The view handles
 * no clicks and saves an analytics event each time it is attached to a window.
 */
package com.velvonex.plugin.login.floatmenu.ui.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : FAQ 的提示页面
 * </pre>
 */
public class FAQView extends BaseRelativeLayout {

    private ListView mListView;
    private CustomerServiceContainer mCustomerServiceContainer;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mContext is inherited here, since this class declares no field of that name.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_service_faq");
    }

    public FAQView(Context context, CustomerServiceContainer customerServiceContainer) {
        super(context);
        mCustomerServiceContainer = customerServiceContainer;
        // Sized by the container's fill layout params, the same way as the contact view.
        setLayoutParams(mCustomerServiceContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mListView = findViewById(R.id.jh_faq_list_view);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        // The entries and their order are fixed here; adding a question means adding another
        // FAQItem before setAdapter.
        List<FAQItem> faqItems = new ArrayList<>();
        FAQItem item1 = new FAQItem();
        item1.title = "如何绑定手机号";
        item1.content = "在个人中心可以看到手机绑定状态，如果提示未绑定，请及时绑定手机号，绑定过程需要手机接受验证码信息。";
        faqItems.add(item1);

        FAQItem item2 = new FAQItem();
        item2.title = "如何修改绑定手机号";
        item2.content = "在个人中心可以看到手机绑定状态，如果原手机号可用，可以换绑手机号，换绑过程需要原手机号接受验证信息。请注意换绑的新手机号必须未绑定过其他游戏账号，否则换绑失败。";
        faqItems.add(item2);

        FAQItem item3 = new FAQItem();
        item3.title = "如何修改/重置密码";
        item3.content = "在个人中心可以通过验证旧的登录密码来修改密码。如果旧密码忘记可以通过绑定手机号重置密码，重置过程需要绑定的手机号接受验证信息。";
        faqItems.add(item3);

        FAQItem item4 = new FAQItem();
        item4.title = "其他问题";
        item4.content = "如有其他疑问，请点击左下角“客服”，联系客服人员处理。";
        faqItems.add(item4);
        // ArrayAdapter here is the nested class below, since android.widget.ArrayAdapter is not
        // imported.
        mListView.setAdapter(new ArrayAdapter(mContext, faqItems));
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_faq_view, this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Plain holder whose two fields the adapter reads directly.
     */
    static class FAQItem {
        String title;
        String content;
    }

    /**
     * Holds the list by reference, so the count and the rows follow the list initView passed in.
     */
    static class ArrayAdapter extends BaseAdapter {
        private Context mContext;
        private List<FAQItem> mFaqItems;

        ArrayAdapter(Context context, List<FAQItem> faqItems) {
            mContext = context;
            mFaqItems = faqItems;
        }

        @Override
        public int getCount() {
            return mFaqItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mFaqItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, which works because the list is not modified after
            // setAdapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs once
            // per inflated row. Inflating with parent and false gives the row layout params
            // without attaching it, because the ListView attaches rows itself.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.jh_float_faq_listview_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both texts are set on every call, so a reused row never keeps the previous entry's
            // text.
            viewHolder.mTitle.setText(mFaqItems.get(position).title);
            viewHolder.mContent.setText(mFaqItems.get(position).content);
            return convertView;
        }

        static class ViewHolder {
            TextView mTitle;
            TextView mContent;

            ViewHolder(View itemView) {
                mTitle = itemView.findViewById(R.id.jh_faq_title);
                mContent = itemView.findViewById(R.id.jh_faq_content);
            }
        }
    }
}
