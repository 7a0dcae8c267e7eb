/*
 * Creates a binder named "Launch plan" for a freshly signed-in user, then opens the global search
 * activity through its own intent factory and searches for "launch" from the keyword field. The
 * results are read from the list of a child fragment of the screen, one whose class has the same
 * simple name but lives in the ui search package. The test passes when any row holds a binder
 * whose id equals the created binder's id.
 */
package app.globalsearch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binder.share.SearchItem;

/**
 * The global search screen as the timeline opens it: a keyword finds the user's binder by its
 * name on the Binders tab.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

    @Test
    public void aKeywordFindsTheBinderByName() {
        StandInServer.get().reset();
        StandInServer.get().signIn("alice", "org1");
        // One-element array so the anonymous callback can hand the created binder back; onError
        // fails the test instead.
        final UserBinder[] made = new UserBinder[1];
        new UserBindersInteractorImpl().createBinder("Launch plan", new Interactor.Callback() {
            @Override
            public void onCompleted(Object value) {
                made[0] = (UserBinder) value;
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(message);
            }
        });
        // Running the main looper lets the create call complete and fill the array before the
        // search starts.
        shadowOf(Looper.getMainLooper()).idle();

        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class,
                GlobalSearchActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen fragment in the content frame; its child fragments hold the search tabs.
        GlobalSearchFragment screen = (GlobalSearchFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        assertNotNull(screen);

        EditText keyword = activity.findViewById(R.id.msb_keyword);
        keyword.setText("launch");
        // The search runs by firing the IME search action on the field, as pressing the keyboard's
        // search key does.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();

        // Two classes share the simple name GlobalSearchFragment, so the fully qualified name
        // selects the tab that lists binders. If several child fragments match, the last one wins.
        com.belrazo.binder.ui.search.global.GlobalSearchFragment binders = null;
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f instanceof com.belrazo.binder.ui.search.global.GlobalSearchFragment) {
                binders = (com.belrazo.binder.ui.search.global.GlobalSearchFragment) f;
            }
        }
        assertNotNull(binders);
        ListAdapter rows = binders.getListView().getAdapter();
        boolean found = false;
        for (int i = 0; i < rows.getCount(); i++) {
            Object data = ((SearchItem) rows.getItem(i)).data;
            // Rows are matched by binder id, not by object identity, and found stays true once any
            // row matches.
            found |= data instanceof UserBinder
                    && made[0].getBinderId().equals(((UserBinder) data).getBinderId());
        }
        assertTrue(found);
    }
}
