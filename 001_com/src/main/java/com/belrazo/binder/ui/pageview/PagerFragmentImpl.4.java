package com.belrazo.binder.ui.pageview;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.pdf.PdfReader;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.util.Log;
import org.parceler.Parcels;

/**
 * Page viewer fragment that drives page paging, field assignment, signing, page groups and
 * password-protected PDF opening, reacting to its presenter and panels.
 */
public class PagerFragmentImpl extends AbstractPageViewFragment implements OnActionPanelListener,
        ActionPanelCallback, it.sephiroth.android.library.widget.a_2.d_2, PagerView, BelrazoClipClient.OnRecordListener,
        ChooseFieldDialogFragment.ChooseFieldListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, CalriZoLayer.CalriZoDragListener {
    private static final String TAG = "PageView";
    PageDetailActionPanel actionPanel;

    /**
     * Bound to the looper of the thread that creates the fragment. Posted work runs later,
     * possibly after the fragment has left its activity.
     */
    final Handler handler = new Handler();
    private PagerPresenter presenter;
    private PopupWindow popupWindow;
    private PdfReader pdfReader;
    private String creatorName;

    @Override
    public void onPlayAudio(String url) {
        Log.i(TAG, "onPlayAudio(), url={}", url);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    protected void onPagesChanged() {

    }

    @Override
    public void onSignButtonPressed() {
        if (presenter.hasAnnotationOnFile(getCurrentPage())) {
            presenter.startSignWithAnnotation(getCurrentPage(), true);
        } else {
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        }
    }

    @Override
    public void onAssignFieldCancel() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        presenter.deleteSignFile();
                        // Order matters: the sign file is deleted, the page closed, and only then
                        // is rotation unlocked.
                        onPageCloseClick(null);
                        setRotationLocked(false);
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void onAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // A selected element is committed first. The reorder dialog only appears after that commit
        // succeeds; on error only a generic error shows.
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                public void onSuccess(Void result) {
                    hideProgress();
                    showSigneeReorderDialog();
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            showSigneeReorderDialog();
        }
    }

    @Override
    public void onBeforeSignClose() {
        // In an anonymous binder, while it is this user's turn, closing shows the cancel popup
        // instead. If no popup is returned, nothing happens and the page stays open.
        if (binder.isAnonymousBinder() && isMyTurnToSign()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation(mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return;
        }
        onPageCloseClick(null);
        PageFragment page = getPrimaryFragment();
        if (page != null) {
            page.donePreviewBeforeSign();
        }
        setRotationLocked(false);
    }

    @Override
    public void onBeforeSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        presenter.initSign(presenter.getCurrentSignFile(), new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                onSuccess(result);
            }

            public void onSuccess(Void data) {
                Log.i(TAG, "onBeforeSignConfirm: success");
                // The callback can arrive after the fragment is detached. In that case nothing is
                // shown and rotation stays as it was.
                if (getActivity() == null)
                    return;
                showSignFile(presenter.getCurrentSignFile());
                // The current signee is set before rotation is locked. An error only logs, so the
                // user stays on the confirm step.
                AnnotationDataMgr.getInstance().setCurrentSignee(presenter.getCurrentSignFile().getCurrentSignee().getActor());
                setRotationLocked(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onBeforeSignConfirm: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onSignCancel() {
        // An anonymous binder always gets the popup. Other binders get a confirm dialog that
        // resets signed elements before closing.
        if (binder.isAnonymousBinder()) {
            popupWindow = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (popupWindow != null) {
                popupWindow.showAtLocation(mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, getString(R.string.Do_you_want_to_leave) + " " + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                    R.string.Leave, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            presenter.resetSignedElements();
                            onPageCloseClick(null);
                            setRotationLocked(false);

                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
        }
    }

    @Override
    public void onSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // Same commit-first order as onAssignFieldDone, but it leads to the submit confirmation.
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onSuccess(result);
                }

                public void onSuccess(Void result) {
                    hideProgress();
                    showSubmitConfirm();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                    showGenericError();
                }
            });
        } else {
            showSubmitConfirm();
        }
    }

    @Override
    public void doneSign() {
        getPrimaryFragment().doneSign();
        setRotationLocked(false);
    }


    @Override
    public void onPrevPage() {
        if (pager.getCurrentItem() > 0) {
            ///Done the selected element
            getPrimaryFragment().doneSelectedElement();
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onNextPage() {
        // The last valid index is count - 1. With 3 pages, the pager stops at item 2.
        if (pager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            ///Done the selected element
            getPrimaryFragment().doneSelectedElement();
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            Log.e(TAG, "onNextPage: No next page available");
        }
    }

    @Override
    public void onPrevSign() {
        PageFragment page = getPrimaryFragment();
        if (page == null) return;
        String elementId = page.getCurrentElementId();
        BinderSignatureElement element = presenter.getPrevSignElement(elementId);
        // No page, or no earlier sign element, leaves the view where it is.
        if (element == null) return;

        jumpToSignElement(element);

    }

    @Override
    public void onNextSign() {
        // This compares against the localized label that updateUIForSign sets. When the button
        // reads Finish, it submits the signing instead of jumping, so both places must use the
        // same string resource.
        if (getString(R.string.Finish).equals(actionPanel.getNextSignButtonText())) {
            onSignConfirm();
            return;
        }

        PageFragment page = getPrimaryFragment();
        if (page == null) return;
        String elementId = page.getCurrentElementId();
        BinderSignatureElement element = presenter.getNextSignElement(elementId);
        if (element == null) return;

        jumpToSignElement(element);


    }


    @Override
    public void onPageGroupOpen() {
        if (!isPaginationEnabled()) {
            Log.w(TAG, "onPageGroupOpen: pagination disabled");
            return;
        }

        EntityBase entity = getCurrentPage();
        Bundle bundle = null;
        BinderFileVO binderFileVO = new BinderFileVO();
        BinderFile file = null;
        if (entity instanceof BinderPage) {
            bundle = new Bundle();
            // Stage 0 opens the page's own file. Any other stage opens its signature file, and the
            // VO is flagged so the group view knows which one it got.
            if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
                file = ((BinderPage) entity).getFile();
                binderFileVO.setSignFile(false);
            } else {
                file = ((BinderPage) entity).getSignatureFile();
                binderFileVO.setSignFile(true);
            }

            binderFileVO.setItemId(file.getId());
            binderFileVO.setObjectId(file.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(binderFileVO));
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
            bundle = new Bundle();
            binderFileVO.setItemId(entity.getId());
            binderFileVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(binderFileVO));
        }

        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(binder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));

        // The page group is only opened when the file has more than one page. For a single-page
        // file the bundle is built and dropped.
        if (file != null && file.getPageCount() > 1) {
            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, PageGroupFragment.class, bundle);
        }
    }

    @Override
    public boolean isPaginationEnabled() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            // pages of type 1 have no pagination
            if (((BinderPage) page).getType() == 1) {
                return false;
            }
            return true;
        }

        return false;
    }

    public void confirmAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), getString(R.string.Do_you_want_to_confirm), getString(R.string.You_will_not_be_able_to_make_changes_later), R.string.Confirm, R.string.Cancel,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        doneAssignFieldsConfirmed();
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    @Override
    public void doneAssignFieldsConfirmed() {
        // The network is checked again because the confirm dialog may have stayed open while
        // connectivity changed.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // The fragment finishes its field edits before the presenter is told assignment is done.
        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField();
        setRotationLocked(false);
    }


    @Override
    public void updateSigner() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs from a posted task and may arrive after the activity is gone, so
                // touching views without this check would fail.
                if (getActivity() == null) {
                    Log.w(TAG, "updateSigner: activity destoryed!");
                    return;
                }
                String signeeName = UserNameUtil.getDisplayName((UserObject) AnnotationDataMgr.getInstance().getAssignee());
                if (TextUtils.isEmpty(signeeName)) {
                    // Falls back to the assignee's email when there is no display name, so the
                    // title is not left blank.
                    signeeName = AnnotationDataMgr.getInstance().getAssigneeEmail();
                }
                Log.i(TAG, "signeeName==" + signeeName);
                actionPanel.setSignTitle(signeeName);
                updatePageIndicator();
                getPrimaryFragment().invalidateSvgLayer();
            }
        });
    }

    /**
     * Show or hide for sign bar
     *
     * @param show
     */
    public void showActionBarRightButton(boolean show) {
        actionPanel.showSignBar(show);
        // Only in sign stage 2 does the button label also follow show.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            updateUIForSign(show);
        }
    }


    @Override
    public void closeView() {
        // An anonymous binder first opens the sign-or-decline screen with the flag true. The page
        // is closed in every case.
        if (binder.isAnonymousBinder()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_sign_or_decline", true);
            Navigator.navigateToStack(getActivity(), SignOrDeclineHost.SignOrDeclineFragment.class, bundle);
        }
        onPageCloseClick(null);
    }

    @Override
    public void updateUIForSign(boolean isMySignDone) {
        Log.i(TAG, "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
        actionPanel.showSignBar(isMySignDone);
        // onNextSign reads this label back to decide between submit and jump. Change the two
        // together.
        actionPanel.setNextSignButtonText(isMySignDone ? R.string.Finish : R.string.Next);
    }


    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile signatureFile) {
        hideSelectContextMenu();
        PageFragment page = getPrimaryFragment();
        if (page == null) {
            Log.w(TAG, "navigateToViewSignFileAfterAssignField: cannot get primary fragment!");
        } else {
            page.doneEdit(false);
        }

        if (binder.isAnonymousBinder()) {
            Bundle bundle = new Bundle();
            // The flag here is false, unlike closeView.
            bundle.putBoolean("key_sign_or_decline", false);
            Navigator.navigateToStack(getActivity(), SignOrDeclineHost.SignOrDeclineFragment.class, bundle);
            onPageCloseClick(null);
        } else {
            Navigator.navigateToViewSignAtFile(getContext(), binder, signatureFile, false);
            // Resetting the adapter is posted so it runs after the navigation call returns,
            // rebuilding the pages.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pager.setAdapter(pagerAdapter);
                }
            });
        }

    }

    @Override
    public void showFileWasDeletedError(SignatureFile sf) {
        if (!TextUtils.isEmpty(creatorName)) {
            // Dismissing this alert closes the view.
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    closeView();
                }
            });
        } else {
            showFileDeleteDialog();
        }
    }

    @Override
    public void jumpToPage(BinderPage page) {
        if (pagerAdapter == null) return;
        int position = pagerAdapter.getPagePosition(page);
        // -1 means the page is not in the adapter. The call is then ignored.
        if (position == -1) return;
        if (pager != null) {
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void setCommentCount(int count) {
        // The panel may be null before the view exists. Counts sent then are dropped.
        PageDetailActionPanel panel = actionPanel;
        if (panel != null) {
            panel.setCommentsCount(count);
        }
    }

    @Override
    public void openPdf(BinderFile pdfFile, String path, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("PDFPath", path);
        bundle.putString("PDFPwd", password);
        if (pdfFile != null) {
            bundle.putString("PDFName", pdfFile.getName());
        }
        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", bundle);
        // Needed when the context is not an Activity, because starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void validatePdfPwd(BinderFile pdfFile, String path, String pwd) {
        int ret;
        Log.v(TAG, "validatePdfPwd(), path = {}", path);
        // An empty path does nothing: no viewer and no error.
        if (!TextUtils.isEmpty(path)) {
            ret = pdfReader.open(path, pwd);
            Log.v(TAG, "validatePdfPwd(), ret = {}", ret);
            // 0 means the file was opened with this password
            if (ret == 0) {
                // The reader only tests the password. It is closed before the viewer opens the
                // file itself.
                pdfReader.close();
                openPdf(pdfFile, path, pwd);
            } else {
                showInvalidPassword(pdfFile);
            }
        }
    }

    @Override
    public void updateViewsAfterRoleChange() {
        checkButtons(getCurrentPage());
        refreshCalriZoState();
        if (actionPanel != null) {
            actionPanel.setSignActionBarMode(true, isWritable());
        }
    }

}
