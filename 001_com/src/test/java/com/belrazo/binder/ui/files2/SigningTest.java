package com.belrazo.binder.ui.files2;

import static com.belrazo.binder.ui.files2.FilesSteps.currentPage;
import static com.belrazo.binder.ui.files2.FilesSteps.dialog;
import static com.belrazo.binder.ui.files2.FilesSteps.filesTab;
import static com.belrazo.binder.ui.files2.FilesSteps.named;
import static com.belrazo.binder.ui.files2.FilesSteps.openFile;
import static com.belrazo.binder.ui.files2.FilesSteps.picture;
import static com.belrazo.binder.ui.files2.FilesSteps.png;
import static com.belrazo.binder.ui.files2.FilesSteps.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.answer;
import static todo.UserSteps.choose;
import static todo.UserSteps.chooseMenuItem;
import static todo.UserSteps.drag;
import static todo.UserSteps.find;
import static todo.UserSteps.idle;
import static todo.UserSteps.returnTo;
import static todo.UserSteps.tap;
import static todo.UserSteps.text;
import static todo.UserSteps.texts;
import static todo.UserSteps.touch;
import static todo.UserSteps.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.StandInSigning;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.page.image.AnnotationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import todo.UserSteps;

/**
 * Signing, from the start: a file of the Files tab is signed at once, or sent to a chosen signer
 * who declines it; the sign file's status is read in the files list and its activity screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class SigningTest {

    /** The sign screens keep their stage for the process; a new walk starts as a new process. */
    @After
    public void leaveSigning() {
        AnnotationDataMgr.getInstance().setSignStage(AnnotationDataMgr.SIGN_STAGE_NONE);
    }

    /** The page's Sign, then Sign Now: the user signs the file alone. */
    private static void signNow(Activity pager) throws Exception {
        tap(pager, R.id.page_sign);
        text(pager.getString(R.string.Sign_Now)).performClick();
        idle(5);
    }

    /** A tap on an empty spot of the page offers the fields; the user picks Signature. */
    private static void placeSignature(Activity pager) throws Exception {
        placeSignature(pager, 250);
    }

    /** A Signature field placed at this height of the page. */
    private static void placeSignature(Activity pager, int y) throws Exception {
        touch(currentPage((ViewPager) pager.findViewById(R.id.pager)), 160, y);
        choose(pager.getString(R.string.Signature));
    }

    @Test
    public void aFileIsSignedNow() throws Exception {
        Activity binder = filesTab();
        Activity pager = openFile(binder, "contract.png", 0xFF88AA44);

        signNow(pager);
        assertTrue(texts(pager).contains(pager.getString(R.string.Finish)));
        placeSignature(pager);

        AnnotationView fields = find(currentPage((ViewPager) pager.findViewById(R.id.pager)), AnnotationView.class, View::isShown);
        touch(fields, fields.getWidth() / 2f, fields.getHeight() / 2f);
        Activity signed = signAndSubmit(pager);
        picture(signed, "signed");
        SignatureFile file = signFile(binder);
        assertEquals(30, file.getSignStatus());
    }

    /** Signed by all: the viewer's More downloads it, the file's row menu shares its link. */
    @Test
    public void aSignedFileIsDownloadedAndShared() throws Exception {
        Activity binder = filesTab();
        Activity pager = openFile(binder, "bond.png", 0xFF6644AA);
        Activity signed = signedAlone(pager);

        tap(signed, R.id.page_more);
        chooseMenuItem(R.string.Download);
        choose(signed.getString(R.string.Original_File));
        Dialog downloading = dialog();
        waitUntil(() -> !downloading.isShowing());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        byte[] picture = Files.readAllBytes(png("bond.png", 0xFF6644AA).toPath());
        assertArrayEquals(picture, Files.readAllBytes(new File(downloads, "bond.png").toPath()));

        closeViewers(signed, pager);
        named(binder, binder.getString(R.string.Signature_Files)).performClick();
        idle();
        FilesSteps.chooseForFile(binder, "bond.png", R.string.Share);
        choose(binder.getString(R.string.Public_Link));
        choose(binder.getString(R.string.More));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (InputStream served = new URL(share.getStringExtra(Intent.EXTRA_TEXT)).openStream()) {
            assertArrayEquals(picture, served.readAllBytes());
        }
    }

    /**
     * Signed by all: the viewer's More → Download and the file's row → Download, each → PDF with
     * Annotations, land a PDF of its pages in Downloads.
     */
    @Test
    public void aSignedFileIsDownloadedAsAPdfWithAnnotations() throws Exception {
        Activity binder = filesTab();
        Activity pager = openFile(binder, "deal.png", 0xFF6688AA);
        Activity signed = signedAlone(pager);
        tap(signed, R.id.page_more);
        chooseMenuItem(R.string.Download);
        downloadsAPdf(signed, "deal.pdf", "pdf-viewer");
        closeViewers(signed, pager);
        named(binder, binder.getString(R.string.Signature_Files)).performClick();
        idle();
        FilesSteps.chooseForFile(binder, "deal.png", R.string.Download);
        downloadsAPdf(binder, "deal.pdf", "pdf-row");
    }

    /** Download's PDF with Annotations: the Downloading dialog closes, a PDF of this name has landed. */
    static void downloadsAPdf(Activity screen, String name, String picture) throws Exception {
        choose(screen.getString(R.string.PDF_with_Annotations));
        Dialog downloading = dialog();
        waitUntil(() -> !downloading.isShowing());
        picture(screen, picture);
        File landed = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        assertTrue(new String(Files.readAllBytes(landed.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertTrue(landed.delete());
    }

    /** Finish with the signature field left empty: the submit is refused, the file not signed. */
    @Test
    public void aFieldLeftEmptyKeepsTheFileFromBeingSubmitted() throws Exception {
        Activity binder = filesTab();
        Activity pager = openFile(binder, "draft.png", 0xFF886644);
        signNow(pager);
        placeSignature(pager);

        tap(pager, R.id.btn_right_text);
        StartHost.followStarted();
        answer(null);
        assertEquals(20, signFile(binder).getSignStatus());
        assertTrue(texts(pager).contains(pager.getString(R.string.Finish)));
    }

    @Test
    public void aChosenSignerDeclinesAndTheStatusIsRead() throws Exception {
        Activity binder = filesTab();
        Activity pager = openFile(binder, "lease.png", 0xFF4488AA);

        closeViewers(sendToMe(pager), pager);
        assertEquals(20, signFile(binder).getSignStatus());

        // The Files tab: the sign file waits for the user, who declines it with a reason.
        named(binder, binder.getString(R.string.Signature_Files)).performClick();
        idle();
        List<String> waiting = texts(binder);
        assertTrue(waiting.toString(), waiting.contains(binder.getString(R.string.YOUR_TURN)));
        picture(binder, "to-sign");
        row(binder, "lease.png").findViewById(R.id.btn_decline).performClick();
        idle();
        Activity decline = StartHost.followStarted();
        picture(decline, "decline");
        ((EditText) decline.findViewById(R.id.et_reason)).setText("Wrong amount");
        tap(decline, R.id.btn_right_text);
        returnTo(binder, decline);
        assertEquals(40, signFile(binder).getSignStatus());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }

        // Its status: the list row, and the sign activity screen of its menu.
        FilesSteps.chooseForFile(binder, "lease.png", R.string.Sign_Activities);
        Activity status = StartHost.followStarted();
        picture(status, "status");
        List<String> read = texts(status);
        assertTrue(read.toString(), read.contains(status.getString(R.string.DECLINED)));
        assertTrue(read.toString(), read.contains("\"Wrong amount\""));
    }

    /**
     * Ann's field first, then the user's (the bar's signer name → the user): once Ann has signed,
     * the user's SIGN → Finish with the user's own field left empty is refused.
     */
    @Test
    public void theSecondSignersEmptyFieldKeepsTheFileFromBeingSubmitted() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        UserSteps.sharedBinder("ann", token, "Lease", false);
        Activity binder = UserSteps.openTab(UserSteps.openBinder(main, "Lease"), R.id.btn_files);
        Activity pager = openFile(binder, "lease.png", 0xFF4488AA);
        tap(pager, R.id.page_sign);
        text(pager.getString(R.string.Select_Signer)).performClick();
        chooseSigner(StartHost.followStarted(), false);
        placeSignature(pager, 170);
        tap(pager, "ann");
        chooseSigner(StartHost.followStarted(), true);
        placeSignature(pager, 290);
        tap(pager, R.id.btn_right_text);
        StartHost.followStarted();
        answer(null);
        StartHost.followStarted();
        UserSteps.asMember("ann", token, () -> StandInSigning.signed(signFile(binder)));

        Activity mine = StartHost.followStarted();
        tap(mine, R.id.btn_right_text);
        idle(5);
        picture(mine, "second-signer");
        tap(mine, R.id.btn_right_text);
        StartHost.followStarted();
        answer(null);
        assertEquals(20, signFile(binder).getSignStatus());
        assertTrue(texts(mine).contains(mine.getString(R.string.Finish)));
    }

    /**
     * Ann's field, then the user's, then Ann (the bar's signer name) again for one more field:
     * the Signing Order lists each signer once, and the Files tab's sign-file row too.
     */
    @Test
    public void aSignerChosenAgainSignsOnce() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        UserSteps.sharedBinder("ann", token, "Lease", false);
        Activity binder = UserSteps.openTab(UserSteps.openBinder(main, "Lease"), R.id.btn_files);
        Activity pager = openFile(binder, "lease.png", 0xFF8888AA);
        tap(pager, R.id.page_sign);
        text(pager.getString(R.string.Select_Signer)).performClick();
        chooseSigner(StartHost.followStarted(), false);
        placeSignature(pager, 130);
        tap(pager, "ann");
        chooseSigner(StartHost.followStarted(), true);
        placeSignature(pager, 200);
        tap(pager, R.id.sign_title_container);
        chooseSigner(StartHost.followStarted(), false);
        placeSignature(pager, 300);
        tap(pager, R.id.btn_right_text);
        Dialog order = dialog();
        picture(order, "signing-order");
        assertEquals(2, UserSteps.find(order.getWindow().getDecorView(), ListView.class, View::isShown).getCount());
        answer(null);
        closeViewers(StartHost.followStarted(), pager);
        named(binder, binder.getString(R.string.Signature_Files)).performClick();
        idle();
        picture(binder, "signed-once");
        assertEquals(1, texts(binder).stream().filter("ann"::equals).count());
    }

    /**
     * Bob sends a file of his chat with the user to the user for signing: the timeline row tells of
     * it, the chat's banner opens Documents to Sign, whose row opens the sign stage; signed, the
     * list is left empty.
     */
    @Test
    public void aFileSentByAnotherMemberIsSignedFromDocumentsToSign() throws Exception {
        String token = UserSteps.newToken();
        Activity main = StartHost.boot(token);
        bobSendsToSign(token, UserSteps.sharedBinder("bob", token, "Offer", true));
        picture(main, "sent-timeline");
        assertTrue(texts(main).toString(), texts(main).contains("bob sent you a file to sign"));
        Activity chat = UserSteps.openBinder(main, "bob");
        tap(chat, "You have a document to sign");
        Activity docs = StartHost.followStarted();
        UserSteps.tapRow(docs.findViewById(R.id.list_sign_docs), 0);
        Activity viewer = StartHost.followStarted();
        idle(5);
        touch(currentPage((ViewPager) viewer.findViewById(R.id.pager)), 160, 208);
        signAndSubmit(viewer).onBackPressed();
        viewer.onBackPressed();
        idle(5);
        picture(docs, "sent-signed");
        assertTrue(texts(docs).toString(), texts(docs).contains(docs.getString(R.string.No_documents_to_sign)));
    }

    /** Bob adds offer.png to the binder and sends it to the user with a signature field for them. */
    private static void bobSendsToSign(String token, String binderId) throws Exception {
        String me = StandInServer.get().getUserId();
        String png = png("offer.png", 0xFF3366CC).getPath();
        Object[] made = new Object[1];
        BinderInteractorImpl binder = new BinderInteractorImpl(new BinderObject(binderId, ""));
        UserSteps.asMember("bob", token, () -> binder.createSignatureFile(
                StandInBinders.addFile(binderId, null, "offer.png", png, 10), false, UserSteps.keep(made)));
        SignatureFile file = (SignatureFile) made[0];
        PageProfileInteractorImpl page = new PageProfileInteractorImpl();
        page.init(file.getPages().get(0), null);
        String field = "<svg><polyline points=\"300.0,250.0 500.0,330.0\" id=\"f1\" data-style=\"Sign\" data-width=\"4\""
                + " data-color=\"-65536\" data-field=\"0\" data-assignee=\"" + me + "\" data-checked=\"false\" /></svg>";
        UserSteps.asMember("bob", token, () -> {
            page.createSignee(new UserObject(me, ""), null);
            page.updateVector(FileImportInteractorImpl.keepText(field, "offer.svg"), false, null);
            binder.finalizeSignatureFile(file, null);
        });
    }

    /** The signers list: the row of the user (or of the other member) is tapped. */
    private static void chooseSigner(Activity signers, boolean me) {
        ListView list = signers.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof UserObject && ((UserObject) item).isMyself() == me) {
                UserSteps.tapRow(list, i);
                idle(5);
                return;
            }
        }
        throw new AssertionError("no signer");
    }

    /** From the viewer of the file sent to the user: SIGN, then the field is signed. */
    @Test
    public void theSignerSignsFromTheViewer() throws Exception {
        Activity binder = filesTab();
        Activity pager = openFile(binder, "deed.png", 0xFF44AA88);
        Activity sent = sendToMe(pager);
        tap(sent, R.id.btn_right_text);
        idle(5);
        picture(sent, "sign-stage");
        assertEquals(AnnotationDataMgr.SIGN_STAGE_SIGN, AnnotationDataMgr.getInstance().getSignStage());
        assertTrue(texts(sent).contains(sent.getString(R.string.Finish)));
        touch(currentPage((ViewPager) sent.findViewById(R.id.pager)), 160, 250);
        picture(signAndSubmit(sent), "signed-in-viewer");
        assertEquals(30, signFile(binder).getSignStatus());
    }

    /** The Files tab's sign-file row, its own Sign: the sign stage opens, the row and the file's activity read Signed. */
    @Test
    public void theSignerSignsFromTheSignFileRow() throws Exception {
        Activity binder = filesTab();
        Activity pager = openFile(binder, "will.png", 0xFFAA4488);
        closeViewers(sendToMe(pager), pager);
        named(binder, binder.getString(R.string.Signature_Files)).performClick();
        idle();
        row(binder, "will.png").findViewById(R.id.btn_sign).performClick();
        idle();
        Activity viewer = StartHost.followStarted();
        picture(viewer, "row-sign-stage");
        assertTrue(texts(viewer).contains(viewer.getString(R.string.Finish)));
        touch(currentPage((ViewPager) viewer.findViewById(R.id.pager)), 160, 250);
        closeViewers(signAndSubmit(viewer), viewer);

        assertTrue(texts(binder).contains(binder.getString(R.string.Signed)));
        picture(binder, "row-signed");
        FilesSteps.chooseForFile(binder, "will.png", R.string.Sign_Activities);
        Activity status = StartHost.followStarted();
        picture(status, "row-status");
        assertTrue(texts(status).contains(status.getString(R.string.Signed)));
    }

    /**
     * The sign file's flow (the viewer's Comments): Sign → sign → Submit; the flow under the signed
     * file's viewer, and the flow opened again from it, offer no Sign.
     */
    @Test
    public void theSignFlowFollowsItsFile() throws Exception {
        Activity sent = sendToMe(openFile(filesTab(), "bond.png", 0xFF8844AA));
        tap(sent, R.id.page_comments);
        Activity flow = StartHost.followStarted();
        picture(flow, "flow-to-sign");
        tap(flow, R.id.btn_sign);
        Activity viewer = StartHost.followStarted();
        touch(currentPage((ViewPager) viewer.findViewById(R.id.pager)), 160, 250);
        Activity signed = signAndSubmit(viewer);
        picture(flow, "flow-signed");
        assertFalse(texts(flow).toString(), texts(flow).contains(flow.getString(R.string.Sign)));

        tap(signed, R.id.page_comments);
        Activity again = StartHost.followStarted();
        picture(again, "flow-reopened");
        assertTrue(texts(again).contains("bond.png") && !texts(again).contains(again.getString(R.string.Sign)));
    }

    /**
     * The viewer of the sent file, Comments → the flow's Sign → sign → Submit: back on that viewer,
     * the signed file offers no SIGN.
     */
    @Test
    public void theViewerUnderTheSigningFollowsItsFile() throws Exception {
        Activity sent = sendToMe(openFile(filesTab(), "pact.png", 0xFF44AA66));
        tap(sent, R.id.page_comments);
        Activity flow = StartHost.followStarted();
        tap(flow, R.id.btn_sign);
        Activity viewer = StartHost.followStarted();
        touch(currentPage((ViewPager) viewer.findViewById(R.id.pager)), 160, 250);
        signAndSubmit(viewer).onBackPressed();
        flow.onBackPressed();
        idle();
        assertFalse(texts(sent).toString(), texts(sent).contains(sent.getString(R.string.SIGN)));
    }

    /** Select Signer → the user themself → a signature field → Finish → Confirm: the viewer of the sent file. */
    private static Activity sendToMe(Activity pager) throws Exception {
        tap(pager, R.id.page_sign);
        text(pager.getString(R.string.Select_Signer)).performClick();
        Activity signers = StartHost.followStarted();
        picture(signers, "signers");
        ListView list = signers.findViewById(R.id.list);
        int me = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof UserObject && ((UserObject) item).isMyself()) {
                me = i;
            }
        }
        list.performItemClick(list.getChildAt(me - list.getFirstVisiblePosition()), me, me);
        idle(5);
        assertEquals(AnnotationDataMgr.SIGN_STAGE_ASSIGN, AnnotationDataMgr.getInstance().getSignStage());
        placeSignature(pager);
        picture(pager, "assign");
        tap(pager, R.id.btn_right_text);
        StartHost.followStarted();
        answer(null);
        return StartHost.followStarted();
    }

    /** Sign Now → a signature field → the field signed → Finish → Submit: the signed file's viewer. */
    private static Activity signedAlone(Activity pager) throws Exception {
        signNow(pager);
        placeSignature(pager);
        AnnotationView fields = find(currentPage((ViewPager) pager.findViewById(R.id.pager)), AnnotationView.class, View::isShown);
        touch(fields, fields.getWidth() / 2f, fields.getHeight() / 2f);
        return signAndSubmit(pager);
    }

    /**
     * The field tapped asks for the user's signature, which is drawn once and kept; Finish →
     * Submit: the signed file's viewer.
     */
    private static Activity signAndSubmit(Activity viewer) throws Exception {
        Activity pad = StartHost.followStarted();
        picture(pad, "signature");
        drag(pad.findViewById(R.id.mxv_draw), 30, 40, 200, 90);
        tap(pad, R.id.btn_right_text);
        returnTo(viewer, pad);
        picture(viewer, "signed-field");
        tap(viewer, R.id.btn_right_text);
        StartHost.followStarted();
        answer(null);
        Activity signed = StartHost.followStarted();
        assertTrue(String.valueOf(signed), signed instanceof PagerActivity);
        return signed;
    }

    /** The viewers close; what they would have opened on a device is gone with them. */
    private static void closeViewers(Activity top, Activity under) {
        tap(top, R.id.btn_left_text);
        tap(under, R.id.page_detail_close);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** The binder's one sign file, as the server holds it. */
    private static SignatureFile signFile(Activity binder) {
        String binderId = FilesSteps.binderId(binder);
        List<SignatureFile> files = StandInBinders.children(
                "signature_file", binderId, binderId, SignatureFile.class);
        assertEquals(1, files.size());
        return files.get(0);
    }
}
