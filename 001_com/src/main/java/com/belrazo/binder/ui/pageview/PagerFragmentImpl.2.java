package com.belrazo.binder.ui.pageview;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.CalriZoLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.sign.ChooseFieldDialogFragment;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcels;

/**
 * Pager screen for binder pages and files. It routes action-panel, dialog, thumbnail and recording
 * callbacks to the presenter and the primary page fragment.
 */
public class PagerFragmentImpl extends AbstractPageViewFragment
        implements OnActionPanelListener,
                ActionPanelCallback,
                AdapterView.OnItemClickListener,
                PagerView,
                BelrazoClipClient.OnRecordListener,
                ChooseFieldDialogFragment.ChooseFieldListener,
                FloatingWindowService.OnFloatingWindowListener,
                OnRecordStatusListener,
                CalriZoLayer.CalriZoDragListener {

    /**
     * This handler is bound to the looper of the thread that constructs the fragment. It is used
     * to defer work after a page change.
     */
    final Handler handler = new Handler();

    private PagerPresenter presenter;
    PageDetailActionPanel actionPanel;

    private MentionAdapters.ParticipantListAdapter mentionAdapter;

    private boolean clipEnabled = false;
    private boolean deleteDialogSuppressed = false;

    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        String tag = ((DialogFragment) dlg).getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args == null) {
                return;
            }

            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof BinderPageVO) {
                // Only the id and object id are copied, so the presenter gets a lightweight handle
                // rather than the full page.
                BinderPage page = new BinderPage();
                BinderPageVO vo = (BinderPageVO) obj;
                page.setId(vo.getItemId());
                page.setObjectId(vo.getObjectId());

                if (presenter != null) {
                    presenter.rotatePageConfirmed(page);
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            EditText edit = (EditText) ((DialogFragment) dlg).getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String txt = edit.getText().toString();
            // Rename rejects whitespace-only text because it trims first. The to-do branch below
            // only rejects an empty string, so a to-do made of spaces still gets created.
            if (txt.trim().length() > 0) {
                Bundle args = ((DialogFragment) dlg).getArguments();
                if (args == null) {
                    return;
                }

                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    BinderPageVO vo = (BinderPageVO) obj;
                    page.setId(vo.getItemId());
                    page.setObjectId(vo.getObjectId());

                    if (presenter != null) {
                        presenter.renamePage(page, txt);
                    }
                } else if (obj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    BinderFileVO vo = (BinderFileVO) obj;
                    file.setId(vo.getItemId());
                    file.setObjectId(vo.getObjectId());

                    // Signature files are converted before the presenter sees them, so rename and
                    // delete act on the signature-file form. The to-do branch passes the plain
                    // file.
                    BinderFile binderFile = vo.isSignFile() ? file.toSignatureFile() : file;

                    if (presenter != null) {
                        presenter.renameFile(binderFile, txt);
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args == null) {
                return;
            }

            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            if (obj instanceof BinderFileVO) {
                BinderFile file = new BinderFile();
                BinderFileVO vo = (BinderFileVO) obj;
                file.setId(vo.getItemId());
                file.setObjectId(vo.getObjectId());

                BinderFile binderFile = vo.isSignFile() ? file.toSignatureFile() : file;

                if (presenter != null) {
                    // The flag is set before the delete request goes out, so it is already true by
                    // the time the presenter reacts. It is set only when a presenter exists to
                    // carry out the delete.
                    deleteDialogSuppressed = true;
                    presenter.deleteFile(binderFile);
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            EditText edit = (EditText) ((DialogFragment) dlg).getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String txt = edit.getText().toString();
            if (!TextUtils.isEmpty(txt)) {
                Bundle args = ((DialogFragment) dlg).getArguments();
                if (args == null) {
                    return;
                }

                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderFileVO) {
                    BinderFileVO vo = (BinderFileVO) obj;
                    BinderFile file = new BinderFile();
                    file.setId(vo.getItemId());
                    file.setObjectId(vo.getObjectId());
                    if (presenter != null) {
                        // Mentioned user ids are resolved by matching the typed text against the
                        // adapter's current participant list.
                        presenter.createTodo(txt, MentionedPeopleUtil.getMentionedUserIds(txt, mentionAdapter.getParticipants()), file);
                    }
                } else if (obj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    BinderPageVO vo = (BinderPageVO) obj;
                    page.setId(vo.getItemId());
                    page.setObjectId(vo.getObjectId());
                    if (presenter != null) {
                        presenter.createTodo(txt, MentionedPeopleUtil.getMentionedUserIds(txt, mentionAdapter.getParticipants()), page);
                    }
                }
            }
        } else if ("enter_password_dlg".equals(tag)) {
            EditText edit = (EditText) ((DialogFragment) dlg).getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), edit);
            String txt = edit.getText().toString();
            Object obj = Parcels.unwrap(((DialogFragment) dlg).getArguments().getParcelable("entity"));
            BinderFile file = null;
            if (obj instanceof BinderFileVO) {
                file = ((BinderFileVO) obj).toBinderFile();
            }
            if (!TextUtils.isEmpty(txt)) {
                if (presenter != null) {
                    presenter.validatePassword(file, txt);
                }
            } else {
                // An empty password re-opens the prompt instead of validating. The file is null
                // when the dialog entity is not a BinderFileVO, and it is passed on as is.
                onEnterPassword(file);
            }
        }
    }

    @Override
    public View getView(AlertDialogFragment dlg) {
        String tag = ((DialogFragment) dlg).getTag();
        if ("rename_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText edit = (EditText) view.findViewById(R.id.editText);
            edit.setSingleLine();
            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args != null) {
                // The field is prefilled with the current name when one is supplied, or left blank
                // otherwise.
                edit.setText(args.getString("defaultText", ""));
            }
            return view;
        } else if ("add_to_do_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_auto_mention_edit, null);

            AutoMentionedTextView edit = view.findViewById(R.id.editText);
            // The same participant adapter feeds the suggestions and is re-filtered on each
            // keystroke.
            edit.setAdapter(mentionAdapter);
            edit.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionAdapter != null) {
                        ((FilterableArrayAdapter) mentionAdapter).setFilterString(text.toString());
                    }
                }
            });

            Bundle args = ((DialogFragment) dlg).getArguments();
            if (args != null) {
                edit.setText(args.getString("defaultText", ""));
            }
            return view;
        } else if ("enter_password_dlg".equals(tag)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_with_password, null);
            EditText edit = (EditText) view.findViewById(R.id.editText);
            edit.setHint(R.string.Hint_Enter_Password);
            return view;
        }
        // Other dialog tags get no custom content view.
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A thumbnail position maps directly to the pager position.
        super.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("PageView", "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);

        // Pending position-comment creation and any selection menu belong to the previous page, so
        // both are closed before the switch.
        doneCreatePositionComments();
        hideSelectContextMenu();

        EntityBase entity = null;
        CorePagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter != null) {
            Log.i("PageView", "onPageSelected: count={}", this.pagerAdapter.getCount());
            entity = pagerAdapter.getPage(position);
            // A missing entity or a whole file has no page comments, so the panel is hidden. If
            // comments were open on another page, they are reopened for the new one.
            if (entity == null || entity instanceof BinderFile) {
                hideCommentsView();
            } else if (isCommentsViewShowing()) {
                onPageCommentsClick(null);
            }
            updatePageTitle(entity);
            checkButtons(entity);
        }

        if (actionPanel != null) {
            HListView listView = actionPanel.getPageThumbListView();
            if (listView != null && listView.getAdapter() != null) {
                // Keeps the thumbnail strip's checked item and scroll position in step with the
                // pager. This is skipped until the strip has an adapter.
                listView.setItemChecked(position, true);
                listView.setSelection(position);
            }

            // At sign stage 3 the sign button keeps whatever state it already has.
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.setSignEnabled(isSignButtonEnabled());
            }
        }

        if (actionPanel != null) {
            // Both default to 1 when the entity is not a paged file, giving "page 1 of 1" with the
            // multi-page flag off. For a 5-page file on its third page, the values are pageNum=3
            // and count=5, and the flag is true.
            int count = 1;
            int pageNum = 1;
            if (actionPanel.isSignPanelShown()) {
                updatePageIndicator();
            } else {
                if (entity instanceof BinderPage) {
                    BinderPage page = (BinderPage) entity;
                    // Type 1 pages hide pagination. Their pageNum and count stay at 1.
                    if (page.getType() == 1) {
                        actionPanel.setPaginationVisible(false);
                    } else {
                        BinderFile file = page.getFile();
                        if (file != null) {
                            count = file.getPageCount();
                            pageNum = pagerAdapter.getPageNumber(entity);
                        }
                        actionPanel.setPaginationVisible(true);
                    }
                    // While a sign file is current, the comment count comes from that file rather
                    // than from the selected page.
                    if (presenter != null && presenter.getCurrentSignFile() != null) {
                        if (presenter != null) {
                            presenter.preShowCommentCount(presenter.getCurrentSignFile());
                        }
                    } else {
                        setCommentCount(page.getCommentCount());
                    }
                }
                else {
                    actionPanel.setPaginationVisible(false);
                    if (presenter != null) {
                        presenter.preShowCommentCount(entity);
                    }
                }
                actionPanel.setPaginationText(ApplicationDelegate.getString(R.string.page_index_of_page_number, pageNum, count), count != 1);
            }
        }

        // Posted to the handler so it runs after the current message finishes. By then the
        // fragment may have lost its activity, which is checked first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    Log.w("PageView", "onPageSelected: activity destroyed!");
                    return;
                }
                PageFragment primaryFragment = getPrimaryFragment();
                if (primaryFragment == null) {
                    Log.w("PageView", "onPageSelected: cannot get primary fragment!");
                } else {
                    Object currentPage = primaryFragment.getPageContainer();
                    if (currentPage instanceof ImagePageContainer) {
                        if (!actionPanel.isClipPanelShown()) {
                            showCalriZoTip();
                        }
                        refreshCalriZoState();
                    }
                }
                handleAutoEnableComment();
            }
        });
    }

    @Override
    public boolean canRotatePage() {
        if (!hasEditAccess()) {
            return false;
        }
        EntityBase currentPage = getCurrentPage();
        if (currentPage instanceof BinderFile) {
            return false;
        }
        // Anything that is not a BinderFile is treated as a BinderPage here.
        return BinderPageUtil.canRotate((BinderPage) currentPage);
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canDeletePage() {
        return hasEditAccess();
    }

    @Override
    public boolean canAddPage() {
        return hasEditAccess() && presenter != null && presenter.hasAddFile();
    }

    @Override
    public boolean canCreateToDo() {
        return hasEditAccess() && presenter != null && presenter.hasTodo();
    }

    @Override
    public void showRecIndicator(boolean display) {
    }

    @Override
    public void onAnnotationToolsShow(boolean show) {
    }

    @Override
    public void onPageCommentsClick(View v) {
        EntityBase entity = getActiveEntity();
        if (presenter != null && entity != null) {
            presenter.preNavigateToFlow(entity, null, true);
        }
    }

    @Override
    public void navigateToFlow(BinderFlow file, Bundle params, boolean showComments) {
        // A null bundle is replaced with an empty one, so the navigator always receives a bundle.
        if (params == null) {
            params = new Bundle();
        }
        // Opening with comments uses the half-height flow screen; otherwise the full flow screen
        // is used.
        if (showComments) {
            Navigator.navigateToHalfFlow(getActivity(), file, params);
        } else {
            Navigator.navigateToFlow(getActivity(), file, params);
        }
    }

    @Override
    public void onPageCloseClick(View v) {
        // Sign state is reset before the activity finishes, so it does not carry over to the next
        // viewer.
        resetSignState();
        getActivity().finish();
    }

    @Override
    public void onPageDoneClick(View v) {
    }

    @Override
    public void onClipClick() {
        // Clip recording is refused while a live meeting is using audio, before any permission
        // prompt.
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }
        List<String> permissionsToRequest = new ArrayList<>();
        // true means the permission still has to be requested
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissionsToRequest.isEmpty()) {
            Log.d("PageView", "onClipClick, all permissions already granted, prepare clip...");
            actionPanel.prepareClip(false);
        } else {
            // The user's answer comes back through onRequestPermissionsResult with this request
            // code, so the two must agree.
            requestPermissions(permissionsToRequest.toArray(new String[0]), 10104);
        }
    }

    @Override
    public void onClipFileSelectorClick() {
        presenter.selectClipFile();
    }

    @Override
    public void onPageRecordClick(View v) {
        if (!hasEditAccess()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }
        // Rotation is locked before recording starts, so orientation stays fixed during capture.
        AndroidUtils.lockScreenRotation(true, getActivity());
        // The record service is bound only when clips are enabled. BIND_AUTO_CREATE starts the
        // service if it is not running.
        if (clipEnabled) {
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordServiceConnection, Context.BIND_AUTO_CREATE);
        }
        startScreenRecord();
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(super.binder.getUserBinder());
    }

    @Override
    public void onPageSelectedColorClick(View v) {
    }

    @Override
    public void onAnnotationStarted(int color) {
        PageFragment fragment = getPrimaryFragment();
        if (fragment == null) {
            Log.w("PageView", "onAnnotationStarted: cannot get primary fragment!");
            return;
        }
        // Editing is started before the tool is assigned, so the tool applies to the active edit.
        fragment.startEdit();

        // The color argument is used as an index into the panel's tool styles. This requires the
        // action panel to be a PageDetailPanel.
        fragment.setAnnotationTool((ShapeDrawStyle) ((PageDetailPanel) actionPanel).toolStyles.get(color));
    }

    @Override
    public void onAnnotationToolSelected(int position) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setAnnotationTool((ShapeDrawStyle) ((PageDetailPanel) actionPanel).toolStyles.get(position));
        }
    }

    @Override
    public void onAnnotationStopped() {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
    }

    @Override
    public void onStrokeSizeChanged(int viewWidth, int penWidth) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().setStrokeWidth(penWidth);
        }
    }

    @Override
    public void onPageTodoClick(View v) {
    }

    @Override
    public void onPageDeleteClick(View v) {
    }

    @Override
    public void onColorPicked(int color) {
        getPrimaryFragment().setColor(color);
    }

    @Override
    public void onTitleBarClick(View v) {
        openCurrentFileInfo();
    }

}
