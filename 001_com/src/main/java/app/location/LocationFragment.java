/*
 * Implements a place-picking screen over a map layout, where a location service provider from the
 * application's factory gets every lifecycle event and does all map work, while this fragment owns
 * the widgets. One ListView shows either the nearby-places adapter or the search-results adapter,
 * and setSearchMode swaps between them while hiding or restoring the action bar and map. User
 * actions go out to the provider, and the presenter, which is handed to the provider, forwards
 * calls into this fragment's LocationView methods to fill lists, set the place and toggle
 * progress. Send asks the provider for a snapshot, and closeForResult returns the current place to
 * the caller.
 */
package app.location;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.LocationView;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class LocationFragment extends MvpFragment<LocationPresenter> implements LocationView, OnClickListener, SimpleBarConfigurationFactory, MXActivity.IBackPressedListener {
    private static final String TAG = "b";
    /**
     * Current selection; it starts as an empty Place so setAddressText has an object to read
     * before anything is chosen, and list taps and setPlace replace it.
     */
    public Place place = new Place();
    public Drawable pinDrawable;
    public AutoCompleteTextView searchEdit;
    /**
     * Set by ActionBarConfigurator.configure; the list click handler reads it directly, so
     * configure must have run before rows are tapped.
     */
    ActionBarView actionBar;
    public ProgressBar progressBar;
    /**
     * Holds search results, and is shown in listView only while in search mode.
     */
    public PlaceListAdapter searchAdapter;
    public TextView addressTextView;
    private LocationServiceProvider locationProvider;
    private ListView listView;
    private PlaceListAdapter listAdapter;
    private ImageButton myLocationButton;
    private Drawable currentLocationDrawable;
    private RelativeLayout rootLayout;
    /**
     * Handles taps on the autocomplete dropdown, as opposed to taps on rows of listView.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onSuggestionSelected(position);
        }
    };

    private class ActionBarConfigurator implements SimpleBarConfiguration {
        private final LocationFragment fragment;

        ActionBarConfigurator(LocationFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Keeps the bar on the fragment so search mode can hide it; the title check tests a
         * literal null, so the title is always the Location string.
         */
        public void configure(ActionBarView actionBar) {
            this.fragment.actionBar = actionBar;
            String title = null;
            if (TextUtils.isEmpty(null)) {
                title = this.fragment.getString(R.string.Location);
            }
            actionBar.showRightTextBold(R.string.Send);
            actionBar.showLeftText(R.string.Cancel);
            actionBar.setTitle(title);
            actionBar.setOnClickListener(new ActionBarClickListener(this));
        }
    }

    private class ActionBarClickListener implements OnClickListener {
        private final ActionBarConfigurator configurator;

        ActionBarClickListener(ActionBarConfigurator configurator) {
            this.configurator = configurator;
        }

        /**
         * Left text (Cancel) leaves through UIDevice.destroyAdaptiveUI with no result intent;
         * right text (Send) starts the snapshot request.
         */
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_left_text) {
                UIDevice.destroyAdaptiveUI(this.configurator.fragment.getActivity());
            } else if (id == R.id.btn_right_text) {
                this.configurator.fragment.onSendPressed();
            }
        }
    }

    /**
     * Send does not return a place by itself: it only asks the provider for a snapshot, and does
     * nothing when no provider exists.
     */
    final void onSendPressed() {
        requestSnapshot();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the provider so provider.initialize receives it; with no
        // factory the provider stays null and every later provider call is skipped.
        this.mPresenter = new LocationPresenterImpl();
        this.mPresenter.initialize(null);
        LocationServiceFactory factory = ApplicationDelegate.getInstance().getLocationServiceFactory();
        if (factory != null) {
            this.locationProvider = factory.getLocationProvider();
            this.locationProvider.initialize(this.mPresenter);
            this.locationProvider.onCreate(this, savedInstanceState);
        }
    }

    /**
     * Each lifecycle hook notifies the provider before calling super.
     */
    public void onResume() {
        if (this.locationProvider != null) {
            this.locationProvider.onResume(this);
        }
        super.onResume();
    }

    public void onPause() {
        if (this.locationProvider != null) {
            this.locationProvider.onPause(this);
        }
        super.onPause();
    }

    public void onStop() {
        if (this.locationProvider != null) {
            this.locationProvider.onStop(this);
        }
        super.onStop();
    }

    public void onDestroy() {
        if (this.locationProvider != null) {
            this.locationProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_map, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider gets the view before this method looks up any widgets.
        if (this.locationProvider != null) {
            this.locationProvider.onViewCreated(this, view, savedInstanceState);
        }
        // setCompoundDrawables draws with a drawable's existing bounds, so both icons get bounds
        // from their minimum size here.
        this.currentLocationDrawable = getResources().getDrawable(R.drawable.location_current_position);
        this.currentLocationDrawable.setBounds(0, 0, this.currentLocationDrawable.getMinimumWidth(), this.currentLocationDrawable.getMinimumHeight());
        this.pinDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        this.pinDrawable.setBounds(0, 0, this.pinDrawable.getMinimumWidth(), this.pinDrawable.getMinimumHeight());
        this.addressTextView = (TextView) view.findViewById(R.id.tv_map_select_address);
        this.addressTextView.setText(getString(R.string.current_location));
        this.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_map_view_layout);
        this.searchEdit = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        this.searchEdit.setOnClickListener(this);
        this.searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3 is the IME search action
                if (actionId != 3) {
                    return false;
                }
                // An empty query only hides the spinner; either way the action is consumed by
                // returning true.
                String keyWord = LocationFragment.this.searchEdit.getText().toString();
                if (!TextUtils.isEmpty(keyWord)) {
                    LocationFragment.this.searchPlace(keyWord);
                } else {
                    LocationFragment.this.progressBar.setVisibility(View.GONE);
                }
                return true;
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Clearing the field hides the spinner, so no spinner stays up for a query that is
                // gone.
                if (s.toString().length() == 0) {
                    LocationFragment.this.progressBar.setVisibility(View.GONE);
                }
            }
        });
        this.searchEdit.setOnItemClickListener(this.itemClickListener);
        this.searchAdapter = new PlaceListAdapter(getActivity());
        this.listView = (ListView) view.findViewById(R.id.map_poi_list);
        this.progressBar = (ProgressBar) view.findViewById(R.id.map_progress_loading);
        this.listAdapter = new PlaceListAdapter(getActivity());
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(LocationFragment.TAG, "onItemClick position:" + position);
                if (LocationFragment.this.locationProvider != null) {
                    LocationFragment.this.locationProvider.notifyItemClick();
                }
                // A visible action bar means normal mode, where listView holds listAdapter;
                // otherwise it holds searchAdapter, so this check decides which adapter the
                // position indexes.
                if (LocationFragment.this.actionBar.isShown()) {
                    // Example: tapping row 2 sets selectedPosition to 2, and the refresh moves the
                    // select icon to that row.
                    LocationFragment.this.listAdapter.selectedPosition = position;
                    LocationFragment.this.listAdapter.notifyDataSetChanged();
                    LocationFragment.this.place = (Place) LocationFragment.this.listAdapter.getItem(position);
                    LocationFragment.this.animateToPlace(LocationFragment.this.place);
                    LocationFragment.this.setAddressText();
                    return;
                }
                // Search-result tap: the trimmed place becomes current, the map moves, and search
                // mode ends, which restores listAdapter.
                LocationFragment.this.place = (Place) LocationFragment.this.searchAdapter.getItem(position);
                LocationFragment.this.place.setAddress(LocationFragment.this.place.getAddress().trim());
                LocationFragment.this.animateToPlace(LocationFragment.this.place);
                LocationFragment.this.setAddressText();
                LocationFragment.this.setSearchMode(false);
            }
        });
        this.myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        this.myLocationButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resets the label to the current-location text and icon before the provider moves
                // the map.
                LocationFragment.this.addressTextView.setText(LocationFragment.this.getString(R.string.current_location));
                LocationFragment.this.addressTextView.setCompoundDrawables(LocationFragment.this.currentLocationDrawable, null, null, null);
                LocationFragment.this.moveToCurrentLocation();
            }
        });
        // The presenter attaches last, once every widget it may reach through this view is bound.
        if (this.mPresenter != null) {
            this.mPresenter.onViewCreate(this);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.locationProvider != null) {
            this.locationProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.et_map_search) {
            setSearchMode(true);
        }
    }

    public void showList(boolean show) {
        // The list and the my-location button always share visibility.
        if (show) {
            this.listView.setVisibility(View.VISIBLE);
            this.myLocationButton.setVisibility(View.VISIBLE);
            return;
        }
        this.listView.setVisibility(View.GONE);
        this.myLocationButton.setVisibility(View.GONE);
    }

    public SimpleBarConfiguration getBarConfiguration(boolean creating) {
        // Returns a new configurator on each call; its configure stores the bar on this fragment.
        return new ActionBarConfigurator(this);
    }

    public void setListItems(ArrayList item) {
        if (this.listAdapter != null) {
            // Resetting selectedPosition to 0 marks the first row of the new list.
            this.listAdapter.selectedPosition = 0;
            this.listAdapter.clear();
            this.listAdapter.addAll(item);
        }
    }

    public void clearListItems() {
        if (this.listAdapter != null) {
            this.listAdapter.selectedPosition = 0;
            this.listAdapter.clear();
        }
    }

    public void animateToPlace(Place place) {
        if (this.locationProvider != null) {
            this.locationProvider.animateTo(place);
        }
    }

    public void moveToCurrentLocation() {
        if (this.locationProvider != null) {
            this.locationProvider.animateToCurrentLocation();
        }
    }

    public void searchPlace(String key) {
        if (this.locationProvider != null) {
            this.locationProvider.searchPlaceByKeyWord(key);
        }
    }

    public void requestSnapshot() {
        if (this.locationProvider != null) {
            this.locationProvider.getSnapshot();
        }
    }

    public void finishWithPlace(Place place) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The place travels as a Serializable extra under the key "place", with result code -1.
        bundle.putSerializable("place", place);
        data.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), -1, data);
    }

    public boolean onBack() {
        // the map layout is hidden while searching; back leaves search mode
        if (this.rootLayout.isShown()) {
            return false;
        }
        setSearchMode(false);
        return true;
    }

    /**
     * Requires onViewCreated to have run, since listView, progressBar and the search field are
     * used directly.
     */
    public void setSearchMode(boolean search) {
        if (search) {
            if (this.actionBar != null) {
                this.actionBar.setVisibility(View.GONE);
            }
            if (this.rootLayout != null) {
                this.rootLayout.setVisibility(View.GONE);
            }
            // In search mode the list shows results from searchAdapter.
            this.listView.setAdapter(this.searchAdapter);
            this.progressBar.setVisibility(View.GONE);
            return;
        }
        if (this.actionBar != null) {
            this.actionBar.setVisibility(View.VISIBLE);
        }
        if (this.rootLayout != null) {
            this.rootLayout.setVisibility(View.VISIBLE);
        }
        // Leaving search mode restores the nearby list, clears the query and keyboard, and empties
        // old results so they do not reappear on the next search.
        this.listView.setAdapter(this.listAdapter);
        this.searchEdit.setText("");
        AndroidUtils.hideSoftKeyboard(getActivity(), this.searchEdit);
        this.searchAdapter.clear();
        this.progressBar.setVisibility(View.GONE);
    }

    public void onSuggestionSelected(int position) {
        if (this.locationProvider != null) {
            // The provider handles the chosen suggestion first; the label then shows whatever
            // place is current after that call.
            this.locationProvider.OnItemClickAutoTextView(position);
        }
        setAddressText();
        setSearchMode(false);
    }

    public void setPlace(Place place, boolean updateLabel, boolean isCurrentLocation) {
        // With updateLabel false only the stored place changes and the label keeps its text.
        this.place = place;
        if (updateLabel) {
            if (isCurrentLocation) {
                showCurrentLocationLabel();
            } else {
                showThisLocationLabel();
            }
        }
    }

    public void setAddressText() {
        this.addressTextView.setCompoundDrawables(this.pinDrawable, null, null, null);
        // Label priority: non-blank title, else non-blank address, else the this_location string;
        // whitespace-only counts as blank. Example: title "  " with address "Main St" shows "Main
        // St", and the initial empty Place shows this_location.
        if (!TextUtils.isEmpty(this.place.getTitle()) && !TextUtils.isEmpty(this.place.getTitle().trim())) {
            this.addressTextView.setText(this.place.getTitle());
        } else if (TextUtils.isEmpty(this.place.getAddress()) || TextUtils.isEmpty(this.place.getAddress().trim())) {
            this.addressTextView.setText(getString(R.string.this_location));
        } else {
            this.addressTextView.setText(this.place.getAddress());
        }
    }

    public void showCurrentLocationLabel() {
        // The null check lets presenter calls arrive before onViewCreated without touching
        // widgets.
        if (this.addressTextView != null) {
            this.addressTextView.setText(getString(R.string.current_location));
            this.addressTextView.setCompoundDrawables(this.currentLocationDrawable, null, null, null);
        }
    }

    public void showThisLocationLabel() {
        if (this.addressTextView != null) {
            this.addressTextView.setText(getString(R.string.this_location));
            this.addressTextView.setCompoundDrawables(this.pinDrawable, null, null, null);
        }
    }

    public void showProgress() {
        // Progress calls are ignored until the view is bound.
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public void setFilePath(String orginalPath, String thumbnailPath) {
        // Snapshot file paths are stored on the current place so finishWithPlace carries them in
        // the result.
        if (this.place != null) {
            this.place.setOriginalPath(orginalPath);
            this.place.setThumbnailPath(thumbnailPath);
        }
    }

    public void closeForResult() {
        // Nothing is returned when there is no current place.
        if (this.place != null) {
            finishWithPlace(this.place);
        }
    }

    public void setAutoCompleteAdapter(SuggestionAdapter adapter) {
        // A null adapter is ignored, keeping the previous one.
        if (this.searchEdit != null && adapter != null) {
            this.searchEdit.setAdapter(adapter);
        }
    }

    public void setSearchResultListItems(ArrayList item) {
        // A null list leaves the previous search results in place; otherwise the results are
        // replaced.
        if (this.searchAdapter != null && item != null) {
            this.searchAdapter.clear();
            this.searchAdapter.addAll(item);
        }
    }
}
