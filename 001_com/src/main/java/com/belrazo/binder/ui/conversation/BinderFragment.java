/*
 * Runs one binder's conversation screen as a tab host for chat, files, to-do and any extra tabs
 * that a ChatController supplies, and sends each attachment or entry action to the camera, a media
 * picker, a cloud provider or the presenter. onCreate restores the Icepick state, finds the tab
 * fragments that survived recreation and creates the presenter for the binder. onActivityCreated
 * then builds and styles the tab bar and binds the presenter, and initView checks the starting
 * tab, which switches to its fragment. The fragment arguments act as shared state:
 * onFileEntryClick merges REQUEST_FROM and the folder into them, and the later media, permission
 * and activity-result callbacks read them back to choose the target folder. Requests to open a
 * feed, page or to-do are kept as pending ids until onBinderLoaded and the chat-loaded bus event
 * let them run.
 */
package com.belrazo.binder.ui.conversation;

import tabcontrol.TabBaseButton;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import at.bookworm.widget.TabControlButton;

import cysalin.DesktopAgentFragment;
import cysalin.DesktopAgentFilesManager;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnSwipeActionListener;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.InviteFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.BaseBinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.IndividualConversationSettingsFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files2.FilesFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImporterFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MXNotificationHelper;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import todo.TodoDetailsFragment;

import app.chooser.SelectBinderFragment;

import app.binder.conversation.BinderConversationPresenter;

import app.location.LocationFragment;

import app.media.MediaProcessTask;

import app.todo2.UserTodoFragment;

