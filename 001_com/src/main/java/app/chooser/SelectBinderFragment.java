/*
 * Shows a searchable list of the user's binders and routes the binder the user taps to a follow-up
 * screen. In onCreate the fragment builds its row adapter and creates and initializes its own
 * presenter. onViewCreated wires the search box and scroll listener, then attaches this view to
 * the presenter, which starts loading. Each result from the presenter arrives in updateBinders.
 * That method may open a lone binder at once, then filters the collection before filling the
 * adapter. selectBinder copies the fragment arguments, adds the chosen binder, and pushes a
 * folder, page or file chooser depending on argument flags.
 */
package app.chooser;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.BasePresenterFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenter;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.common.ToolKit;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import app.folderchooser.SelectFolderFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class SelectBinderFragment extends BasePresenterFragment<SelectBinderPresenter> implements SimpleBarConfigurationFactory, View.OnClickListener, View.OnFocusChangeListener, SelectBinderView {

    /**
     * Created in onCreate and set to null in onDestroy, so callbacks that can run late check it
     * for null first.
     */
    protected BinderAdapter binderAdapter;
    /**
     * Owned by this fragment: created and initialized in onCreate and cleaned up in onDestroy.
     * Subclasses call it directly.
     */
    protected SelectBinderPresenter presenter2;
    /**
     * Read once in onCreate and also handed to the adapter. updateBinders removes the binder with
     * this id when the current binder is hidden.
     */
    private String sourceBoardId = null;
    /**
     * Built from the "UserBinderVO" argument and used only to prefill the name in the
     * create-binder dialog.
     */
    private UserBinder currentBinder = null;
    private ClearableEditText searchEditText;
    /** The one binder offered was already opened: a second answer of the list must not open it again. */
    private boolean selectedDirectly = false;

    public SelectBinderFragment() {
    }

    /**
     * Returns null when there are no arguments or when the "sourceBoardId" key is absent.
     */
    private String getSourceBoardId() {
        if (getArguments() == null)
            return null;
        return getArguments().getString("sourceBoardId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBoardId = getSourceBoardId();
        currentBinder = getBinderFromArguments();
        // newView inflates a row and stores its views in a ViewHolder tag. bindView reads that tag
        // back, so every row must come from newView.
        binderAdapter = new BinderAdapter(getActivity()) {
            @Override
            protected void bindView(View view, Context context, int position) {
                UserBinder binder = (UserBinder) getItem(position);
                if (binder == null)
                    return;

                ViewHolder holder = (ViewHolder) view.getTag();

                String displayTitle = BinderUtil.getDisplayTitle(binder);
                holder.title.setText(TextUtils.isEmpty(displayTitle) ? "" : displayTitle);
                // Rows with access type 200 or above get black text, and all others use the
                // mxCommon5 color.
                holder.title.setTextColor(ApplicationDelegate.getColor(isViewer(binder) ? android.R.color.black : R.color.mxCommon5));
                holder.cover.showCover(binder);
                // Goes through the overridable isAccessoryVisible, so a subclass can hide the icon
                // without changing isViewer.
                holder.accessory.setVisibility(isAccessoryVisible(binder) ? View.VISIBLE : View.GONE);
            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
                ViewHolder holder = new ViewHolder();
                holder.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.accessory = (ImageView) view.findViewById(R.id.accessory);
                view.setTag(holder);
                // Registers the row with ImageRecycler. onDestroy releases these rows through
                // recycleAdapterView.
                ImageRecycler.addAdapterView(this, view);
                return view;
            }
        };
        binderAdapter.setSourceBoardId(this.sourceBoardId);
        setListAdapter(binderAdapter);

        // The presenter is created and initialized before any view exists, and initialize
        // registers it on the event bus. The view is attached later, in onViewCreated, and
        // onDestroy cleans the presenter up.
        presenter2 = new SelectBinderPresenterImpl();
        this.presenter2.initialize(null);
    }

    /**
     * Also gates selectBinder, so overriding it changes which taps lead anywhere as well as which
     * rows show the icon.
     */
    protected boolean isAccessoryVisible(UserBinder binder) {
        return isViewer(binder);
    }

    /**
     * A null binder is false. An access type of 200 or higher is true, for example 200 or 300,
     * while 100 is false.
     */
    protected boolean isViewer(UserBinder binder) {
        return binder != null && binder.getAccessType() >= 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Images are released while the adapter reference still exists. Afterwards the adapter is
        // dropped and the presenter cleaned up, which unregisters it from the event bus.
        ImageRecycler.recycleAdapterView(binderAdapter);
        binderAdapter = null;
        presenter2.cleanup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the base class field as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        // Every text change resets the adapter's filter string and reruns the filter. When the
        // text becomes empty, the keyboard is also hidden.
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextCleared() {

            }

            @Override
            public void onTextChanged(String text) {
                if (binderAdapter != null) {
                    binderAdapter.setFilterString(text);
                    binderAdapter.filter();
                    if (TextUtils.isEmpty(text)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }
        });
        searchEditText.setOnFocusChangeListener(this);

        // While the list moves, the adapter is marked as scrolling. When the list goes idle, the
        // flag is cleared and notifyDataSetChanged makes the visible rows bind again.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;

            public void onScrollStateChanged(AbsListView listView, int scrolls) {
                this.scrollState = scrolls;
                if (binderAdapter == null) {
                    return;
                }

                if (scrolls == SCROLL_STATE_IDLE) {
                    binderAdapter.setScrolling(false);
                    binderAdapter.notifyDataSetChanged();
                } else {
                    binderAdapter.setScrolling(true);
                }
            }

            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // Attached last, after the listeners exist, because the presenter's onViewCreate
        // immediately shows progress and starts a load.
        presenter2.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This starts a second load after the one begun from onViewCreated. Each result replaces
        // the list in updateBinders.
        loadBinders();
    }

    protected void loadBinders() {
        if (presenter2 != null)
            presenter2.loadBinders();
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // Positions past the adapter's count are ignored. Null items are skipped below.
        if (position > getListAdapter().getCount())
            return;
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());

        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null)
            return;

        selectBinder(binder);
    }

    /**
     * The isAccessoryVisible gate means that, in this class, only binders with access type 200 or
     * above move on.
     */
    protected void selectBinder(UserBinder binder) {
        if (!isAccessoryVisible(binder)) {
            Log.w("select_binder_fragment", "onBoardSelected(), you're viewer!");
            return;
        }
        // The outgoing bundle carries every original argument, such as action_id and the show
        // flags, so the next screen sees the same options. "UserBinderVO" is replaced with the
        // tapped binder.
        Bundle bundle = new Bundle();
        Bundle tmp = getArguments();
        if (tmp != null) {
            bundle.putAll(tmp);
        }
        bundle.remove("UserBinderVO");
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));

        // Only the first matching branch runs: folders, then pages, then files. With no arguments
        // at all, the files chooser opens, because shouldShowFiles defaults to true. If arguments
        // exist but set none of the three flags, nothing is pushed.
        if (isOnlyShowFolders()) {
            SelectFolderFragment fragment = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), fragment, bundle, true, SelectFolderFragment.TAG);
        } else if (shouldShowPages()) {
            // Only the page and file choosers also receive binder_id.
            bundle.putString("binder_id", binder.getBinderId());
            SelectPageFragment dialog = new SelectPageFragment();
            UIDevice.pushFragment(getActivity(), dialog, bundle, true);
        } else if (shouldShowFiles()) {
            bundle.putString("binder_id", binder.getBinderId());
            SelectFilesFragment dialog = new SelectFilesFragment();
            UIDevice.pushFragment(getActivity(), dialog, bundle, true);
        }
    }

    /**
     * Defaults to true only when there are no arguments. If arguments exist without "show_files",
     * the result is false.
     */
    private boolean shouldShowFiles() {
        if (getArguments() == null)
            return true;
        else
            return getArguments().getBoolean("show_files", false);
    }

    private boolean shouldShowPages() {
        if (getArguments() == null)
            return false;
        else
            return getArguments().getBoolean("show_pages", false);
    }

    private boolean shouldShowBinderDirectly() {
        if (getArguments() == null)
            return false;
        else
            return getArguments().getBoolean("show_binder_directly", false);
    }

    /**
     * Returns 0 when there are no arguments or when "action_id" is missing, because Bundle.getInt
     * defaults to 0.
     */
    private int getActionId() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("action_id");
    }

    /**
     * The filter can be null, and updateBinders then skips the chats filtering step.
     */
    private ToolKit.ChatsFilter getChatsFilter() {
        return ToolKit.getSelectChatsFilter();
    }

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private boolean isOnlyShowFolders() {
        if (getArguments() == null)
            return false;
        else
            return getArguments().getBoolean("only_show_folders");
    }

    /**
     * Returns null when arguments are missing or carry no "UserBinderVO".
     */
    private UserBinder getBinderFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO binderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (binderVO != null) {
            return binderVO.toUserBinder();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // btn_right_text is the Cancel button set up in getBarConfiguration. Pressing it closes
        // the adaptive UI.
        if (v.getId() == R.id.btn_right_text) {
            closeAdaptiveUI();
        }
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Only the dialog tagged "create_binder_dlg" gets custom content. For any other tag this
        // returns null.
        if ("create_binder_dlg".equals(dialog.getTag())) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText binder_name_edit = (EditText) contentView.findViewById(R.id.editText);

            if (currentBinder != null) {
                String text = getString(R.string._s_Copy, currentBinder.getName());
                binder_name_edit.setText(text);
                // The prefilled copy name, built from the current binder's name, is fully
                // selected, so typing replaces it.
                binder_name_edit.setSelection(0, text.length());
            }

            return contentView;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("create_binder_dlg".equals(dialog.getTag())) {
            // The name is read from the dialog's own view. An empty name creates nothing, but the
            // keyboard is hidden in either case.
            EditText binder_name_edit = (EditText) dialog.getDialog().findViewById(R.id.editText);
            String board_name = binder_name_edit.getText().toString();
            if (!(TextUtils.isEmpty(board_name))) {
                if (presenter2 != null)
                    presenter2.createBinder(board_name);
            }
            UIDevice.hideSoftKeyboard(getActivity(), binder_name_edit);
        }

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean hasLeftSwitcher) {
        // The Cancel text shown on the right is handled by onClick through btn_right_text.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView view) {
                view.setTitle(R.string.Select_Binder);
                view.hideLeftSwitcher();
                view.showRightTextRegular(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard only when focus is lost, not when it is gained.
        if (!hasFocus)
            AndroidUtils.hideSoftKeyboard(getActivity(), v);
    }

    protected boolean shouldShowCurrentBinder() {
        // The feature flag wins over any argument. When the flag is on, the binder is shown unless
        // "show_current_binder" is false, and it is shown when there are no arguments.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select))
            return false;

        if (getArguments() == null)
            return true;
        else
            return getArguments().getBoolean("show_current_binder", true);
    }

    @Override
    public void updateBinders(Collection binders) {
        // The lone binder is opened before any filtering, so it may still be refused by
        // selectBinder's gate. selectedDirectly keeps a later reload from opening it again, and
        // the list is still filled below.
        if (binders != null && binders.size() == 1 && shouldShowBinderDirectly() && !selectedDirectly) {
            selectedDirectly = true;
            for (Object item : binders) {
                UserBinder binder = (UserBinder) item;
                selectBinder(binder);
            }
        }

        binderAdapter.clear();

        // Hide the binder the action was started from
        if (!shouldShowCurrentBinder() && binders != null) {
            // Only the first binder whose id matches is removed, and it is removed from the
            // collection the caller passed in. Nothing is removed when sourceBoardId is empty.
            for (Iterator<UserBinder> iterator = binders.iterator(); iterator.hasNext(); ) {
                UserBinder binder = iterator.next();
                if (!TextUtils.isEmpty(sourceBoardId) && TextUtils.equals(binder.getBinderId(), sourceBoardId)) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (binders != null && binders.size() > 0) {
            // Example: with [A access 300, B access 100] and the source already removed, only A
            // remains.
            for (Iterator<UserBinder> iterator = binders.iterator(); iterator.hasNext(); ) {
                UserBinder binder = iterator.next();
                if (!isViewer(binder))
                    iterator.remove();
            }
        }

        ToolKit.ChatsFilter filter = getChatsFilter();
        if (filter != null) {
            Bundle extras = null;
            int actionId = getActionId();
            // The to-do copy and move actions pass copy_todo to the filter.
            if (actionId == ActionEvent.ACTION_BINDER_TODO_COPY_MOVE || actionId == ActionEvent.ACTION_COPY_TODO_TO) {
                extras = new Bundle();
                extras.putBoolean("copy_todo", true);
            }
            // Binders are converted to chats, filtered, and converted back. If the filter returns
            // null, the already-filtered binders are kept.
            List chats = filter.filter(UserBinderUtils.convertUserBinders2Chats(new ArrayList<>(binders)), extras);
            if (chats != null) {
                binders = UserBinderUtils.convertChats2UserBinders(chats);
            }
        }

        if (binders != null) {
            binderAdapter.addAll(binders);
        }
        // The adapter is refreshed and notified even when nothing was added, so the rows always
        // match the cleared or refilled data.
        binderAdapter.refresh();
        binderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder item) {
        // The new binder goes through the usual selection routing, and the list is reloaded so it
        // includes that binder.
        selectBinder(item);
        loadBinders();
    }

    @Override
    public void onNewBinderCreateFailed(int errCode, String message) {

    }
}
