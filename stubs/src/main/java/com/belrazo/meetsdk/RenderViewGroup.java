/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The view a video track draws into; the stand-in draws no frames.
 */
package com.belrazo.meetsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RenderViewGroup extends FrameLayout {
    public RenderViewGroup(Context context) {
        super(context);
    }

    public RenderViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
