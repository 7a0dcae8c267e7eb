/*
 * Stand-in for the maker's SVG annotation library (com.am.svg, not served by any registry):
 * what an element asks of the page model that holds it.
 */
package com.am.svg;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public interface SvgModelCallback {
    void createElement(String pageId, String svgTag, int type, List resources, List tags, Interactor.Callback callback);

    void updateElement(String elementId, String svgTag, int type, List resources, List tags, Interactor.Callback callback);

    void deleteElement(String elementId, int type, Interactor.Callback callback);

    /** Answers the local path of the element's resource (an image's file). */
    void getResourcePath(String elementId, String resourceId, Interactor.Callback callback);
}
