/*
 * Shows an AlertDialogFragment built through its Builder in a plain AppCompatActivity, taps the
 * positive button, and checks what the listeners received. Recorder stores the dialog each
 * callback is handed, plus the tag and an extra read inside the positive callback. That way the
 * assertions can run after the click has finished.
 */
package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// a plain application: these classes need none of the app's start
@Config(application = Application.class)
public class AlertDialogFragmentTest {

    /**
     * Implements both listener interfaces so one object can go to every Builder setter. Each field
     * stays null unless its callback ran, which is how the test tells which buttons fired.
     */
    private static class Recorder implements AlertDialogFragment.OnClickListener, AlertDialogFragment.OnDismissListener {
        AlertDialogFragment positive;
        String positiveTag;
        String itemId;
        AlertDialogFragment negative;
        AlertDialogFragment dismissed;

        @Override
        public void onClickPositive(AlertDialogFragment dialog) {
            positive = dialog;
            // Tag and extras are read inside the callback, recording what the dialog exposed at
            // the moment of the click rather than after dismissal.
            positiveTag = dialog.getTag();
            itemId = dialog.getArguments().getString("itemId");
        }

        @Override
        public void onClickNegative(AlertDialogFragment dialog) {
            negative = dialog;
        }

        @Override
        public void onClickNeutral(AlertDialogFragment dialog) {
        }

        @Override
        public void onDismiss(AlertDialogFragment dialog) {
            dismissed = dialog;
        }
    }

    private AppCompatActivity startActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // An AppCompat theme is set before setup, since AppCompatActivity requires a
        // Theme.AppCompat descendant when it creates its views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return controller.setup().get();
    }

    @Test
    public void positiveButtonAnswersTheListenerWithTheExtras() {
        AppCompatActivity activity = startActivity();
        Recorder recorder = new Recorder();
        Bundle extras = new Bundle();
        extras.putString("itemId", "c7");
        AlertDialogFragment dialog = new AlertDialogFragment.Builder(activity)
                .setTitle("Delete category")
                .setMessage("Delete it?")
                .setPositiveButton("Delete", recorder)
                .setNegativeButton("Cancel", recorder)
                .setOnDismissListener(recorder)
                .setExtras(extras)
                .create();
        // The tag given to show is the one onClickPositive is expected to see through getTag.
        dialog.show(activity.getSupportFragmentManager(), "delete_category");
        // show commits a fragment transaction; idling the main looper lets it run, so that
        // getDialog returns the created AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        // The click goes through the real dialog button, and idling afterwards lets the dismissal
        // run. That is why the dismiss listener is expected to have the dialog too, while the
        // negative one stays null.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(dialog, recorder.positive);
        assertNull(recorder.negative);
        assertEquals("c7", recorder.itemId);
        assertEquals("delete_category", recorder.positiveTag);
        assertSame(dialog, recorder.dismissed);
    }
}
