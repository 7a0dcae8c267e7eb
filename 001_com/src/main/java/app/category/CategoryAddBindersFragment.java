/*
 * Shows a checkable list of binders that the user can add to a category, and hands loading and
 * saving to a presenter. onCreate reads the category and an optional topic from the arguments and
 * sets up the presenter. onViewCreated installs the adapter and then gives this view to the
 * presenter, which starts loading and later pushes rows in through setItems. Tapping the right bar
 * text passes the adapter's selection to the presenter, which calls close once it is finished.
 */
package app.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.BaseListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.shelf.CategoryAddBindersPresenter;
import com.belrazo.binder.ui.shelf.CategoryAddBindersView;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

import org.parceler.Parcels;

public class CategoryAddBindersFragment extends BaseListFragment implements CategoryAddBindersView, SimpleBarConfigurationFactory, View.OnClickListener {

    private CategoryAddBindersPresenter presenter;
    private CategoryBinderAdapter adapter = null;
    private String topic = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when no "UserCategoryVO" argument was passed; the arguments bundle itself
        // must be set, since getArguments() is used without a null check.
        UserCategory category = null;
        if (getArguments().containsKey("UserCategoryVO")) {
            UserCategoryVO categoryVO = Parcels.unwrap(getArguments().getParcelable("UserCategoryVO"));
            category = categoryVO.toUserCategory();
        }

        // initialize has to run before onViewCreate, because the presenter creates its interactors
        // there and loading is skipped without them.
        presenter = new CategoryAddBindersPresenterImpl();
        presenter.initialize(category);

        // When a topic is given, the presenter creates a new category with that name on completion
        // instead of using the passed category.
        if (getArguments().containsKey("initial_topic")) {
            topic = getArguments().getString("initial_topic");
            presenter.setTopic(topic);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_add_binders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before presenter.onViewCreate, since loading starts there and
        // setItems drops any items that arrive while the adapter is null.
        adapter = new CategoryBinderAdapter(getActivity());
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching from the presenter before super tears the view down keeps late interactor
        // callbacks from reaching a destroyed view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isDualPanel) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.Select);
                barView.showRightTextRegular(R.string.Completed);
                barView.showBackButton(R.string.Back);
                // The left switcher is only kept when the screen was opened with a topic.
                if (TextUtils.isEmpty(topic)) {
                    barView.hideLeftSwitcher();
                }
            }
        };
    }


    @Override
    public void setItems(List items) {
        if (adapter != null && items != null) {
            // Notifications are paused so that clear, addAll and sort trigger a single refresh at
            // the end, not one per step.
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(items);
            adapter.sortBinders();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (R.id.btn_right_text == id) {
            if (presenter != null && adapter != null) {
                // The adapter's own selection list is passed by reference, not copied.
                presenter.onCompleted(adapter.getSelectedBinders());
            }
        } else if (R.id.btn_left_text == id) {
            onBack();
        }
    }

    public void destroyAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    protected void onBack() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * The presenter calls this once assignments finish, or right away when there is nothing to
     * assign.
     */
    @Override
    public void close() {
        destroyAdaptiveUi();
    }
}
