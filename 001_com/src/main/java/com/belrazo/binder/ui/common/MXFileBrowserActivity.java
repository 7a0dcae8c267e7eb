package com.belrazo.binder.ui.common;

/**
 * Host of the remote file browsers (a desktop's files through the agent): a stack activity
 * showing the browser fragment named in its intent.
 */
public class MXFileBrowserActivity extends MXStackActivity {

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
