package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.DefaultWebBrowserActivity;
import com.belrazo.binder.ui.base.WebBrowserActivity;
import com.belrazo.binder.ui.calendar.CalendarActivity;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.call.uc.dialpad.DialpadFragment;
import com.belrazo.binder.ui.call.uc.dialpad.SelectCalleeActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileFlowFragment;
import com.belrazo.binder.ui.flow.meet.MeetFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.sign.SignFlowDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.imagepicker.MultiImagePickerActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.search.binder.BinderSearchActivity;
import com.belrazo.binder.ui.search.global.GlobalSearchActivity;
import com.belrazo.binder.ui.shelf.CategoriesActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import meetring.RingManager;

import calrizo.PositionCommentFragment;

import garsatra.details.PureTodoDetailsFragment;

import todo.TodoDetailsFragment;

import org.parceler.Parcels;

/**
 * This class handles all of the navigations within the app.
 *
 */
public class Navigator {
    private static final String TAG = Navigator.class.getSimpleName();

    public static final int BINDER_ACTIVITY = 0x0;
    public static final int BINDER_SEARCH_ACTIVITY = 0x1;
    public static final int FILE_BROWSER_ACTIVITY = 0x2;
    public static final int INVITE_ACTIVITY = 0x3;
    public static final int LIVE_MEET_ACTIVITY = 0x4;
    public static final int MEET_RING_ACTIVITY = 0x5;
    public static final int MULTI_IMAGE_PICKER_ACTIVITY = 0x6;
    public static final int PAGER_ACTIVITY = 0x7;
    public static final int STACK_ACTIVITY = 0x8;
    public static final int WEB_CLIP_ACTIVITY = 0x9;
    public static final int WEB_NOTE_ACTIVITY = 0xA;
    public static final int SPLASH_ACTIVITY = 0xB;
    public static final int SIP_CALL_ACTIVITY = 0xC;
    public static final int SIP_INCOMING_CALL_ACTIVITY = 0xD;

    public static final int CATEGORIES_ACTIVITY = 0xF;
    public static final int INCOMING_CALL_ACTIVITY = 0x11;
    public static final int TODO_DETAIL_ACTIVITY = 0x12;
    public static final int LOGIN_ACTIVITY = 0x14;
    public static final int WEB_BROWSER_ACTIVITY = 0x15;
    public static final int CALENDAR_ACTIVITY = 0x16;
    public static final int CONTACTS_ACTIVITY = 0x17;

    public static final int CALL_FRAGMENT = 0x0;
    public static final int MEET_FRAGMENT = 0x1;
    /**
     * Raw SparseArrays map codes to classes, one map for activities and one for fragments. The
     * activity and fragment codes share the values 0 and 1 without conflict because they live in
     * separate maps. The activity codes have gaps: 0xE, 0x10 and 0x13 are unused.
     */
    private static SparseArray activityClasses = new SparseArray();
    private static SparseArray fragmentClasses = new SparseArray();

    static {
        activityClasses.put(BINDER_ACTIVITY, BinderActivity.class);
        activityClasses.put(BINDER_SEARCH_ACTIVITY, BinderSearchActivity.class);
        activityClasses.put(FILE_BROWSER_ACTIVITY, MXFileBrowserActivity.class);
        activityClasses.put(INVITE_ACTIVITY, InviteActivity.class);
        activityClasses.put(LIVE_MEET_ACTIVITY, MeetActivity.class);
        activityClasses.put(MEET_RING_ACTIVITY, MeetRingActivity.class);
        activityClasses.put(MULTI_IMAGE_PICKER_ACTIVITY, MultiImagePickerActivity.class);
        activityClasses.put(PAGER_ACTIVITY, PagerActivity.class);
        activityClasses.put(STACK_ACTIVITY, MXStackActivity.class);
        activityClasses.put(WEB_CLIP_ACTIVITY, WebClipActivity.class);
        activityClasses.put(WEB_NOTE_ACTIVITY, WebNoteActivity.class);
        activityClasses.put(CATEGORIES_ACTIVITY, CategoriesActivity.class);
        activityClasses.put(INCOMING_CALL_ACTIVITY, IncomingCallActivity.class);
        activityClasses.put(TODO_DETAIL_ACTIVITY, TodoDetailActivity.class);
        activityClasses.put(CALENDAR_ACTIVITY, CalendarActivity.class);
        activityClasses.put(WEB_BROWSER_ACTIVITY, DefaultWebBrowserActivity.class);
    }

    /**
     * Returns null for a code with no registered class. navigateToCategories, navigateToCalendar
     * and navigateToContacts check for null; navigateToStack and navigateToFlow pass the result
     * straight into an Intent.
     */
    public static Class getActivity(int code) {
        return (Class) activityClasses.get(code);
    }

    /**
     * Replaces any class already stored for the code, including the defaults above. Every later
     * lookup through getActivity then gets the new class.
     */
    public static void putActivity(int code, Class activityClass) {
        activityClasses.put(code, activityClass);
    }

    public static void putFragment(int code, Class fragmentClass) {
        fragmentClasses.put(code, fragmentClass);
    }

    public static Class getFragment(int code) {
        return (Class) fragmentClasses.get(code);
    }

