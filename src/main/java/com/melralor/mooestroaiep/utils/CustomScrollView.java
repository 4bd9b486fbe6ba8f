/*
 * Extends ScrollView so that it notifies a listener whenever a scroll leaves the last child's
 * bottom edge exactly at the bottom of the viewport. The check runs on every scroll change, before
 * the normal scroll handling.
 */
package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    OnBottomReachedListener mListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The view must contain at least one child. Its last child's bottom marks the end of the
        // scrollable content.
        View view = getChildAt(getChildCount() - 1);

        // diff is zero only when the visible bottom (height plus scroll offset) meets the
        // content's bottom, so overscroll or rounding past it does not fire.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (diff == 0) {

            // The callback fires on every scroll event that ends at the bottom, not once per
            // arrival.
            if (mListener != null) {
                mListener.onBottomReached();
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);

    }

    // Getters & Setters

    public OnBottomReachedListener getOnBottomReachedListener() {
        return mListener;
    }

    public void setOnBottomReachedListener(
            OnBottomReachedListener onBottomReachedListener) {
        mListener = onBottomReachedListener;
    }
}
