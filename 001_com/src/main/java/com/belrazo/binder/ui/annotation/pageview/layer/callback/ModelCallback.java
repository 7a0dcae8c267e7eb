package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.am.svg.SvgModelCallback;

/**
 * What an annotation element parsed from a page element's SVG asks of the page: to create,
 * update or delete its element and to resolve its resources to local files. The SVG library
 * calls it through {@link SvgModelCallback}.
 */
public interface ModelCallback extends SvgModelCallback {
}
