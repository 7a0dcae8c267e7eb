/*
 * Runs a picker screen whose right action-bar button switches between Cancel and Import depending
 * on whether any items are selected. On Import it posts an upload event carrying the chosen
 * folder, the request origin and the selected item values, then closes the screen. The action bar
 * view is captured in onViewCreated, so button updates before that point are skipped.
 * onActivityCreated registers this fragment as the picker callback, and onItemsLoaded then keeps
 * the button label current.
 */
package app.binder.local;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import picker.Connectivity;
import picker.PickerFragment;
import picker.PickerItem;

import org.parceler.Parcels;

public class LocalImportFragment extends PickerFragment implements
        SimpleBarConfigurationFactory, View.OnClickListener, MXActivity.IBackPressedListener,
        PickerFragment.PickerCallback {

    private ActionBarView actionBarView;

    /**
     * onClick casts the right button's tag to this type to pick the action, so the value passed
     * with each label decides what a click does.
     */
    private enum ButtonAction {
        CANCEL, UPLOAD
    }

    /**
     * Returns null when there are no arguments or the key is absent; the value is copied as is
     * into the upload event's arguments.
     */
    private String getRequestFrom() {
        final Bundle args = getArguments();
        String requestFrom = null;
        if (args != null && args.containsKey("REQUEST_FROM")) {
            requestFrom = args.getString("REQUEST_FROM");
        }
        return requestFrom;
    }

    private BinderFolder getBinderFolder() {
        BinderFolder binderFolder = null;
        Bundle args = getArguments();
        BinderFolderVO folderVO = Parcels.unwrap(args.getParcelable("BinderFolderVO"));
        // When unwrap yields null, the method returns null and the event carries no folder.
        if (folderVO != null) {
            binderFolder = folderVO.toBinderFolder();
        }
        return binderFolder;
    }

    private void sendResultAndClose() {
        // Without a presenter no event is posted, but the screen still closes below.
        if (null != presenter) {
            ActionEvent result = new ActionEvent(getBinderFolder(), ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle data = new Bundle();
            data.putString("REQUEST_FROM", getRequestFrom());
            result.setArguments(data);

            List<PickerItem> selectedItems = presenter.getSelectedItems();
            List<String> paths = new ArrayList<String>();
            // The path list is never null: with no selection it is empty, and two selected items
            // give their two value strings in the order getSelectedItems returns them.
            if (selectedItems != null) {
                for (PickerItem item : selectedItems) {
                    paths.add(item.value);
                }
            }
            result.setTag(paths);
            BusProvider.getInstance().post(result);
        }
        onCloseCurrentUI();
    }

    private void onCloseCurrentUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void updateActionBarButtons(List<PickerItem> selectedItems) {
        if (null == actionBarView) {
            return;
        }
        // A null list and an empty list both show Cancel.
        if (selectedItems == null || selectedItems.isEmpty()) {
            actionBarView.showRightTextRegular(R.string.Cancel, ButtonAction.CANCEL);
        } else {
            actionBarView.showRightTextRegular(R.string.Import, ButtonAction.UPLOAD);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean pager) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Local);
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast through Object compiles for any activity type, but it throws ClassCastException
        // at runtime if the host is not an MXStackActivity.
        this.actionBarView = ((MXStackActivity) (Object) getActivity()).getActionBarView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here lets onItemsLoaded reach this fragment; the button is then synced with
        // any selection already present.
        super.setPickerCallback(this);
        if (null != presenter) {
            updateActionBarButtons(presenter.getSelectedItems());
        }
    }

    @Override
    public boolean onBack() {
        // Falls back to false while busy, offline or without a presenter; otherwise the presenter
        // decides.
        if (!busy && Connectivity.isNetworkAvailable() && null != presenter) {
            return presenter.handleBack();
        }
        return false;
    }

    @Override
    public void onItemsLoaded(ArrayList arrayList) {
        // The raw list's emptiness alone picks Cancel or Import.
        updateActionBarButtons(arrayList);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.btn_right_text: {
                // A tag that is neither value, null included, leaves the screen open.
                ButtonAction action = (ButtonAction) v.getTag();
                if (action == ButtonAction.CANCEL) {
                    onCloseCurrentUI();
                } else if (action == ButtonAction.UPLOAD) {
                    sendResultAndClose();
                }
            }
            break;
            default:
                break;
        }
    }
}
