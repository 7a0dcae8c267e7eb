/*
 * WebBrowserActivity whose initContent hook is overridden to do nothing.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.base.WebBrowserActivity;

public class DefaultWebBrowserActivity extends WebBrowserActivity {

	@Override
	protected void initContent() {
	}

}
