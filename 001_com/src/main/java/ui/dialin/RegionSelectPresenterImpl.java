/*
 * Fills the region list from LiveMeetManager's call-in numbers as soon as a view attaches, and
 * drops the view reference when it is destroyed.
 */
package ui.dialin;

import com.belrazo.binder.ui.meet.LiveMeetManager;

public class RegionSelectPresenterImpl implements SelectRegionPresenter {
    private SelectRegionView view;

    @Override
    public void initialize(Void data) {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void onViewCreate(SelectRegionView view) {
        this.view = view;
        this.view.setListItems(LiveMeetManager.getInst().getTelephonyCallinNumbers());
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }
}
