/*
 * Page factory that builds a map-backed container for page type 90 and hands every other page type
 * to the base factory.
 */
package app.location2;

import android.content.Context;

import com.belrazo.binder.ui.page.BasePageContainerFactory;
import com.belrazo.binder.ui.page.PageContainer;

public class LocationPageFactory extends BasePageContainerFactory {

    @Override
    public PageContainer create(Context context, int pageType) {
        PageContainer view;
        switch (pageType) {
            // location pages are shown on a map
            case 90: {
                view = new MapPageContainer(context);
                break;
            }
            default:
                view = super.create(context, pageType);
                break;
        }
        return view;
    }
}
