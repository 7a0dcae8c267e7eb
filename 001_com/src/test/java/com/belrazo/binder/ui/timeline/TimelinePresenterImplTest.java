/*
 * Drives TimelinePresenterImpl through a view that records each callback by name, to check which
 * view method a row tap or the settings menu reaches. The presenter is built with null and then
 * bound to the recording view by onViewCreate before any tap, so its calls land in that view's
 * list in order. The test reads the list by index, so each action must add exactly one entry.
 */
package com.belrazo.binder.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A tap on a timeline row (TimelineListFragment.onItemClick) goes to the presenter, which opens
 * the binder, a meet's details, or the subscription list.
 */
public class TimelinePresenterImplTest {

    /**
     * Each callback appends a fixed tag to calls. The three that open or show a binder also keep
     * that binder in opened, so a check can see both which method ran and with which object.
     * showProgress and hideProgress record nothing, so progress calls cannot shift the indices the
     * test reads.
     */
    private static class RecordingView implements TimelineView {
        final List<String> calls = new ArrayList<>();
        UserBinder opened;

        @Override public void setListItems(List<UserBinder> binders) { calls.add("setListItems"); }
        @Override public void notifyItemsAdded(List<UserBinder> binders) { calls.add("added"); }
        @Override public void notifyItemsUpdated(List<UserBinder> binders) { calls.add("updated"); }
        @Override public void notifyItemsDeleted(List<UserBinder> binders) { calls.add("deleted"); }
        @Override public void notifySubscriptionsUpdated() { calls.add("subscriptionsUpdated"); }
        @Override public void openSubscriptionList() { calls.add("openSubscriptionList"); }
        @Override public void openBinder(UserBinder binder) { calls.add("openBinder"); opened = binder; }
        @Override public void openMeetInfo(UserBinder meet) { calls.add("openMeetInfo"); opened = meet; }
        @Override public void showBinderSettings(UserBinder binder) { calls.add("showBinderSettings"); opened = binder; }
        @Override public void updateConnectionStatus(int status) { calls.add("status"); }
        @Override public void showFilters(List<UserCategory> categories) { calls.add("showFilters"); }
        @Override public void onDeclineBinderSuccess(InviteesVO inviteesVO) { calls.add("declined"); }
        @Override public void startRing(UserBinder meet) { calls.add("ring"); }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { calls.add("error"); }
    }

    /**
     * Returns an anonymous UserBinder whose isMeet gives back the flag, so one argument picks the
     * chat or the meet branch of a tap.
     */
    private static UserBinder binder(final boolean meet) {
        return new UserBinder() {
            @Override
            public boolean isMeet() {
                return meet;
            }
        };
    }

    @Test
    public void tappedRowOpensBinderMeetOrSubscriptions() {
        // The constructor gets null here; onViewCreate must come before the taps, because the
        // results are read only from this view.
        TimelinePresenterImpl presenter = new TimelinePresenterImpl(null);
        RecordingView view = new RecordingView();
        presenter.onViewCreate(view);

        UserBinder chat = binder(false);
        presenter.onItemClick(chat);
        assertEquals("openBinder", view.calls.get(0));
        assertSame(chat, view.opened);

        UserBinder meet = binder(true);
        presenter.onItemClick(meet);
        assertEquals("openMeetInfo", view.calls.get(1));
        assertSame(meet, view.opened);

        // Tapping the presenter's own subscriptions row goes to openSubscriptionList, which leaves
        // opened untouched, so opened still holds the meet.
        presenter.onItemClick(presenter.getSubscriptionsUserBinder());
        assertEquals("openSubscriptionList", view.calls.get(2));

        // The settings menu reuses the chat binder. The size check of 4 confirms that each of the
        // four actions produced exactly one recorded call and no other recorded callback ran.
        presenter.onMenuSettings(chat);
        assertEquals("showBinderSettings", view.calls.get(3));
        assertEquals(4, view.calls.size());
    }
}
