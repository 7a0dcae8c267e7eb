package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.search.binder.BinderSearchView;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.binder.share.SearchItem;

/**
 * The binder search as its screen joins it: a word of a message posted in the binder is counted
 * on the Messages tab, and the Messages list, which hears the same query, lists that message.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderSearchPresenterImplTest {

    private final Object[] result = new Object[1];
    private int messagesCount = -1;

    private Interactor.Callback keep() {
        return new Interactor.Callback() {
            @Override
            public void onCompleted(Object value) {
                result[0] = value;
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        };
    }

    private final BinderSearchView screen = new BinderSearchView() {
        @Override public void showMentionsCount(int count) { }
        @Override public void showStarredItemsCount(int count) { }
        @Override public void showMessagesResultCount(int count) { messagesCount = count; }
        @Override public void showPagesResultCount(int count) { }
        @Override public void showTodoResultCount(int count) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void aPostedMessageIsFoundCountedAndListed() {
        StandInServer.get().reset();
        StandInServer.get().signIn("alice", "org1");
        new UserBindersInteractorImpl().createBinder("Project", keep());
        shadowOf(Looper.getMainLooper()).idle();
        BinderObject binder = new BinderObject(((UserBinder) result[0]).getBinderId(), "");
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        feeds.sendTextMessage("The launch plan is ready", null, null, null, keep());
        shadowOf(Looper.getMainLooper()).idle();
        BinderFeed posted = (BinderFeed) result[0];
        feeds.sendTextMessage("Lunch at noon", null, null, null, keep());
        shadowOf(Looper.getMainLooper()).idle();

        // The Messages tab, with the "entity" argument BinderSearchFragment gives it.
        BinderObjectVO vo = new BinderObjectVO();
        vo.setObjectId(binder.getObjectId());
        vo.setItemId(binder.getId());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(vo));
        FeedResultView messages = new FeedResultView();
        messages.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, messages).commitNow();

        BinderSearchPresenterImpl presenter = new BinderSearchPresenterImpl();
        presenter.initialize(binder);
        presenter.onViewCreate(screen);
        presenter.search("launch");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, messagesCount);
        // The binder's root row, then the one message found.
        assertEquals(2, messages.adapter.getCount());
        SearchItem row = (SearchItem) messages.adapter.getItem(1);
        assertEquals(posted.getId(), ((BinderFeed) row.data).getId());
        assertSame(SearchItem.ItemType.ItemBinderFeed, row.itemType);
        presenter.onViewDestroy();
        presenter.cleanup();
    }
}
