/*
 * Drives SignFlowDetailsPresenter against the in-process StandInServer under Robolectric. The test
 * signs in, builds a binder with one file, and asks BinderInteractorImpl to turn that file into a
 * SignatureFile. It then writes a flow record by hand whose base object is that signature file.
 * The presenter gets only the binder and flow ids and must load the flow itself, while
 * RecordingView captures what it reports. Each asynchronous step is followed by draining the main
 * looper, so posted work has run before the next step reads its result.
 */
package com.belrazo.binder.ui.flow.sign;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.flow.FlowDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The sign flow (type 50): the flow opens on its sign file, and the reason the decline screen
 * returns declines that file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignFlowDetailsPresenterTest {

    /**
     * Keeps only the two signals the test checks: the flow handed to onFlowDataReady and every
     * message passed to showError. Every other view callback does nothing.
     */
    static class RecordingView implements FlowDetailsView {
        /**
         * Stays null until onFlowDataReady runs, so if the flow never loads, the first assertion
         * throws a NullPointerException instead of failing with its message.
         */
        BinderFlow ready;
        final List<String> errors = new ArrayList<>();

        @Override public void notifyItemsAdded(List items) { }
        @Override public void notifyItemsUpdated(List items) { }
        @Override public void notifyItemsDeleted(List items) { }
        @Override public void notifyBaseObjectUpdate() { }
        @Override public void updateHeaderView() { }
        @Override public void notifyBaseObjectDelete() { }
        @Override public void updateOwnerCapTags() { }
        @Override public void showBinderDeletedAlert() { }
        @Override public void reloadBinderMembers(List members) { }
        @Override public void reloadBots(List bots) { }
        @Override public void updateViewsAfterRoleChange(boolean writeEnable) { }
        @Override public void notifyChecklistUpdate() { }
        @Override public void showUploadFileErrorDialog(int errorCode, String errorMsg) { }
        @Override public void showLargerFileUploadAlert() { }
        @Override public void dismissLargerFileAlertDialog() { }
        @Override public void onWhiteboardCreatedSuccess(BinderFile file) { }
        @Override public void onFlowDataReady(BinderFlow targetFlow) { ready = targetFlow; }
        @Override public void setListData(List allItems) { }
        @Override public void onClose() { }
        @Override public void navigateToBotAutoLink(String link) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { errors.add(error); }
    }

    @Test
    public void declineReasonDeclinesTheFlowsSignFile() {
        // Clears the server's shared state before signing in, so records and ids left by an
        // earlier test cannot leak into this one.
        StandInServer.get().reset();
        StandInServer.get().signIn("signer@example.com", null);
        UserBinder binder = StandInBinders.createBinder("Contracts", false, false);
        String binderId = binder.getBinderId();
        BinderFile file = StandInBinders.addFile(binderId, null, "Lease.pdf", null, 0);
        BinderInteractorImpl binderInteractor = new BinderInteractorImpl();
        binderInteractor.load(binder, null);
        // One-element array so the anonymous callback can hand its result out, because a captured
        // local must be effectively final.
        final SignatureFile[] made = new SignatureFile[1];
        binderInteractor.createSignatureFile(file, false, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                made[0] = (SignatureFile) result;
            }

            @Override
            public void onError(int errorCode, String message) {
                // Turns any failure to create the signature file into a test failure instead of
                // letting it pass silently.
                throw new AssertionError(message);
            }
        });
        // Runs the posted work so made[0] is filled before it is stored in the flow record;
        // without this the record would hold null.
        shadowOf(Looper.getMainLooper()).idle();
        String flowId = "f" + StandInServer.newId();
        // The returned map is filled in place with kind, parent binder, type 50 and the sign file
        // as base object, which is what the presenter later finds when it loads the flow by id.
        Map<String, Object> r = StandInServer.get().record(binderId, flowId);
        r.put("kind", "flow");
        r.put("parent", binderId);
        r.put("binder_id", binderId);
        r.put("base_object_type", 50);
        r.put("base_object", made[0]);

        SignFlowDetailsPresenter presenter = new SignFlowDetailsPresenter();
        RecordingView view = new RecordingView();
        // The flow is passed only by its ids; its content has to come from the record written
        // above.
        presenter.initialize(new BinderFlow(binderId, flowId));
        presenter.onViewCreate(view);
        // Lets the presenter's load finish so onFlowDataReady has run before view.ready is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the flow opens on its sign file", made[0], view.ready.getBaseObject());

        presenter.declineSign(made[0], "Wrong rent");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.errors.size());
        // Checks both the SignatureFile the test holds and the server record, so declining must
        // set status 40 on that same object and store the reason under decline_reason.
        assertEquals(40, made[0].getStatus());
        assertEquals("Wrong rent", StandInServer.get().record(binderId, made[0].getId()).get("decline_reason"));
    }
}
