/*
 * Drives one binder's chat screen. It turns interactor callbacks about feeds, members, signature
 * files and transactions into ChatView updates, and turns view requests into interactor calls.
 * initialize must run first: it registers on the event bus and creates the interactors, and
 * onViewCreate then wires them to this presenter before loading the binder. onBinderLoadSuccess
 * opens the subscriptions whose results fill signatureFiles and transactions. Items the user picks
 * for copying or sharing wait in fields until a matching ActionEvent reaches onSubscribeEvent,
 * which sends them and clears them. cleanup releases every interactor, drops the pending items and
 * unregisters from the bus.
 */
package app.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.chat.BinderChatProvider;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatPresenter;
import com.belrazo.binder.ui.chat.ChatView;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import app.binder.share.ContactItem;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Implements the feed, binder, signature file and transaction callback interfaces itself, so the
 * interactors created in initialize report straight into its methods. The same instance is also
 * the ChatPresenter the view calls and the provider asked for page elements and chat data. mView,
 * inherited from MvpPresenterBase, can be null outside the view's lifetime, which is why most
 * callbacks check it before touching the view.
 */
public class BinderChatPresenter extends MvpPresenterBase<ChatView, UserBinder> implements
        ChatPresenter,
        BinderChatProvider,
        BinderInteractor.OnBinderCallback,
        PageElementsDataProvider,
        BinderFeedsInteractor.OnBinderFeedCallback,
        BinderFileFolderInteractor.OnSignatureFileCallback,
        BinderInteractor.OnTransactionCallback {

    static final String TAG = "e";
    /**
     * Set only by initialize. Its binder id seeds binderObject, and isOwner, isExternal,
     * getBinderId and clearUnreadMessages fall back to defaults while it is null.
     */
    private UserBinder userBinder;
    private BinderInteractor binderInteractor;
    /**
     * Package-private and filled by createFeedsInteractor. cleanup sets it to null, so every feed
     * method checks it before use.
     */
    BinderFeedsInteractor feedsInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;

    /**
     * Pending items for the copy and share flows. A setter or share request stores them. The
     * handler for the matching ActionEvent in onSubscribeEvent sends them and then clears them, on
     * success, on failure and when the destination is missing.
     */
    private BinderFeed forwardFeed = null;
    private List copiedPages = null;
    private List copiedFiles = null;
    private BinderFile sharedFile = null;
    private BinderResource sharedResource = null;
    /**
     * Written by the element subscription opened in getPageElements and read back by that method;
     * cleanup resets it to null.
     */
    private AtomicReference<List> pageElements = new AtomicReference<>();
    private PageProfileInteractor pageInteractor;
    private BinderTodo forwardTodo = null;
    /**
     * Replaced wholesale by the subscription results in onBinderLoadSuccess, then edited in place
     * by the created, updated and deleted callbacks further down. Those callbacks therefore need
     * the subscription to have delivered a list first.
     */
    private List signatureFiles;
    private List transactions;
    private BinderObject binderObject;
    private ChatControllerImpl chatController;
    /**
     * Both come from the fetchOwnerCap call in onBinderLoadSuccess. Until it completes,
     * ownerHasDelegate is false and binderTags is null, which makes every has* feature check
     * answer true.
     */
    private boolean ownerHasDelegate;
    private Map binderTags;
    /**
     * Filled by fetchBinderMemberPrivileges; getBinderMemberPrivileges picks one of the three by
     * the binder's access type.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    /**
     * Set through setFront. clearUnreadMessages marks the binder read only while this is true, so
     * feeds that arrive while the chat is not in front stay unread.
     */
    private boolean isFront;

    public BinderChatPresenter() {
    }

    /**
     * Tells the view whether a copy landed in the binder being shown. Null is never the same
     * binder and the very same object always is; otherwise BinderUtil compares the two binders.
     */
    private boolean isSameBinder(UserBinder ub1) {
        if (ub1 == null) {
            return false;
        }
        if (ub1 == userBinder) {
            return true;
        }
        return BinderUtil.isSameUserBinder(userBinder, ub1);
    }

    /**
     * Reads the OpenableColumns.DISPLAY_NAME of a content URI from the first row of its query.
     * Returns an empty string when there is no row, no such column (index -1) or any exception
     * while reading. uploadOpenInFiles treats that as no name and falls back to a generated temp
     * file name. The finally block closes the cursor on every path.
     */
    private String queryDisplayName(ContentResolver resolver, Uri uri) {
        String displayName = "";
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (columnIndex != -1) {
                    displayName = cursor.getString(columnIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return displayName;
    }

    /**
     * Only the binder owner or a delegate sees the real pending-invite count; everyone else is
     * sent 0. The view is told even then, so an earlier badge is cleared. Example: an editor in a
     * binder with 3 pending invites gets showPendingInvites(0).
     */
    private void updatePendingInvites() {
        if (binderObject == null) return;

        BinderMember myself = binderObject.getMyselfInBinder();
        if (mView != null) {
            int pendingInvites = 0;
            if (myself != null && (myself.isDelegate() || myself.isOwner())) {
                pendingInvites = binderObject.getPendingInvitesCount();
            }

            mView.showPendingInvites(pendingInvites);
        }
    }

    /**
     * Asks binderInteractor for the current write permission so the send area matches the user's
     * role, then redraws the list. Needs binderInteractor to be set, so it must run between
     * initialize and cleanup.
     */
    private void refreshChatUI() {
        if (mView == null) return;

        boolean canWrite = binderInteractor.canWrite();
        mView.refreshSendChatUI(canWrite);
        mView.notifyListDataChanged();
    }

    /**
     * Scans the binder's members for the current user and leaves the chat when none is found.
     * onBinderMembersDeleted relies on this to handle the user's own removal from the binder.
     */
    private void checkMyselfInBinder() {
        if (binderInteractor == null) {
            return;
        }

        List<BinderMember> members = binderInteractor.getBinder().getMembers();
        boolean isMyselfInBinder = false;
        for (BinderMember member : members) {
            if (member.isMyself()) {
                isMyselfInBinder = true;
                break;
            }
        }

        if (!isMyselfInBinder) {
            navigateToTimeLine();
        }
    }

    /**
     * Prefers the host app's delete listener registered on the chat controller, passing it a null
     * event. Without one, only a ChatFragment hosted in a BinderActivity navigates itself; any
     * other host stays where it is.
     */
    private void navigateToTimeLine() {
        if (mView == null) return;
        if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        } else if (mView instanceof ChatFragment) {
            // The chat in binder activity.
            if (((ChatFragment) mView).getActivity() instanceof BinderActivity) {
                mView.navigateToTimeLine();
            }
        }
    }

    /**
     * Counts signature files whose sign status is 20 and whose current signee's actor is the
     * current user. Example: of three files, two have status 20, one signed next by me and one by
     * someone else, so the count is 1. Both branches pass the count, so 0 is sent when nothing
     * matches. Expects signatureFiles to already hold the list set by the subscription.
     */
    private void updatePendingDocuments() {
        List<SignatureFile> files = new ArrayList<SignatureFile>();
        for (SignatureFile sf : (List<SignatureFile>) signatureFiles) {
            if ((sf.getSignStatus() == 20)
                    && sf.getCurrentSignee() != null
                    && sf.getCurrentSignee().getActor().isMyself()) {
                files.add(sf);
            }
        }
        if (files.size() > 0) {
            mView.showPendingDocuments(files.size());
        } else {
            mView.showPendingDocuments(0);
        }
    }

    /**
     * Counts transactions that are non-null, assigned to the current user and not expired; a null
     * list gives 0. Example: four entries, one null, one expired and two assigned to me, give 2.
     */
    private void updatePendingTransactions() {
        List<BinderTransaction> transactionList = new ArrayList<>();
        if (transactions != null) {
            for (BinderTransaction bt : (List<BinderTransaction>) transactions) {
                if (bt != null && bt.isAssignedToMe() && !bt.isExpired()) {
                    transactionList.add(bt);
                }
            }
        }
        if (transactionList.size() > 0) {
            mView.showPendingTransactions(transactionList.size());
        } else {
            mView.showPendingTransactions(0);
        }
    }

    /**
     * These package-private factories are the only source of initialize's interactors, so a
     * subclass in this package can supply other implementations.
     */
    BinderFeedsInteractor createFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    /**
     * Must run before onViewCreate, which uses the binder and file-folder interactors created
     * here. binderObject starts as a bare object carrying only the binder id. The feeds interactor
     * is bound to it with this presenter as the feed callback. The other two interactors are only
     * constructed here and get initialised in onViewCreate.
     */
    @Override
    public void initialize(UserBinder userBinder1) {
        BusProvider.getInstance().register(this);
        userBinder = userBinder1;

        feedsInteractor = createFeedsInteractor();
        BinderObject bo = new BinderObject();
        binderObject = bo;
        bo.setObjectId(userBinder.getBinderId());
        feedsInteractor.init(binderObject, this);
        binderInteractor = createBinderInteractor();
        fileFolderInteractor = createFileFolderInteractor();
    }

    /**
     * Stores the feed whose resource ACTION_COPY_FEED_RESOURCE_TO copies later; nothing is sent
     * until that event arrives.
     */
    @Override
    public void setCopiedFeed(BinderFeed feed) {
        this.forwardFeed = feed;
    }

    /**
     * Held until ACTION_COPY_FILE_TO names a destination binder.
     */
    @Override
    public void setCopiedFiles(List files) {
        this.copiedFiles = files;
    }

    /**
     * Held until ACTION_COPY_PAGE_TO names a destination binder.
     */
    @Override
    public void setCopiedPages(List pages) {
        this.copiedPages = pages;
    }

    /**
     * The view gets the new feeds only while it exists, but the unread check runs regardless.
     * Unread messages are cleared only if at least one new feed came from someone else. Example:
     * two feeds both sent by me leave unread state alone. One of mine plus one from another member
     * triggers clearUnreadMessages, which still does nothing unless the chat is in front.
     */
    @Override
    public void onBinderFeedsCreated(List feeds) {
        Log.d(TAG, "onBinderFeedsCreated()");
        if (mView != null) {
            mView.notifyItemsAdded(feeds);
            updatePendingInvites();
        }

        if (feeds != null && feeds.size() > 0) {
            boolean needClearUnreadMessages = false;
            for (Object feed : feeds) {
                if (!((BinderFeed) feed).isSentFromMyself()) {
                    needClearUnreadMessages = true;
                    break;
                }
            }
            if (needClearUnreadMessages) {
                clearUnreadMessages();
            }
        }
    }

    /**
     * Updated feeds can change member or invite state, so the pending-invite badge is recomputed
     * along with the list.
     */
    @Override
    public void onBinderFeedsUpdated(List feeds) {
        Log.d(TAG, "onBinderFeedsUpdated()");
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
            updatePendingInvites();
        }
    }

    @Override
    public void onBinderFeedsDeleted(List feeds) {
        Log.d(TAG, "onBinderFeedsDeleted()");
        if (mView != null) {
            mView.notifyItemsDeleted(feeds);
        }
    }

    /**
     * Calls super first, then cleans up each interactor and sets it to null so any later presenter
     * call falls into its null guard. The copy and share items and the page elements are dropped.
     * Unregistering from the bus stops further onSubscribeEvent calls.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        forwardFeed = null;
        copiedPages = null;
        copiedFiles = null;
        sharedResource = null;
        sharedFile = null;
        if (pageInteractor != null) {
            pageInteractor.cleanup();
            pageInteractor = null;
        }
        pageElements.set(null);
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Order matters here. binderInteractor gets this presenter as its binder and transaction
     * callback before load is called, so the load results arrive at onBinderLoadSuccess or
     * onBinderLoadFailed. The progress shown first is hidden by onBinderLoadSuccess. The chat
     * controller is looked up by binder id under the key "ChatController" and may be null; every
     * handler that uses it checks for that.
     */
    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);
        showProgress();

        binderInteractor.init(this);
        binderInteractor.setOnTransactionCallback(this);
        fileFolderInteractor.init(binderObject, null, this);
        binderInteractor.load(userBinder, null);

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(userBinder.getBinderId(), "ChatController");
    }


    /**
     * Builds the system text shown for a non-message feed by switching on its numeric type and
     * filling a localized string with the actor's name and other feed details. Any type not listed
     * returns an empty string. Types 200 and 201 return null unless the page-create subtype is 6,
     * so callers must accept a null result.
     */
    @Override
    public String getFeedContentText(BinderFeed feed) {
        String message = null;
        String actorname = BinderFeedUtil.getActorName(feed);
        int feedType = feed.getType();
        switch (feedType) {
            case 200:
            case 201:
                    // Only subtype 6 produces text. It names the resource when the resource has a
                    // non-empty name and uses the generic string otherwise.
                    if (BinderFeedUtil.getFeedPageCreateSubType(feed) == 6) {
                        BinderResource resource = feed.getResource();
                        if (resource != null && !TextUtils.isEmpty(resource.getName())) {
                            message = ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, resource.getName());
                        } else {
                            message = ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                        }
                    }

                break;
            case 250:
                // File names are joined with " , ". Example: files "a.pdf" and "b.png" give "a.pdf
                // , b.png" inside the feed_pages_delete string.
                List<BinderFile> files = feed.getFiles();
                List<String> fileNames = new ArrayList<>();
                for (BinderFile f : files) {
                    fileNames.add(f.getName());
                }

                String file = StringUtils.join(fileNames, " , ");
                message = ApplicationDelegate.getString(R.string.feed_pages_delete, actorname, file);
                break;
            case 240:
                // More than one page picks the counted string; a count of 0 or 1 picks the
                // single-page text.
                if (feed.getPageCount() > 1) {
                    message = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
                } else {
                    message = ApplicationDelegate.getString(R.string.viewed_a_page);
                }
                break;
            case 100:
                message = ApplicationDelegate.getString(R.string.Msg_Create_Binder, actorname);
                break;
            case 101:
                message = ApplicationDelegate.getString(R.string.renamed_this_binder_to, actorname);
                break;
            case 500:
                BinderMember actor = feed.getActor();
                BinderMember effection = feed.getEffectedUser();
                // A missing actor or effected user, or the same user id on both, yields the joined
                // text. Otherwise an effected user with login type 100 gets the bot string with
                // that user's name. Anyone else gets the invite string listing every effected
                // user's full name joined by ", ".
                if (actor == null || effection == null || StringUtils.equals(actor.getUserId(), effection.getUserId())) {
                    message = ApplicationDelegate.getString(R.string.joined, actorname);
                } else {
                    if (effection.getLoginType() == 100) {
                        String bot = BinderFeedUtil.getEffectUserName(feed);
                        message = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorname, bot);
                    } else {
                        String membersName = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                        message = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorname, membersName);
                    }
                }
                break;
            case 501:
                message = ApplicationDelegate.getString(R.string.Msg_Leave_Binder, actorname, BinderUtil.getDisplayTitle(userBinder));
                break;
            case 502:
                // An invitee with login type 100 gets the bot string. Otherwise an empty name list
                // is replaced by the generic Member string so the sentence still names someone.
                String membersnames = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                BinderMember invitee = feed.getEffectedUser();
                if (invitee != null && invitee.getLoginType() == 100) {
                    message = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorname, membersnames);
                } else {
                    if(TextUtils.isEmpty(membersnames)) {
                        membersnames = ApplicationDelegate.getString(R.string.Member);
                    }
                    message = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorname, membersnames);
                }

                break;
            case 503:
                message = ApplicationDelegate.getString(R.string.declined_to_join, actorname);
                break;
            case 504:
            case 505:
                // Types 504 and 505 share this branch. Only the effected user's login type, 100 or
                // not, chooses between the bot removal text and the member removal text.
                BinderMember effectUser = feed.getEffectedUser();
                if (effectUser != null && effectUser.getLoginType() == 100) {
                    message = ApplicationDelegate.getString(R.string.feed_relationship_remove_bot, actorname, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    message = ApplicationDelegate.getString(R.string.feed_relationship_remove, actorname, BinderFeedUtil.getEffectUserName(feed));
                }

                break;
            case 506:
                // Roles are checked viewer first, then editor; an editor who is also a delegate
                // gets the delegate text. Any other role, or a missing effected user, gets the
                // generic role-change text.
                BinderMember effectedUser = feed.getEffectedUser();
                if (effectedUser != null) {
                    if (effectedUser.isViewer()) {
                        message = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorname, BinderFeedUtil.getEffectUserName(feed));
                    } else if (effectedUser.isEditor()) {
                        int resourceId;
                        if (effectedUser.isDelegate()) {
                            // delegate
                            resourceId = R.string.x_changed_role_to_delegate;
                        } else {
                            // editor
                            resourceId = R.string.x_changed_role_to_editor;
                        }
                        message = ApplicationDelegate.getString(resourceId, actorname, BinderFeedUtil.getEffectUserName(feed));
                    } else {
                        message = ApplicationDelegate.getString(R.string.x_changed_role, actorname, BinderFeedUtil.getEffectUserName(feed));
                    }
                } else {
                    message = ApplicationDelegate.getString(R.string.x_changed_role, actorname, BinderFeedUtil.getEffectUserName(feed));
                }

                break;
            case 700:
                String folderName = feed.getFolderName();
                message = ApplicationDelegate.getString(R.string.created_a_folder_, actorname, folderName);
                break;
            case 701:
                // folderName was declared in the previous case of the same switch, so it is in
                // scope here but must be assigned again before use. botUser and membersName follow
                // the same rule.
                folderName = feed.getFolderName();
                message = ApplicationDelegate.getString(R.string.renamed_a_folder_to, actorname, folderName);
                break;
            case 703:
                folderName = feed.getFolderName();
                message = ApplicationDelegate.getString(R.string.deleted_a_folder_, folderName);
                break;
            case 270:
                String fileName = feed.getFeedFileName();
                message = ApplicationDelegate.getString(R.string.renamed_a_file_, actorname, fileName);
                break;
            case 272:
                String actionFileName = feed.getFileName();
                if (!TextUtils.isEmpty(actionFileName)) {
                    message = ApplicationDelegate.getString(R.string.moved_a_file_, actionFileName);
                } else {
                    message = ApplicationDelegate.getString(R.string.moved_a_file);
                }
                break;
            case 1210:
                BinderMember botUser = feed.getBotUser();
                if (botUser != null && botUser.getLoginType() == 100) {
                    message = ApplicationDelegate.getString(R.string.feed_bot_create, actorname);
                } else {
                    message = ApplicationDelegate.getString(R.string.feed_integration_create, actorname);
                }
                break;
            case 1211:
                botUser = feed.getBotUser();
                if (botUser != null && botUser.getLoginType() == 100) {
                    message = ApplicationDelegate.getString(R.string.feed_bot_delete, actorname);
                } else {
                    message = ApplicationDelegate.getString(R.string.feed_integration_delete, actorname);
                }
                break;
            case 1100:
                // The delegate's full name, or an empty string, fills the last placeholder. Status
                // 20 and 30 use it and status 10 leaves it out. Any other status gives an empty
                // message.
                String membersName = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                BinderMember assignedUser = feed.getDelegate();
                String assignedUserName = null;
                if (assignedUser != null) {
                    assignedUserName = UserNameUtil.getActorFullName(assignedUser);
                }
                if (StringUtils.isEmpty(assignedUserName))
                    assignedUserName = "";

                switch (feed.getStatus()) {
                    case 20:
                        message = ApplicationDelegate.getString(R.string.FR_invite_approved, actorname, membersName, BinderUtil.getDisplayTitle(userBinder), assignedUserName);
                        break;
                    case 10:
                        message = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, actorname, membersName, BinderUtil.getDisplayTitle(userBinder));
                        break;
                    case 30:
                        message = ApplicationDelegate.getString(R.string.FR_invite_rejected, actorname, membersName, BinderUtil.getDisplayTitle(userBinder), assignedUserName);
                        break;
                    default:
                        message = "";
                        break;
                }
                break;
            case 1110:
                // Same status mapping as type 1100, but with the removal strings.
                String removedName = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                BinderMember removedUser = feed.getDelegate();
                String removedUserName = null;
                if (removedUser != null) {
                    removedUserName = UserNameUtil.getActorFullName(removedUser);
                }
                if (StringUtils.isEmpty(removedUserName))
                    removedUserName = "";

                switch (feed.getStatus()) {
                    case 20:
                        message = ApplicationDelegate.getString(R.string.FR_remove_approved, actorname, removedName, BinderUtil.getDisplayTitle(userBinder), removedUserName);
                        break;
                    case 10:
                        message = ApplicationDelegate.getString(R.string.FR_remove_waiting_approval, actorname, removedName, BinderUtil.getDisplayTitle(userBinder));
                        break;
                    case 30:
                        message = ApplicationDelegate.getString(R.string.FR_remove_rejected, actorname, removedName, BinderUtil.getDisplayTitle(userBinder), removedUserName);
                        break;
                    default:
                        message = "";
                        break;
                }
                break;
            case 1201:
                String name = SignUtils.getSignatureFileName(feed);
                message = ApplicationDelegate.getString(R.string.deleted, actorname, name);
                break;
            case 1202:
                String feedFileName = feed.getFeedSignatureFileName();
                message = ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorname, feedFileName);
                break;
            case 104:
                // The feature flag only switches the wording between a recalled message and a
                // deleted message.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                    message = ApplicationDelegate.getString(R.string.recalled_a_message, actorname);
                }else {
                    message = ApplicationDelegate.getString(R.string.deleted_a_message_, actorname);
                }
                break;
            case 606:
                String todoRefName = BinderReferenceUtil.getFileName(feed.getTodoReference());
                message = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorname, todoRefName);
                break;
            default:
                message = "";
                break;
        }
        return message;
    }

    /**
     * Annotation is offered only while a user binder is set, the current user can write, and the
     * feed's first page exists and passes BinderPageUtil's check. Any missing step gives false.
     */
    @Override
    public boolean canAnnotate(BinderFeed feed) {
        boolean ret = false;
        if (userBinder == null) {
            return ret;
        }
                if (canWrite()) {
                    BinderPage page = feed.getFirstPage();
                    if (page != null)
                        ret = BinderPageUtil.isAnnotationAvailable(page);
                }
        return ret;
    }

    /**
     * The owner's name falls back to an empty string. The given feed's timestamp is formatted with
     * day and year, so lastUpdateFeed must not be null. Both values fill the
     * This_conversation_was_initiated_by string.
     */
    @Override
    public String getBinderDescription(BinderFeed lastUpdateFeed) {
        String ownerName = null;
        if (binderObject.getOwner() != null)
            ownerName = binderObject.getOwner().getName();
        String dateFormateString = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), lastUpdateFeed.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        int resId = R.string.This_conversation_was_initiated_by;
        String description = ApplicationDelegate.getString(resId,
                TextUtils.isEmpty(ownerName) ? "" : ownerName,
                dateFormateString);
        return description;
    }

    /**
     * Fire-and-forget: both outcomes of the typing indication are ignored, and nothing is sent
     * after cleanup.
     */
    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null)
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                }
            });
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        if (binderInteractor != null) {
            binderInteractor.setSendNotificationOff(off);
        }
    }

    /**
     * A to-do made from a chat message has no URL preview, so null is passed for it.
     */
    @Override
    public void createBinderTodoWithMessage(String messageText, List mentionInfo) {
        createTodo(messageText, null, mentionInfo);
    }


    /**
     * Builds a short-lived import interactor bound to the current binderObject for each URL.
     * Success is ignored and failures are only logged.
     */
    @Override
    public void createUrlFile(final String url, BinderFolder folder, final String url_preview) {
        FileImportInteractor importInteractor = new FileImportInteractorImpl();
        importInteractor.init(binderObject);
        importInteractor.createUrlFile(folder, url, url_preview, false, new Interactor.Callback<BinderFile>() {

            @Override
            public void onCompleted(BinderFile result) {

            }

            @Override
            public void onError(int errorType, String errorMessage) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorType, errorMessage);
            }
        });
    }

    @Override
    public void createCommentOffline(String messageText, String commentId, long timestamp, String sharedUserId, List mentionInfo, String url_preview) {
        if (feedsInteractor == null) {
            return;
        }
        String filteredMessage = messageText;
        // String.replaceAll uses each filter map key as a regular expression and each value as a
        // replacement string. The entries are applied one after another, so a later entry sees the
        // output of earlier ones.
        for (Map.Entry<?, ?> entry : BBCodeMaps.getFilterMap().entrySet()) {
            filteredMessage = filteredMessage.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }
        // originalMessage carries the original text only when filtering changed something.
        // Example: if no key matches, both strings are equal, this stays null, and only
        // filteredMessage is sent.
        String originalMessage = null;
        if (filteredMessage.equals(messageText) == false) {
            originalMessage = messageText;
        }

    Log.e(TAG, "Create comment offline, and urlPreview is "+ url_preview);
    // The URL preview is handed to the callback object together with this presenter.
    feedsInteractor.sendTextMessage(filteredMessage, originalMessage, mentionInfo, url_preview, new OfflineCommentCallback(this, url_preview));
    }

    /**
     * Same filtering as createCommentOffline, except that originalMessage defaults to an empty
     * string instead of null when the filter changed nothing.
     */
    @Override
    public void updateCommentOffline(BinderFeed commentFeed, String messageText, List mentionInfo, boolean deleteEmptyNote, String url_preview) {
        if (feedsInteractor == null) {
            return;
        }
        String filteredMessage = messageText;
        for (Map.Entry<?, ?> entry : BBCodeMaps.getFilterMap().entrySet()) {
            filteredMessage = filteredMessage.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }
        String originalMessage = "";
        if (filteredMessage.equals(messageText) == false) {
            originalMessage = messageText;
        }

        feedsInteractor.updateTextMessage(commentFeed, filteredMessage, originalMessage, mentionInfo, deleteEmptyNote, url_preview, new CommentUrlPreviewUpdater(this, url_preview, commentFeed));
    }

    @Override
    public void setForwardTodo(BinderTodo todo) {
        this.forwardTodo = todo;
    }

    /**
     * Otto calls this for events posted to the bus while the presenter is registered, which lasts
     * from initialize to cleanup. Each case checks that the state it needs, such as a pending copy
     * item or an interactor, is present before acting.
     */
    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                // Link type 2 emails the public view URL of sharedResource and type 1 emails that
                // of sharedFile; any other value does nothing.
                final int linktype = event.getArguments().getInt("email_public_link_type");
                final List<ContactItem> emails2 = (List) event.getSource();
                event.getArguments().getString("email_public_link_url");

                // Each chosen contact contributes its email; a null source gives an empty
                // recipient list.
                final List<String> emails = new ArrayList<>();
                if (emails2 != null) {
                    for (ContactItem entry : emails2) {
                        emails.add(entry.getEmail());
                    }
                }

                if (linktype == 2) {
                    if (binderInteractor != null && sharedResource != null) {
                        binderInteractor.emailPublicViewUrl(sharedResource, emails, null, new Interactor.Callback<Void>() {

                            @Override
                            public void onCompleted(Void result) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                // Cleared on both outcomes, so each stored resource is emailed at
                                // most once.
                                sharedResource = null;
                            }

                            @Override
                            public void onError(int errorType, String errorMessage) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorType, errorMessage);
                                sharedResource = null;
                            }
                        });
                    }
                } else if (linktype == 1) {
                    if (sharedFile == null) {
                        return;
                    }

                    // A fresh interactor bound to binderObject, with no callbacks, sends the link
                    // of the one shared file to the recipients.
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);

                    List<BinderFile> files = new ArrayList<>();
                    files.add(sharedFile);
                    interactor.emailPublicViewUrl(null, files, null, emails, null, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            sharedFile = null;
                        }

                        @Override
                        public void onError(int errorType, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorType, errorMessage);
                            sharedFile = null;
                        }
                    });
                }
                break;
            case ActionEvent.ACTION_COPY_CHAT_TO:
                // The event source is the destination binder. The tag bundle carries the text
                // under "data" plus an optional url_preview. Empty or missing text stops here,
                // before any interactor is created.
                final UserBinder ub = (UserBinder) event.getSource();
                String textToCopy = null;
                String url_preview = "";
                Bundle args = (Bundle) event.getTag();
                if (args != null) {
                    textToCopy = args.getString("data");
                    url_preview = args.getString("url_preview");
                }
                if (TextUtils.isEmpty(textToCopy)) {
                    return;
                }

                Log.d(TAG, "chat copy \"{}\" to binder {}:", textToCopy, ub.getName());
                // A separate binder interactor loads the destination binder by id and is cleaned
                // up right after the forward request is issued.
                BinderObject bo = new BinderObject();
                bo.setObjectId(ub.getBinderId());
                BinderInteractor later = new BinderInteractorImpl();
                later.init(null);
                later.load(ub.getBinderId(), null);
                // This local shadows the feedsInteractor field for the rest of the switch. It is
                // bound to the destination binder, so the current chat's interactor is untouched.
                BinderFeedsInteractor feedsInteractor = new BinderFeedsInteractorImpl();
                feedsInteractor.init(bo, null);
                showProgress();
                feedsInteractor.forwardTextMessage(textToCopy, null, url_preview, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                        hideProgress();
                    }
                });
                later.cleanup();
                break;
            case ActionEvent.ACTION_COPY_TODO_TO:
                final UserBinder ub2 = (UserBinder) event.getSource();
                Log.d(TAG, "todo copy to binder: {}", ub2.getName());

                // Only a to-do stored by setForwardTodo is copied. It is cleared on both outcomes,
                // so a repeated event does nothing.
                if (forwardTodo != null) {
                    showProgress();
                    TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                    todoProfileInteractor.init(forwardTodo, null);
                    todoProfileInteractor.copyTodo(ub2, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            forwardTodo = null;
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "copyTodo errorCode = {}, message = {}", errorCode, errorMessage);
                            forwardTodo = null;
                            hideProgress();
                        }
                    });
                }
                break;
            case ActionEvent.ACTION_ADD_BUTTON_CLICKED:
                // This event first opens the add-page flow when it came from chat, then falls into
                // the scroll-to-feed handling. Its source, when a feed, is also scrolled to.
                if (event.getArguments() != null) {
                    String continer = event.getArguments().getString("REQUEST_FROM");
                    if ("CHAT".equals(continer) && mView != null) {
                        mView.addPageButtonClicked();
                    }
                }
                // falls through to the scroll-to-feed handling
            case ActionEvent.ACTION_SCROLL_TO_FEED:
                // The cast requires the event source to be a BinderFeed or null. This also applies
                // to ACTION_ADD_BUTTON_CLICKED events falling through from above.
                BinderFeed findFeed = (BinderFeed) event.getSource();
                if (findFeed != null && mView != null) {
                    mView.scrollToFeed(findFeed);
                }
                break;
            case ActionEvent.ACTION_COPY_PAGE_TO:
                // Runs only for action module 2 and while pages are pending. The event arguments
                // must be present, since getInt is called on them first.
                if (event.getArguments().getInt("action_module") == 2
                        && binderObject != null && copiedPages != null) {
                    // The destination folder is optional; without a BinderFolderVO, null is passed
                    // as the folder.
                    BinderFolderVO dest = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder folder = null;
                    if (dest != null) {
                        folder = dest.toBinderFolder();
                    }

                    final UserBinder destBinder = (UserBinder) event.getSource();
                    // A missing destination binder discards the pending pages rather than keeping
                    // them for another event.
                    if (destBinder == null) {
                        copiedPages = null;
                        return;
                    }

                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);
                    interactor.copyPages(copiedPages, destBinder, folder, true, false, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (mView != null) {
                                // The second argument tells the view whether the copy went into
                                // the binder currently shown.
                                mView.onCopyFeedResourceSuccess(destBinder, isSameBinder(destBinder));
                            }
                            copiedPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, errorMessage);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            copiedPages = null;
                        }
                    });
                }
                break;
            case ActionEvent.ACTION_COPY_FEED_RESOURCE_TO:
                // this. is needed because the ACTION_COPY_CHAT_TO case declared a local
                // feedsInteractor in the same switch block, which would otherwise hide the field
                // here.
                if (event.getArguments().getInt("action_module") == 2
                        && this.feedsInteractor != null && forwardFeed != null) {
                    BinderFolderVO dest = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder folder = null;
                    if (dest != null) {
                        folder = dest.toBinderFolder();
                    }

                    final UserBinder ub3 = (UserBinder) event.getSource();
                    if (ub3 == null) {
                        forwardFeed = null;
                        return;
                    }

                    this.feedsInteractor.copyFeedResource(forwardFeed, ub3, folder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (mView != null) {
                                mView.onCopyFeedResourceSuccess(ub3, isSameBinder(ub3));
                            }
                            forwardFeed = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            forwardFeed = null;
                        }
                    });
                }
                break;
            case ActionEvent.ACTION_COPY_FILE_TO:
                // Unlike the page and feed cases, the destination check runs before the interactor
                // and pending files are checked, so a null destination always clears copiedFiles.
                if (event.getArguments().getInt("action_module") == 2) {
                    BinderFolderVO dest = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder folder = null;
                    if (dest != null) {
                        folder = dest.toBinderFolder();
                    }

                    final UserBinder ub4 = (UserBinder) event.getSource();
                    if (ub4 == null) {
                        copiedFiles = null;
                        return;
                    }

                    if (fileFolderInteractor != null && copiedFiles != null) {
                        // A feature flag decides whether the copy suppresses its feed entries.
                        boolean suppressEvent = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                        fileFolderInteractor.copyFiles(copiedFiles, ub4, folder, suppressEvent,false, new Interactor.Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> response) {
                                if (mView != null) {
                                    mView.onCopyFeedResourceSuccess(ub4, isSameBinder(ub4));
                                }
                                copiedFiles = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMessage);
                                if (mView != null) {
                                    mView.onCopyFeedResourceFailed();
                                }
                                copiedFiles = null;
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the file in sharedFile, so a later ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK with
     * link type 1 emails its link. The local interactor shadows the field and is built from
     * binderInteractor's binder, so this must be called between onViewCreate and cleanup. Progress
     * is hidden on both outcomes, but only while the view exists.
     */
    @Override
    public void requestFilePublicViewUrlForShare(final BinderFile file, List emails) {
        if (file == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }
        sharedFile = file;

        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(Arrays.asList(file), emails, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlSuccess(file, emails, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int aErrCode, String aErrMsg) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", aErrCode, aErrMsg);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlFailed(aErrCode, aErrMsg);
                }
            }
        });
    }

    /**
     * Nothing is shown when the binder interactor is gone; otherwise the view receives whatever
     * address the interactor returns.
     */
    @Override
    public void requestBinderEmailAddress() {
        if (null != binderInteractor) {
            String binderEmailAddress = binderInteractor.getBinderEmail();
            if (mView != null) {
                mView.showBinderEmail(binderEmailAddress);
            }
        }
    }

    @Override
    public void updateDescription(String description) {
        if (binderInteractor != null) {
            binderInteractor.updateDescription(description, null);
        }
    }

    /**
     * Progress covers the whole request and is hidden on both outcomes.
     */
    @Override
    public void setFavorite(BinderFeed feed, boolean bookmarked) {
        if (feedsInteractor != null) {
            showProgress();
            feedsInteractor.setFavorite(feed, bookmarked, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setFavorite errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Also used by createBinderTodoWithMessage. The created to-do is not used here and errors are
     * only logged.
     */
    @Override
    public void createTodo(String message, String url_preview, List mentionInfo) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(message, url_preview, mentionInfo, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo response) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * The placeholder feed is created synchronously and handed to the view to start recording.
     * sendVoiceMessage later uploads into that same feed.
     */
    @Override
    public void createVoiceMessageFeed(String timestampFileName) {
        if (feedsInteractor != null) {
            BinderFeed newItem = feedsInteractor.createVoiceMessageFeed(timestampFileName);
            if (mView != null) {
                mView.startRecording(newItem);
            }
        }
    }

    /**
     * Uploads the recorded file into the feed made by createVoiceMessageFeed, with its duration
     * and text. Outcomes are only logged.
     */
    @Override
    public void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String messageText) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(feed, filePath, duration, messageText,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "sendVoiceMessage success");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
        }
    }

    /**
     * The delete flag is true only when the feed names a resource. Example: a null or empty
     * resource name gives deleteFeed(item, false).
     */
    @Override
    public void deletePageFeed(BinderFeed item) {
        if (item == null) return;
        String resName = item.getResourceName();
        if (resName != null && resName.length() > 0) {
            deleteFeed(item, true);
        } else {
            deleteFeed(item, false);
        }
    }

    @Override
    public void deleteFeed(BinderFeed item, boolean delect) {
        if (item == null) return;
        if (feedsInteractor != null) {
            feedsInteractor.deleteFeed(item, delect,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
        }
    }

    /**
     * sharedResource is set before the request, so a later
     * ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK with link type 2 can email its link. With no
     * binder interactor, neither step happens.
     */
    @Override
    public void fetchPublicViewUrlForShare(final BinderFeed feed, final BinderResource resource) {
        if (binderInteractor != null) {
            sharedResource = resource;
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMsg);
                    }

                    hideProgress();
                }
            });
        }
    }

    /**
     * Each call subscribes to the given page's elements through a new interactor and releases the
     * previous one. The result is handed back through the shared pageElements reference, not
     * through the return value of this call.
     */
    @Override
    public List getPageElements(BinderPage page) {
        // Any earlier subscription is cleaned up before the new interactor replaces it, so at most
        // one element subscription is live.
        if (pageInteractor != null) {
            pageInteractor.cleanup();
        }
        final PageProfileInteractor interactor = new PageProfileInteractorImpl();
        pageInteractor = interactor;
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List>() {
            @Override
            public void onCompleted(List response) {
                // Comparing with pageInteractor drops results from a subscription that a later
                // call has already replaced.
                if (pageInteractor == interactor) {
                    pageElements.set(response);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", code, message);
            }

        });
        // Returns whatever pageElements holds when this line runs, which can be from an earlier
        // page or null.
        return pageElements.get();
    }

    /**
     * The URL is the domain URL, "/board/", the binder id and the given path concatenated.
     * Example: binder id "b1" and path "/r/7" give the domain followed by "/board/b1/r/7". The
     * resource name is passed as the file name unchanged.
     */
    @Override
    public void requestDownloadUrl(String downloadUrl, BinderResource resource) {
        if (resource == null) {
            return;
        }

        String name = resource.getName();
        if (binderInteractor != null) {
            String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + userBinder.getBinderId() + downloadUrl;
            if (mView != null) {
                mView.onRequestDownloadUrlSuccess(url, name);
            }
        }
    }

    /**
     * Only the first page names the file: its file's name, else its sequence number. Type 70 pages
     * get ".mp4" appended. When not downloading, everything from the first dot on is cut and
     * ".pdf" is added. Examples: "report.v2.docx" becomes "report.pdf". A type 70 page with
     * sequence 3 and no file becomes "3.mp4" when downloading and "3.pdf" otherwise.
     */
    @Override
    public void requestDownloadUrl(String downloadUrl, List pages, boolean download) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        BinderPage page = (BinderPage) pages.get(0);
        String fileName = null;
        BinderFile file = page.getFile();
        if (file != null) {
            fileName = file.getName();
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(page.getSequence());
        }

        if (page.getType() == 70) {
            fileName += ".mp4";
        }

        if (!download) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }

            fileName += ".pdf";
        }

        String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + userBinder.getBinderId() + downloadUrl;
        if (mView != null) {
            mView.onRequestDownloadUrlSuccess(url, fileName);
        }
    }

    @Override
    public boolean isOwner() {
        if (userBinder != null)
            return userBinder.isOwner();

        return false;
    }

    /**
     * Gated by isFront, so feeds arriving while the chat is in the background leave the binder
     * unread until setFront(true) or a later onBinderUpToDate.
     */
    @Override
    public void clearUnreadMessages() {
        if (userBinder != null) {
            if (isFront) {
                userBinder.markAsRead(null);
            }
        }
    }

    /**
     * Returns true when the host registered an add-files listener on the chat controller, after
     * pointing the resource uploader at this binder. False leaves the caller to its default add
     * flow.
     */
    @Override
    public boolean handleAddButtonClick() {
        boolean ret = false;
        if (userBinder != null && chatController != null
                && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            ret = true;
        }
        return ret;
    }

    /**
     * True means the host's share listener took the resource, given its id and page name; false
     * leaves sharing to the caller.
     */
    @Override
    public boolean handleShareResource(String resourceId, String resourceType, String resourcePageName) {
        boolean ret = false;
        if (userBinder != null && chatController != null
                && chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(resourceId, resourcePageName));
            ret = true;
        }
        return ret;
    }

    /**
     * Forwards the failure to the share callback from MXUICustomizer when one is set, and reports
     * whether it did.
     */
    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        boolean ret = false;
        ShareResourceCallback apply = MXUICustomizer.getShareResourceCallback();

        if (apply != null) {
            apply.shareResourceFailed(errorCode, errorMessage);
            ret = true;
        }
        return ret;
    }

    /**
     * The host's avatar listener gets the member wrapped as a UserImpl. False means there is no
     * listener, member or binder, and the caller handles the tap itself.
     */
    @Override
    public boolean handleUserProfile(BinderMember member) {
        boolean ret = false;
        if (member != null && userBinder != null
                && chatController != null
                && chatController.getMemberAvatarClickedActionListener() != null) {
            chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(member));
            ret = true;
        }
        return ret;
    }

    /**
     * Hides the progress shown in onViewCreate, then opens the subscriptions for feeds, members,
     * bots, signature files and transactions and fetches owner capabilities. A load from local
     * data shows no loading footer; a server load shows one until onBinderUpToDate removes it. The
     * feed subscription hands the view the full list, marked with fromLocal.
     */
    @Override
    public void onBinderLoadSuccess(final boolean fromLocal) {
        hideProgress();

        if (!fromLocal && mView != null) {
            mView.addLoadingFootView();
        }

        if (feedsInteractor != null) {
            feedsInteractor.subscribeAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> feeds) {
                    if (mView != null) {
                        mView.setListItems(fromLocal, new ArrayList<BinderFeed>(feeds));
                        updatePendingInvites();
                    }
                }

                @Override
                public void onError(int errorType, String message) {
                    Log.e(TAG, "Error when subscribeAllFeeds: errorCode = {}, message = {}", errorType, message);
                }
            });
        }

        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map>() {

                @Override
                public void onCompleted(Map result) {
                    // The delegate flag is cast to Boolean and the tags to Map, so the result must
                    // not be null and those entries must have these types. Missing keys keep the
                    // previous values.
                    if (result.containsKey("has_board_owner_delegate")) {
                        ownerHasDelegate = (Boolean) result.get("has_board_owner_delegate");
                    }
                    if (result.containsKey("tags")) {
                        binderTags = (Map) result.get("tags");
                    }
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                }
            });
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {

                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        mView.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
            // This call makes a second fetchOwnerCap request, which reads the privilege entries
            // instead.
            fetchBinderMemberPrivileges();

            binderInteractor.fetchBots(new Interactor.Callback<List<BinderMember>>() {

                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        mView.reloadBots(members);
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });

            // Runs after the subscriptions are requested, so the send area reflects the current
            // write permission right away.
            refreshChatUI();
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    Log.i(TAG, "subscribeSignatureFiles onCompleted() called with: size = {}", response == null ? 0 : response.size());
                    // The subscription result replaces the whole list; later created, updated and
                    // deleted callbacks edit this list in place.
                    signatureFiles = response;
                    updatePendingDocuments();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
        binderInteractor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> response) {
                Log.i(TAG, "subscribeTransactions: size={}", response == null ? 0 : response.size());
                transactions = response;
                updatePendingTransactions();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeTransactions(): errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * On failure the invite badge is reset to 0 if the view exists.
     */
    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
        if(mView != null) {
            mView.showPendingInvites(0);
        }
    }

    /**
     * The binder is now up to date, so the loading footer added by onBinderLoadSuccess goes away
     * and unread messages are cleared if the chat is in front.
     */
    @Override
    public void onBinderUpToDate() {
        if (mView != null) {
            mView.removeLoadingFootView();
            mView.updateListUI();
        }
        clearUnreadMessages();
    }

    @Override
    public void onBinderUpToDateFailed(int errorType, String message) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
    }

    /**
     * Only the first updated member that is the current user triggers the role event, whose tag
     * carries that member. It also triggers a send-area refresh and an invite recount, since a
     * role change can change write access and badge visibility. The list is redrawn for any
     * non-null update.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        if (members != null) {
            for (BinderMember member : members) {
                if (member.isMyself()) {
                    ActionEvent myselfEvent = new ActionEvent(ActionEvent.ACTION_MY_ROLE_UPDATED_IN_BINDER);
                    myselfEvent.setTag(member);
                    BusProvider.getInstance().post(myselfEvent);
                    refreshChatUI();
                    updatePendingInvites();
                    break;
                }
            }

            if (mView != null) {
                mView.notifyListDataChanged();
            }
        }
    }

    /**
     * A deletion may be the current user's own removal, which makes the chat leave.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        checkMyselfInBinder();
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderUpdated() {
        if (mView != null) {
            mView.notifyListDataChanged();
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    /**
     * Typing notices from other members are passed on with their time so the view can show the
     * indicator.
     */
    @Override
    public void onBinderMemberTyping(BinderMember member, long typingTime) {
        Log.d(TAG, "ChatPresenter onBinderMemberTyping");
        if (mView != null) {
            mView.updateTypingIndicator(member, typingTime);
        }
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (mView != null) {
            mView.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void joinMeet(UserBinder ub) {
        // An ongoing meet blocks joining another. An empty session key also returns, before any
        // progress is shown.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId {}", ub.getSessionKey());
        if (TextUtils.isEmpty(ub.getSessionKey())) {
            return;
        }

        showProgress();
        LiveMeetManager.getInst().joinMeet(ub.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
                hideProgress();
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMesg) {
                hideProgress();
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState roomState) {
            }
        }, null);
    }

    @Override
    public void startScheduledMeet(UserBinder ub) {
        // Refuses to start while any meet is in progress; progress is hidden on both outcomes.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(ub, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
                hideProgress();
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMesg) {
                hideProgress();
            }

        }, null);
    }

    /**
     * Failures are only logged and the view is not told.
     */
    @Override
    public void cancelUploading(BinderFeed feed) {
        if (feedsInteractor != null) {
            feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                    Log.e(TAG, "cancelUploading(), errorCode={}, message={}", errorType, errorMessage);
                }
            });
        }
    }

    /**
     * False once cleanup has dropped the binder interactor.
     */
    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }

    public void postUploadFiles(List<String> paths) {
        // A null or empty list posts nothing.
        if (paths != null && paths.size() > 0) {
            // The REQUEST_FROM value "CHAT" lets subscribers tell chat uploads apart. The same key
            // and value are checked for ACTION_ADD_BUTTON_CLICKED in onSubscribeEvent.
            ActionEvent event = new ActionEvent(null, ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "CHAT");
            event.setArguments(bundle);
            event.setTag(paths);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Uploads items another app opened into this binder, but only when the pending URIs target the
     * same binder as ub. Web links become URL files, other web URLs become text comments, and the
     * rest become local paths posted in one upload event. The pending URIs are cleared afterwards,
     * even when none yielded a path.
     */
    @Override
    public void uploadOpenInFiles(UserBinder ub) {
        if (ub == null)
            return;

        UserBinder openedBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
        if (uris != null && !uris.isEmpty() && openedBinder != null && BinderUtil.isSameUserBinder(ub, openedBinder)) {
            List<String> paths = new ArrayList<>();
            ContentResolver resolver = ApplicationDelegate.getContentResolver();
            if (resolver != null) {
                for (Uri uri : uris) {
                    // The weblink check runs first, so only URIs it rejects reach the WEB_URL
                    // pattern.
                    if (com.belrazo.binder.ui.util.StringUtils.isWeblink(uri.toString())) {
                        createUrlFile(uri.toString(), null, uri.toString());
                        continue;
                    } else if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                        createCommentOffline(uri.toString(), null, 0, null, null, null);
                        continue;
                    }

                    String path = null;
                    // file: URIs are uploaded from their own path unless it lies in this app's
                    // data directory. Every other scheme is first copied into the cache directory
                    // through the content resolver.
                    if (uri.getScheme().equals("file")) {
                        try {
                            // Both paths are made canonical, resolving ".." and symbolic links,
                            // before the prefix test. The separator is appended so a sibling
                            // directory sharing the prefix is not taken for the data directory.
                            // Example: with data dir "/data/x", file "/data/x2/f" is accepted,
                            // while "/data/x/../x/f" resolves inside it and is skipped.
                            String filePath = new File(uri.getPath()).getCanonicalPath();
                            String dataDir = new File(ApplicationDelegate.getContext().getApplicationInfo().dataDir).getCanonicalPath();
                            if (!filePath.startsWith(dataDir + File.separator)) {
                                path = filePath;
                            }
                        } catch (IOException ex) {
                            Log.e(TAG, "Error when resolve file path", ex);
                        }
                    } else {
                        InputStream inStream;
                        try {
                            String fileName = queryDisplayName(resolver, uri);
                            File tempFile;
                            File cacheDir = ApplicationDelegate.getContext().getCacheDir();
                            if (!TextUtils.isEmpty(fileName)) {
                                // Keep only the last path segment so the name cannot leave the cache directory.
                                tempFile = new File(cacheDir, new File(fileName).getName());
                            } else {
                                // Some apps don't put display name to the uri.
                                MimeTypeMap mtm = MimeTypeMap.getSingleton();
                                String prex = "share";
                                String suffix = "." + mtm.getExtensionFromMimeType(resolver.getType(uri));
                                tempFile = File.createTempFile(prex, suffix, cacheDir);
                            }

                            // The stream's content is written to the temp file, and that file's
                            // absolute path is what gets uploaded. An IOException leaves the URI
                            // out.
                            inStream = resolver.openInputStream(uri);
                            FileUtils.copyInputStreamToFile(inStream, tempFile);
                            path = tempFile.getAbsolutePath();
                        } catch (IOException ex) {
                            Log.e(TAG, "Error when create temp file", ex);
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                }
            }

            if (!paths.isEmpty()) {
                postUploadFiles(paths);
            }

            // Cleared so the same items are not uploaded again on a later call.
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
    }

    @Override
    public void reloadMentionList() {
        if (binderInteractor != null) {
            // The result replaces the view's member list used for mentions.
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {

                @Override
                public void onCompleted(List<BinderMember> result) {
                    if (mView != null) {
                        mView.reloadBinderMembers(result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void setVoiceButtonHold(boolean isHolding) {
        // The hold state itself is the event source for bus subscribers.
        ActionEvent event = new ActionEvent(isHolding, ActionEvent.ACTION_CHAT_VOICE_BUTTON_HOLD);
        BusProvider.getInstance().post(event);
    }

    @Override
    public boolean isExternal() {
        if (userBinder != null) {
            return userBinder.isExternal();
        }
        return false;
    }

    @Override
    public String getBinderId() {
        if (userBinder != null) {
            return userBinder.getBinderId();
        }
        return null;
    }

    /**
     * Appends to the list delivered by the signature file subscription, which must have arrived
     * before these incremental callbacks.
     */
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFilesCreated) {
        signatureFiles.addAll(signatureFilesCreated);
        updatePendingDocuments();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFilesUpdated) {
        // Removing before adding makes updated entries replace their old copies by equals and
        // moves them to the end of the list. Example: [A, B, C] updated with B' gives [A, C, B'].
        signatureFiles.removeAll(signatureFilesUpdated);
        signatureFiles.addAll(signatureFilesUpdated);
        updatePendingDocuments();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFilesDeleted) {
        signatureFiles.removeAll(signatureFilesDeleted);
        updatePendingDocuments();
    }

    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> created) {
        // Same order dependency as the signature files: transactions must already hold the
        // subscription result.
        transactions.addAll(created);
        updatePendingTransactions();
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> updated) {
        // The list is left as it is and the count is recomputed from its current entries.
        updatePendingTransactions();
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> removed) {
        transactions.removeAll(removed);
        updatePendingTransactions();
    }

    /**
     * On success the view opens the returned URL; progress is hidden on both outcomes.
     */
    @Override
    public void createWebAppToken(final BinderFeed feed) {
        showProgress();
        if (feedsInteractor != null) {
            feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String url) {
                    hideProgress();
                    if(mView != null) {
                        mView.navigateToBotAutoLink(url);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void botPostBack(final BinderFeed feed, String userId, String authToken, String webAppToken, String postbackId) {
        showProgress();
        // Progress is shown first; then the task is created with the feed, credentials, post-back
        // id and current view, and started.
        new BotPostBackTask(feed, userId, authToken, webAppToken, postbackId, mView).execute();
    }

    @Override
    public void setFlowBookmark(BinderFlow flow, boolean isFavorite) {
        if (flow == null)
            return;

        // Each bookmark change uses its own flow interactor, which both callbacks clean up once
        // the request ends.
        BinderFlowInteractor binderFlowInteractor = new BinderFlowInteractorImpl();
        binderFlowInteractor.init(flow, null, null, null, null);
        binderFlowInteractor.setBookmarked(isFavorite, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                binderFlowInteractor.cleanup();
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "setBookmark errorCode = {}, message = {}", i, s);
                binderFlowInteractor.cleanup();
            }
        });
    }

    @Override
    public void deleteFlowComment(BinderFeed feed) {
        if (feed == null)
            return;

        // Replies in a flow are deleted through the feeds interactor. Any other flow comment needs
        // both its flow and its comment, and is deleted through a dedicated flow interactor that
        // is cleaned up afterwards. A missing flow or comment does nothing.
        if (feed.isFlowReply()) {
            feedsInteractor.deleteComment(BinderFeedUtil.getComment(feed), new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                    Log.e(TAG, "deleteComment errorCode = {}, message = {}", errorType, errorMessage);
                }
            });
        } else {
            BinderFlow flow = feed.getFlow();
            if (flow == null)
                return;

            BinderComment time = feed.getFlowComment();
            if (time == null)
                return;

            BinderFlowInteractor binderFlowInteractor = new BinderFlowInteractorImpl();
            binderFlowInteractor.init(flow, null, null, null, null);
            binderFlowInteractor.deleteTextMessage(time, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    binderFlowInteractor.cleanup();
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                    Log.e(TAG, "deleteFlowComment errorCode = {}, message = {}", errorType, errorMessage);
                    binderFlowInteractor.cleanup();
                }
            });
        }
    }

    @Override
    public void deleteFlowAttachment(BinderFeed feed) {
        if (feed == null)
            return;

        if (feed.getFlow() == null)
            return;

        FlowReference flowReference = feed.getFlowReference();
        if (flowReference == null)
            return;

        List optEntities = flowReference.getFiles();
        List files = new ArrayList<>();

        // Files are collected directly and pages through their file; pages without a file and any
        // other entity type are skipped. The files are deleted through an interactor built on
        // binderInteractor's binder.
        for (EntityBase entity : (List<EntityBase>) optEntities) {
            if(entity instanceof BinderFile) {
                files.add((BinderFile) entity);
            } else if(entity instanceof BinderPage){
                BinderFile file = ((BinderPage)entity).getFile();
                if(file != null) {
                    files.add(file);
                }
            }
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFiles(files, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorType, errorMessage);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void updateFlowComment(BinderFeed feed, String message, List mentionInfo) {
        if (feed == null)
            return;

        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;

        BinderComment time = feed.getFlowComment();
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        // Same BBCode filtering as chat messages; originalMessage stays null unless filtering
        // changed the text.
        String filteredMessage = message;
        for (Map.Entry<?, ?> entry : BBCodeMaps.getFilterMap().entrySet()) {
            filteredMessage = filteredMessage.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }
        String originalMessage = null;
        if (filteredMessage.equals(message) == false) {
            originalMessage = message;
        }

        interactor.updateTextMessage(time, filteredMessage, originalMessage, mentionInfo, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorType, errorMessage);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void updatePageComment(BinderFeed feed, String message, List mentionInfo) {
        if (feed == null)
            return;

        BinderComment comment;
        BinderPage page;

        // A position comment takes its page from the comment; any other page comment uses the
        // feed's first page. If either ends up null, nothing is sent.
        if (feed.isPositionCommentFeed()) {
            comment = feed.getPositionComment();
            page = comment.getPage();
        } else {
            comment = feed.getPageComment();
            page = feed.getFirstPage();
        }

        if (comment == null || page == null)
            return;

        // This local shadows the pageInteractor field, so the element subscription from
        // getPageElements stays intact. The local is cleaned up when the update ends.
        PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
        pageInteractor.init(page, null);
        pageInteractor.updateComment(comment, message, mentionInfo, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "PAGE updateComment(), completed.");
                PageProfileInteractor interactor = pageInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorType, errorMessage);
                PageProfileInteractor interactor = pageInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });
    }

    @Override
    public void deletePageComment(BinderFeed feed) {
        if (feed == null)
            return;

        BinderComment comment;
        BinderPage page;

        if (feed.isPositionCommentFeed()) {
            comment = feed.getPositionComment();
            page = comment.getPage();
        } else {
            comment = feed.getPageComment();
            page = feed.getFirstPage();
        }

        if (comment == null || page == null)
            return;

        // Same comment and page selection, and the same local interactor handling, as
        // updatePageComment.
        PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
        pageInteractor.init(page, null);
        pageInteractor.deleteComment(comment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
                PageProfileInteractor interactor = pageInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorType, errorMessage);
                PageProfileInteractor interactor = pageInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });
    }

    @Override
    public void updateTodoComment(BinderFeed feed, String message, List mentionInfo) {
        if (feed == null)
            return;

        BinderTodo todo = feed.getTodo();
        // A deleted or missing to-do is skipped before any interactor is created.
        if (todo == null || todo.isDeleted())
            return;


        TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
        todoProfileInteractor.init(todo, null);
        todoProfileInteractor.updateComment(feed.getTodoComment(), message, mentionInfo, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
                TodoProfileInteractor interactor = todoProfileInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, errorMessage);
                TodoProfileInteractor interactor = todoProfileInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });
    }

    @Override
    public void deleteTodoComment(BinderFeed feed) {
        if (feed == null)
            return;

        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted())
            return;

        // Same checks and cleanup pattern as updateTodoComment, deleting instead of updating.
        TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
        todoProfileInteractor.init(todo, null);
        todoProfileInteractor.deleteComment(feed.getTodoComment(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
                TodoProfileInteractor interactor = todoProfileInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, errorMessage);
                TodoProfileInteractor interactor = todoProfileInteractor;
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });
    }

    @Override
    public void deleteTodoAttachment(BinderFeed feed) {
        if (feed == null)
            return;

        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted())
            return;

        // A deleted reference is also skipped; the remaining files are gathered the same way as in
        // deleteFlowAttachment.
        BinderReference reference = feed.getTodoReference();
        if (reference == null || reference.isDeleted())
            return;

        List optEntities = reference.getFiles();
        List files = new ArrayList<>();

        for (EntityBase entity : (List<EntityBase>) optEntities) {
            if(entity instanceof BinderFile) {
                files.add((BinderFile) entity);
            } else if(entity instanceof BinderPage){
                BinderFile file = ((BinderPage)entity).getFile();
                if(file != null) {
                    files.add(file);
                }
            }
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFiles(files, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorType, String errorMessage) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorType, errorMessage);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void deleteSignatureFile(BinderFeed feed) {
        if (feed == null)
            return;
        SignatureFile file = feed.getSignatureFile();

        if (binderInteractor != null) {
            // Deletion goes through the binder interactor and its results are only logged.
            binderInteractor.deleteSignatureFile(file, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteSignatureFile(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void deletePureTodo(BinderFeed feed) {
        if (feed == null)
            return;

        // The to-do is identified by the feed's flow; a feed without one does nothing.
        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;

        if (binderInteractor != null) {
            binderInteractor.deleteTodo(flow, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorType, errorMessage);
                }
            });
        }
    }

    @Override
    public void fetchBinderMemberPrivileges() {
        if (binderInteractor != null) {
            // On success each privilege entry present replaces the stored one. On failure all
            // three fall back to fixed built-in values. The view is told to show privileges in
            // both cases.
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map>() {

                @Override
                public void onCompleted(Map result) {
                    if (result.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (BinderMemberPrivileges) result.get("board_owner_privileges");
                    }

                    if (result.containsKey("board_editor_privileges")) {
                        editorPrivileges = (BinderMemberPrivileges) result.get("board_editor_privileges");
                    }

                    if (result.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (BinderMemberPrivileges) result.get("board_viewer_privileges");
                    }

                    if (mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorType, errorMessage);
                    ownerPrivileges = new BinderMemberPrivileges(16380L);
                    editorPrivileges = new BinderMemberPrivileges(16364L);
                    viewerPrivileges = new BinderMemberPrivileges(12288L);
                    if (mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        // Access type 300 picks the owner privileges, 200 the editor's, and any other the
        // viewer's. Before fetchBinderMemberPrivileges completes, the chosen value can be null.
        if (binderObject != null) {
            if (binderObject.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (binderObject.getAccessType() == 200) {
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        }
        return null;
    }

    @Override
    public boolean isDelegateOrOwner() {
        // Owner status comes from the user binder. Delegate status is checked on the binder
        // membership first and the team membership second.
        if (userBinder != null && userBinder.isOwner()) {
            return true;
        }

        if (binderObject != null) {
            if (binderObject.getMyselfInBinder() != null && binderObject.getMyselfInBinder().isDelegate()) {
                return true;
            }
            if (binderObject.getMyselfInTeam() != null && binderObject.getMyselfInTeam().isDelegate()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        return ownerHasDelegate;
    }

    @Override
    public void addToDoWithFeedResource(BinderFeed feed, String messageText, List mentions) {
        // The to-do target is the resource's file if there is one, otherwise the feed's first
        // page. With neither, nothing is created.
        final List<EntityBase> targets = new ArrayList<>();
        BinderResource resource = feed.getResource();
        if (resource != null) {
            BinderFile file = resource.getFile();
            if (file != null) {
                targets.add(file);
            }
        }

        if (targets.isEmpty()) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                targets.add(page);
            }
        }

        if (targets.isEmpty()) {
            Log.e(TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
            return;
        }

        if (feedsInteractor != null) {
            // The to-do is created first, and its references are attached only in the completion
            // callback. That step uses a to-do interactor cleaned up on both outcomes. If creation
            // fails, no reference is added.
            feedsInteractor.createTodo(messageText, null, mentions, new Interactor.Callback<BinderTodo>() {

                @Override
                public void onCompleted(BinderTodo todo) {
                    final TodoProfileInteractor todoInteractor = new TodoProfileInteractorImpl();
                    todoInteractor.init(todo, null);
                    todoInteractor.createReferences(targets, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void result) {
                            Log.i(TAG, "onCompleted called with: response = {}", result);
                            todoInteractor.cleanup();
                        }

                        @Override
                        public void onError(int errorType, String errorMessage) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorType, errorMessage);
                            todoInteractor.cleanup();
                        }
                    });
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorType, errorMessage);
                }
            });
        }
    }

    @Override
    public boolean hasAddFile() {
        // A missing tag map or key means the feature is on. A present value turns it off unless it
        // is exactly "1"; for example "0" or "true" give false. Values must be Strings because of
        // the cast. The next three methods follow the same rule with their own keys.
        if (binderTags != null && binderTags.containsKey("Show_Add_File")) {
            if (!((String)binderTags.get("Show_Add_File")).equals("1")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        if (binderTags != null && binderTags.containsKey("Allow_CopyMove_AnotherBinder")) {
            if (!((String)binderTags.get("Allow_CopyMove_AnotherBinder")).equals("1")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasTodo() {
        if (binderTags != null && binderTags.containsKey("Show_Todo")) {
            if (!((String)binderTags.get("Show_Todo")).equals("1")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasShareOption() {
        if (binderTags != null && binderTags.containsKey("Show_Share")) {
            if (!((String)binderTags.get("Show_Share")).equals("1")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initateVoiceCall(BinderMember member) {
        // The member to call is the event source; the call itself is started by whoever handles
        // the event.
        ActionEvent call = new ActionEvent(member, ActionEvent.ACTION_BINDER_INITIATE_AUDIO_CALL);
        BusProvider.getInstance().post(call);
    }

    @Override
    public void fetchMeetRecordUrlForShare(BinderFeed feed, UserBinder ub, long id) {
        // Each request gets its own sharer, which loads the given binder and shares the recording
        // with the given id.
        new MeetRecordSharer(feed, id).loadBinder(ub);
    }

    @Override
    public void download(String downloadUrl, String filePath, String fileName, HttpsDownloadUtil.OnDownloadListener onDownloadListener) {
        HttpsDownloadUtil.get().download(downloadUrl, filePath, fileName, onDownloadListener);
    }

    @Override
    public void cancelDownload() {
        HttpsDownloadUtil.get().cancelDownload();
    }

    /**
     * Coming to the front clears unread messages at once; going to the back only stops later
     * clears.
     */
    @Override
    public void setFront(boolean isFront) {
        this.isFront = isFront;
        if(isFront) {
            clearUnreadMessages();
        }
    }

    @Override
    public void deleteURLPreview(BinderComment comment) {
        if (feedsInteractor != null) {
            // Both outcomes are ignored.
            feedsInteractor.deleteURLPreview(comment, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorType, String errorMessage) {
                }
            });
        }
    }

    /**
     * Loads another binder with its own interactor to find a meet recording and share its public
     * view URL. Both load success and up-to-date can lead to the fetch, which runs at most once,
     * and a completed fetch, a failed load or a missing resource releases the interactor.
     */
    private class MeetRecordSharer {
        private final BinderInteractor interactor;
        /**
         * Set once the URL fetch starts and never reset, so a second load or up-to-date
         * notification does not fetch again.
         */
        private boolean fetching;
        private final BinderFeed feed;
        private final long recordId;

        MeetRecordSharer(BinderFeed f, long id) {
            this.feed = f;
            this.recordId = id;
            interactor = new BinderInteractorImpl();
            // Only load success, load failure and up-to-date matter here; every other binder
            // notification is ignored.
            interactor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean fromLocal) {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorMessage) {
                    release();
                }

                @Override
                public void onBinderLoadError(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderUpToDate() {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {

                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderUpdated() {
                }

                @Override
                public void onBinderThumbnailUpdated() {

                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long typingTime) {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

                }

            });
        }

        private void loadBinder(UserBinder ub) {
            interactor.load(ub, null);
        }

        private void fetchMeetRecordUrl() {
            if (fetching) {
                return;
            }
            // The recording is looked up by id in the loaded binder.
            BinderResource resource = interactor.getMeetRecordResource(recordId);
            if (resource == null) {
                release();
                return;
            }
            fetching = true;

            // showProgress, hideProgress and mView belong to the enclosing presenter, so results
            // reach the chat view while it exists.
            showProgress();
            interactor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }

                    hideProgress();
                    release();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMsg);
                    }

                    hideProgress();
                    release();
                }
            });
        }

        /**
         * The presenter keeps no reference to the sharer, so this call is the sharer's only
         * cleanup of its interactor.
         */
        private void release() {
            interactor.cleanup();
        }
    }
}
