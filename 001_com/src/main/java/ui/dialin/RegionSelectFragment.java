/*
 * Lets the user pick a call-in number by region and returns the choice to the caller. The caller's
 * current location and number arrive as arguments and go to PhoneNumberAdapter for the check mark;
 * the presenter, bound in onViewCreated after the adapter exists, fills the list. Tapping a row
 * sends that entry's location and number back with RESULT_OK and closes the screen.
 */
package ui.dialin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MxSession;

import java.util.List;

public class RegionSelectFragment extends MXFragment implements SelectRegionView, SimpleBarConfigurationFactory,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private SelectRegionPresenter presenter;
    private ListView listView;
    /**
     * Created in onViewCreated, so setListItems does nothing before then.
     */
    private PhoneNumberAdapter adapter;
    private String location;
    private String number;

    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTopBar) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.country_or_region);
                actionBar.hideLeftSwitcher();
                actionBar.showRightTextRegular(R.string.Cancel);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present; the keys match those DialInFragment puts in when opening
        // this screen.
        location = (String) getArguments().get("extra_key_location");
        number = (String) getArguments().get("extra_key_number");
        presenter = new RegionSelectPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) mRootView.findViewById(android.R.id.list);
        // Built before the presenter is bound, since onViewCreate hands the items to setListItems
        // immediately.
        adapter = new PhoneNumberAdapter(getActivity(), location, number);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setListItems(List items) {
        if (adapter != null) {
            // addAll appends; each view creation builds a new adapter, so items are not doubled
            // when the view is recreated.
            adapter.addAll(items);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            onClose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        // Rows are the PhoneNumberInfo entries from the presenter, so the cast holds for each
        // position.
        MxSession.PhoneNumberInfo info = (MxSession.PhoneNumberInfo) adapter.getItem(position);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_location", info.location);
        bundle.putString("extra_key_number", info.number);
        intent.putExtras(bundle);
        // Closes with RESULT_OK and the bundle; DialInFragment reads it in onActivityResult under
        // request code 11.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }
}
