package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import app.state.CallState;
import meetring.RingManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class MXNotificationHandler {

    private static final String LOG_TAG = "MXNotificationHandler";
    /**
     * Bundle keys shared with whoever builds the notification. ACTION_LOC_KEY holds the code that
     * process dispatches on, and BOARD_ID and SESSION_KEY name the target binder and meet.
     */
    public static final String ACTION_LOC_KEY = "action_loc_key";
    public static final String BOARD_ID = "board_id";
    public static final String BOARD_FEED_UNREAD_COUNT = "board_feed_unread_count";
    public static final String SESSION_KEY = "session_key";
    public static final String BOARD_NAME = "board_name";
    // Retries joining the meet until the user is online (up to 10 times, every 3 seconds)
    private static Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. handleMeetInvitation posts it with the session key in
            // obj, and this handler posts copies of it back to itself.
            if (msg.what == 1) {
                if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.ONLINE) {
                    MXNotificationHandler.retryCount = 0;
                    // Drops any retry still queued, so the join runs once.
                    MXNotificationHandler.retryHandler.removeMessages(1);
                    MXNotificationHandler.joinMeet((String) msg.obj);
                } else {
                    // retryCount counts offline checks. Starting from 0, checks 1 through 10 each
                    // schedule another one 3000 ms later, and the 11th offline check shows
                    // Join_Failed and stops. That happens at about 33 seconds, since the first
                    // check is itself delayed 3 seconds.
                    MXNotificationHandler.retryCount = MXNotificationHandler.retryCount + 1;
                    if (MXNotificationHandler.retryCount <= 10) {
                        // A copy is posted because the Looper recycles msg once this dispatch
                        // returns.
                        MXNotificationHandler.retryHandler.sendMessageDelayed(Message.obtain(msg), 3000);
                    } else {
                        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Offline checks made for the current invitation. It is reset to 0 by each new invitation and
     * by a successful check.
     */
    private static int retryCount = 0;

    /**
     * Only tests whether the is_notification extra is present, not its value.
     */
    public static boolean isPushNotification(Intent intent) {
        return intent != null && intent.hasExtra("is_notification");
    }

    /**
     * Handles only the code MIA and ignores every other code and an intent without extras. Unlike
     * process, it returns nothing.
     */
    public static void processCallingUI(Context context, Intent intent) {
        Log.d(LOG_TAG, "processCallingUI");

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String actionKey = extras.getString("action_loc_key");
        if ("MIA".equals(actionKey)) {
            handleMeetInvitation(context, extras);
        }
    }


    /**
     * Returns true when the action code matches one of the codes handled below, which tells the
     * caller to bring the app forward. Returns false for a null intent, missing extras, an unknown
     * code, or a code whose Flaggr discard flag is on.
     */
    public static boolean process(Context context, Intent intent) {
        Log.d(LOG_TAG, "process(), intent: " + intent);
        if (intent == null) {
            Log.e(LOG_TAG, "process() invalid intent!");
            return false;
        }

        boolean needBringToForeground = false;
        Bundle extras = intent.getExtras();
        Log.d(LOG_TAG, "process(), extras = " + extras);
        if (extras == null) {
            Log.e(LOG_TAG, "process(), extras = null");
            return false;
        }

        String actionKey = extras.getString("action_loc_key");
        if ("MIA".equals(actionKey)) {
            handleMeetInvitation(context, extras);
            needBringToForeground = true;
        } else if ("MVA".equals(actionKey) || "MHA".equals(actionKey)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notificaion_MVA)) {
                Log.d(LOG_TAG, "process(), should not have MVA");
                return false;
            }
            handleMvaNotification(context, extras);
            needBringToForeground = true;
        }

        // The codes are tested in separate if chains, but the key can equal only one string, so at
        // most one branch runs.
        if ("ACA".equals(actionKey)) {
            handleCallLogNotification(context, extras);
            needBringToForeground = true;
        }

        if ("BIA".equals(actionKey)) {
            // When a discard flag is on, the method returns false at once, so nothing opens and
            // the app is not brought forward.
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_BIA)) {
                Log.d(LOG_TAG, "process(), should not have BIA");
                return false;
            }
            openBinderInvitation(context, extras);
            needBringToForeground = true;
        } else if ("CIA".equals(actionKey)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_CIA)) {
                Log.d(LOG_TAG, "process(), should not have CIA");
                return false;
            }
            handleCiaNotification(context, extras);
            needBringToForeground = true;
        }

        if ("TIA".equals(actionKey)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_TIA)) {
                Log.d(LOG_TAG, "process(), should not have TIA");
                return false;
            }
            handleTiaNotification(context, extras);
            needBringToForeground = true;
        }

        // CDA runs the same invitation check as BIA but has no discard flag.
        if ("CDA".equals(actionKey)) {
            openBinderInvitation(context, extras);
            needBringToForeground = true;
        } else if ("BJA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BLA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        }

        // Every B and P code here opens the binder's chat through openChat, which needs board_id
        // in the extras.
        if ("BCA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BAA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BFA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BFDA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BPA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BVA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BMA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BNA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("BEA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        }

        if ("PA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("PDA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("PCA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        } else if ("PAA".equals(actionKey)) {
            openChat(context, extras);
            needBringToForeground = true;
        }

        if ("TCRA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("FRMA".equals(actionKey)) {
            openTodoOrFlow(context, extras);
            needBringToForeground = true;
        } else if ("TUPA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("TDLA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("TASA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("TDDA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("TCPA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("TCMA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("TATA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        } else if ("TRMA".equals(actionKey)) {
            openTodoOrFlow(context, extras);
            needBringToForeground = true;
        } else if ("TRPA".equals(actionKey)) {
            openBoardFeed(context, extras);
            needBringToForeground = true;
        }

        if ("GIA".equals(actionKey)) {
            openTeam(context, extras);
            needBringToForeground = true;
        }

        // PMA asks the user before joining, whereas MIA in handleMeetInvitation starts ringing
        // without asking.
        if ("PMA".equals(actionKey)) {
            showJoinMeetDialog(context, extras);
            needBringToForeground = true;
        }

        // TRAA, TRSA and TRUA all open the feed item named in the request JSON.
        if ("TRAA".equals(actionKey)) {
            openTransactionDetails(context, extras);
            needBringToForeground = true;
        }

        if ("TRSA".equals(actionKey)) {
            openTransactionDetails(context, extras);
            needBringToForeground = true;
        }

        if ("TRUA".equals(actionKey)) {
            openTransactionDetails(context, extras);
            needBringToForeground = true;
        }

        return needBringToForeground;
    }

    /**
     * Opens the binder given by request.object.board.id at its first feed's sequence. For example,
     * {"object":{"board":{"id":"B1","feeds":[{"sequence":42}]}}} opens B1 with type feed and
     * feed_sequence 42. Without a feeds array, the sequence stays -1. A missing object or board
     * key, or an empty feeds array, throws JSONException, which is printed, and nothing opens.
     */
    private static void openTransactionDetails(Context context, Bundle args) {
        if (args == null) {
            Log.w(LOG_TAG, "openTransactionDetails: no extras");
            return;
        }

        String request = args.getString("request");
        Log.i(LOG_TAG, "openTransactionDetails: request={}", request);

        if (!StringUtils.isEmpty(request)) {
            try {
                JSONObject jRequest = new JSONObject(request);
                JSONObject jObject = jRequest.getJSONObject("object");
                if (jObject != null) {
                    JSONObject jBoard = jObject.getJSONObject("board");
                    JSONArray jFeeds;
                    long feedSeq = -1;
                    if (jBoard != null) {

                        jFeeds = jBoard.optJSONArray("feeds");
                        if (jFeeds != null) {
                            JSONObject jFeed = jFeeds.getJSONObject(0);
                            // optLong yields 0 when the first feed has no sequence key.
                            feedSeq = jFeed.optLong("sequence");
                        }

                        String binderId = jBoard.optString("id");
                        // Without a board id, nothing opens.
                        if (!TextUtils.isEmpty(binderId)) {
                            Bundle extras = new Bundle();
                            extras.putString("type", "feed");
                            extras.putLong("feed_sequence", feedSeq);

                            openBinder(context, binderId, extras);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes call_id from the first entry of request.object.user.call_logs, fetches the user's call
     * logs, and shows the incoming-call screen only if that call is still RINGING. A missing key
     * throws JSONException, which is printed.
     */
    private static void handleCallLogNotification(Context context, Bundle args) {
        if (args == null) {
            Log.w(LOG_TAG, "onACA: no extras");
            return;
        }

        String request = args.getString("request");
        Log.i(LOG_TAG, "onACA: request={}", request);

        if (!StringUtils.isEmpty(request)) {
            try {
                JSONObject jRequest = new JSONObject(request);
                JSONObject jObject = jRequest.getJSONObject("object");

                if (jObject != null) {
                    JSONObject jUser = jObject.getJSONObject("user");
                    if (jUser != null) {
                        JSONArray jCallLogs;
                        jCallLogs = jUser.getJSONArray("call_logs");
                        if (jCallLogs != null && jCallLogs.length() > 0) {
                            JSONObject jCallLog = jCallLogs.getJSONObject(0);
                            if (jCallLog != null) {
                                final String callId = jCallLog.getString("call_id");
                                UserCallLogsInteractor interactor = InteractorFactory.
                                        getInstance().makeUserCallLogsInteractor();
                                if (interactor != null) {
                                    interactor.retrieveCallLogs(new Interactor.Callback<List<UserCallLog>>() {

                                        @Override
                                        public void onCompleted(List<UserCallLog> userCallLogs) {
                                            if (userCallLogs == null) {
                                                return;
                                            }
                                            // Show the incoming call UI if the matching call is still ringing
                                            for (UserCallLog callLog : userCallLogs) {
                                                // Only the first log with the same call id counts.
                                                // The method returns after it whether or not it is
                                                // ringing, and a call id found in no log shows
                                                // nothing.
                                                if (StringUtils.equals(callId, callLog.getCallId())) {
                                                    Call call = new Call(callLog);
                                                    if (call.getStatus() == CallState.RINGING) {
                                                        Navigator.navigateToIncomingCall(context, call, null);
                                                    }
                                                    return;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            Log.e(LOG_TAG, "onACA: errorCode={}, message={}", errorCode, errorMsg);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void openTeam(Context context, Bundle extras) {
        if (extras == null) {
            return;
        }
        Log.i(LOG_TAG, "openTeam(), extras={}", extras);
        // arg1 and arg2 supply the inviter and team name for the invitation text. The profile
        // opens only on confirm and only with a non-empty id.
        final String inviter = extras.getString("arg1");
        final String team = extras.getString("arg2");
        final String teamId = extras.getString("id");
        MXAlertDialog.showConfirmDialog(context, null, ApplicationDelegate.getString(R.string.Msg_Team_Invitation, inviter, team),
                R.string.View_Team, new MXAlertDialog.OnConfirmDialogListener() {

                    @Override
                    public void onConfirmed() {
                        if (!TextUtils.isEmpty(teamId)) {
                            // The UserTeam carries only the object id, so showTeamProfile shows
                            // the notification's team name when one is given.
                            UserTeam target = new UserTeam();
                            target.setObjectId(teamId);
                            showTeamProfile(context, target, team);
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }

    private static void showJoinMeetDialog(Context context, Bundle args) {
        // arg1 fills the waiting message. On Join, MeetJoinFragment opens with meet type 2, the
        // meet id field locked, and the id prefilled from session_key. Decline does nothing.
        String msg = String.format(ApplicationDelegate.getString(R.string.is_waiting_for_you_to_join_the_meet), args.getString("arg1"));
        MXAlertDialog.showConfirmDialog(context, ApplicationDelegate.getString(R.string.knock), msg, R.string.Join, R.string.Decline, new MXAlertDialog.OnConfirmDialogListener() {

            @Override
            public void onConfirmed() {
                Bundle data = new Bundle();
                data.putInt(MeetJoinFragment.ARG_MEET_TYPE, 2);
                data.putBoolean(MeetJoinFragment.ARG_MEET_ID_EDIT_ENABLE, false);
                data.putString(MeetJoinFragment.ARG_JOIN_MEET_ID, args.getString(MXNotificationHandler.SESSION_KEY));
                UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), MeetJoinFragment.class.getName(), data, MeetJoinFragment.TAG);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Builds an EntityVO from the team's ids, wraps it with Parceler, and shows
     * TeamProfileFragment without starting a direct message. A non-empty team argument takes
     * precedence over the UserTeam's own name as team_name.
     */
    private static void showTeamProfile(Context context, UserTeam userTeam, String team) {
        if (context == null || userTeam == null) {
            Log.w(LOG_TAG, "showTeamProfile(), <context> or <team> cannot be empty!");
            return;
        }

        EntityVO entity = new EntityVO();
        entity.setObjectId(userTeam.getObjectId());
        entity.setItemId(userTeam.getId());

        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(entity));
        args.putBoolean("is_team_owner", userTeam.isOwner());
        if (!TextUtils.isEmpty(team)) {
            args.putString("team_name", team);
        } else {
            args.putString("team_name", userTeam.getName());
        }
        args.putBoolean("start_direct_message", false);
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
    }

    /**
     * Prefers the host app's open-chat listener, passing target view 2. Without a listener, it
     * falls back to openBinder, which navigates to chat with no extra bundle.
     */
    private static void openBoardFeed(Context context, Bundle extras) {
        Log.d(LOG_TAG, "openTodo(), extras = " + extras);

        String boardId = extras.getString(BOARD_ID);
        if (!TextUtils.isEmpty(boardId)) {
            if (MXUICustomizer.getOpenChatEventListener() != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 2);
                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(boardId, bundle);
            } else {
                openBinder(context, boardId, null);
            }
        } else {
            // should not be here
            Log.e(LOG_TAG, "openTodo, boardId = " + boardId);
        }
    }

    private static void openTodoOrFlow(Context context, Bundle extras) {
        Log.d(LOG_TAG, "openTodo(), extras = " + extras);

        String boardId = extras.getString(BOARD_ID);
        String request = extras.getString("request");
        String todoOrFlowKey = extras.getString(ACTION_LOC_KEY);
        Bundle bundle = new Bundle();

        try {
            JSONObject jRequest = new JSONObject(request);
            JSONObject jObject = jRequest.getJSONObject("object");
            JSONObject jBoard = null;
            long feedSeq;
            if (jObject != null) {
                jBoard = jObject.getJSONObject("board");
            }
            JSONArray jTodos = null;
            JSONArray jFlows = null;
            // From process, every code other than TRMA that reaches here is FRMA, so it takes the
            // flow path.
            if (todoOrFlowKey.equals("TRMA")) {
                jTodos = jBoard.getJSONArray("todos");
                JSONObject jTodo = jTodos.getJSONObject(0);
                feedSeq = jTodo.optLong("sequence");
                bundle.putString("type", "todo");
            } else {
                jFlows = jBoard.getJSONArray("flows");
                JSONObject jFlow = jFlows.getJSONObject(0);
                feedSeq = jFlow.optLong("sequence");
                bundle.putString("type", "flow");
            }

            // board_id comes from the extras, not from the JSON board.
            if (!TextUtils.isEmpty(boardId)) {
                bundle.putLong("feed_sequence", feedSeq);
                openBinder(context, boardId, bundle);
            } else {
                // should not be here
                Log.e(LOG_TAG, "openTodo, boardId = " + boardId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs board_id. The listener gets target view 0, whereas openBoardFeed passes 2.
     */
    private static void openChat(Context context, Bundle extras) {
        Log.d(LOG_TAG, "openChat(), " + extras);

        String boardId = extras.getString(BOARD_ID);
        if (TextUtils.isEmpty(boardId)) {
            Log.e(LOG_TAG, "openChat(), binder id is empty");
            return;
        }

        if (MXUICustomizer.getOpenChatEventListener() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(boardId, bundle);
        } else {
            Log.w(LOG_TAG, "openChat(), callback listener is null!");
            openBinder(context, boardId, null);
        }
    }

    /**
     * Loads a binder by id and opens its chat, passing bundle on to Navigator.navigateToChat. A
     * null context returns before any HUD or load. Each of the success, error and failure
     * callbacks dismisses the HUD and cleans up the interactor, so one interactor serves exactly
     * one load.
     */
    static void openBinder(final Context context, String binderId, Bundle bundle) {
        if (context == null) return;
        final BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {

            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderLoadSuccess(boolean isEmptyBook) {
                MXProgressHUD.dismiss();
                UserBinderVO userBinderVO = new UserBinderVO();
                // The loaded binder is copied out of the interactor before cleanup is called
                // below.
                userBinderVO.copyFrom(binderInteractor.getUserBinder());
                Navigator.navigateToChat(context, userBinderVO, bundle);
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long request) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {
            }

            @Override
            public void onBinderUpdated() {
            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            }

            @Override
            public void onBinderLoadError(int error, String errorMsg) {
                // A load error only hides the HUD and, unlike onBinderLoadFailed, leaves the
                // notification activity open.
                MXProgressHUD.dismiss();
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderLoadFailed(int error, String errorMsg) {
                MXProgressHUD.dismiss();
                // Nothing opens (the binder is gone): the notification screen closes, as after a
                // success.
                if (context instanceof MXRemoteNotificationActivity) {
                    ((MXRemoteNotificationActivity) context).finish();
                }
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderUpToDateFailed(int error, String errorMsg) {
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderThumbnailUpdated() {

            }
        });
        // The HUD is shown before the load starts, and each terminal callback above dismisses it.
        MXProgressHUD.show(context);
        binderInteractor.load(binderId, null);
    }

    private static void handleTiaNotification(Context context, Bundle extras) {
        Log.d(LOG_TAG, "onTIA(), " + extras);
    }

    private static void handleCiaNotification(Context context, Bundle extras) {
    }

    /**
     * Reports an expired invitation; one still there waits on the main screen's timeline for its
     * Accept or Decline, so the app comes to the front (which covers the notification screen).
     */
    private static void openBinderInvitation(final Context context, Bundle extras) {
        Log.d(LOG_TAG, "onBIA(), " + extras);
        // A null result and a lookup error are treated alike, as expired.
        String binderId = extras.getString(BOARD_ID);
        BinderUtil.getUserBinderFromBinderId(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder == null) {
                    MXAlertDialog.showAlert(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
                } else {
                    AndroidUtils.bringAppToFront(context);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                MXAlertDialog.showAlert(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
            }
        });
    }

    /**
     * Resets the retry state first, so a new invitation cancels retries still queued for an
     * earlier one. Only the OFFLINE state waits, and any other state joins at once. The retries
     * themselves wait specifically for ONLINE.
     */
    private static void handleMeetInvitation(Context context, Bundle extras) {
        Log.d(LOG_TAG, "onMIA(), " + extras);
        retryCount = 0;
        retryHandler.removeMessages(1);
        String session_key = extras.getString("session_key");
        if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.OFFLINE) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = session_key;
            retryHandler.sendMessageDelayed(msg, 3000);
        } else {
            joinMeet(session_key);
        }
    }

    private static void handleMvaNotification(Context context, Bundle extras) {
        Log.d(LOG_TAG, "onMVA(), " + extras);
        TextUtils.isEmpty(extras.getString(BOARD_ID));
    }

    /**
     * Fetches the meet binder for the session key and starts ringing only if that meet has not
     * ended. An error shows Join_Failed, the same toast as exhausted retries.
     */
    private static void joinMeet(String sessionKey) {
        Log.w(LOG_TAG, "joinMeet session_key=" + sessionKey);
        LiveMeetManager.getInst().retrieveMeetBinder(sessionKey, true, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                Log.i(LOG_TAG, "joinMeet(), onCompleted");
                if (!userBinder.isMeetEnded()) {
                    RingManager.getInstance().startRing(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(LOG_TAG, "joinMeet(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
            }
        });
    }
}
