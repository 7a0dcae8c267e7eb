/*
 * Shows an action sheet with a cancel button and two action items inside a Robolectric activity,
 * then taps an action button or the cancel button and checks which listener callbacks fired. The
 * show helper builds the activity, builds the sheet with a Recorder as its listener and drains the
 * main looper so the sheet's views exist before a test looks them up. Each test calls show first,
 * because show also sets the activity field that those lookups use.
 */
package app.actionsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.binder.R;

import net.londatiga.android.ActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
// the app's own start: the sheet reads the org branding
public class ActionSheetFragmentTest {

    /**
     * Keeps the last value handed to each listener callback; both fields stay null until their
     * callback runs, so a test can tell "never called" apart from false or 0.
     */
    private static class Recorder implements ActionSheetFragment.ActionSheetListener {
        Integer clicked;
        Boolean dismissedByCancel;

        @Override
        public void onDismissed(ActionSheetFragment actionSheet, boolean cancelButtonClicked) {
            dismissedByCancel = cancelButtonClicked;
        }

        @Override
        public void onButtonClicked(ActionSheetFragment actionSheet, int index) {
            clicked = index;
        }
    }

    private AppCompatActivity activity;

    private Recorder show() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, because AppCompatActivity refuses to create its
        // views under a theme that is not an AppCompat one.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
        Recorder recorder = new Recorder();
        ArrayList<ActionItem> items = new ArrayList<>();
        // The tests treat 42, the second item's first argument, as both the button's view id and
        // the index passed to onButtonClicked.
        items.add(new ActionItem(41, 0));
        items.add(new ActionItem(42, 0));
        ActionSheetFragment.newBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .addOtherButtons(items)
                .setListener(recorder)
                .build();
        // Fragment transactions and posted work run only when the paused main looper is idled, so
        // without this step the sheet's buttons could not be found.
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    @Test
    public void aButtonTapAnswersItsActionAndCloses() {
        Recorder recorder = show();
        Button second = activity.getWindow().getDecorView().findViewById(42);
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(42), recorder.clicked);
        assertFalse(recorder.dismissedByCancel);
        // An action tap also closes the sheet: onDismissed got false, and no fragment is left
        // under the tag "actionSheet".
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("actionSheet"));
    }

    @Test
    public void cancelClosesWithoutAnAction() {
        Recorder recorder = show();
        Button cancel = activity.getWindow().getDecorView().findViewById(R.id.CANCEL_BUTTON_ID);
        assertEquals("Cancel", cancel.getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Clicked still being null shows that cancel reported no action.
        assertNull(recorder.clicked);
        assertTrue(recorder.dismissedByCancel);
    }
}
