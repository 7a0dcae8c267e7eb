/*
 * Checks that SelectFilesPresenterImpl.onFilesSelected posts exactly one ActionEvent on the shared
 * Otto bus. The test object subscribes itself and collects every ActionEvent delivered during the
 * call. It then checks the event's id, source, arguments and tag against the list and Bundle it
 * passed in.
 */
package com.belrazo.binder.ui.chooser.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The file picker job: the files the user picked go to whoever opened the picker as an
 * ActionEvent carrying the caller's action id and arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFilesPresenterImplTest {

    /**
     * Filled only by onActionEvent, so events posted outside the register/unregister window below
     * are never collected.
     */
    private final List<ActionEvent> received = new ArrayList<>();

    @Subscribe
    public void onActionEvent(ActionEvent event) {
        received.add(event);
    }

    @Test
    public void pickedFilesArePostedWithTheCallersActionId() {
        List<DecoratedFile> picked = new ArrayList<>();
        picked.add(DecoratedFile.wrap(new BinderFile("binder-1", "file-1")));
        Bundle args = new Bundle();
        args.putInt("action_id", 1100);

        // Registering just before the call and unregistering in finally keeps this object off the
        // process-wide bus even if onFilesSelected throws, so later tests never receive its
        // events.
        BusProvider.getInstance().register(this);
        try {
            new SelectFilesPresenterImpl().onFilesSelected(picked, args);
        } finally {
            BusProvider.getInstance().unregister(this);
        }

        assertEquals(1, received.size());
        ActionEvent event = received.get(0);
        // The id is expected to come from the "action_id" int in args, 1100 here. The same Bundle
        // instance is expected as both the arguments and the tag, and the picked list as the
        // source.
        assertEquals(1100, event.getId());
        assertSame(picked, event.getSource());
        assertSame(args, event.getArguments());
        assertSame(args, event.getTag());
    }
}