import app.todo3.TodoCommentsFragment;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class BinderFragment extends MvpFragment<BinderPresenter> implements BinderView, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        PageSourceHelper.PageSourceCallback, FileImportFragment.OnFileImportEntryListener,
        MXActivity.IBackPressedListener, ConversationModelDelegate, OnSwipeActionListener, TodoController.TodoDetailActionListener {
    private static final String TAG = "binder_fragment";

    /**
     * Argument key whose value, CHAT or FILES, tells the upload callbacks whether to use the
     * folder in the arguments (FILES) or no folder (CHAT).
     */
    private static final String REQUEST_FROM = "REQUEST_FROM";
    private static final String CHAT = "CHAT";
    private static final String FILES = "FILES";
    private static final String BINDER_FOLDER_VO = "BinderFolderVO";
    private static final String BINDER_TODO_VO = "BinderTodoVO";
    /**
     * Explicit starting tab index passed by the caller; when present it takes priority over
     * TARGET_VIEW in onCreate.
     */
    private static final String ARG_JUMP_TO_TAB = "arg_jump_to_tab";
    private static final String TARGET_VIEW = "@BELRAZO_BINDER_TARGET_VIEW@";
    /**
     * Tag looked up by onBack and closeTodoDetailIfShown to hide a shown to-do detail fragment.
     */
    private static final String TODO_DETAIL_FRAGMENT_TAG = "todo_detail_fragment_tag";

    /**
     * Request codes for results that this fragment or PageSourceHelper handles in
     * onActivityResult; the picker launcher passes pendingMediaAction through the same path
     * instead.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 3;
    private static final int REQUEST_CODE_TAKE_VIDEO = 6;
    private static final int REQUEST_CODE_GET_LOCATION = 10;
    private static final int RECORD_AUDIO_REQUEST_CODE = 123;
    private static final int REQUEST_CODE_INVITE_TEAM_MEMBERS = 124;
    private static final int REQUEST_CODE_PICK_FILE = 132;
    private static final int REQUEST_CODE_CREATE_MEET = 133;
    private static final int REQUEST_CODE_PICK_LOCAL_CONTACT = 135;
    private static final int REQUEST_CODE_CREATE_WEBNOTE = 300;

    private int pendingRetryCount = 0;

    /**
     * Kept so that dismissLargerFileAlertDialog can find the shown alert by its listener; it is
     * reset to null when the user cancels that alert.
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;

    private RadioGroup tabRadioGroup;
    private RadioButton chatTabButton;
    private RadioButton filesTabButton;
    private RadioButton todoTabButton;
    /**
     * Tab fragments cached here; onCreate fills them from the child manager after recreation, and
     * getTabFragment creates them lazily otherwise.
     */
    private ChatFragment chatFragment;
    /**
     * To-do from the BINDER_TODO_VO argument, opened by initView when openTodoDetail is true and
     * cleared in onDestroy.
     */
    private BinderTodo pendingTodo;
    private UserTodoFragment todoListFragment;
    private FilesFragment filesFragment;

    private View contentLayout;
    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;
    protected String pendingCallNumber;
    protected UserBinder userBinder;
    /**
     * Index of the selected tab, where 0 is chat, 1 is files, 2 is to-do and 3 or more is the
     * child position of an extra tab; Icepick saves and restores it.
     */
    @State
    int mSelectedTab = 0;
    private Boolean openTodoDetail = true;
    /**
     * Ids saved while the binder or chat list has not loaded yet; the ACTION_CHAT_FEED_LOADED
     * event replays every one that is still set.
     */
    private String pendingFeedId = null;
    private String pendingPageId = null;
    private String pendingTodoId = null;
    /**
     * Set only by onBinderLoaded; until then openFeed, openPage and openTodoById store their id
     * and return.
     */
    private boolean binderLoaded = false;
    /**
     * False until notifyOwnerCapUpdated reports owner rights, so the to-do tab stays hidden until
     * then.
     */
    private boolean ownerTodoEnabled;
    /**
     * The tab fragment that is shown now; switchTab hides it before it shows the next one.
     */
    private Fragment currentTabFragment;

    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;
    /**
     * Code of the last picker launch (5 for videos, 7 for photos); the picker callback passes it
     * to PageSourceHelper as the request code.
     */
    private int pendingMediaAction;

    @Override
    public void initView() {
        checkInitialTab();
        if (pendingTodo != null && openTodoDetail) {
            navigateToTodo(pendingTodo);
        }
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.btn_chat) {
            switchTab(0);
        } else if (checkedId == R.id.btn_files) {
            switchTab(1);
        } else if (checkedId == R.id.btn_todo) {
            switchTab(2);
        } else {
            int csot = 0;
            for (int i = 0, size = group.getChildCount(); i < size; i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                if (button.isChecked()) {
                    int tag = (int) button.getTag();
                    switchTab(csot + tag);
                    break;
                }
                csot++;
            }
        }
    }

    @Override
    public void onFileEntryClick(int type, View v, Bundle args) {
        // The arguments are reused as state for the follow-up callbacks, so a stale folder is
        // removed first; otherwise a folder from an earlier click would remain when the new args
        // carry none.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        if (getArguments().containsKey(BINDER_FOLDER_VO)) {
            getArguments().remove(BINDER_FOLDER_VO);
        }
        getArguments().putAll(args);
        // Read after the merge, so the folder is the one from this click's args, or null if they
        // carry none.
        BinderFolder folder = getBinderFolderFromArgs();

        // Each type value runs one action; unknown types fall through to the cloud storage
        // provider at the end.
        if (12 == type) {
            openSelectBinder();
        } else if (18 == type) {
            takePhoto();
        } else if (19 == type) {
            takeVideo();
        } else if (16 == type) {
            // The argument passed here depends on whether the app runs in a container.
            pickPhotos(!Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container));
        } else if (17 == type) {
            pickVideos();
        } else if (6 == type) {
            // From chat the whiteboard goes to the binder root (null folder); from files it goes
            // into the current folder. The size is the device's screen width and height, and the
            // title is the localized word plus the local date and time.
            String requestFrom = args.getString(REQUEST_FROM);
            String title = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] outDimens = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            if (mPresenter != null) {
                if (CHAT.equals(requestFrom)) {
                    mPresenter.createWhiteboardFile(null, outDimens[0], outDimens[1], title);
                } else if (FILES.equals(requestFrom)) {
                    mPresenter.createWhiteboardFile(folder, outDimens[0], outDimens[1], title);
                }
            }
        } else if (7 == type) {
            String requestFrom = args.getString(REQUEST_FROM);
            if (CHAT.equals(requestFrom)) {
                WEditorFragment.showCreateWebNote(getActivity(), getHostFragment(),
                        REQUEST_CODE_CREATE_WEBNOTE, null, userBinder);
            } else if (FILES.equals(requestFrom)) {
                WEditorFragment.showCreateWebNote(getActivity(), getHostFragment(),
                        REQUEST_CODE_CREATE_WEBNOTE, folder, userBinder);
            }
        } else if (11 == type) {
            // Sets the import action on the agent files manager before its browser UI opens.
            DesktopAgentFilesManager.setType(ActionEvent.ACTION_IMPORT_AGENT_FILE);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY),
                    DesktopAgentFragment.class.getName(), null);
        } else if (5 == type) {
            openLocalStorage();
        } else if (10 == type) {
            String requestFrom = args.getString(REQUEST_FROM);
            if (CHAT.equals(requestFrom)) {
                WebClipFragment.show(userBinder, null);
            } else if (FILES.equals(requestFrom)) {
                WebClipFragment.show(userBinder, folder);
            }
        } else if (21 == type) {
            // The presenter may handle the "more" button itself; only when it returns false does
            // the generic import screen open with the same args.
            if (!mPresenter.handleMoreBtnClick(getActivity(), folder)) {
                // show import file screen
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                        FileImporterFragment.class.getName(), args);
            }
        } else if (9 == type) {
            // A host-app location callback replaces the built-in location picker completely when a
            // binder is open.
            if (MXUICustomizer.getOnLocationClickedCallback() != null && userBinder != null) {
                MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(userBinder.getBinderId(), null);
                return;
            }
            openLocation();
        } else if (8 == type) {
            if (chatFragment != null)
                chatFragment.showFeedsOnly();
        } else if (1 == type) {
            Log.d(TAG, "binder clip clicked, check permissions...");
            if (LiveMeetManager.isMeetInProgress()) {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
                return;
            }
            // Starts from both audio and camera permissions and removes each one that no longer
            // needs a request. If any remain, they are requested under 10104, and
            // onRequestPermissionsResult opens the clip only when every one of them is granted.
            List<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA));
            Iterator<String> it = permissions.iterator();
            while (it.hasNext()) {
                String permission = it.next();
                // checkSelfPermission() returns true when the permission still has to be requested
                boolean needsRequest = AndroidUtils.checkSelfPermission(getActivity(), permission);
                if (!needsRequest) {
                    it.remove();
                }
            }
            if (permissions.isEmpty()) {
                // all permissions ready
                Log.d(TAG, "all permission already granted, prepare binder clip...");
                Navigator.navigateToBinderClipAtPageView(getActivity(), userBinder, getBinderFolderFromArgs());
            } else {
                requestPermissions(permissions.toArray(new String[0]), 10104);
            }

        } else if (0 == type) {
            if (filesFragment != null) {
                filesFragment.showCreateFolderDialog();
            }
        } else if (4 == type) {
            openLocalContact();
        } else {
            // A type not matched above is passed unchanged to the partner's cloud provider, with
            // the download folder, REQUEST_FROM and, for the files tab, the current folder parcel;
            // nothing happens when no factory or provider exists.
            PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (factory != null) {
                CloudStorageServiceProvider provider = factory.getCloudStorageProvider();
                if (provider != null) {
                    Bundle bundle = new Bundle();
                    String downloadPath = ApplicationDelegate.getInstance().getAppDataFolder();
                    bundle.putString("downloads", downloadPath);
                    String requestFrom = args.getString(REQUEST_FROM);
                    bundle.putString(REQUEST_FROM, requestFrom);
                    bundle.putBoolean("flattened", false);
                    if (FILES.equals(requestFrom)) {
                        bundle.putParcelable(BINDER_FOLDER_VO, getArguments().getParcelable(BINDER_FOLDER_VO));
                    }
                    provider.startFileChooser(getActivity(), type, bundle);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void openTargetBinderAfterCopied(UserBinder binder) {
        // A null binder only logs an error, so no dialog opens.
        if (binder == null) {
            Log.e(TAG, "openTargetBinderAfterCopied(), target binder is null");
            return;
        }

        // The target binder goes into the dialog's extras as a parcel, because onClickPositive
        // reads it back from the dialog tagged "jump_to_target_binder" rather than from a field.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.do_you_want_to_jump_to_the_destination_binder))
                .setPositiveButton(R.string.Jump, BinderFragment.this)
                .setNegativeButton(StringUtils.capitalize(StringUtils.lowerCase(getString(R.string.NO))), BinderFragment.this);
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        builder.setExtras(args);
        showDialog(builder.create(), "jump_to_target_binder");
    }

    @Override
    public void requestPermission(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Child tabs get every result first, because they may have made their own requests; the
        // codes below are this fragment's own retries.
        if (chatFragment != null) {
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (filesFragment != null) {
            filesFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        boolean granted;
        switch (requestCode) {
            // Each single-permission code repeats the action that asked for it, but only when the
            // first result is granted; an empty result array counts as denied.
            case 105:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            case 106:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeVideo();
                }
                break;
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                }
                break;
            case 115:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickVideos();
                }
                break;
            // Only the contacts request shows a message on denial; the other denials just do
            // nothing.
            case 108:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalContact();
                } else {
                    MXAlertDialog.showAlert(getActivity(),
                            getResources().getString(R.string.No_privilege_to_access_your_Contacts),
                            R.string.OK, null);
                }
                break;
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocation();
                }
                break;
            case 120:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhotos(false);
                }
                break;
            // Needs every requested permission granted. The request list held only the permissions
            // still missing, so one denial stops the binder clip.
            case 10104: {
                granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    Log.d(TAG, "onRequestPermissionsResult, all permissions granted, prepare binder clip...");
                    Navigator.navigateToBinderClipAtPageView(getActivity(), userBinder, getBinderFolderFromArgs());
                } else {
                    Log.i(TAG, "onRequestPermissionsResult, can not binder clip: permissions={}, results={}", permissions, grantResults);
                }
                break;
            }
            // Finishes a call that dialWithAudioPermission put on hold and clears the stored
            // number so it is not dialled twice.
            case RECORD_AUDIO_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(pendingCallNumber)) {
                        dialWithAudioPermission(pendingCallNumber);
                        pendingCallNumber = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showReplaceFileView(String name, String actionId) {
        // The action id rides in the dialog extras so that the button callbacks can report the
        // user's choice for the right pending upload.
        String message = ApplicationDelegate.getString(R.string.a_file_name_has_already_been_shared_in_this_conversation, name);
        Bundle bundle = new Bundle();
        bundle.putString("action_id", actionId);

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Replace_title))
                .setMessage(message)
                .setPositiveButton(ApplicationDelegate.getString(R.string.Replace), BinderFragment.this)
                .setNeutralButton(ApplicationDelegate.getString(R.string.Keep_both).toUpperCase(), BinderFragment.this)
                .setNegativeButton(ApplicationDelegate.getString(R.string.Cancel).toUpperCase(), BinderFragment.this)
                .setExtras(bundle);
        showDialog(builder.create(), "replace_file");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        final String tag = dlg.getTag();
        // Dialogs are told apart by the tag passed to showDialog.
        if ("jump_to_target_binder".equals(tag)) {
            UserBinderVO vo = Parcels.unwrap(dlg.getArguments().getParcelable("UserBinderVO"));
            if (vo == null) {
                Log.e(TAG, "Jump to the target binder, target binder is null");
                return;
            }
            UserBinder targetBinder = vo.toUserBinder();
            Navigator.navigateToBinder(getActivity(), targetBinder);
        } else if ("replace_file".equals(tag)) {
            // Replace reports choice 0 to the presenter; Keep both (neutral) reports 1 and Cancel
            // (negative) reports 2.
            String actionId = dlg.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (mPresenter != null)
                mPresenter.setReplaceFileAction(actionId, 0);
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dlg) {
        super.onClickNegative(dlg);
        final String tag = dlg.getTag();
        if ("replace_file".equals(tag)) {
            String actionId = dlg.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (mPresenter != null)
                mPresenter.setReplaceFileAction(actionId, 2);
        }
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dlg) {
        super.onClickNeutral(dlg);
        final String tag = dlg.getTag();
        if ("replace_file".equals(tag)) {
            String actionId = dlg.getArguments().getString("action_id");
            if (TextUtils.isEmpty(actionId)) return;
            if (mPresenter != null)
                mPresenter.setReplaceFileAction(actionId, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events such as chat-feed-loaded
        // reach the fragment for its whole life.
        BusProvider.getInstance().register(this);

        // Restores mSelectedTab before the arguments are read; the tab arguments below are applied
        // only on a first creation, so the restored choice wins after recreation.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // After recreation the child manager holds the restored tabs, by the tags switchTab gave them.
        chatFragment = (ChatFragment) getChildFragmentManager().findFragmentByTag(ChatFragment.class.getSimpleName());
        filesFragment = (FilesFragment) getChildFragmentManager().findFragmentByTag(FilesFragment.class.getSimpleName());
        todoListFragment = (UserTodoFragment) getChildFragmentManager().findFragmentByTag(UserTodoFragment.class.getSimpleName());

        Bundle arguments = getArguments();

        // Restore arguments...
        userBinder = getBinderVoFromArgs().toUserBinder();
        Log.i(TAG, "Open binder: {}", userBinder.getBinderId());

        // The presenter is created anew on every onCreate; onActivityCreated later attaches the
        // view to it.
        mPresenter = new BinderConversationPresenter();
        mPresenter.initialize(userBinder);
        if (savedInstanceState == null) {
            // On first creation an explicit ARG_JUMP_TO_TAB wins; otherwise TARGET_VIEW is used,
            // and it falls back to 0 (chat).
            if (arguments.containsKey(ARG_JUMP_TO_TAB)) {
                mSelectedTab = arguments.getInt(ARG_JUMP_TO_TAB);
            } else {
                mSelectedTab = getTargetView();
            }
        }

        if (arguments.containsKey(BINDER_TODO_VO)) {
            BinderTodoVO todoVo = (BinderTodoVO) Parcels.unwrap(arguments.getParcelable(BINDER_TODO_VO));
            if (todoVo != null) {
                this.pendingTodo = todoVo.toBinderTodo();
            }
            // Only read when a to-do was passed; it defaults to true, so the detail opens unless
            // the caller asks otherwise.
            openTodoDetail = arguments.getBoolean("arg_open_todo_detail", true);
        }

        MXNotificationHelper.clearNotificationByBinderId(userBinder.getBinderId());

        // The launcher is registered during creation, before any pick can be launched. A picked
        // URI is wrapped in an Intent and fed to PageSourceHelper as an OK result under
        // pendingMediaAction, the same path that startActivityForResult results take; a cancelled
        // pick gives null and only logs.
        pickMediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback() {
            @Override
            public void onActivityResult(Object result) {
                handlePickedUri((Uri) result);
            }

            private void handlePickedUri(Uri uri) {
                if (uri != null) {
                    Intent data = new Intent();
                    data.setData(uri);
                    PageSourceHelper.onActivityResult(getActivity(), BinderFragment.this, pendingMediaAction, Activity.RESULT_OK, data);
                } else {
                    Log.d("PhotoPicker", "No media selected");
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    public UserBinderVO getBinderVoFromArgs() {
        if (getArguments() == null) {
            return null;
        }
        return (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks this binder as the open one while the fragment is visible; onStop clears it.
        if (userBinder != null)
            ApplicationDelegate.getInstance().setOpenedBinder(userBinder);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationDelegate.getInstance().setOpenedBinder(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        pendingTodo = null;
        // Stops the to-do listener retry loop so that it does not fire after the fragment is gone.
        presenterHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the @State fields, here mSelectedTab, for Icepick to restore in onCreate.
        Icepick.saveInstanceState(this, savedInstanceState);
    }

    /**
     * Embedded means any host activity other than BinderActivity.
     */
    protected boolean isEmbedded() {
        return !(getActivity() instanceof BinderActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a phone inside BinderActivity the activity theme is used as is; on a tablet or when
        // embedded the inflater is wrapped with MXTheme so the layout gets that theme whatever the
        // host uses.
        if (!AndroidUtils.isTablet(getActivity()) && !isEmbedded()) {
            mRootView = inflater.inflate(R.layout.fragment_binder, container, false);
        } else {
            LayoutInflater localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MXTheme));
            mRootView = localInflater.inflate(R.layout.fragment_binder, container, false);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init views
        tabRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        chatTabButton = (RadioButton) view.findViewById(R.id.btn_chat);
        filesTabButton = (RadioButton) view.findViewById(R.id.btn_files);
        todoTabButton = (RadioButton) view.findViewById(R.id.btn_todo);
        //init events
        tabRadioGroup.setOnCheckedChangeListener(this);

        contentLayout = view.findViewById(R.id.content);

        // Tells a registered host callback whenever the content area's top edge moves, passing
        // both the local top and the on-screen y, so the host can follow changes in header height.
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (top != oldTop && MXUICustomizer.getOnHeaderBarHeightChangedCallback() != null) {
                    int[] location = new int[2];
                    contentLayout.getLocationOnScreen(location);
                    MXUICustomizer.getOnHeaderBarHeightChangedCallback().onHeightChanged(top, location[1]);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chat controller is registered per binder id under ChatController's simple name;
        // without one the default config (tabs shown, default colours) applies.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(userBinder.getBinderId(), ChatController.class.getSimpleName());
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        if (null != chatConfig && !chatConfig.isTabsEnabled()) {
            tabRadioGroup.setVisibility(View.GONE);
        }
        // Visibility is set before the extra tabs are added; it touches only the files and to-do
        // buttons.
        updateTabVisibility();
        refreshExtraTabs();

        styleTabButton((TabControlButton) chatTabButton);
        styleTabButton((TabControlButton) filesTabButton);
        styleTabButton((TabControlButton) todoTabButton);
        // A background colour of 0 means none was configured, so the default stays.
        if (tabRadioGroup != null && chatConfig != null && chatConfig.getTabBackgoundColor() != 0) {
            tabRadioGroup.setBackgroundColor(chatConfig.getTabBackgoundColor());
        }
        // Picks up a tab fragment restored into the container after recreation, so that the next
        // switchTab hides it instead of leaving two tabs visible.
        currentTabFragment = getChildFragmentManager().findFragmentById(R.id.content_container);
        // Retain bind until view destroy
        if (mPresenter != null)
            mPresenter.onViewCreate(this);
    }

    /**
     * Adds one radio button per extra tab from the chat controller; does nothing when there is no
     * controller or the list is null or empty.
     */
    private void refreshExtraTabs() {
        if (null != chatController && null != chatController.getExtraTabs()) {
            if (!chatController.getExtraTabs().isEmpty()) {
                List<ChatController.ChatTab> extraTabs = chatController.getExtraTabs();
                for (ChatController.ChatTab tab : extraTabs) {
                    // Every extra button gets tag 0. onCheckedChanged adds the tag to the child
                    // position, so the tab index equals the position, e.g. 3 for the first extra
                    // button.
                    int start = 0;
                    final ChatController.ChatTab chatTab = tab;
                    int titleResId;
                    titleResId = R.string.Other;
                    // A title resource id of 0 means none was given, so the generic "Other" title
                    // is used.
                    if (0 != chatTab.getTitleResId()) {
                        titleResId = chatTab.getTitleResId();
                    }
                    RadioButton tabButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_binder_tabbutton, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.gravity = Gravity.CENTER;
                    tabButton.setText(titleResId);
                    tabButton.setLayoutParams(params);
                    tabButton.setTag(start);
                    // The ChatTab itself is stored on the button under a second key; getTabTag and
                    // getTabFragment read it back to find the tab's fragment.
                    tabButton.setTag(R.id.tag_key_1, chatTab);//store a ChatTab in tab
                    styleTabButton((TabControlButton) tabButton);
                    if (tabRadioGroup != null) {
                        tabRadioGroup.addView(tabButton);
                    }
                }
                if (!extraTabs.isEmpty()) {
                    // Gives every child, built-in buttons included, weight 1 and zero width, so
                    // all tabs share the bar's width equally once extra tabs are present.
                    for (int index = 0; index < tabRadioGroup.getChildCount(); index++) {
                        View tabButton = tabRadioGroup.getChildAt(index);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        params.gravity = Gravity.CENTER;
                        tabButton.setLayoutParams(params);
                    }
                    tabRadioGroup.invalidate();
                }
            }
        }

    }

    /**
     * A colour of 0 means not configured; the foreground colour also becomes the indicator line
     * colour.
     */
    private void styleTabButton(TabControlButton button) {
        if (null != button && null != chatConfig) {
            if (chatConfig.getTabForegroundColor() != 0) {
                button.setTextColor(chatConfig.getTabForegroundColor());
                ((TabBaseButton) button).setLineColor(chatConfig.getTabForegroundColor());
            }
            if (0 != chatConfig.getTabBackgoundColor()) {
                ((View) button).setBackgroundColor(chatConfig.getTabBackgoundColor());
            }
        }
    }

    private void switchTab(int tab) {
        // -1 means no tab and is ignored.
        if (tab == -1) {
            return;
        }
        UIDevice.hideSoftKeyboard(getActivity());
        this.mSelectedTab = tab;
        Log.i(TAG, "Switch to tab: {}", tab);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Tabs are hidden and shown rather than replaced, so each tab keeps its state and scroll
        // position across switches.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        String tag = getTabTag(tab);

        Fragment toShowFragment = fragmentManager.findFragmentByTag(tag);


        if (currentTabFragment != null) {
            ft.hide(currentTabFragment);
        }

        // An already-added fragment is only shown again. getTabFragment is still called so that
        // the cached instance is created or found and its delegate, visibility hint and to-do
        // listener are set again.
        if (toShowFragment != null && toShowFragment.isAdded()) {
            if (toShowFragment.isAdded()) {
                ft.show(toShowFragment);
            }
            // A restored tab takes this fragment as its delegate and listener again.
            getTabFragment(tab);
        } else {
            toShowFragment = getTabFragment(tab);
            // The tag is the class simple name, matching getTabTag and the lookups in onCreate
            // after recreation.
            ft.add(R.id.content_container, toShowFragment, toShowFragment.getClass().getSimpleName());
        }
        currentTabFragment = toShowFragment;
        // Allows a state loss so that a switch after onSaveInstanceState does not throw.
        ft.commitAllowingStateLoss();
    }

    private boolean isAddFileEnabled() {
        if (mPresenter == null) {
            return false;
        }
        // The files tab depends on the presenter's add-file capability, and is hidden when there
        // is no presenter.
        return mPresenter.hasAddFile();
    }

    private boolean isTodoTabEnabled() {
        // A missing chat config leaves the to-do setting on, but owner capability is always needed
        // as well.
        boolean todoEnabled = true;
        if (chatConfig != null)
            todoEnabled = chatConfig.isTodoEnabled();
        return todoEnabled && ownerTodoEnabled;
    }

    /**
     * check initial active tab
     */
    private void checkInitialTab() {
        Log.i(TAG, "The initial selected tab is: {}", mSelectedTab);
        // Checking a button raises onCheckedChanged, which makes the actual switchTab call.
        // Indexes 3 and up select that child only when it exists, so a saved extra-tab index with
        // fewer children selects nothing.
        if (mSelectedTab == 1) {
            filesTabButton.setChecked(true);
        } else if (mSelectedTab == 0) {
            chatTabButton.setChecked(true);
        } else if (mSelectedTab == 2) {
            todoTabButton.setChecked(true);
        } else if (mSelectedTab >= 3) {
            int extedSize = tabRadioGroup.getChildCount();
            if (mSelectedTab < extedSize) {
                RadioButton tabButton = (RadioButton) tabRadioGroup.getChildAt(mSelectedTab);
                tabButton.setChecked(true);
            }
        }
    }

    private void updateTabVisibility() {
        // Called again from notifyOwnerCapUpdated, so the to-do tab appears once the presenter
        // reports owner rights.
        todoTabButton.setVisibility(isTodoTabEnabled() ? View.VISIBLE : View.GONE);
        filesTabButton.setVisibility(isAddFileEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the fragment tag for a tab index: the built-in tabs use class simple names, and
     * extra tabs use the simple name of the class of the fragment stored on their button. It
     * returns null when the child is missing or carries no ChatTab.
     */
    private String getTabTag(int selectedTab) {
        String fragmentTag = null;
        switch (selectedTab) {
            case 0:
                fragmentTag = ChatFragment.class.getSimpleName();
                break;
            case 1:
                fragmentTag = FilesFragment.class.getSimpleName();
                break;
            case 2:
                fragmentTag = UserTodoFragment.class.getSimpleName();
                break;
            default:
                RadioButton tabButton = (RadioButton) tabRadioGroup.getChildAt(selectedTab);
                if (tabButton != null && tabButton.getTag(R.id.tag_key_1) != null && tabButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    ChatController.ChatTab savedTab = (ChatController.ChatTab) tabButton.getTag(R.id.tag_key_1);
                    fragmentTag = savedTab.getFragment().getClass().getSimpleName();
                }
                break;
        }
        return fragmentTag;
    }

    private Fragment getTabFragment(int selectedTab) {
        Fragment fragment = null;
        switch (selectedTab) {
            case 0:
                // chat fragment
                if (chatFragment == null) {
                    // Created once per fragment instance. A pending non-numeric feed id goes into
                    // the chat fragment's arguments as a BinderFeedVO so that the chat can open at
                    // that feed, and it is cleared then. A numeric id stays pending, because it
                    // needs a fetch by sequence.
                    chatFragment = new ChatFragment();
                    chatFragment.setConversationDelegate(this);
                    Bundle bundle = getArguments();
                    if (pendingFeedId != null) {
                        if (!isNumeric(pendingFeedId)) {
                            BinderFeedVO feed = new BinderFeedVO();
                            feed.setItemId(pendingFeedId);
                            feed.setObjectId(userBinder.getBinderId());
                            bundle.putParcelable("BinderFeedVO", Parcels.wrap(feed));
                            pendingFeedId = null;
                        }
                    }
                    chatFragment.setArguments(bundle);
                    Log.i(TAG, "First time to init chat fragment");
                }
                chatFragment.setUserVisibleHint(true);
                // The delegate is set again on every call, which covers a fragment restored from
                // the child manager whose delegate was not set in this instance.
                chatFragment.setConversationDelegate(this);
                fragment = chatFragment;
                break;
            case 1:
                // file fragment
                if (filesFragment == null) {
                    filesFragment = FilesFragment.newInstance();
                    filesFragment.setArguments(getArguments());
                }
                filesFragment.setDelegate(this);
                filesFragment.setUserVisibleHint(true);
                fragment = filesFragment;
                break;
            case 2:
                // to-do fragment
                if (todoListFragment == null) {
                    todoListFragment = new UserTodoFragment();
                    todoListFragment.setArguments(getArguments());
                }
                // The inner to-do list may not exist yet. In that case the handler retries every
                // second until it can attach openTodo as the listener.
                if (todoListFragment.getTodoListFragment() == null)
                    presenterHandler.sendEmptyMessageDelayed(0, 1000);
                else
                    todoListFragment.getTodoListFragment().setOnOpenTodoListener(this::openTodo);

                todoListFragment.setUserVisibleHint(true);
                fragment = todoListFragment;
                break;
            default:
                RadioButton tabButton = (RadioButton) tabRadioGroup.getChildAt(selectedTab);
                // Extra tabs return the fragment held by their ChatTab, so the same instance is
                // added or shown each time.
                if (tabButton != null && tabButton.getTag(R.id.tag_key_1) != null && tabButton.getTag(R.id.tag_key_1) instanceof ChatController.ChatTab) {
                    ChatController.ChatTab savedTab = (ChatController.ChatTab) tabButton.getTag(R.id.tag_key_1);
                    fragment = savedTab.getFragment();
                }
                break;
        }
        return fragment;
    }

    // Retries until the to-do list fragment is ready to take this fragment as its listener
    private Handler presenterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (todoListFragment != null && todoListFragment.getTodoListFragment() != null) {
                    todoListFragment.getTodoListFragment().setOnOpenTodoListener(BinderFragment.this::openTodo);
                } else
                    presenterHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public boolean onBack() {
        boolean handled = false;
        // forward the back event to sub fragment
        if (mSelectedTab == 0) {
            if (chatFragment != null) {
                handled = chatFragment.handleBackPressed();
            }
        } else if (mSelectedTab == 1) {
            if (filesFragment != null) {
                handled = filesFragment.handleBackPressed();
            }
        }
        Fragment targetFragment = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (targetFragment != null && !targetFragment.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), targetFragment, R.anim.push_bottom_out);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before any handler sees them.
        if (resultCode != Activity.RESULT_OK) return;

        // request from the PageSourceHelper
        PageSourceHelper.onActivityResult(getActivity(), this, requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PICK_FILE:
                // Each picked URI is copied into the SDK temp folder and uploaded to the folder
                // from the arguments, if any. The name comes from the content resolver or the file
                // URI's last segment, or a random UUID when neither gives one.
                List<Uri> uriList = MXFileUtil.getUriListFromIntent(data);
                Log.d(TAG, "Pick files, {}", uriList);
                if (uriList != null) {
                    for (Uri uri : uriList) {
                        if (uri == null) continue;
                        String fileName = null;
                        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                            ContentResolver cr = getContext().getContentResolver();
                            fileName = FileUriParser.getFileNameFromContentUri(uri, cr);
                            //fileName is full path, we just need the file name
                            if (fileName != null && fileName.contains(File.separator)) {
                                // A provider may return a full path; only the last segment is
                                // kept, e.g. "docs/report.pdf" becomes "report.pdf".
                                String[] fileNameArray = fileName.split(File.separator);
                                fileName = fileNameArray[fileNameArray.length - 1];
                            }
                        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                            fileName = uri.getLastPathSegment();
                        }
                        if (fileName == null) {
                            Log.d(TAG, "use UUID as file name");
                            fileName = UUID.randomUUID().toString();
                        }
                        File file = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), fileName);
                        // If the name would resolve outside the temp folder itself, for example
                        // because it holds a ".." segment, the copy gets a UUID name in that
                        // folder instead.
                        if (!isDirectlyInParent(file)) {
                            Log.d(TAG, "use UUID as file name");
                            file = new File(file.getParentFile(), UUID.randomUUID().toString());
                        }
                        CoreFileUtil.copyFile(getContext(), uri, file);
                        Log.d(TAG, "pick file, uri=" + uri + ", name=" + file.getName());
                        mPresenter.uploadResourceFile(getBinderFolderFromArgs(), file.getPath(), file.getName());
                    }
                }
                break;
            case REQUEST_CODE_PICK_LOCAL_CONTACT:
                // The contact is turned into a file by ContactFileUtil and uploaded; nothing is
                // uploaded if no file path comes back.
                Uri contactsUri = data.getData();
                String filePath = ContactFileUtil.getContactFilePath(getActivity(), contactsUri);
                if (filePath != null) {
                    File file = new File(filePath);
                    if (mPresenter != null)
                        mPresenter.uploadResourceFile(getBinderFolderFromArgs(), filePath, file.getName());
                }
                break;
            case REQUEST_CODE_CREATE_MEET:
                Bundle extra = data.getExtras();
                // The flag decides between joining and starting a meet for the binder returned by
                // the scheduling screen.
                boolean joinMeet = data.getBooleanExtra("join_meer_flag", false);
                if (mPresenter != null) {
                    UserBinderVO binder = (UserBinderVO) Parcels.unwrap(extra.getParcelable("arg_meet_from_calendar"));
                    if (binder != null) {
                        if (joinMeet)
                            mPresenter.joinMeet(binder.toUserBinder());
                        else
                            mPresenter.startMeet(binder.toUserBinder());
                    }
                }
                break;
            case REQUEST_CODE_INVITE_TEAM_MEMBERS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    InviteesVO vo = data.getParcelableExtra(InviteesVO.KEY);
                    if (mPresenter != null) {
                        mPresenter.invite(vo);
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void openSettings() {
        // A host-app callback for settings takes priority over the built-in screens. Individual
        // conversations and group binders open different settings fragments with the same
        // arguments.
        if (userBinder == null)
            return;

        if (MXUICustomizer.getOnBinderSettingsClickedCallback() != null) {
            MXUICustomizer.getOnBinderSettingsClickedCallback().OnBinderSettingsClicked(userBinder.getBinderId());
            return;
        }

        Bundle args = BaseBinderSettingsFragment.createArguments(userBinder);
        if (userBinder.isConversation()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    IndividualConversationSettingsFragment.class.getName(), args, "conversation_settings");
        } else {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    BinderSettingsFragment.class.getName(), args, "binder_settings");
        }
    }

    protected void openBinderSearch() {
        // Search opens on a BinderObject that carries only this binder's id.
        if (userBinder == null) {
            Log.w(TAG, "openBinderSearch: <mUserBinder> must not be null!");
            return;
        }
        BinderObject object = new BinderObject();
        object.setObjectId(userBinder.getBinderId());
        Navigator.navigateToBinderSearch(getActivity(), object);
    }

    @Override
    public void openFlowDetail(BinderFlow flow) {
        Log.i(TAG, "openFlowDetail: flow={}", flow);
        Navigator.navigateToFlow(getContext(), flow, false);
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }

    @Override
    public void onClose() {
        closeTodoDetailIfShown();
    }

    public boolean closeTodoDetailIfShown() {
        Fragment targetFragment = FragmentUtil.findFragmentByTag(getChildFragmentManager(), TODO_DETAIL_FRAGMENT_TAG);
        if (targetFragment != null && !targetFragment.isHidden()) {
            FragmentUtil.hideFragmentWithAnimation(getChildFragmentManager(), targetFragment, R.anim.push_bottom_out);
            return true;
        }

        return false;
    }

    @Override
    public void addTeamMembers(BinderObject binderItem) {
        // The presenter may take over inviting completely. A conversation of exactly two members
        // with binder creation enabled starts a new conversation that includes the existing
        // members. Everything else opens the invite screen for a result, which onActivityResult
        // passes to presenter.invite.
        if (mPresenter.handleInviteMembers()) {
            return;
        }
        if (binderItem.isConversation() && binderItem.getMemberCount() == 2
                && Flaggr.getInstance().isEnabled(R.bool.enable_create_binder)) {
            Bundle args = new Bundle();
            args.putInt("invite_type", InviteFragment.TYPE_NEW_CONVERSATION);
            BinderObjectVO vo = new BinderObjectVO();
            vo.copyFrom(binderItem);
            args.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(vo));
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), args);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("invite_type", binderItem.isConversation() ? InviteFragment.TYPE_CONVERSATION : InviteFragment.TYPE_BINDER);
            bundle.putBoolean("org_member_only", userBinder != null && userBinder.isRestricted());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_INVITE_TEAM_MEMBERS, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, bundle);
        }
    }

    @Override
    public void onBinderFileCreatedSuccess(BinderFile file) {
        // Opens the page view only for a new file whose first page has type 0; other files just
        // stay in the list.
        if (file != null && file.getFirstPage() != null && file.getFirstPage().getType() == 0) {
            BinderObject object = new BinderObject();
            object.setObjectId(userBinder.getBinderId());
            Navigator.navigateToPageView(getActivity(), object, file);
        }
    }

    protected void openLocalStorage() {
        Log.d(TAG, "openLocalStorage()");
        // The file browser result comes back to the host fragment under REQUEST_CODE_PICK_FILE.
        GalleryUtil.startFileBrowser(getHostFragment(), REQUEST_CODE_PICK_FILE, true);
    }

    @Override
    public void onBinderFileCreatedFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void showLargerFileUploadAlert() {
        // The listener is created once and kept until the alert is cancelled, so that
        // dismissLargerFileAlertDialog can close the alert through the same listener.
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }

        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation),
                largerFileAlertListener);
    }

    @Override
    public void onPostExecute(Message message) {
        dispatchPickResult(message);
    }

    /**
     * Takes results posted by the background media task. Only what 1012 with a data bundle is
     * handled, and arg1 picks the handler: 4 picked video, 5 taken video, 1 or 6 single photo, 2
     * photo list, 8 location. Any other arg1 is ignored.
     */
    private void dispatchPickResult(Message msg) {
        if (msg.what != 1012) {
            return;
        }
        if (null == msg.getData()) {
            return;
        }
        // Receive the pick result from background task.
        if (msg.arg1 == 4) {
            MediaProcessTask.VideoInfo videoInfo = (MediaProcessTask.VideoInfo) msg.obj;
            onPickVideos(videoInfo);
        } else if (msg.arg1 == 5) {
            MediaProcessTask.VideoInfo videoInfo = (MediaProcessTask.VideoInfo) msg.obj;
            onTakeVideo(videoInfo);
        } else if (msg.arg1 == 1 || msg.arg1 == 6) {
            MediaProcessTask.PhotoInfo photoInfo = (MediaProcessTask.PhotoInfo) msg.obj;
            onTakePhoto(photoInfo);
        } else if (msg.arg1 == 2) {
            List<MediaProcessTask.PhotoInfo> photoInfos = (List<MediaProcessTask.PhotoInfo>) msg.obj;
            onPickPhotos(photoInfos);
        } else if (msg.arg1 == 8) {
            MediaProcessTask.PhotoInfo photoInfo = (MediaProcessTask.PhotoInfo) msg.obj;
            onGeoLocation(photoInfo);
        }
    }

    @Override
    public void showBinderSetting(boolean flag) {

    }

    @Override
    public void openTodo(AbsTodo binderTodo, boolean isNeedInitDetail) {
        // A host-app open-to-do listener replaces the built-in detail screen completely.
        if (chatController != null && chatController.getOpenTodoActionListener() != null) {
            chatController.getOpenTodoActionListener().onAction(null, new TodoImpl(binderTodo));
            return;
        }
        navigateToTodo(binderTodo, isNeedInitDetail);
    }

    @Override
    public void onSwipe(int swipeSource) {
    }

    public boolean navigateToTodo(AbsTodo binderTodo) {
        return navigateToTodo(binderTodo, false);
    }

    /**
     * Posts ACTION_OPEN_TODO_DETAIL on the bus with start tag 2, then opens the to-do detail
     * screen for a BinderTodo or the flow screen for a BinderFlow. Other types get the bus event
     * only. Returns false on every path.
     */
    public boolean navigateToTodo(AbsTodo binderTodo, boolean isNeedInitDetail) {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_OPEN_TODO_DETAIL);
        event.setTag(binderTodo);
        Bundle eventBundle = new Bundle();
        eventBundle.putInt("arg_start_from_tag", 2);
        event.setArguments(eventBundle);
        BusProvider.getInstance().post(event);

        Bundle bundle = new Bundle();
        if (binderTodo instanceof BinderTodo) {
            BinderTodoVO vo = new BinderTodoVO();
            vo.copyFrom((BinderTodo) binderTodo);
            bundle.putParcelable(BINDER_TODO_VO, Parcels.wrap(vo));
            bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                    TodoDetailsFragment.class.getName(), bundle, TodoDetailsFragment.TAG);
        } else if ((Object) binderTodo instanceof BinderFlow) {
            BinderFlowVO vo = new BinderFlowVO();
            vo.copyFrom((BinderFlow) (Object) binderTodo);
            bundle.putParcelable("BinderFlowVO", Parcels.wrap(vo));
            Navigator.navigateToFlow(getActivity(), (BinderFlow) (Object) binderTodo, false, isNeedInitDetail);
        }
        return false;
    }

    @Override
    public void openTodoActivities(BinderTodo binderTodo) {
        // The comments screen finds the to-do by its id, object id and binder id; the keyboard
        // stays closed on entry.
        Bundle bundle = new Bundle();
        bundle.putString("todo_id", binderTodo.getId());
        bundle.putString("todo_object_id", binderTodo.getObjectId());
        bundle.putString("binder_id", binderTodo.getBinderId());
        bundle.putBoolean("openKeyboard", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                TodoCommentsFragment.class.getName(), bundle);
    }

    @Override
    public void switchToTodo(BinderTodo todo) {
        // Only to-dos that belong to this binder open here; others are logged and ignored.
        if (todo != null && userBinder != null && todo.getBinderId().equals(userBinder.getBinderId())) {
            navigateToTodo(todo);
        } else {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }
    }

    @Override
    public void onBinderClosed() {
        // Only phones finish the activity; on larger screens the screen stays.
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    public Fragment getCurrentTabFragment() {
        return currentTabFragment;
    }

    @Subscribe
    public void subscribeEvents(ActionEvent event) {
        // When the chat feed finishes loading, any ids saved while loading are retried. Each open
        // method clears its own pending id once it can proceed.
        switch (event.getId()) {
            case ActionEvent.ACTION_CHAT_FEED_LOADED:
                if (pendingFeedId != null) {
                    openFeed(pendingFeedId);
                }
                if (pendingPageId != null) {
                    openPage(pendingPageId);
                }
                if (pendingTodoId != null) {
                    openTodoById(pendingTodoId);
                }
                break;
        }
    }

    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
        // The check returns true when the permission still has to be requested. The result under
        // 108 calls this method again; once granted, the contact picker opens only if some
        // activity can handle the pick intent.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    108);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            if (AndroidUtils.isIntentAvailable(getActivity(), intent))
                startActivityForResult(intent, REQUEST_CODE_PICK_LOCAL_CONTACT);
        }
    }

    @Override
    public void switchToChatTab(EntityBase entityBase) {
        // Checking the chat button runs switchTab through onCheckedChanged; the cached chat
        // fragment then gets the entity to focus on.
        tabRadioGroup.check(R.id.btn_chat);
        ChatFragment fragment = (ChatFragment) getTabFragment(0);
        if (entityBase != null)
            fragment.setCurrentEntity(entityBase);
    }

    @Override
    public void onInviteSentSuccess() {
        // do nothing
    }

    @Override
    public void onInviteSentFailed(int errorCode, String errorMessage) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, errorMessage);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void navigateToAudioCall(BinderMember peer) {
        if (peer == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle extras = new Bundle();
        // The peer goes to the call screen wrapped as a UserImpl under "call_peer_user"; a null
        // peer just logs a warning.
        extras.putParcelable("call_peer_user", new UserImpl(peer));
        Navigator.navigateToAudioCall(getActivity(), null, extras);
    }

    @Override
    public void navigateToMeet(ArrayList invitees) {
        Bundle args = new Bundle();
        // Opens the meet join screen in meet type 1 with the invitees and this binder; the screen
        // is tagged with MeetJoinFragment.TAG.
        args.putInt(MeetJoinFragment.ARG_MEET_TYPE, 1);
        args.putInt("arg_start_meet_from", 1);
        args.putParcelable("invitees", Parcels.wrap(invitees));
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                MeetJoinFragment.class.getName(), args, MeetJoinFragment.TAG);
    }

    public void openFeed(String itemId) {
        // Deferred twice: first until the binder loads, then until the chat list has loaded. A
        // numeric id is a sequence number and is fetched through the presenter; any other id is
        // scrolled to through the bus.
        if (!binderLoaded) {
            this.pendingFeedId = itemId;
            return;
        }
        this.pendingFeedId = null;
        if (chatFragment != null && !chatFragment.listLoaded) {
            this.pendingFeedId = itemId;
            return;
        }
        if (isNumeric(itemId)) {
            fetchFeedBySequece("feed", Long.valueOf(itemId));
        } else {
            BinderFeed feed = new BinderFeed();
            feed.setId(itemId);
            feed.setObjectId(userBinder.getBinderId());
            ActionEvent event = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
            BusProvider.getInstance().post(event);
        }
    }

    public void openPage(String itemId) {
        // Same deferral and numeric rule as openFeed, but without waiting for the chat list; a
        // non-numeric id opens the page view directly.
        if (!binderLoaded) {
            this.pendingPageId = itemId;
            return;
        }
        this.pendingPageId = null;
        if (isNumeric(itemId)) {
            fetchFeedBySequece("page", Long.valueOf(itemId));
        } else {
            BinderPage page = new BinderPage();
            page.setId(itemId);
            page.setObjectId(userBinder.getBinderId());
            showBinderPage(page);
        }
    }

    public void openTodoById(String itemId) {
        if (!binderLoaded) {
            this.pendingTodoId = itemId;
            return;
        }
        this.pendingTodoId = null;
        if (isNumeric(itemId)) {
            fetchFeedBySequece("todo", Long.valueOf(itemId));
        } else {
            BinderTodo todo = new BinderTodo();
            todo.setId(itemId);
            todo.setObjectId(userBinder.getBinderId());
            showTodoDetail(todo);
        }
    }


    public void requestScheduleMeet() {
        // The presenter prepares the meeting and calls navigatorToScheduleMeet with the member
        // list.
        if (mPresenter != null) {
            mPresenter.preScheduleMeet();
        }
    }

    @Override
    public void navigatorToScheduleMeet(List members) {
        if (userBinder == null) {
            return;
        }
        // Each member becomes a VO carrying only its object id and item id, enough for the
        // scheduling screen to list invitees.
        ArrayList<EntityVO> list = new ArrayList<>();
        for (BinderMember m : (List<BinderMember>) members) {
            BinderMemberVO vo = new BinderMemberVO();
            vo.setObjectId(m.getObjectId());
            vo.setItemId(m.getId());
            list.add(vo);
        }
        Bundle args = new Bundle();
        args.putInt("schedule_type", 1);
        args.putString("original_binder_id", userBinder.getBinderId());
        args.putBoolean("invitation_feature_enabled", false);
        args.putParcelable("invitees", Parcels.wrap(list));
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        args.putString("input_topic", BinderUtil.getMeetTopic(userBinder));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ScheduleMeetFragment.class, args);
    }

    private void openSelectBinder() {
        if (userBinder == null)
            return;

        Bundle args = new Bundle();
        // The current binder and folder are passed on so that the selector shows this binder
        // directly, and the pages chosen come back as ACTION_IMPORT_BINDER_PAGES.
        args.putString("sourceBoardId", userBinder.getBinderId());
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", true);
        args.putBoolean("show_binder_directly", true);
        args.putInt("action_id", ActionEvent.ACTION_IMPORT_BINDER_PAGES);
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        args.putParcelable(BINDER_FOLDER_VO, getArguments().getParcelable(BINDER_FOLDER_VO));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    @Override
    public void setViewPagerScrollEnable(boolean enable) {
        if (!enable && chatConfig != null && chatConfig.isTabsEnabled()) {
        }
    }

    @Override
    public void updateViews() {
    }

    @Override
    public void setBinderCover(String path) {
    }

    @Override
    public void updateCallButton(boolean isMeetVisibleToUser) {
    }

    private void onPickVideos(MediaProcessTask.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");
        BinderFolder folder = null;
        // The upload goes into the arguments' folder only when the request came from the files
        // tab; from chat it goes to the root.
        if (FILES.equals(getRequestFrom())) {
            folder = getBinderFolderFromArgs();
        }
        // Resolve the video
        if (TextUtils.isEmpty(videoInfo.path) && null != videoInfo.uri) {
            Context context = getContext();
            File file = CoreFileUtil.copyFileToDirectory(context, videoInfo.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
            videoInfo.path = file.getAbsolutePath();
            videoInfo.uri = null;
        }
        if (null != mPresenter) {
            mPresenter.createVideoFile(videoInfo, folder);
        }
    }

    private void onTakeVideo(MediaProcessTask.VideoInfo videoInfo) {
        // The rotation lock set in takeVideo is released before the null check, so a capture that
        // returns nothing still unlocks the screen.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (videoInfo == null) {
            return;
        }
        Log.d(TAG, "onTakeVideo() succeed");
        BinderFolder folder = null;
        if (FILES.equals(getRequestFrom())) {
            folder = getBinderFolderFromArgs();
        }
        // Resolve the video
        if (TextUtils.isEmpty(videoInfo.path) && null != videoInfo.uri) {
            Context context = getContext();
            File file = CoreFileUtil.copyFileToDirectory(context, videoInfo.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
            videoInfo.path = file.getAbsolutePath();
            videoInfo.uri = null;
        }
        if (null != mPresenter) {
            mPresenter.createVideoFile(videoInfo, folder);
        }
    }

    private void onTakePhoto(MediaProcessTask.PhotoInfo photoInfo) {
        // The rotation lock set in takePhoto is released before the null check, so an empty
        // result still unlocks the screen.
        AndroidUtils.lockScreenRotation(false, getActivity());
        if (photoInfo == null) {
            return;
        }
        Log.d(TAG, "onTakePhoto() succeed");
        BinderFolder folder = null;
        if (FILES.equals(getRequestFrom())) {
            folder = getBinderFolderFromArgs();
        }
        if (mPresenter != null) {
            mPresenter.createImageFile(photoInfo, folder);
        }
    }

    private void onPickPhotos(List<MediaProcessTask.PhotoInfo> photoInfoList) {
        Log.d(TAG, "onPickPhotos()");
        if (photoInfoList == null) {
            Log.e(TAG, "Invalid parameters pics=" + photoInfoList);
            return;
        }
        BinderFolder folder = null;
        if (FILES.equals(getRequestFrom())) {
            folder = getBinderFolderFromArgs();
        }
        // A single photo goes through createImageFile, several through createImageFiles; an empty
        // list takes the multi-file path.
        if (photoInfoList.size() == 1) {
            MediaProcessTask.PhotoInfo photoInfo = photoInfoList.get(0);
            if (mPresenter != null) {
                mPresenter.createImageFile(photoInfo, folder);
            }
        } else {
            if (mPresenter != null) {
                mPresenter.createImageFiles(photoInfoList, folder);
            }
        }
    }

    private String getRequestFrom() {
        if (getArguments() == null)
            return null;
        return getArguments().getString(REQUEST_FROM);
    }

    /**
     * Unwraps the folder parcel from the arguments, or returns null when the key is missing.
     */
    private BinderFolder getBinderFolderFromArgs() {
        BinderFolder folder = null;
        if (getArguments().containsKey(BINDER_FOLDER_VO)) {
            folder = ((BinderFolderVO) Parcels.unwrap(getArguments().getParcelable(BINDER_FOLDER_VO))).toBinderFolder();
        }
        return folder;
    }

    /**
     * Starting tab taken from the TARGET_VIEW argument, 0 (chat) by default.
     */
    private int getTargetView() {
        if (getArguments() == null)
            return 0;
        return getArguments().getInt(TARGET_VIEW, 0);
    }

    private void onGeoLocation(MediaProcessTask.PhotoInfo location) {
        Log.d(TAG, "onGeoLocation()");
        if (location == null) {
            Log.e(TAG, "Invalid parameters location=" + location);
            return;
        }
        String requestFrom = getRequestFrom();
        BinderFolder folder = null;
        if (FILES.equals(requestFrom)) {
            folder = getBinderFolderFromArgs();
        }
        // The location file takes a default name built from the location data.
        String title = BinderPageUtil.getGeoLocationFileDefaultName(location, getActivity());
        if (mPresenter != null) {
            mPresenter.createLocationFile(location, folder, title);
        }
    }

    /**
     * True only for a non-empty string of digits: "123" is numeric, while "12a" and "" are not.
     * Numeric ids are treated as sequence numbers.
     */
    private boolean isNumeric(String str) {
        if (StringUtils.isEmpty(str))
            return false;
        return str.matches("[0-9]+");
    }

    /**
     * True when the file's canonical parent equals the canonical form of its own parent. A name
     * like "../x" resolves one level higher and gives false, and so does any I/O error.
     */
    private static boolean isDirectlyInParent(File file) {
        File parent = file.getParentFile();
        if (parent == null) {
            return false;
        }
        try {
            return parent.getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Dial a number with check audio record permission if it has been granted or not.
     * If no, request the audio record permission.
     *
     * @param number Specified phone number
     */
    private void dialWithAudioPermission(String number) {
        // When the permission still has to be granted, the number is stored and the
        // RECORD_AUDIO_REQUEST_CODE result finishes the call.
        if (!AndroidUtils.requestAudioRecordPermission(getActivity(),
                this, RECORD_AUDIO_REQUEST_CODE)) {
            pendingCallNumber = number;
            return;
        }
        mPresenter.makeCall(number);
    }

    private void takePhoto() {
        Log.d(TAG, "takePhoto()");
        // The screen orientation is locked while the camera runs and unlocked again in
        // onTakePhoto.
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takePhoto(getHostFragment(), REQUEST_CODE_TAKE_PHOTO);
    }

    private void takeVideo() {
        Log.d(TAG, "takeVideo()");
        // The screen orientation is locked while recording and unlocked again in onTakeVideo.
        AndroidUtils.lockScreenRotation(true, getActivity());
        CameraUtil.takeVideo(getHostFragment(), REQUEST_CODE_TAKE_VIDEO);
    }

    private void pickVideos() {
        if (null != pickMediaLauncher) {
            // Code 5 lets the picker callback route the result into PageSourceHelper as a picked
            // video.
            pendingMediaAction = 5;
            pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(new ActivityResultContracts
                            .PickVisualMedia.SingleMimeType("video/*"))
                    .build());
        }
    }

    private void pickPhotos(boolean pickImages) {
        Log.d(TAG, "pickPhotos()");
        if (null != pickMediaLauncher) {
            // Code 7 routes the picked image the same way; the picker is limited to a single image
            // MIME type.
            pendingMediaAction = 7;
            pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(new ActivityResultContracts
                            .PickVisualMedia.SingleMimeType("image/*"))
                    .build());
        }
    }

    private void openLocation() {
        Log.d(TAG, "openLocation()");
        // Asks for fine location first, with code 111 bringing the flow back here. Otherwise the
        // location screen opens for a result under REQUEST_CODE_GET_LOCATION on the host fragment.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");

            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
        } else {
            UIDevice.showAdaptiveUIForResult(getActivity(), getHostFragment(), REQUEST_CODE_GET_LOCATION,
                    Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(),
                    null, null);
        }
    }

    private Fragment getHostFragment() {
        //The host fragment is for activity callbacks via invoking of startActivityForResult
        Fragment hostFragment = this;
        // When nested, the parent fragment receives the results, so its onActivityResult must pass
        // them on.
        Fragment parent = this.getParentFragment();
        if (null != parent) {
            hostFragment = parent;
        }
        return hostFragment;
    }

    @Override
    public void notifyOwnerCapUpdated(boolean isOwner) {
        // The to-do tab needs both owner rights and the app-wide to-do flag.
        ownerTodoEnabled = isOwner && Flaggr.getInstance().isEnabled(R.bool.enable_todo);
        updateTabVisibility();
    }

    @Override
    public void showUploadFileErrorDialog(int error, String fileName) {
        // Only error codes 2050 and 2040 show an alert, each with its own message; other codes
        // show nothing.
        if (error == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (error == 2040) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    @Override
    public void onBinderDeleted() {
        // A host-app delete listener replaces the default behaviour; otherwise a phone closes the
        // activity.
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
            return;
        }
        if (AndroidUtils.isPhone(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void updateMembersCount(int count) {
    }

    @Override
    public void navigateToMeet(String meetId) {
        Bundle args = new Bundle();
        Navigator.navigateToMeet(getContext(), args);
    }

    @Override
    public void showStartMeetProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Starting));
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void scrollToFeed(BinderFeed feed) {
        if (feed == null) return;
        ActionEvent event = new ActionEvent(feed, ActionEvent.ACTION_SCROLL_TO_FEED);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void showDetailFlow(BinderFlow flow) {
        this.openFlowDetail(flow);
    }

    @Override
    public void showTodoDetail(AbsTodo todo) {
        openTodo(todo, true);
    }

    @Override
    public void showBinderPage(BinderPage binderPage) {
        BinderObject object = new BinderObject();
        object.setObjectId(userBinder.getBinderId());
        Navigator.navigateToPageView(getActivity(), object, binderPage);
    }

    @Override
    public void fetchFeedBySequece(String type, long feedSequece) {

        // -1 means the sequence comes from the "feed_sequence" and "type" arguments, e.g. when the
        // screen opens from a link.
        if (feedSequece == -1) {
            feedSequece = getArguments().getLong("feed_sequence", -1);
            type = getArguments().getString("type", "");
        }

        // Only the four known types are fetched; an unknown or empty type, or a sequence still at
        // -1, does nothing.
        if (feedSequece != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("flow")) {
                mPresenter.fetchEntityBySequence("flow", feedSequece);
            } else if (type.equals("todo")) {
                mPresenter.fetchEntityBySequence("todo", feedSequece);
            } else if (type.equals("feed")) {
                mPresenter.fetchEntityBySequence("feed", feedSequece);
            } else if (type.equals("page")) {
                mPresenter.fetchEntityBySequence("page", feedSequece);
            }
        }
    }

    @Override
    public void onBinderLoaded() {
        // Opens the way for the deferred open methods; the pending ids themselves run on the next
        // chat-feed-loaded event.
        binderLoaded = true;
    }

}
