/*
 * A FrameLayout subclass with no behavior of its own; its constructors only chain to the
 * three-argument one.
 */
package com.android.tv.torroza.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChannelBannerView extends FrameLayout {
    /**
     * Passes null attributes on, and the next constructor adds a zero default style attribute.
     */
    public ChannelBannerView(Context context) {
        this(context, null);
    }

    public ChannelBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
