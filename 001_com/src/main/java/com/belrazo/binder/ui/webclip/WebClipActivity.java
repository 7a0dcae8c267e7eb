package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Hosts the web clip screen (Navigator activity 9): a full-screen browser whose page, or a part
 * of it, is clipped into a binder folder or handed back to the caller.
 */
public class WebClipActivity extends MXStackActivity {

    /**
     * The browser takes the whole screen, on a phone and on a tablet alike.
     */
    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
