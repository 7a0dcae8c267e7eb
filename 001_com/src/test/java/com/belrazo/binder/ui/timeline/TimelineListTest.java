package com.belrazo.binder.ui.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.conversation.settings.BinderInfoEditView;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.binder.edit.BinderInfoEditPresenterImpl;
import app.chooser.SelectBinderPresenterImpl;

import todo.UserSteps;

/**
 * The timeline tab lists the user's binders and hears of them live: a binder created elsewhere
 * is added to the list, and one renamed in its settings is updated there under its new title.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineListTest {

    private final Map<String, Object[]> calls = new HashMap<>();

    @SuppressWarnings("unchecked")
    private <V> V view(Class<V> type) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            calls.put(m.getName(), args == null ? new Object[0] : args);
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsBindersAndFollowsNewAndRenamedOnes() {
        UserSteps.signIn("timeline-token");
        TimelinePresenterImpl timeline = new TimelinePresenterImpl(null);
        timeline.initialize(null);
        timeline.onViewCreate(view(TimelineView.class));
        idle();
        assertNotNull(calls.get("setListItems"));

        SelectBinderPresenterImpl select = new SelectBinderPresenterImpl();
        select.initialize(null);
        select.onViewCreate(view(SelectBinderView.class));
        select.createBinder("Fresh");
        idle();
        UserBinder binder = (UserBinder) calls.get("onNewBinderCreateSuccess")[0];
        select.cleanup();
        List<UserBinder> added = (List<UserBinder>) calls.get("notifyItemsAdded")[0];
        assertEquals(binder.getBinderId(), added.get(0).getBinderId());

        BinderInfoEditPresenterImpl edit = new BinderInfoEditPresenterImpl();
        edit.initialize(binder);
        edit.onViewCreate(view(BinderInfoEditView.class));
        idle();
        edit.updateBinderName("Fresh Name");
        idle();
        edit.cleanup();
        UserBinder updated = ((List<UserBinder>) calls.get("notifyItemsUpdated")[0]).get(0);
        assertEquals(binder.getBinderId(), updated.getBinderId());
        assertEquals("Fresh Name", timeline.getTitle(updated));
        timeline.cleanup();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
