/*
 * Configures a modal AlertDialog through chained setters, then builds and shows it in show. The
 * setters only store fields, so they take effect only when called before show. show wires the
 * button clicks to the listener, and dismiss closes the dialog that show created.
 */
package com.velvonex.base.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog with a title, a message and one or two buttons. The buttons do not close it: the
 * listener decides, usually by calling dismiss().
 */
public class CommonDialog {
    private final Context mContext;
    private String mTitle;
    private String mMessage;
    /**
     * Default labels, used unless setPositive or setNegative replaces them.
     */
    private String mPositive = "确定";
    private String mNegative = "取消";
    private boolean mSingle;
    private OnClickListener mOnClickListener;
    /**
     * Assigned by show; while it is null, dismiss does nothing.
     */
    private AlertDialog mDialog;

    private CommonDialog(Context context) {
        mContext = context;
    }

    /**
     * Each call returns a fresh object; nothing is shared between dialogs.
     */
    public static CommonDialog getInstance(Context context) {
        return new CommonDialog(context);
    }

    public CommonDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * true shows the positive button only.
     */
    public CommonDialog setSingle(boolean single) {
        mSingle = single;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        mPositive = positive;
        return this;
    }

    public CommonDialog setNegative(String negative) {
        mNegative = negative;
        return this;
    }

    public CommonDialog setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    public void show() {
        // Not cancelable, so neither the back key nor an outside touch closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mTitle).setMessage(mMessage).setCancelable(false)
                .setPositiveButton(mPositive, null);
        if (!mSingle) {
            builder.setNegativeButton(mNegative, null);
        }
        // The null button listeners are replaced on the Button views after show, because getButton
        // returns them only once the dialog is shown. Setting them on the views also skips
        // AlertDialog's automatic dismiss on click.
        mDialog = builder.show();
        // mOnClickListener is read at click time, so it may be set or changed after show.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> mOnClickListener.onPositiveClick());
        if (!mSingle) {
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> mOnClickListener.onNegativeClick());
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface OnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
