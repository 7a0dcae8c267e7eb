package app.category;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.shelf.CategoryAddBindersView;
import com.belrazo.binder.ui.shelf.CategoryMgrView;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.chooser.SelectBinderPresenterImpl;

/**
 * Categories as CreateCategoryFragment and CategoryAddBindersFragment make them: the picked
 * binders go into a new category named by the topic, the manage screen lists it, and the add
 * screen for that category no longer offers the binders already in it.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest {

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
    public void newCategoryTakesPickedBinders() {
        if (!ChatClient.isLinked()) {
            ChatClient.linkWithAccessToken("category-token", new ApiCallback<ChatClientDelegate>() {
                @Override
                public void onCompleted(ChatClientDelegate delegate) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    throw new AssertionError(errorMsg);
                }
            });
            idle();
        }
        SelectBinderPresenterImpl select = new SelectBinderPresenterImpl();
        select.initialize(null);
        select.onViewCreate(view(SelectBinderView.class));
        select.createBinder("Sorted");
        idle();
        UserBinder binder = (UserBinder) calls.get("onNewBinderCreateSuccess")[0];
        select.cleanup();

        CategoryAddBindersPresenterImpl create = new CategoryAddBindersPresenterImpl();
        create.setTopic("Work");
        create.initialize(null);
        create.onViewCreate(view(CategoryAddBindersView.class));
        idle();
        assertTrue(ids((List<UserBinder>) calls.get("setItems")[0]).contains(binder.getBinderId()));
        create.onCompleted(Collections.singletonList(binder));
        idle();
        assertNotNull(calls.get("close"));
        create.cleanup();

        CategoryMgrPresenterImpl manage = new CategoryMgrPresenterImpl();
        manage.initialize(null);
        manage.onViewCreate(view(CategoryMgrView.class));
        idle();
        UserCategory work = null;
        for (UserCategory category : (List<UserCategory>) calls.get("setListItems")[0]) {
            if ("Work".equals(category.getName())) {
                work = category;
            }
        }
        assertNotNull(work);
        manage.cleanup();

        CategoryAddBindersPresenterImpl add = new CategoryAddBindersPresenterImpl();
        add.initialize(work);
        add.onViewCreate(view(CategoryAddBindersView.class));
        idle();
        assertFalse(ids((List<UserBinder>) calls.get("setItems")[0]).contains(binder.getBinderId()));
        add.cleanup();
    }

    private static List<String> ids(List<UserBinder> binders) {
        List<String> ids = new java.util.ArrayList<>();
        for (UserBinder b : binders) {
            ids.add(b.getBinderId());
        }
        return ids;
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
