/*
 * Replaces the base chooser's selection step: a picked binder with access type 200 or more closes
 * the adaptive UI and goes to the presenter with this fragment's arguments, and no row shows an
 * accessory.
 */
package app.chooser;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

public class ForwardBinderFragment extends SelectBinderFragment {

    @Override
    protected boolean isAccessoryVisible(UserBinder binder) {
        return false;
    }

    @Override
    protected void selectBinder(UserBinder binder) {
        if (!super.isViewer(binder)) {
            Log.w("forward_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }
        UIDevice.destroyAdaptiveUI(getActivity());
        if (super.presenter2 != null) {
            super.presenter2.onBoardSelected(binder, getArguments());
        }
    }

}
