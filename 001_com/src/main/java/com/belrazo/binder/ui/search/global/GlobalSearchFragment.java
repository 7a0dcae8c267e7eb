/*
 * Shows global search results as an expandable list of binders whose inner matches are fetched
 * only when a binder row is expanded. The presenter sends binder lists to onSearchRequestSuccess,
 * which either rebuilds the adapter or merges into it. Expanding a row calls
 * presenter.searchInBinder, and its reply reaches onBinderSearchRequestSuccess, which builds child
 * rows and attaches them under that binder. The cursors and page number from the last binder-list
 * result are kept and passed on with every in-binder search. Taps go to the search controller's
 * listeners when they are set, and otherwise to Navigator or the event bus.
 */
package com.belrazo.binder.ui.search.global;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import app.mentions.SearchResultFragment;
import app.globalsearch.BindersResultPresenterImpl;
import app.binder.share.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchFragment extends SearchResultFragment implements BindersResultView, SearchResultsAdapter.OnItemViewsClickListener {
    private static final String TAG = "a";

    private BindersResultPresenter presenter;
    private SearchResultsAdapter adapter;

    /**
     * Paging state from the latest binder-list result. It is overwritten on every
     * onSearchRequestSuccess and sent unchanged with each searchInBinder call; the short overload
     * resets all three to 0.
     */
    private long feedCursor;
    private long pageCursor;
    private int searchPage = 1;

    /**
     * Child rows taken out of the list when their binder comes back in an appended result. New
     * ids count them too, so they stay above every id still listed.
     */
    private int removedRows;

    /**
     * Looked up by name in onCreate. When it or one of its listeners is null, each open path below
     * falls back to navigation inside the app.
     */
    private GlobalSearchControllerImpl searchController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new BindersResultPresenterImpl();
        // The presenter exists from onCreate on, but it is only bound to this view in
        // onViewCreated, after the adapter that its callbacks write into has been created.
        presenter.initialize(null);

        searchController = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Released before super.onDestroy, so the presenter stops delivering into a fragment
            // that is going away.
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new SearchResultsAdapter(getActivity());
        adapter.setItemViewsClickListener(this);
        // The listener has to be set before results arrive so that expand controls on rows reach
        // onExpandViewClicked.
        getListView().setAdapter(adapter);

        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row type decides the action. Child rows depend on item.parent being the binder row
        // whose data is a UserBinder.
        SearchItem item = (SearchItem) adapter.getItem(position);
        switch (item.itemType) {
        case ItemBinder:
            // An expanded binder row opens the binder. A collapsed one behaves like its expand
            // control, which fetches its contents first if they have not been loaded.
            if (item.isExpanded()) {
                openBinder((UserBinder) item.data);
            } else {
                onExpandViewClicked(v, position);
            }
            break;
        case ItemBinderFeed:
            // Step 1: check whether it has the access right
            BinderFeed feed = (BinderFeed) item.data;
            // mepol stays null when there is no controller or it has no such listener, and the
            // check is still run with null.
            EventListener mepol = null;
            if (searchController != null && searchController.getMessageHistoryBeyondPermissionEventListener() != null) {
                mepol = searchController.getMessageHistoryBeyondPermissionEventListener();
            }
            // A true result ends the tap here and the feed is not opened.
            if (UserCapUtil.checkCObjectFeedLimitation(feed, mepol)) {
                return;
            }
            // step 2: open feed
            openFeed(feed);
            break;
        case ItemBinderPage:
            openPageInBinder((UserBinder) item.parent.data, (BinderPage) item.data);
            break;
        case ItemBinderFile:
            openFileInBinder((UserBinder) item.parent.data, (BinderFile) item.data);
            break;
        case ItemBinderTodo:
            openTodo((UserBinder) item.parent.data, (BinderTodo) item.data);
            break;
        case ItemBinderUser:
            BinderMember member = (BinderMember) item.data;
            if (presenter != null) {
                // A member row starts a conversation through the presenter, using the member's
                // e-mail and user id.
                presenter.startConversation(member.getEmail(), member.getUserId());
            }
            break;
        case ItemBinderTransaction:
            openTransaction((UserBinder) item.parent.data, (BinderTransaction) item.data);
            break;
        default:
            break;
        }
    }

    @Override
    public void onSearchRequestSuccess(List binders, String keyword, boolean appended) {
        // Forwards with zero cursors and page 0, so the next in-binder search starts from those
        // values.
        onSearchRequestSuccess(binders, keyword, appended, 0, 0, 0);
    }

    @Override
    public void onSearchRequestSuccess(List binders, String keyword, boolean appended, long feedCursor, long pageCursor, int searchPage) {
        // The paging state is stored first, before and regardless of whether the result is merged
        // or replaces the list.
        this.feedCursor = feedCursor;
        this.pageCursor = pageCursor;
        this.searchPage = searchPage;

        // Merge path: unknown binders become new rows, and binders already listed are collapsed
        // and lose their child rows because their contents will be fetched again. Every binder in
        // the reply ends up ready to load, so its next expand calls searchInBinder.
        if (appended) {
            List<SearchItem> binderItems = adapter.getBinderItems();
            // Ids continue after the adapter's current total and the removed rows so they don't
            // collide with existing rows.
            int itemId = adapter.getTotalCount() + removedRows;
            int binderSectionId = adapter.getBinderSectionId();
            int binderLevel = adapter.getBinderSection().getLevel() + 1;
            for (Object obj : binders) {
                UserBinder binder = (UserBinder) obj;
                SearchItem parent = findItemForBinder(binder);
                if (parent == null) {
                    parent = new SearchItem(itemId, BinderUtil.getDisplayTitle(binder), true, false, binderSectionId, binderLevel, false);
                    parent.data = binder;
                    parent.itemType = SearchItem.ItemType.ItemBinder;
                    parent.sectionType = SearchItem.SectionType.SectionBinder;
                    parent.keyword = keyword;
                    binderItems.add(parent);
                    ++itemId;
                } else {
                    parent.setExpanded(false);
                    // The loop walks backwards so that remove(i) never shifts an index not yet
                    // visited. With children at 3 and 4, index 4 goes first and 3 stays valid.
                    // Each removal bumps removedRows so later ids skip past it.
                    for (int i = binderItems.size() - 1; i >= 0; --i) {
                        if (binderItems.get(i).parent == parent) {
                            binderItems.remove(i);
                            ++removedRows;
                        }
                    }
                }
                // This is set for new and existing binders alike.
                parent.loadState = SearchItem.LoadState.ItemReadyToLoad;
            }
            adapter.sortBinders();
            adapter.getBinderSection().loadState = SearchItem.LoadState.ItemLoaded;
            // The count covers every entry in the binder list, including child rows still attached
            // to other binders, because children are added to that same list.
            adapter.getBinderSection().setChildCount(binderItems.size());
            adapter.appendBinders();
            adapter.notifyDataSetChanged();
        } else {
            // Replace path: all rows are cleared and rebuilt from this reply alone.
            adapter.clearAll();
            addBinderResults(binders, keyword);
            adapter.rebuildList();
        }

        // The empty state depends only on the binder list and ignores other sections.
        if (adapter.getBinderItems().isEmpty()) {
            setEmptyState(true, R.string.no_matching_results_found);
        } else {
            setEmptyState(false, "");
        }

        // Fire the event.
        ActionEvent event = new ActionEvent(154);
        // Bus subscribers receive the binder section key as the tag.
        event.setTag(adapter.getBinderSection().getKey());
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onSearchRequestFailed(int errorCode, String errorMsg, String keyword) {
    }

    @Override
    public void onBinderSearchRequestSuccess(List feeds, List pages, List files, List todos, List transactions, UserBinder binder, String keyword) {
        Log.d(TAG, "onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), keyword);

        // A reply for a binder that is no longer listed, for example after a fresh non-appended
        // search, is dropped.
        SearchItem parent = findItemForBinder(binder);
        if (parent == null) {
            return;
        }

        // This check comes before any getString call below, which throws on a fragment that is not
        // attached.
        if (!isAdded()) {
            return;
        }

        // Marked loaded before the children are built, so a later expand only toggles and does not
        // search again.
        parent.loadState = SearchItem.LoadState.ItemLoaded;

        // Children sit one level deeper than the binder and share its section id. Collapsing in
        // onExpandViewClicked relies on that deeper level to find them.
        int indent = parent.getLevel() + 1;
        int sn = parent.getSectionId();
        List<SearchItem> childItems = new ArrayList<>();
        String cba = "";
        // Child ids continue after the adapter's current total and the removed rows.
        int id = adapter.getTotalCount() + removedRows;

        // add the feed results
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_feed)) {
            for (Object obj : feeds) {
                BinderFeed feed = (BinderFeed) obj;
                // The title is "<actor first name, else name or e-mail>: <comment text>".
                cba = BinderFeedUtil.getActorFirstName(feed) + ": " + feed.getBinderComment().getText();
                SearchItem item = new SearchItem(id, cba, true, false, sn, indent, false);
                item.data = feed;
                item.sectionType = SearchItem.SectionType.SectionBinder;
                item.itemType = SearchItem.ItemType.ItemBinderFeed;
                item.loadState = SearchItem.LoadState.ItemLoaded;
                item.setExpanded(true);
                item.keyword = keyword;
                item.parent = parent;
                childItems.add(item);
                ++id;
            }
        }

        // add the transaction results
        for (Object obj : transactions) {
            // Transactions have no flag check, so they are listed whenever the reply contains
            // them.
            BinderTransaction transaction = (BinderTransaction) obj;
            cba = UserNameUtil.getActorFirstName(transaction.getCreator()) + ": " + transaction.getTitle();
            SearchItem item = new SearchItem(id, cba, true, false, sn, indent, false);
            item.data = transaction;
            item.sectionType = SearchItem.SectionType.SectionBinder;
            item.itemType = SearchItem.ItemType.ItemBinderTransaction;
            item.loadState = SearchItem.LoadState.ItemLoaded;
            item.setExpanded(true);
            item.keyword = keyword;
            item.parent = parent;
            childItems.add(item);
            ++id;
        }

        // add the page results
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_page)) {
            for (Object obj : pages) {
                BinderPage page = (BinderPage) obj;
                SearchItem item = new SearchItem(id, page.getName(), true, false, sn, indent, false);
                item.parent = parent;
                item.data = page;
                item.sectionType = SearchItem.SectionType.SectionBinder;
                item.itemType = SearchItem.ItemType.ItemBinderPage;
                item.loadState = SearchItem.LoadState.ItemLoaded;
                item.keyword = keyword;
                // If the label were "Page %1$d", the placeholder is dropped to give "Page". The
                // name is appended, then ": name" is added, or ": original document name" when the
                // name is empty.
                cba = getString(R.string.Page).replace(" %1$d", "");
                cba = String.format("%1$s %2$s", cba, page.getName());
                if (!TextUtils.isEmpty(page.getName())) {
                    cba = String.format("%1$s: %2$s", cba, page.getName());
                } else if (!TextUtils.isEmpty(page.getOriginalDocumentName())) {
                    cba = String.format("%1$s: %2$s", cba, page.getOriginalDocumentName());
                }
                item.setSubtitle(cba);
                childItems.add(item);
                ++id;
            }
        }

        // add the file results
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_file)) {
            for (Object obj : files) {
                BinderFile file = (BinderFile) obj;
                SearchItem item = new SearchItem(id, file.getName(), true, false, sn, indent, false);
                item.parent = parent;
                item.data = file;
                item.sectionType = SearchItem.SectionType.SectionBinder;
                item.itemType = SearchItem.ItemType.ItemBinderFile;
                item.loadState = SearchItem.LoadState.ItemLoaded;
                item.keyword = keyword;
                // Files with an empty name get no subtitle.
                if (!TextUtils.isEmpty(file.getName())) {
                    item.setSubtitle(file.getName());
                }
                childItems.add(item);
                ++id;
            }
        }

        // add the todo results
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_todo)) {
            for (Object obj : todos) {
                BinderTodo todo = (BinderTodo) obj;
                SearchItem item = new SearchItem(id, todo.getName(), true, false, sn, indent, false);
                item.parent = parent;
                item.data = todo;
                item.sectionType = SearchItem.SectionType.SectionBinder;
                item.itemType = SearchItem.ItemType.ItemBinderTodo;
                item.loadState = SearchItem.LoadState.ItemLoaded;
                item.keyword = keyword;
                childItems.add(item);
                ++id;
            }
        }

        // Add the member results
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_member)) {
            // Members come from the binder itself and not from the search reply. They are filtered
            // here against the keyword.
            List<BinderMember> members = (List<BinderMember>) (List) binder.getInnerBinder().getMembers();
            for (BinderMember member : members) {
                // Name first, then e-mail. Because of the else-if, a member matching both is added
                // only once.
                if (containsIgnoreCase(member.getName(), keyword)) {
                    SearchItem item = new SearchItem(id, member.getName(), true, false, sn, indent, false);
                    item.parent = parent;
                    item.data = member;
                    item.sectionType = SearchItem.SectionType.SectionBinder;
                    item.itemType = SearchItem.ItemType.ItemBinderUser;
                    item.loadState = SearchItem.LoadState.ItemLoaded;
                    item.keyword = keyword;
                    childItems.add(item);
                    ++id;
                } else if (!TextUtils.isEmpty(member.getEmail()) && containsIgnoreCase(member.getEmail(), keyword)) {
                    SearchItem item = new SearchItem(id, member.getName(), true, false, sn, indent, false);
                    item.parent = parent;
                    item.data = member;
                    item.sectionType = SearchItem.SectionType.SectionBinder;
                    item.itemType = SearchItem.ItemType.ItemBinderUser;
                    item.loadState = SearchItem.LoadState.ItemLoaded;
                    item.keyword = keyword;
                    childItems.add(item);
                    ++id;
                }
            }
        }

        // This can be 0 when every list is empty or filtered out. The binder then stays loaded
        // with no children.
        parent.setChildCount(childItems.size());

        adapter.getBinderItems().addAll(childItems);
        // The new children go to the end of the binder list; placing them under their binder is
        // left to the adapter.
        adapter.addBinderSectionChildren();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBinderSearchRequestFailed(int errorCode, String errorMsg, UserBinder binder, String keyword) {
        Log.w(TAG, "onBinderSearchRequestFailed(), code={}, message={}, keyword={}", errorCode, errorMsg, keyword);
    }

    /**
     * A linear scan that returns the first row whose data equals the binder. Only rows holding a
     * UserBinder are compared.
     */
    protected SearchItem findItemForBinder(UserBinder binder) {
        List<SearchItem> items = adapter.getBinderItems();
        for (SearchItem item : items) {
            Object obj = item.data;
            if (obj instanceof UserBinder && binder.equals(obj)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void startConversation(InviteesVO invited) {
        // Opens a new private chat with the given invitees.
        Navigator.navigateToNewPrivateChat(getActivity(), invited);
    }

    /**
     * Fills the binder list from scratch. Ids start at the adapter's current total here, and
     * removedRows is not added.
     */
    private void addBinderResults(List binders, String keyword) {
        List<SearchItem> binderItems = adapter.getBinderItems();
        binderItems.clear();
        int id = adapter.getTotalCount();
        int binderSectionId = adapter.getBinderSectionId();
        int binderLevel = adapter.getBinderSection().getLevel() + 1;
        for (Object obj : binders) {
            UserBinder binder = (UserBinder) obj;
            SearchItem item = new SearchItem(id, BinderUtil.getDisplayTitle(binder), true, false, binderSectionId, binderLevel, false);
            item.data = binder;
            item.itemType = SearchItem.ItemType.ItemBinder;
            item.sectionType = SearchItem.SectionType.SectionBinder;
            item.keyword = keyword;
            // Make sure SearchItem.isExpanded() to true
            item.setExpanded(true);
            binderItems.add(item);
            ++id;
        }
        adapter.sortBinders();
        // The section can be absent, and then no child count is recorded.
        if (adapter.getBinderSection() != null) {
            adapter.getBinderSection().setChildCount(binderItems.size());
        }
    }


    /**
     * First settles loading, then toggles. A row already loading ignores the tap. A ready row is
     * marked loading, its search is requested, and it still toggles in the same call. Its children
     * arrive later through onBinderSearchRequestSuccess.
     */
    @Override
    public void onExpandViewClicked(View view, int position) {
        SearchItem item = (SearchItem) adapter.getItem(position);
        if (!item.isLoaded()) {
            if (item.isReadyToLoad()) {
                item.loadState = SearchItem.LoadState.ItemLoading;
                // need to load the content of the binder
                if (presenter != null) {
                    presenter.searchInBinder((UserBinder) item.data, feedCursor, pageCursor, searchPage);
                }
            } else if (item.isLoading()) {
                return;
            }
        }

        // toggle the expansion state of this section item.
        if (item.isExpanded()) {
            item.setExpanded(false);
            item = (SearchItem) adapter.getItem(position);
            List<SearchItem> itemsToRemove = new ArrayList<>();
            // Collapse scans forward from the next row, collecting rows while they are strictly
            // deeper. For example, a level-1 binder at position 4 with level-2 children at 5 to 7
            // and the next binder at 8 removes rows 5, 6 and 7.
            int pos = position + 1;
            while (pos < adapter.getCount()) {
                if (item.getLevel() >= ((SearchItem) adapter.getItem(pos)).getLevel()) {
                    break;
                }
                itemsToRemove.add((SearchItem) adapter.getItem(pos));
                ++pos;
            }
            adapter.removeItems(itemsToRemove);
            adapter.notifyDataSetChanged();
        } else {
            // Expanding hands the row to the adapter, which inserts the children already stored
            // for it.
            item = (SearchItem) adapter.getItem(position);
            item.setExpanded(true);
            adapter.addChildren(item);
            adapter.notifyDataSetChanged();
        }
    }

    private void openBinder(UserBinder binder) {
        // The open-chat listener gets a chat wrapper for the binder. Without it, the binder opens
        // through Navigator.
        if (searchController != null && searchController.getOpenChatActionListener() != null) {
            searchController.getOpenChatActionListener().onAction(null, new ChatImpl(binder));
        } else {
            Navigator.navigateToBinder(getActivity(), binder);
        }
    }

    private void openFeed(BinderFeed feed) {
        if (searchController != null && searchController.getOpenFeedActionListener() != null) {
            // The feed's binder is resolved from its binder id so the listener gets a chat plus
            // the feed id. Otherwise the feed itself is posted on the bus.
            UserBinder binder = UserBinderUtils.getUserBinder(feed.getBinderId());
            searchController.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(binder), feed.getId()));
        } else {
            ActionEvent event = new ActionEvent(156);
            event.setTag(feed);
            BusProvider.getInstance().post(event);
        }
    }

    private void openPageInBinder(UserBinder binder, BinderPage page) {
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }
        // The page view only needs the binder id, carried in a fresh BinderObject.
        BinderObject obj = new BinderObject();
        obj.setObjectId(binder.getBinderId());
        Navigator.navigateToPageView(getActivity(), obj, page);

        // Page and file opens close the search screen after navigating away.
        finishAfterNavigation();
    }

    private void openTransaction(UserBinder binder, BinderTransaction transaction) {
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }
        // A transaction opens through its feed, so it follows the same listener or bus routing as
        // a feed row.
        openFeed(transaction.getFeed());
    }

    private void openFileInBinder(UserBinder binder, BinderFile file) {
        if (binder == null) {
            Log.w(TAG, "openFileToPage(), binder is null");
            return;
        }
        BinderObject obj = new BinderObject();
        obj.setObjectId(binder.getBinderId());
        Navigator.navigateToPageView(getActivity(), obj, file);

        finishAfterNavigation();
    }

    private void finishAfterNavigation() {
        Activity activity = getActivity();

        // The keyboard is hidden before the activity finishes, using the same activity that
        // getActivity returned.
        UIDevice.hideSoftKeyboard(activity);
        activity.finish();
    }

    private void openTodo(UserBinder binder, BinderTodo todo) {
        if (searchController != null && searchController.getOpenTodoActionListener() != null) {
            searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        } else {
            Navigator.navigateToSearchResult(getActivity(), binder, binder.getBinderId(), 2, null, todo);
        }
    }
}
