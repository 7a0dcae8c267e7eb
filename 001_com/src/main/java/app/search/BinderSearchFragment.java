/*
 * Search screen scoped to one binder, built on BaseSearchFragment. onCreate unwraps the "entity"
 * argument into a BinderObject and hands it to both the base class and the presenter.
 * onViewCreated optionally adds Mentions and Bookmarks shortcut rows, behind a feature flag, and
 * then attaches the view. search forwards queries to the presenter, which reports counts back
 * through the show*Count methods that relabel those rows and the result tabs. The result tabs are
 * messages, pages and, behind a second flag, to-dos.
 */
package app.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.search.binder.BinderSearchPresenter;
import com.belrazo.binder.ui.search.binder.BinderSearchView;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import app.binder.share.SearchFilterItem;
import app.mentions.BaseSearchFragment;
import app.mentions.SearchTagAdapter;

public class BinderSearchFragment extends BaseSearchFragment<BinderObject> implements BinderSearchView {
    private BinderSearchPresenter presenter;

    private SearchTagAdapter tagAdapter;

    private SearchFilterItem mentionsItem;
    private SearchFilterItem bookmarksItem;

    /**
     * The click handler switches on row ids 0 and 1, the same numbers given to the mentions and
     * bookmarks items here.
     */
    private void setupSearchTags() {
        tagAdapter = new SearchTagAdapter(getContext());
        mentionsItem = new SearchFilterItem(0, R.drawable.mentioned_me);
        mentionsItem.setTitle(ApplicationDelegate.getString(R.string.Mentions));
        tagAdapter.add(mentionsItem);
        bookmarksItem = new SearchFilterItem(1, R.drawable.favorites_items);
        bookmarksItem.setTitle(ApplicationDelegate.getString(R.string.Bookmarks));
        tagAdapter.add(bookmarksItem);

        resultList.setAdapter(tagAdapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                switch ((int) id) {
                    case 0:
                        openMentions();
                        break;
                    case 1:
                        openBookmarks();
                        break;
                }
            }
        });

    }

    //must give a default construction.
    public BinderSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BinderSearchPresenterImpl();
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object object = Parcels.unwrap(bundle.getParcelable("entity"));
            // A missing or wrong-typed argument leaves the entity unset and the presenter
            // uninitialized, though the presenter still exists for onViewCreated.
            if (!(object instanceof BinderObjectVO)) {
                return;
            }
            BinderObject binder = ((BinderObjectVO) object).toBinderObject();
            super.setEntity(binder);
            presenter.initialize(binder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mentionsItem, bookmarksItem and tagAdapter exist only when this flag is on, which is why
        // the two tag count methods check the same flag before touching them.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            setupSearchTags();
        }
        // Attached after the tags exist, so any count callback made during attachment finds them
        // set.
        presenter.onViewCreate(this);
    }


    @Override
    protected void search(String keyword, long start, long end, int time_filter) {
        if (presenter != null) {
            presenter.search(keyword, start, end, time_filter);
        }
    }

    @Override
    protected List getTabFragments() {
        // The order fixes the tab indices 0, 1 and 2 that the show*ResultCount methods write to
        // and that getTabTitleIds labels. The to-do tab is added only under its flag, while the
        // title array always has three entries.
        List list = new ArrayList();
        ListFragment feedResultView = new FeedResultView();
        feedResultView.setArguments(buildEntityArguments());
        list.add(feedResultView);

        ListFragment pageandFileResult = new PageFileResultView();
        pageandFileResult.setArguments(buildEntityArguments());
        list.add(pageandFileResult);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_todo)) {
            ListFragment todoSearchFragment = new TodoSearchHandler();
            todoSearchFragment.setArguments(buildEntityArguments());
            list.add(todoSearchFragment);
        }

        return list;
    }

    @Override
    protected int[] getTabTitleIds() {
        return new int[]{R.string.Messages, R.string.Pages, R.string.To_Do_};
    }


    @Override
    public void showMentionsCount(int count) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // For example, a count of 3 gives the Mentions text followed by "(3)" with no
                // space, unlike the tab labels, which put a space before the count.
                mentionsItem.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
            } else {
                mentionsItem.setTitle(ApplicationDelegate.getString(R.string.Mentions));
            }
            tagAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showStarredItemsCount(int count) {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                bookmarksItem.setTitle(ApplicationDelegate.getString(R.string.Bookmarks) + "(" + count + ")");
            } else {
                bookmarksItem.setTitle(ApplicationDelegate.getString(R.string.Bookmarks));
            }
            tagAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showMessagesResultCount(int count) {
        // The tab-count check keeps getTabAt in range; showTodoResultCount needs more than two
        // tabs, so it leaves labels alone when the to-do tab was not added.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0) {
                tabLayout.getTabAt(0).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Messages), count));
            } else {
                tabLayout.getTabAt(0).setText(ApplicationDelegate.getString(R.string.Messages));
            }
        }

    }

    @Override
    public void showPagesResultCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.Pages), count));
            } else {
                tabLayout.getTabAt(1).setText(ApplicationDelegate.getString(R.string.Pages));
            }
        }

    }

    @Override
    public void showTodoResultCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 2) {
            if (count > 0) {
                tabLayout.getTabAt(2).setText(String.format("%s (%d)", ApplicationDelegate.getString(R.string.To_Do_), count));
            } else {
                tabLayout.getTabAt(2).setText(ApplicationDelegate.getString(R.string.To_Do_));
            }
        }

    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The presenter is released before the fragment's own teardown.
            presenter.cleanup();
        }
        super.onDestroy();
    }
}
