/*
 * An ImageView that can show an app drawable looked up by resource name; a name with no matching
 * drawable yields null, which clears the image.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.ui.util.ResourceUtil;

public class DuoImageView extends ImageView {
    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the drawable of that name. */
    public void setStatusImage(String drawableName, Context context) {
        setImageDrawable(ResourceUtil.getDrawable(context, drawableName));
    }
}
