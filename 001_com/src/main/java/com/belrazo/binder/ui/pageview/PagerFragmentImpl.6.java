package com.belrazo.binder.ui.pageview;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderCalriZo;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.MethodWrapper;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.londatiga.android.ActionItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerFragmentImpl extends AbstractPageViewFragment implements OnActionPanelListener, ActionPanelCallback, it.sephiroth.android.library.widget.a_2.d_2, PagerView, BelrazoClipClient.OnRecordListener, ChooseFieldDialogFragment.ChooseFieldListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, CalriZoLayer.CalriZoDragListener {

    private TransactionButton actionButton1;
    private TransactionButton actionButton2;
    private TransactionButton actionButton3;
    private EmojiconAutoMentionedTextView commentInput;
    private ParticipantListAdapter mentionAdapter;
    private View commentContainer;
    private ChatControllerImpl chatController;

    private ChatConfig chatConfig;

    private PagerPresenter presenter;

    PageDetailActionPanel actionPanel;
    final Handler handler = new Handler();


    // Sets up the input used to create position comments
    public void initEmojiconAutoMentionedTextView() {
        commentContainer = mRootView.findViewById(R.id.layout_position_comments_layout);

        commentInput = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false in every case, so the IME's default handling of the action still
                // runs after a comment is sent.
                if (actionId == EditorInfo.IME_ACTION_SEND && presenter != null) {
                    View view = (View) v;
                    // The view's tag is expected to be a Bundle holding "x" and "y" floats, kept
                    // current by onDragChanged; the floats are truncated to int before sending.
                    Bundle bundle = (Bundle) view.getTag();
                    BinderPage binderPage = new BinderPage();
                    binderPage.setObjectId(binder.getObjectId());
                    binderPage.setId(getCurrentPage().getId());
                    EditText editText = (EditText) v;
                    String comment = editText.getText().toString();


                    // An empty comment sends nothing and leaves the input open; only a non-empty
                    // one is sent and then closes the input.
                    if (!TextUtils.isEmpty(comment)) {
                        // Mentioned user ids are resolved against the adapter's original values,
                        // so members and bots must have been loaded through reloadBinderMembers or
                        // reloadBots first.
                        presenter.createPositionComments(binderPage, (int) bundle.getFloat("x"), (int) bundle.getFloat("y"), comment, null, 0L, MentionedPeopleUtil.getMentionedUserIds(comment, mentionAdapter.getOriginalValues()));

                        doneCreatePositionComments();
                    }
                }

                return false;
            }
        });

        commentInput.setAdapter(mentionAdapter);
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {

                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(text.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                TextUtils.isEmpty(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        MentionedPeopleUtil.addBinderMembers(this.mentionAdapter, binderMembers);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(this.mentionAdapter, bots);
    }


    @Override
    public void showValidatingPassword(final BinderFile file) {
        super.showProgress();
    }

    @Override
    public void showInvalidPassword(final BinderFile file) {
        // The dialog is posted to the handler rather than shown directly. By the time it runs the
        // activity may be gone, hence the null check inside.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        Log.w("PageView", "showInvalidPassword: activity destroyed!");
                        return;
                    }
                    PageFragment primaryFragment = getPrimaryFragment();
                    if (primaryFragment != null) {
                        primaryFragment.notifyFileUpdated(file);
                    }
                    String title = ApplicationDelegate.getString(R.string.Title_Incorrect_Password);
                    String message = ApplicationDelegate.getString(R.string.Msg_Try_Again);
                    showViewFileDialog(file, title, message);
                }
            });
        }

    }

    @Override
    public void showFile(List<BinderFile> binderFiles) {
        // Pages of all files are joined in list order into one pager; an empty list leaves the
        // pager with no pages.
        Log.d("PageView", "showFile, count={}", binderFiles.size());
        List<BinderPage> allPages = new ArrayList<BinderPage>();
        for (BinderFile binderFile : binderFiles) {
            allPages.addAll(binderFile.getPages());
        }
        // Auto reload is switched off before reloading, then the pager is reset to the first page
        // and selection of index 0 is notified explicitly.
        pager.disableAutoReload();
        pagerAdapter.reload(allPages);
        setCurrentItem(0);
        notifyPageSelected(0);
        if (isClipMode()) {
            actionPanel.onClipFileOpened();
        }
    }

    @Override
    public void navigateToFileSelector(Bundle bundle) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
      SelectFilesFragment.class.getName(), bundle, SelectFilesFragment.class.getSimpleName());
    }

    @Override
    public void showBinderMemberPrivileges() {
        checkButtons(getCurrentPage());
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            updateSignActionPanel(presenter.getCurrentSignFile());
        }
    }

    @Override
    public void setBookmarkActivated(boolean activated) {
        if (getActivity() == null) {
            return;
        }
        if (actionPanel != null) {
            actionPanel.setBookmarkActivated(activated);
        }
    }

    /**
     * Updates the Bundle already set as the input's tag in place; it must have been set before any
     * drag reports a position.
     */
    public void onDragChanged(float x, float y) {
        if (commentInput != null) {
            Bundle bundle = (Bundle) commentInput.getTag();
            bundle.putFloat("x", x);
            bundle.putFloat("y", y);
            commentInput.setTag(bundle);
        }
    }

    public void onPositionChanged(BinderCalriZo originalComment, float newx, float newy) {
        if (presenter != null) {
            BinderPage binderPage = new BinderPage();
            binderPage.setObjectId(binder.getObjectId());
            binderPage.setId(getCurrentPage().getId());
            presenter.updateCalriZo(binderPage, originalComment, newx, newy);
        }
    }

    @Override
    public void pickImage() {
        // Don't open the image picker while the picture tool is selected
        PageDetailPanel pageDetailPanel = (PageDetailPanel) actionPanel;
        // This cast requires the action panel to be a PageDetailPanel.
        if (pageDetailPanel.isPictureToolSelected()) {
            return;
        }

        super.pickImage();
    }

    /**
     * Only acts when the page is read-only. Action index 1 drives the confirm button
     * (actionButton2) and index 0 the cancel button (actionButton1); the third button is always
     * hidden.
     */
    public void updateActionButtons(final BinderTransaction.Step step, boolean waitingForR) {
        if (chatController == null) {
            return;
        }
        if (isReadOnly) {

            final ActionListener listener = chatController.getOnTransactionButtonClickedListener();
            JSONArray actions = step.getActions();

            // text2 is filled from the second action's payload in the actionButton2 block and read
            // later in the actionButton1 block, so that block must run first.
            String text1 = null;
            String text2 = null;
            if (actionButton2 != null) {
                if (actions == null || actions.length() < 2) {
                    actionButton2.setVisibility(View.GONE);

                } else {

                    JSONObject action = null;
                    try {
                        if (actions.length() > 0) {
                            action = actions.getJSONObject(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String structure = action.optString("payload");
                    final String buttonId = action.optString("id");
                    String color = action.optString("style");
                    String text = action.optString("text");


                    if (!StringUtils.isEmpty(structure)) {
                        try {
                            JSONObject json = new JSONObject(structure);
                            text1 = json.optString("confirm_text");
                            text2 = json.optString("cancel_text");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    // When a force-read label map is configured, the confirm button gets a fixed
                    // color and its text becomes the payload's confirm_text, or the map's
                    // "Confirm" entry if that is empty.
                    if (chatConfig != null && chatConfig.getForceReadBtnsLabelMap() != null) {
                        Map<String, String> defaultTexts = chatConfig.getForceReadBtnsLabelMap();
                        color = "#468f0b";
                        if (StringUtils.isEmpty(text1)) {
                            text1 = defaultTexts.get("Confirm");
                        }
                        text = text1;
                    }

                    // While saving, the label is always "Done", overriding any label chosen above.
                    if (isSaving) {
                                        text = getString(R.string.Done);
                    }

                    actionButton2.setUIStyle(color);
                    actionButton2.setText(text);
                    actionButton2.setTag(action);
                    // Buttons are enabled only while waitingForR is true.
                    actionButton2.setEnabled(waitingForR);

                    final boolean additionalTc = action.optBoolean("additional_tc");

                    actionButton2.setVisibility(View.VISIBLE);
                    actionButton2.setEnabled(waitingForR);

                    actionButton2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransactionData data = MethodWrapper.getTransactionData(transaction, step, buttonId, null, additionalTc);
                            ((TransactionData) data).setForceReadCheckedDone(true);
                            // While saving, the read result is returned to the caller through the
                            // activity result; otherwise it goes to the controller's listener with
                            // the raw payload attached. With neither, a click does nothing.
                            if (isSaving) {
                                Intent intent = new Intent();
                                intent.putExtra("read_time", (long) System.currentTimeMillis());
                                intent.putExtra("read_file_id", toFile(getOpenedPage()).getId());
                                intent.putExtra("read_result", data);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else if (listener != null) {
                                ((TransactionData) data).setPayload(structure);
                                listener.onAction(v, data);
                                getActivity().finish();
                            }
                        }
                    });
                }
            }

            if (actionButton1 != null) {
                if (actions == null || actions.length() == 0) {
                    actionButton1.setVisibility(View.GONE);
                } else {
                    JSONObject action = null;
                    try {
                        if (actions.length() > 0) {
                            action = actions.getJSONObject(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String color = action.optString("style");
                    String text = action.optString("text");


                    // With a force-read label map, cancel uses the payload's cancel_text, or the
                    // localized "Cancel" when that is empty.
                    if (chatConfig != null && chatConfig.getForceReadBtnsLabelMap() != null) {
                        chatConfig.getForceReadBtnsLabelMap();
                        color = "#103da6";
                        if (!StringUtils.isEmpty(text2)) {
                            text = text2;
                        } else {
                            text = getString(R.string.Cancel);
                        }
                    }

                    actionButton1.setUIStyle(color);
                    actionButton1.setText(text);
                    actionButton1.setTag(action);
                    actionButton1.setEnabled(waitingForR);

                    final String structure = action.optString("payload");
                    final String buttonId = action.optString("id");
                    final boolean additionalTc = action.optBoolean("additional_tc");

                    // The cancel button only closes the activity; the id, payload and flag read
                    // above are not sent anywhere.
                    actionButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
                }
            }


            if (actionButton3 != null) {
                actionButton3.setUIStyle("#468f0b");
                actionButton3.setVisibility(View.GONE);
            }
        }
    }

    private void notifyCopyFileListener(UserBinder newBinder, boolean success) {
        // Looks up the controller registered for this binder id under "ChatController" instead of
        // using the field, and notifies only on success.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getUserBinder().getBinderId(), "ChatController");

        if (chatController != null && chatController.getCopyFileEventListener() != null && success) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(newBinder));
        }
    }


    /**
     * The non-short-circuit & means the feature flag is always read. The result is true only if
     * signing is supported for the page, e-sign is enabled when a chat config exists, and the
     * signature-button flag is on.
     */
    private boolean isSignButtonEnabled() {
        boolean isSignSupport = presenter.isSignSupported(getCurrentPage());
        if (chatConfig != null) {
            // If chat config is set
            // then return if: sign supported, sign button enabled
            isSignSupport &= isSignSupport && chatConfig.isESignEnabled();
        }
        // If sign supported, but disable by flag, also return disable
        return isSignSupport & Flaggr.getInstance().isEnabled(R.bool.enable_signature_button);
    }

    /**
     * A chat config, when present, replaces the edit-access check entirely rather than adding to
     * it.
     */
    private boolean isFileClipAllowed() {
        boolean canClip = hasEditAccess();
        if (chatConfig != null) {
            canClip = chatConfig.isFileClipEnabled();
        }
        return canClip;
    }

    private boolean isWritable() {
        if (presenter != null) {
            return presenter.canWrite();
        }
        return false;
    }

    /**
     * Position comments need all of: a parent folder whose type is not 20, write access, the
     * feature flag, and, when a chat config exists, its position-comment setting.
     */
    private boolean shouldEnableCalriZo() {
        return !isInRestrictedFolder() && isWritable() && Flaggr.getInstance().isEnabled(R.bool.enable_position_comment) && (chatConfig == null || chatConfig.isCalriZoEnabled());
    }

    private boolean isInRestrictedFolder() {
        EntityBase page = getCurrentPage();
        if (page != null) {
            BinderFolder parent;
            if (page instanceof BinderFile) {
                parent = ((BinderFile) page).getParent();
            } else {
                // A non-file entity is treated as a BinderPage here; its parent is taken from its
                // file.
                parent = (((BinderPage) page).getFile()).getParent();
            }
            if (parent != null && parent.getType() == 20) {
                return true;
            }
        }
        return false;
    }

    private void refreshCalriZoState() {
        if (pagerAdapter != null && pagerAdapter.getPrimaryItem() != null) {
            ((PageFragment) pagerAdapter.getPrimaryItem()).setCalriZoEnable(shouldEnableCalriZo());
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {

                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).setCalriZoDragListener(this);
            }
        }
        // Without write access, any open position-comment input is closed.
        if (!isWritable()) {
            doneCreatePositionComments();
        }
    }

    private void handleAutoEnableComment() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // The key is removed once read, so the auto-open happens at most once per argument bundle
        // even if this runs again.
        if (bundle.containsKey("autoEnableComment")) {
            boolean autoEnableComment = bundle.getBoolean("autoEnableComment", false);
            bundle.remove("autoEnableComment");
            EntityBase openedPage = getOpenedPage();
            EntityBase currentPage = getCurrentPage();
            Log.i("PageView", "openFlow: openedPage={}", openedPage);
            if (autoEnableComment) {
                // The flow opens for the opened page only if it is still the current page. With no
                // opened page, the current sign file is used; a mismatch is only logged.
                if (openedPage != null && openedPage.equals(currentPage)) {
                    presenter.preNavigateToFlow(openedPage, bundle, true);
                } else if (openedPage == null) {
                    presenter.preNavigateToFlow(presenter.getCurrentSignFile(), bundle, true);
                } else {
                    Log.e("PageView", "openFlow: the opened page is not current page!");
                }
            }
        }
    }

    private EntityBase getActiveEntity() {
        EntityBase page;
        // In sign stage 3 the active entity is the sign file, or null without a presenter.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            if (presenter != null) {
                page = presenter.getCurrentSignFile();
            } else {
                page = null;
            }
        } else {
            page = getCurrentPage();
            if (page == null) {
                // With no current page, this falls back to the fragment's entity.
                page = entity;
            }

            if (page instanceof BinderFile) {
                BinderFile file = (BinderFile) page;
                BinderResource resource = file.getOriginalResource();
                // A file whose original resource has status 20 and which has no first page yields
                // null.
                if (resource != null && resource.getStatus() == 20 && file.getFirstPage() == null) {
                    page = null;
                }
            }
        }
        return page;
    }

    private void showFileMenu(View v) {
        SignatureFile file = presenter.getCurrentSignFile();

        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(-10, R.string.File_Info));
        // Menu items depend on the file's sign status; each item id is handed unchanged to
        // handleSignMenuAction.
        boolean isEditable = hasEditAccess();

        // Sharing needs the presenter's share option and, when a chat config exists, its share
        // setting. Download depends only on the chat config and defaults to allowed.
        boolean shareEnabled = presenter != null ? presenter.hasShareOption() : false;
        // If chat config is set, then depends on the configuration
        if (chatConfig != null) {
            shareEnabled = shareEnabled && chatConfig.isShareFileEnabled();
        }
        boolean downloadEnabled = true;
        if (chatConfig != null) {
            downloadEnabled = chatConfig.isDownloadEnabled();
        }

        boolean deleteable = isFileDeleteAllowed(file);
        boolean renameable = isRenameAllowed(file);

        switch (file.getSignStatus()) {
            case 20:
                if (file.getCurrentSignee() != null && !file.getCurrentSignee().getActor().isMyself()) {
                    actionItems.add(new ActionItem(12, R.string.Sign_Activities));
                }
                if (isEditable && file.getCreator().isMyself()) {
                    if (renameable) {
                        actionItems.add(new ActionItem(5, R.string.Rename_File));
                    }
                    if (deleteable) {
                        // When the owner has a delegate, delete is offered only to the delegate or
                        // the owner; otherwise any editing creator gets it.
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter != null && presenter.isDelegateOrOwner()) {
                                actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                            }
                        } else {
                            actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                        }
                    }
                }
                break;
            case 30:
                actionItems.add(new ActionItem(12, R.string.Sign_Activities));
                // Share and download are offered only with write access, in a binder that is not
                // anonymous, and once a converted PDF exists.
                if (isWritable() && !super.binder.isAnonymousBinder()) {
                    if (shareEnabled && file.getConvertedPdf() != null) {
                        actionItems.add(new ActionItem(0, R.string.Share));
                    }
                    if (downloadEnabled && file.getConvertedPdf() != null) {
                        actionItems.add(new ActionItem(11, R.string.Download));
                    }
                }
                break;
            case 0:
            case 40:
                actionItems.add(new ActionItem(12, R.string.Sign_Activities));
                if (isEditable && file.getCreator().isMyself()) {

                    if (renameable) {
                        actionItems.add(new ActionItem(5, R.string.Rename_File));
                    }
                    if (deleteable) {
                        if (presenter != null && presenter.ownerHasDelegate()) {
                            if (presenter != null && presenter.isDelegateOrOwner()) {
                                actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                            }
                        } else {
                            actionItems.add(new ActionItem(4, R.string.Page_Detail_Delete_File));
                        }

                    }
                }
                break;
            default:
                break;
        }

        PopupMenu pm = new PopupMenu(getActivity(), v);

        for (int i = 0; i < actionItems.size(); i++) {
            ActionItem action = actionItems.get(i);
            pm.getMenu().add(0, action.a(), 0, action.b());
        }
        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                handleSignMenuAction(item.getItemId());
                return false;
            }
        });
        pm.show();
    }

    private boolean isFileDeleteAllowed(Object o) {
        int availableTime = -1;
        if (chatConfig != null) {
            availableTime = chatConfig.getFileDeleteExpireTime();
        }

        // Any negative limit, not only -1, disables the age check. A chat config is required to
        // set a limit at all.
        if (availableTime <= -1) {
            // -1 means the available time is unlimited
            return true;
        }

        // The limit is compared with the difference from System.currentTimeMillis(). For example,
        // with a limit of 60000, a file created 45000 earlier is allowed, exactly 60000 is still
        // allowed because of <=, and 60001 is refused.
        if (o instanceof DecoratedFile) {
            return (System.currentTimeMillis() - ((DecoratedFile) o).getCreatedTime() <= availableTime);
        } else if (o instanceof BinderFile) {
            return (System.currentTimeMillis() - ((BinderFile) o).getCreatedTime() <= availableTime);
        } else if (o instanceof BinderPage) {
            return (System.currentTimeMillis() - ((BinderPage) o).getCreatedTime() <= availableTime);
        }
        else{
            // Objects of any other type are never deletable while a limit is set.
            return false;
        }
    }

    private boolean isRenameAllowed(Object o) {
        // Renaming defaults to allowed and is governed only by the chat config; the object passed
        // in is not examined.
        boolean renameable = true;
        if (chatConfig != null) {
            renameable = chatConfig.isFileRenameEnabled();
        }
        return renameable;
    }


}
