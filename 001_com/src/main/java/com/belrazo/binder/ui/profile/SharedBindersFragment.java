package com.belrazo.binder.ui.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.base.BasePresenterFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.parceler.Parcels;

/**
 * Lists the binders shared with one member, filters them by the typed search text, and opens a
 * tapped binder through the host's open-chat listener. onCreate builds the adapter, reads the
 * member from the "vo" argument and initializes the presenter. onViewCreated wires the search
 * field and the scroll listener, then attaches this fragment to the presenter, which fetches and
 * delivers results through showSharedBinders into the adapter. The adapter's scrolling flag
 * follows the list's scroll state, with one refresh when scrolling stops.
 */
public class SharedBindersFragment extends BasePresenterFragment<SharedBindersContract.Presenter>
        implements SimpleBarConfigurationFactory, View.OnClickListener,
        View.OnFocusChangeListener, SharedBindersContract.View {

    private SharedBinderAdapter adapter;
    private ClearableEditText searchField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SharedBinderAdapter(getContext());
        setListAdapter(adapter);
        // Without arguments, vo stays null and the presenter is initialized with a null user.
        EntityVO vo = null;
        if (getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable("vo"));
        }
        UserObject userObject = toUserObject(vo);
        // The presenter's initialize must run before onViewCreate in onViewCreated, because the
        // fetch started there needs the interactor that initialize creates and throws
        // IllegalStateException without it.
        presenter = new SharedBindersPresenter();
        presenter.initialize(userObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in the base class field mRootView as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchField = (ClearableEditText) view.findViewById(R.id.et_search);
        searchField.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String text) {
                if (adapter != null) {
                    adapter.setFilterString(text);
                    // filter() runs after the new string is set, so the list is filtered by the
                    // latest text on every change.
                    adapter.filter();

                    // Emptying the search text also hides the soft keyboard.
                    if (TextUtils.isEmpty(text)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchField);
                    }
                }
            }
        });

        searchField.setOnFocusChangeListener(this);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;

                if (adapter == null) {
                    return;
                }
                // Only the idle state clears the scrolling flag and refreshes the list once; touch
                // scrolling and flinging both set it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setScrolling(false);

                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Runs last, once the list and search field are wired, so results delivered by the fetch
        // land in a ready adapter.
        presenter.onViewCreate(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (position > getListAdapter().getCount()) {
            return;
        }
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());
        final UserBinder userBinder = (UserBinder) getListAdapter().getItem(position);
        // A null item at the tapped position ends the click without opening anything.
        if (userBinder == null) {
            return;
        }
        openBinder(userBinder);
    }

    @Override
    public void showSharedBinders(List sharedBinders) {
        if (adapter != null && sharedBinders != null) {
            // addAll appends, so each call adds to what the adapter already holds; the null list
            // sent on a fetch error adds nothing.
            adapter.addAll(sharedBinders);
        }
    }

    private void openBinder(UserBinder binder) {
        // A binder with no id cannot be opened and is ignored.
        if (binder == null || TextUtils.isEmpty(binder.getBinderId())) {
            return;
        }
        // Opening happens only when the host has registered an open-chat listener; otherwise the
        // tap does nothing.
        if ((MXUICustomizer.getOpenChatEventListener() != null)) {
            Bundle options = new Bundle();
            // The options carry target view 0 and a UserBinderVO copy of the binder wrapped with
            // Parceler, passed along with the binder id.
            options.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(binder);
            options.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(binder.getBinderId(), options);
            // After the hand-off the adaptive UI for this activity is torn down, the same step
            // onClose takes.
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Only the left text button closes the screen; clicks on other views do nothing.
        if (v.getId() == R.id.btn_left_text) {
            onClose();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView navigationBar) {
                navigationBar.setTitle(R.string.Shared_Binders);
                navigationBar.showBackButton(R.string.Back);
                navigationBar.hideRightFlipper();
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the keyboard; gaining focus leaves it as it is.
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
        }
    }

    protected UserObject toUserObject(EntityVO vo) {
        // The user is built from the entity's object id and item id; a null entity gives a null
        // user.
        if (vo != null) {
            return new UserObject(vo.getObjectId(), vo.getItemId());
        }
        return null;
    }

}
