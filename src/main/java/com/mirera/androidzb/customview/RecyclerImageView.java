/*
 * An ImageView that drops its drawable when it is detached from the window.
 */
package com.mirera.androidzb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RecyclerImageView extends ImageView {


    public RecyclerImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * release the drawable when detached
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass detach; the image must be set again if the view is reattached.
        setImageDrawable(null);
    }
}