    /**
     * Navigate to the Chat.
     *
     * @param context
     * @param value
     */
    public static void navigateToChat(Context context, UserBinderVO value) {
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, value);

        navigateToChat(context, value, null);
    }

    /**
     * Navigate to the Chat.
     *
     * @param context
     * @param value
     * @param extras
     */
    public static void navigateToChat(Context context, UserBinderVO value, Bundle extras) {
        // The entries in extras are merged after the wrapped value, so an extras key named
        // "UserBinderVO" replaces it. Nothing starts when context is null.
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, value);
        if (context != null) {
            Intent intent = BinderActivity.newIntent(context);
            intent.putExtra("UserBinderVO", Parcels.wrap(value));
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to the Chat.
     *
     * @param context
     * @param value
     * @param jumpToTabIndex
     */
    public static void navigateToChat(Context context, UserBinderVO value, int jumpToTabIndex, Bundle extras) {
        // extras is merged last here too, so it can also override "arg_jump_to_tab".
        Log.i(TAG, "navigateToBinder, context = {}, value = {}", context, value);
        if (context != null) {
            Intent intent = BinderActivity.newIntent(context);
            intent.putExtra("UserBinderVO", Parcels.wrap(value));
            intent.putExtra("arg_jump_to_tab", jumpToTabIndex);
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to a new private chat.
     *
     * @param context     Context
     * @param inviteesVO  the parameter for new private chat.
     */
    public static void navigateToNewPrivateChat(Context context, InviteesVO inviteesVO) {
        Log.i(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            // The 0L category sequence and the false bot flag are the defaults. The WithBot and
            // WithCategory variants make the same call with one of these two values changed.
            Intent intent = MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, false);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to a new private chat with bot.
     *
     * @param context     Context
     * @param inviteesVO  the parameter for new private chat.
     * @param createAsBot true if need create bot chat.
     */
    public static void navigateToNewPrivateChatWithBot(Context context, InviteesVO inviteesVO, boolean createAsBot) {
        Log.i(TAG, "navigateToNewPrivateChat, context = {}, inviteesVO = {}", context, inviteesVO);
        if (context != null) {
            Intent intent = MainActivity.createPrivateChatIntent(context, inviteesVO, 0L, createAsBot);
            context.startActivity(intent);
        }
    }

    public static void navigateToNewPrivateChatWithCategory(Context context, InviteesVO inviteesVO, long categorySequence) {
        Log.i(TAG, "navigateToNewPrivateChatWithCategory, context = {}, inviteesVO = {}, categorySequence = {}", context, inviteesVO, categorySequence);
        if (context != null) {
            Intent intent = MainActivity.createPrivateChatIntent(context, inviteesVO, categorySequence, false);
            context.startActivity(intent);
        }
    }

    public static void navigateToAudioCall(Context context, Meet call, Bundle builder) {
        if (context != null) {
            // The last argument to createIntent and createPanelIntent is 0 here and in
            // backToAudioCall, 1 in the PBX pair and 2 in the meet pair. Keep each navigate/back
            // pair on the same value.
            Intent intent = MeetActivity.createIntent(context, builder, 0);
            // Without a call, no "call_item" extra is set.
            if (call != null) {
                intent.putExtra("call_item", call);
            }
            context.startActivity(intent);
        }
    }

    public static void navigateToPBXCall(Context context, Call call, Bundle builder) {
        if (context != null) {
            Intent intent = MeetActivity.createIntent(context, builder, 1);
            if (call != null) {
                intent.putExtra("call_item", call);
            }
            context.startActivity(intent);
        }
    }

    public static void navigateToIncomingCall(Context context, Call call, Bundle args) {
        // This check runs before the context check. An incoming call that arrives while a meet is
        // in progress or a ring is showing is dropped with only a warning.
        if (LiveMeetManager.isMeetInProgress() || LiveMeetManager.isAlreadyRinging()) {
            Log.w(TAG, "navigateToIncomingCall: meet existing");
            return;
        }

        Log.i(TAG, "navigateToIncomingCall");

        if (context != null) {
            Intent intent = IncomingCallActivity.getStartIntent(context, call);
            if (args != null) {
                intent.putExtras(args);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to a new ring
     *
     * @param context    Context
     * @param userBinder the binder of the ring
     * @param ringType   Ring type
     */
    public static void navigateToRing(Context context, UserBinder userBinder, RingManager.RingType ringType) {
        // Unlike navigateToIncomingCall, the busy case still passes the session key to
        // LiveMeetManager.checkReceivedCall. userBinder must therefore be non-null even when no
        // ring screen is shown.
        if (LiveMeetManager.isMeetInProgress() || LiveMeetManager.isAlreadyRinging()) {
            Log.w(TAG, "navigateToRing: meet existing");
            LiveMeetManager.checkReceivedCall(userBinder.getSessionKey());
            return;
        }

        Log.i(TAG, "navigateToRing");

        if (context != null) {
            Intent intent = MeetRingActivity.newIntent(context);
            // setFlags replaces any flags newIntent set, leaving only FLAG_ACTIVITY_NEW_TASK. That
            // flag also lets a non-Activity context start the ring screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UserBinderVO userBinderVo = new UserBinderVO();
            userBinderVo.copyFrom(userBinder);
            // The ring screen gets a UserBinderVO copy under "UserBinderVO", the same key
            // navigateToChat uses.
            intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVo));
            intent.putExtra("ring_type", ringType);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to binder which is searched.
     *
     * @param context
     * @param userBinder
     * @param messageId
     * @param jumpToTabIndex
     * @param binderFeed
     * @param activeTodo
     */
    public static void navigateToSearchResult(Context context, UserBinder userBinder, String messageId,
                                              int jumpToTabIndex, BinderFeed binderFeed, BinderTodo activeTodo) {
        Log.i(TAG, "navigateToSearchResult, context = {}, binder = {}, boardId = {}, tab = {}, feed = {}", context, userBinder, messageId, jumpToTabIndex, activeTodo);
        if (context != null) {
            Intent intent = MainActivity.createSearchedBinderIntent(context, userBinder, messageId, jumpToTabIndex, binderFeed, activeTodo);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to the Binder/Chat.
     *
     * @param context
     * @param binderId
     */
    public static void navigateToBinder(Context context, UserBinder binderId) {
        Log.i(TAG, "navigateToBinder, context = {}", context);
        if (context != null) {
            Intent intent = MainActivity.createOpenBinderIntent(context, binderId);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to the Binder/Chat.
     *
     * @param context
     * @param binderId
     * @param flow     is part of the binder which needs to be set as active in the binder.
     */
    public static void navigateToBinder(Context context, UserBinder binderId, BinderFlow flow) {
        Log.i(TAG, "navigateToBinder, context = {}, userBinder = {}, flow = {}", context, binderId, flow);
        if (context != null) {
            Intent intent = MainActivity.createOpenBinderFlowIntent(context, binderId, flow);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to the create Binder flow.
     *
     * @param context
     */
    public static void navigateToCreateBinder(Context context) {
        Log.i(TAG, "navigateToCreateBinder, context = {}", context);
        if (context != null) {
            Intent intent = MainActivity.createBinderListIntent(context);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to the First User Experience screen.
     *
     * @param context
     */
    public static void navigateToFirstUserExperience(Context context) {
        Log.i(TAG, "navigateToFirstUserExperience, context = {}", context);
        if (context != null) {
            Intent intent = MainActivity.createInviteContactsIntent(context);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to the Timeline
     *
     * @param context
     */
    public static void navigateToTimeline(Context context, Intent srcIntent) {
        Log.i(TAG, "navigateToTimeline, context = {}, srcIntent = {}", context, srcIntent);
        if (context != null) {
            Intent intent = MainActivity.toMainActivityIntent(context, srcIntent);
            context.startActivity(intent);
        }
    }

    /**
     * Login navigation; only logs the call.
     *
     * @param context
     */
    public static void navigateToLogin(Context context, Intent srcIntent) {
        Log.i(TAG, "navigateToLogin, context = {}, srcIntent = {}", context, srcIntent);
    }

    /**
     * Called after the user signed out; only logs the call.
     *
     * @param context   Context should be the activity about to be closed.
     */
    public static void navigateToLoginAfterSignedOut(Context context, Intent activity) {
        Log.i(TAG, "navigateToLoginAfterSignedOut, context = {}", context);
    }

    /**
     * Navigate to the global search.
     *
     * @param context
     */
    public static void navigateToGlobalSearch(Context context) {
        Log.i(TAG, "navigateToGlobalSearch, context = {}", context);
        if (context != null) {
            Intent intent = GlobalSearchActivity.createIntent(context);
            context.startActivity(intent);
        }
    }

    /**
     * Navigate to the page view.
     *
     * @param context
     * @param openedBoard is opened binder
     * @param openedPage  is the entity could be {@link BinderPage} or {@link BinderFile}
     */
    public static void navigateToPageView(Context context, BinderObject openedBoard, EntityBase openedPage) {
        Log.i(TAG, "navigateToPageView()");

        // Any entity other than a BinderPage or BinderFile, including null, returns before an
        // intent is built.
        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }


        // openedBoard must be non-null. Its object id selects the chat whose 2FA listener gates
        // the launch.
        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, openedBoard, openedPage);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the page view and refresh.
     *
     * @param context
     * @param openedBoard is opened binder
     * @param openedPage  is the entity could be {@link BinderPage} or {@link BinderFile}
     * @param isRefresh   to refresh the page or not.
     */
    public static void navigateToPageView(Context context, BinderObject openedBoard, EntityBase openedPage, boolean isRefresh) {
        Log.i(TAG, "navigateToPageView()");

        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }


        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, openedBoard, openedPage);
            if (isRefresh) {
                // Only true is ever written. When isRefresh is false, the extra is absent rather
                // than false.
                intent.putExtra("@pageview_refresh@", true);
            }
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    // Starts the intent directly, or only after the chat's 2FA listener confirms it.
    private static void startActivityAfter2FA(final Context context, String binderId, final Intent intent) {
        Log.i(TAG, "check2FA() called with: context = {}, binderId = {}, intent = {}", context, binderId, intent);
        // The controller is stored per binder id under "ChatController" and cast to
        // ChatControllerImpl. With no controller, or no 2FA listener on it, the intent starts at
        // once.
        final ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (controller == null || controller.get2FAActionListener() == null) {
            Log.i(TAG, "check2FA: No 2FA required");
            context.startActivity(intent);
        } else {
            // Otherwise the launch waits for the listener's callback. Only onCompleted(true)
            // starts the intent. A false result or onError leaves the user on the current screen,
            // and the caller is not told.
            ActionListener actionListener = controller.get2FAActionListener();
            View view = null;
            // The listener receives the Activity's content root, or null when context is not an
            // Activity.
            if (context != null && context instanceof Activity) {
                view = ((Activity) context).findViewById(android.R.id.content);
            }
            actionListener.onAction(view, new ApiCallback<Boolean>() {
                public void onCheck2FAResult(Boolean result) {
                    Log.i(TAG, "check2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }

                @Override
                public void onCompleted(Boolean result) {
                    onCheck2FAResult(result);
                }
            });

        }
    }

    /**
     * Navigate to the attachments page view For Task.
     *
     * @param context
     * @param openedBoard is opened binder
     * @param task
     * @param openedAttachment is the entity could be {@link BinderPage} or {@link BinderFile}
     */
    public static void navigateToAttachmentsPageView(Context context, BinderObject openedBoard, BinderTransaction task, EntityBase openedAttachment) {
        Log.i(TAG, "navigateToAttachmentsPageView()");

        if (!(openedAttachment instanceof BinderPage) && !(openedAttachment instanceof BinderFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, openedBoard, task, openedAttachment);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the attachments page view for handle forceread(require read/sign)
     *
     * @param context
     * @param openedBoard  is opened binder
     * @param task
     * @param openedAttachment is the entity could be {@link BinderPage} or {@link BinderFile}
     * @param isComment true to check 2FA before opening, false to open directly.
     * @param requestData is the action when operate the force read.
     */
    public static void navigateToForceReadPageView(Context context, BinderObject openedBoard, BinderTransaction task, EntityBase openedAttachment, String
            id, boolean isComment, Bundle requestData) {
        Log.i(TAG, "navigateToForceReadPageView()");

        if (!(openedAttachment instanceof BinderPage) && !(openedAttachment instanceof BinderFile)) {
            Log.w(TAG, "navigateToForceReadPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            // The true passed to getStartIntent is the same for every force-read launch. isComment
            // only decides whether the 2FA check gates it.
            Intent intent = PagerActivity.getStartIntent(context, openedBoard, task, openedAttachment, id,
                    true, requestData);
            if (isComment) {
                startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
            } else {
                // Without isComment, the page opens without consulting the 2FA listener.
                context.startActivity(intent);
            }
        }
    }

    /**
     * Navigate to the attachments page view for handle forceread(require read/sign)
     *
     * @param context
     * @param openedBoard  is opened binder
     * @param task  parent transaction
     * @param openedAttachment is the entity could be {@link BinderPage} or {@link BinderFile}
     * @param isComment true to check 2FA before opening, false to open directly.
     */
    public static void navigateToForceReadPageView(Context context, BinderObject openedBoard, BinderTransaction task,
                                                   EntityBase openedAttachment, String id, boolean isComment) {
        navigateToForceReadPageView(context, openedBoard, task, openedAttachment, id, isComment, null);
    }

    /**
     * Navigate to the attachments page view for flow
     *
     * @param context
     * @param openedBoard  is opened binder
     * @param flow
     * @param openedAttachment is the entity could be {@link BinderPage} or {@link BinderFile}
     */
    public static void navigateToAttachmentsPageView(Context context, BinderObject openedBoard, BinderFlow flow, EntityBase openedAttachment) {

        Log.i(TAG, "navigateToAttachmentsPageView()");

        if (!(openedAttachment instanceof BinderPage) && !(openedAttachment instanceof BinderFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, openedBoard, flow, openedAttachment);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }

    }

    /**
     * Navigate to the attachments page view For To-Do.
     *
     * @param context
     * @param openedBoard is opened binder
     * @param todo
     * @param openedAttachment is the entity could be {@link BinderPage} or {@link BinderFile}
     */
    public static void navigateToAttachmentsPageView(Context context, BinderObject openedBoard, BinderTodo todo, EntityBase openedAttachment) {
        Log.i(TAG, "navigateToAttachmentsPageView()");

        if (!(openedAttachment instanceof BinderPage) && !(openedAttachment instanceof BinderFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, openedBoard, todo, openedAttachment);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }


    /**
     * Navigate to the comment view.
     *
     * @param context
     * @param openedBoard  is opened binder
     * @param openedFolder  is opened folder
     * @param openedPage is the entity could be {@link BinderPage} or {@link BinderFile}
     */
    public static void navigateToCommentAtPageView(Context context, BinderObject openedBoard, BinderFolder openedFolder, EntityBase openedPage) {
        navigateToCommentAtPageView(context, openedBoard, openedFolder, openedPage, null);
    }

    public static void navigateToCommentAtPageView(Context context, BinderObject openedBoard, BinderFolder openedFolder, EntityBase openedPage, Bundle bundle) {
        Log.i(TAG, "navigateToCommentAtPageView()");

        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getCommentAtPageStartIntent(context, openedBoard, openedFolder, openedPage,
                    bundle);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the annotation view when binder is active .
     *
     * @param context
     * @param openedBoard is opened binder
     * @param openedPage  the entity could be {@link BinderPage} or {@link BinderFile}
     */
    public static void navigateToAnnotationAtPageView(Context context, BinderObject openedBoard, EntityBase openedPage, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToAnnotationAtPageView()");

        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getAnnotationAtPageStartIntent(context, openedBoard, openedPage, callFromAnnotationSDK);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the sign at file view when binder is active.
     *
     * @param context
     * @param openedBoard    is opened binder
     * @param signatureFile  the file of need to be signed.
     */
    public static void navigateToSignAtFile(Context context, BinderObject openedBoard, SignatureFile signatureFile,
                                            boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToSignAtFile() called with: " + "context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, openedBoard, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            // SignatureFile is already typed, so unlike the page views there is no instanceof
            // check. Opens in SIGN mode, with comments not auto-enabled and no request data.
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, openedBoard, signatureFile,
                    PagerActivity.SignMode.SIGN, callFromAnnotationSDK, false, null);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the view signature.
     *
     * @param context
     * @param openedBoard    is opened binder
     * @param signatureFile  the file of need to be signed.
     */
    public static void navigateToViewSignAtFile(Context context, BinderObject openedBoard, SignatureFile signatureFile,
                                                boolean callFromAnnotationSDK, boolean autoEnableComment, Bundle requestData) {
        Log.i(TAG, "navigateToSignAtFile() called with: " + "context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}, autoEnableComment = {}",
                context, openedBoard, signatureFile, callFromAnnotationSDK, autoEnableComment);
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, openedBoard, signatureFile,
                    PagerActivity.SignMode.VIEW, callFromAnnotationSDK, autoEnableComment, requestData);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    public static void navigateToViewSignAtFile(Context context, BinderObject openedBoard, SignatureFile
            signatureFile, boolean
                                                        callFromAnnotationSDK) {
        // Defaults are comments not auto-enabled and no request data.
        navigateToViewSignAtFile(context, openedBoard, signatureFile, callFromAnnotationSDK, false,
                null);
    }

    /**
     * Navigate to the continue sign.
     *
     * @param context
     * @param openedBoard    is opened binder
     * @param signatureFile  the file of need to be signed.
     */
    public static void navigateToContinuePrepareSignAtFile(Context context, BinderObject openedBoard, SignatureFile
            signatureFile, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToContinuePrepareSignAtFile() called with: " + "context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}", context, openedBoard, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            // Uses PREPARING mode; the other arguments match navigateToSignAtFile.
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, openedBoard, signatureFile, PagerActivity.SignMode.PREPARING, callFromAnnotationSDK, false, null);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the edit at page view.
     *
     * @param context
     * @param openedBoard  is opened binder
     * @param openedPage   is the entity could be {@link BinderPage} or {@link BinderFile}
     * @param showComments
     */
    public static void navigateToEditAtPageView(Context context, BinderObject openedBoard, EntityBase openedPage, boolean showComments) {
        Log.i(TAG, "navigateToEditAtPageView()");

        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getEditAtPageStartIntent(context, openedBoard, openedPage, showComments);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the audio recording at page view.
     *
     * @param context
     * @param openedBoard is opened binder
     * @param openedPage  the entity could be {@link BinderPage} or {@link BinderFile}
     */
    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject openedBoard, EntityBase openedPage) {
        Log.i(TAG, "navigateToAutoRecordingAtPageView()");

        if (!(openedPage instanceof BinderPage) && !(openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getAutoRecordingAtPageStartIntent(context, openedBoard, openedPage);
            startActivityAfter2FA(context, openedBoard.getObjectId(), intent);
        }
    }

    /**
     * Navigate to the binder clip at page view.
     *
     * @param context
     * @param openedBinder is opened binder
     * @param folder       contains current page.
     */
    public static void navigateToBinderClipAtPageView(Context context, UserBinder openedBinder, BinderFolder folder) {
        Log.i(TAG, "navigateToBinderClipAtPageView()");
        if (context != null) {
            // This page view starts directly, without going through startActivityAfter2FA.
            context.startActivity(PagerActivity.getBinderClipStartIntent(context, openedBinder, folder));
        }
    }

    public static void navigateToMeet(Context context, Bundle args) {
        if (context != null) {
            context.startActivity(MeetActivity.createIntent(context, args, 2));
        }
    }

    public static void clearTopActivitiesInMeet() {
        // The intent is built from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MeetActivity and
        // brings that instance forward.
        Intent intent = new Intent(ApplicationDelegate.getContext(), MeetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ApplicationDelegate.getContext().startActivity(intent);
    }

    /**
     * Finish and clear the current task.
     *
     * @param context
     */
    public static void finishAndClearTask(Context context) {
        ExitActivity.exitAndClearFromRecentTasks(context);
    }

    /**
     * canvasWidth and canvasHeight are passed to createPanelIntent unchanged. See
     * navigateToAudioCall for the matching mode value.
     */
    public static void backToAudioCall(Context context, int canvasWidth, int canvasHeight) {
        if (context != null) {
            context.startActivity(MeetActivity.createPanelIntent(context, canvasWidth, canvasHeight, 0));
        }
    }

    public static void backToPBXCall(Context context, int canvasWidth, int canvasHeight) {
        if (context != null) {
            context.startActivity(MeetActivity.createPanelIntent(context, canvasWidth, canvasHeight, 1));
        }
    }

    public static void backToMeet(Context context, int canvasWidth, int canvasHeight) {
        if (context != null) {
            context.startActivity(MeetActivity.createPanelIntent(context, canvasWidth, canvasHeight, 2));
        }
    }

    /**
     * Navigate to the binder search result.
     *
     * @param context
     * @param binder
     */
    public static void navigateToBinderSearch(Context context, BinderObject binder) {
        Log.i(TAG, "navigateToBinderSearch()");

        if (context != null) {
            Intent intent = BinderSearchActivity.createIntent(context, binder);
            context.startActivity(intent);
        }
    }

    /**
     * Billing navigation; only logs the call.
     *
     * @param context
     */
    public static void navigateToBilling(Context context) {
        Log.i(TAG, "navigateToBilling()");
    }

    public static void navigateToStack(Context context, Class<? extends Fragment> cls, Bundle extras) {
        // Resolves to whatever class is currently registered for STACK_ACTIVITY. No
        // FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity. cls must be
        // non-null.
        Intent intent = new Intent(context, getActivity(STACK_ACTIVITY));
        intent.putExtra("force_fullscreen", true);

        String name = cls.getName();
        if (!TextUtils.isEmpty(name)) {
            intent.putExtra("primary_fragment_clazz", name);
        }

        if (extras != null) {
            // extras is nested as one bundle under "primary_fragment_args" rather than merged into
            // the intent.
            intent.putExtra("primary_fragment_args", extras);
        }

        context.startActivity(intent);
    }

    public static void navigateToDialpad(Context context, Bundle extras) {
        // Uses MXStackActivity directly, so registering another class for STACK_ACTIVITY does not
        // change the dialpad.
        UIDevice.showAdaptiveUI(context, MXStackActivity.class, DialpadFragment.class, extras);
    }


    public static void navigateToCategories(Context context, boolean isBack) {
        Log.i(TAG, "navigateToCategories()");
        Class activityClazz = getActivity(CATEGORIES_ACTIVITY);
        // A null class means the code was never registered or was put with null. The call then
        // only logs.
        if (activityClazz == null) {
            Log.w(TAG, "navigateToCategories(), cannot find CATEGORIES_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, activityClazz);
        intent.putExtra("showBack", isBack);
        // addFlags keeps any flags already present and adds FLAG_ACTIVITY_NEW_TASK, so a
        // non-Activity context can start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void navigateToCalendar(Context context, boolean isBack) {
        Log.i(TAG, "navigateToCalendar()");
        Class activityClazz = getActivity(CALENDAR_ACTIVITY);
        if (activityClazz == null) {
            Log.w(TAG, "navigateToCalendar(), cannot find CALENDAR_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, activityClazz);
        intent.putExtra("showBack", isBack);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void navigateToContacts(Context context, Bundle extras) {
        Log.i(TAG, "navigateToContacts()");
        // CONTACTS_ACTIVITY has no default in the static block. Until a class is registered
        // through putActivity, this only logs a warning and returns.
        Class activityClazz = getActivity(CONTACTS_ACTIVITY);
        if (activityClazz == null) {
            Log.w(TAG, "navigateToContacts(), cannot find CONTACTS_ACTIVITY!");
            return;
        }
        Intent intent = new Intent(context, activityClazz);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void selectCallee(Context context, Fragment fragment) {
        fragment.startActivityForResult(new Intent(context, SelectCalleeActivity.class), 121);
    }

    public static void selectBelrazoCallee(Context context, Fragment fragment) {
        selectCallee(context, fragment);
    }

    public static void navigateToWebBrowser(Context context, String url) {
        Log.i(TAG, "navigateToWebBrowser");

        // context must be non-null. The class comes from WebBrowserActivity.createIntent, not from
        // the WEB_BROWSER_ACTIVITY entry, so registering another class for that code does not
        // change this path.
        context.startActivity(WebBrowserActivity.createIntent(context, url));
    }

    /**
     * Navigate to the timeline flow
     *
     * @param context
     * @param feed       the BinderFeed that has flow.
     * @param showSoftKB flag to decide if the soft keyboard needs to show automatically.
     */
    public static void navigateToFlow(Context context, BinderFeed feed, boolean showSoftKB) {
        // feed must be non-null. A null flow from getFlow reaches the final overload, which logs
        // and returns.
        Bundle args = new Bundle();
        BinderFlow flowObj = feed.getFlow();
        // Only feeds of type 102 pass a BinderFeedVO copy to the flow view.
        if (feed.getType() == 102) {
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed);
            args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        }
        args.putBoolean("arg_flow_detail_show_keyboard", showSoftKB);
        // useForceRead is true here, so types 20, 70 and 50 take the pager branches instead of the
        // flow fragment.
        navigateToFlow(context, flowObj, args, true);
    }

    /**
     * Navigate to the flow detail.
     *
     * @param context
     * @param flowObj    BinderFlow
     * @param showSoftKB flag to decide if the soft keyboard needs to show automatically.
     */
    public static void navigateToFlow(Context context, BinderFlow flowObj, boolean showSoftKB) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showSoftKB);
        // useForceRead defaults to true, as in the feed overload.
        navigateToFlow(context, flowObj, args, true);
    }

    /**
     * Navigate to the flow detail
     *
     * @param context
     * @param flowObj    BinderFlow
     * @param showSoftKB flag to decide if the soft keyboard needs to show automatically.
     * @param useForceRead flag whether use force read.
     */
    public static void navigateToFlow(Context context, BinderFlow flowObj, boolean showSoftKB, boolean useForceRead) {
        // forceShowBinderName defaults to false.
        navigateToFlow(context, flowObj, showSoftKB, useForceRead, false);
    }

    /**
     * Navigate to the flow detail
     *
     * @param context
     * @param flowObj    BinderFlow
     * @param showSoftKB flag to decide if the soft keyboard needs to show automatically.
     * @param useForceRead flag whether use force read.
     * @param forceShowBinderName flag whether force show binder name.
     */
    public static void navigateToFlow(Context context, BinderFlow flowObj, boolean showSoftKB,
                                      boolean useForceRead, boolean forceShowBinderName) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", showSoftKB);
        args.putBoolean("arg_flow_detail_show_binder_name", forceShowBinderName);
        navigateToFlow(context, flowObj, args, useForceRead);
    }

    /**
     * Navigate to the flow detail
     *
     * @param context
     * @param flowObj BinderFlow
     * @param args    used to initial Flow
     */
    public static void navigateToFlow(Context context, BinderFlow flowObj, Bundle args) {
        // useForceRead defaults to true.
        navigateToFlow(context, flowObj, args, true);
    }

    /**
     * Navigate to the flow detail
     *
     * @param context
     * @param flowObj BinderFlow
     * @param args    used to initial Flow
     * @param useForceRead flag whether use force read.
     */
    public static void navigateToFlow(Context context, BinderFlow flowObj, Bundle args, boolean useForceRead) {
        Log.i(TAG, "navigateToFlow");
        if (flowObj == null) {
            Log.w(TAG, "navigateToFlow: no binder flow object!");
            return;
        }

        String tag = null;
        String flowGroupTag = AbsFlowDetailsFragment.TAG;

        int baseType = flowObj.getBaseObjectType();
        // With useForceRead, base types 20 and 70 open the pager's comment view and type 50 opens
        // the signature view. Both branches return early. The fragment switch, the "x" position
        // override and the BinderFlowVO args below are never applied to these types.
        if (useForceRead && (baseType == 20 || baseType == 70)) {
            // The board carries only the binder id. startActivityAfter2FA later uses that id to
            // look up the chat's 2FA listener.
            BinderObject openedBoard = new BinderObject();
            openedBoard.setObjectId(flowObj.getBinderId());
            EntityBase openedPage;
            BinderFile file = null;
            BinderFolder folder = null;
            EntityBase entityBase = flowObj.getBaseObject();
            if (entityBase instanceof BinderPage) {
                openedPage = entityBase;
                file = ((BinderPage) openedPage).getFile();
            } else if (entityBase instanceof BinderFile) {
                openedPage = entityBase;
                file = (BinderFile) openedPage;
            } else {
                openedPage = entityBase;
            }
            // A folder is passed only when a file is found, either the flow's own file or the
            // page's file, and that file has a parent. Otherwise the folder stays null. The
            // folder's object id and the page's object id are both overwritten with the binder id,
            // so the flow's own entities are changed in place.
            if (file != null) {
                folder = file.getParent();
                if (folder != null) {
                    folder.setObjectId(flowObj.getBinderId());
                }
            }

            openedPage.setObjectId(flowObj.getBinderId());
            navigateToCommentAtPageView(context, openedBoard, folder, openedPage, args);
            return;
        } else if (useForceRead && (baseType == 50)) {
            BinderObject openedBoard = new BinderObject();
            openedBoard.setObjectId(flowObj.getBinderId());

            EntityBase openedPage = flowObj.getBaseObject();
            EntityBase entityBase = openedPage;
            entityBase.setObjectId(flowObj.getBinderId());

            // A type-50 base object that is not a SignatureFile opens nothing, and the method
            // still returns here.
            if (entityBase instanceof SignatureFile) {
                navigateToViewSignAtFile(context, openedBoard, (SignatureFile) entityBase, false, true,
                        args);
            }
            return;
        }

        // Each case picks a fragment class name and the group tag that goes with it. Case 0 keeps
        // AbsFlowDetailsFragment.TAG as its group tag. A type with no case leaves tag null, and
        // nothing is started unless the position override below applies.
        switch (baseType) {
            case 30: {
                tag = PositionCommentFragment.class.getName();
                flowGroupTag = PositionCommentFragment.TAG;
                break;
            }
            case 70: {
                tag = FileFlowFragment.class.getName();
                flowGroupTag = FileFlowFragment.TAG;
                break;
            }
            case 50: {
                tag = SignFlowDetailsFragment.class.getName();
                flowGroupTag = SignFlowDetailsFragment.TAG;
                break;
            }
            case 0: {
                tag = PureTodoDetailsFragment.class.getName();
                break;
            }
            case 10: {
                tag = TextMessageFragment.class.getName();
                flowGroupTag = TextMessageFragment.TAG;
                break;
            }
            case 20: {
                tag = PageFlowDetailsFragment.class.getName();
                flowGroupTag = PageFlowDetailsFragment.TAG;
                break;
            }
            case 40: {
                tag = TodoDetailsFragment.class.getName();
                flowGroupTag = TodoDetailsFragment.TAG;
                break;
            }
            case 60: {
                tag = MeetFlowDetailsFragment.class.getName();
                flowGroupTag = MeetFlowDetailsFragment.TAG;
                break;
            }

            case 80: {
                tag = TransactionDetailsFragment.class.getName();
                flowGroupTag = TransactionDetailsFragment.TAG;
                break;
            }

        }

        // A flow without id but with a position opens the position comment view.
        if (TextUtils.isEmpty(flowObj.getId()) && args != null && args.containsKey("x")) {
            tag = PositionCommentFragment.class.getName();
            flowGroupTag = PositionCommentFragment.TAG;
        }

        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flowObj);
        // When args is non-null, these entries are written into the caller's own bundle.
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        args.putBoolean("extra_need_clear_focus_for_edittext", true); // clear edit focus

        if (tag != null) {
            // Type 60 goes through showAdaptiveUIForResult with request code 133 and a cast to
            // Activity. Here context must be an Activity, or the cast throws ClassCastException.
            if (baseType == 60) {
                UIDevice.showAdaptiveUIForResult((Activity) context, 133, getActivity(STACK_ACTIVITY), tag, args, flowGroupTag);
            } else {
                Intent intent = new Intent(context, getActivity(STACK_ACTIVITY));

                if (!TextUtils.isEmpty(tag)) {
                    intent.putExtra("primary_fragment_clazz", tag);
                }
                intent.putExtra("primary_fragment_args", args);

                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; here it is added for an Application context.
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Only these three types wait for the 2FA check. The others start at once.
                if (baseType == 20 || baseType == 70 || baseType == 30) {
                    startActivityAfter2FA(context, flowObj.getBinderId(), intent);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Navigate to the flow detail with half screen
     *
     * @param context
     * @param flowObj BinderFlow
     * @param args    used to initial Flow
     */
    public static void navigateToHalfFlow(Context context, BinderFlow flowObj, Bundle args) {
        Log.i(TAG, "navigateToHalfFlow");
        if (flowObj == null) {
            Log.w(TAG, "navigateToHalfFlow: no binder flow object!");
            return;
        }

        String tag = null;
        String flowGroupTag = AbsFlowDetailsFragment.TAG;

        int baseType = flowObj.getBaseObjectType();
        // Same mapping as navigateToFlow, except that types 0 and 80 have no case and open nothing
        // unless the position override applies. This path has no force-read branch and no 2FA
        // gate.
        switch (baseType) {
            case 30: {
                tag = PositionCommentFragment.class.getName();
                flowGroupTag = PositionCommentFragment.TAG;
                break;
            }
            case 70: {
                tag = FileFlowFragment.class.getName();
                flowGroupTag = FileFlowFragment.TAG;
                break;
            }
            case 50: {
                tag = SignFlowDetailsFragment.class.getName();
                flowGroupTag = SignFlowDetailsFragment.TAG;
                break;
            }
            case 10: {
                tag = TextMessageFragment.class.getName();
                flowGroupTag = TextMessageFragment.TAG;
                break;
            }
            case 20: {
                tag = PageFlowDetailsFragment.class.getName();
                flowGroupTag = PageFlowDetailsFragment.TAG;
                break;
            }
            case 40: {
                tag = TodoDetailsFragment.class.getName();
                flowGroupTag = TodoDetailsFragment.TAG;
                break;
            }
            case 60: {
                tag = MeetFlowDetailsFragment.class.getName();
                flowGroupTag = MeetFlowDetailsFragment.TAG;
                break;
            }

        }

        // A flow without id but with a position opens the position comment view.
        if (TextUtils.isEmpty(flowObj.getId()) && args != null && args.containsKey("x")) {
            tag = PositionCommentFragment.class.getName();
            flowGroupTag = PositionCommentFragment.TAG;
        }

        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flowObj);
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        args.putBoolean("arg_flow_show_base_info", false); // flow header
        args.putBoolean("extra_need_clear_focus_for_edittext", true); // clear edit focus
        args.putBoolean("arg_flow_show_is_half", true); // half screen

        if (tag != null) {
            // HalfFlowDetailActivity is used directly, not a class from the registry.
            UIDevice.showAdaptiveUI(context, HalfFlowDetailActivity.class, tag, args, flowGroupTag);
        }
    }

	/**
	 * The registered class needs an accessible no-argument constructor. Returns null when nothing
	 * is registered for the id or instantiation fails, and the exception is only printed. A
	 * registered class that is not a Fragment fails the cast with ClassCastException.
	 */
	public static Fragment getNavigatorFragment(int fragment_id){
		Class cls = Navigator.getFragment(fragment_id);
		Fragment fragment = null;
		if ((cls != null)) {
			try {
				fragment = (Fragment) cls.newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}


}
