/*
 * Checks user actions against capability limits read through UserCapInteractorImpl. When a limit
 * is exceeded, it notifies the UserActionExceededCallback registered with MXUICustomizer, and for
 * a single-file size check it also shows an alert and posts an ActionEvent on the event bus. Each
 * check returns true when a limit is hit. Limits come from private getters keyed by cap name plus
 * a type: the type 1 getters read the user's own caps, and the type 0 getters read the meet
 * owner's caps, which the meeting checks use for non-hosts. Every check here treats a cap of 0 as
 * no limit.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUserActionExceededCallback;
import com.belrazo.binder.sdk.UserActionExceededCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.EventListener;

import java.util.List;

/**
 * User cap util class
 */

public class UserCapUtil {
    /**
     * 检测会话中的消息是否早于聊天历史的查看期限
     *
     * @param feed 检测的消息
     * @return true 表示超出了权限或消息为空，false 表示没有
     */
    public static boolean checkCObjectFeedLimitation(BinderFeed feed, EventListener<Long> listener) {
        // A null feed counts as outside the viewable history.
        if (feed == null) {
            return true;
        }
        // The listener and callback receive the configured history period, not the computed
        // cutoff. A feed is blocked when its timestamp is earlier than the cutoff from
        // getBoardHistoryMax.
        long historyMax = getOriginalBoardHistoryMaxValue();
        if (getBoardHistoryMax() != 0L && feed.getTimestamp() < getBoardHistoryMax()) {
            if (listener != null) listener.onEvent(Long.valueOf(historyMax));

            if (MXUICustomizer.getUserActionExceededCallback() != null) {
                MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(
                        historyMax);
            }
            return true;
        }
        return false;
    }

    /**
     * A meet duration cap of 0 or below means no limit. Only a callback of the
     * MXUserActionExceededCallback subtype is told about the overflow; true is returned whether or
     * not any callback is told.
     */
    public static boolean checkSessionDurationLimitation(long durationMs) {
        long duration = getMeetDurationMax();
        if (duration > 0) {
            if (durationMs > duration) {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    UserActionExceededCallback callback = MXUICustomizer
                            .getUserActionExceededCallback();
                    if (callback instanceof MXUserActionExceededCallback) {
                        ((MXUserActionExceededCallback) callback).
                                onSessionDurationExceededWhenSchedule(duration);
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * 检测会话的参与者人数是否超出本地设置
     *
     * @return true 表示超出了权限，false 表示没有
     */
    public static boolean checkSessionUsersLimitation(boolean showAlert, long numberOfParticipants) {
        // The user's own cap applies outside a meet. While a meet is in progress, the owner's cap
        // replaces it.
        long max = getSessionUserMax();
        if (LiveMeetManager.isMeetInProgress()) {
            //if a meet is in progress, use the meet owner's cap value
            max = getSessionUserMaxValue();
        }
        if (max > 0) {
            // With max 20, 19 participants pass and 20 fail, and the callback is told max - 1 =
            // 19.
            if (numberOfParticipants > max - 1) {
                // 如果上限位20则只能创建19
                if (showAlert && MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onNumberOfMeetMemberExceeded
                            (max - 1);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike checkSessionUsersLimitation, this chooses the cap by role: a host uses its own cap
     * and a non-host uses the owner's cap, whether or not a meet is in progress. The callback here
     * receives the full max, not max - 1. A non-host whose callback is the MX subtype is also
     * given the session id.
     */
    public static boolean checkSessionUsersLimitationWhenJoinMeet(String sessid, long numberOfParticipants) {
        long max = getSessionUserMax();
        if (!LiveMeetManager.getInst().isHost()){
            //if not host, use the meet owner's cap value
            max = getSessionUserMaxValue();
        }
        if (max > 0) {
            if (numberOfParticipants > max - 1) {
                // 如果上限位20则只能创建19
                UserActionExceededCallback callback = MXUICustomizer
                        .getUserActionExceededCallback();
                if (callback != null) {
                    if (LiveMeetManager.getInst().isHost()) {
                        callback.onNumberOfMeetMemberExceeded(max);
                    } else {
                        if (callback instanceof MXUserActionExceededCallback) {
                            ((MXUserActionExceededCallback) callback)
                                    .onNumberOfMeetMemberExceededWhenJoinMeet(sessid, max);
                        } else {
                            callback.onNumberOfMeetMemberExceeded(max);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 检测会话的的参与者人数是否超出了系统的限制
     */
    public static boolean checkBinderUsersLimitation(long numberOfParticipants) {
        long max = getBoardUsersMax();
        if (max > 0L) {
            if (numberOfParticipants > max - 1) {
                // 如果上限位200则只能创建199
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onNumberOfChatMemberExceeded();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 检测会话相关的操作时服务器返回的错误码是否是由于超出了对应的权限
     *
     * @param errorCode
     * @return true 表示超出了权限，false 表示没有
     */
    public static boolean checkMeetLimitationErrorCode(int errorCode) {
        // The chosen cap is passed as the participant count, so the nested check alerts whenever
        // that value is at least the cap it looks up itself. True is returned for both codes
        // whatever the nested check decides.
        if (errorCode == 413
                || errorCode == 130) {
            long maxUsers = getSessionUserMax();
            if (LiveMeetManager.isMeetInProgress() && !LiveMeetManager.getInst().isHost()) {
                maxUsers = getSessionUserMaxValue();
            }

            checkSessionUsersLimitation(true, maxUsers);
            return true;
        }
        return false;
    }

    /**
     * 检测加入会议时服务器返回的错误码是否是由于超出了对应的权限
     *
     * @param errorCode
     * @return true 表示超出了权限，false 表示没有
     */
    public static boolean checkJoinMeetLimitationErrorCode(String sessid, int errorCode) {
        // Hosts are routed to checkSessionUsersLimitation, whose callback gets max - 1. Non-hosts
        // are routed to the join-meet check, which can also pass the session id.
        if (errorCode == 413
                || errorCode == 130) {
            long maxUsers = getSessionUserMax();
            if (!LiveMeetManager.getInst().isHost()){
                //if not host, use the meet owner's cap value
                maxUsers = getSessionUserMaxValue();
            }
            if (LiveMeetManager.getInst().isHost()) {
                checkSessionUsersLimitation(true, maxUsers);
            } else {
                checkSessionUsersLimitationWhenJoinMeet(sessid, maxUsers);
            }
            return true;
        }
        return false;
    }

    /**
     * 检测创建会话时返回的错误码是否是由于超出了对应的权限
     *
     * @param errorCode
     * @return true 表示超出了权限，false 表示没有
     */
    public static boolean checkBinderLimitationErrorCode(int errorCode) {
        // Passing the board cap itself as the count makes the nested check exceed whenever that
        // cap is positive (cap 200 is greater than 199), so the chat-member callback fires; a cap
        // of 0 skips it. True is returned for both codes either way.
        if (errorCode == 413
                || errorCode == 120) {

            checkBinderUsersLimitation(getBoardUsersMax());
            return true;
        }
        return false;
    }

    /**
     * 检测文件的大小
     *
     * @param path 文件的本地绝对路径
     * @return true 表示超出了权限，false 表示没有
     */
    public static boolean checkFileSize(String path) {
        // An empty path passes. An oversized file triggers three steps in this order: it notifies
        // the callback, shows the app-wide file limitation dialog, then posts ActionEvent 190 on
        // the bus.
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        long max = getClientFileSizeMax();
        long size = MXFileUtil.getFileSize(path);
        if (max > 0L) {
            if (size > max) {
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onSizeOfFileExceeded(null,
                            getClientFileSizeMax());
                }
                ApplicationDelegate.getInstance().showFileLimitationAlertDialog();

                ActionEvent applicationErrorEvent = new ActionEvent(190);
                BusProvider.getInstance().post(applicationErrorEvent);

                return true;
            }
        }
        return false;
    }

    /**
     * A null list passes. The loop stops at the first file that fails the single-file check, which
     * has already raised its own alerts. Otherwise the sizes are summed, and when a cloud cap is
     * set and the total reaches it (equal also fails), ActionEvent 191 is posted with no callback
     * or dialog.
     */
    public static boolean checkFileSize(List<String> fileList) {
        if (fileList == null) {
            return false;
        }
        long totalSize = 0;
        for (String file : fileList) {
            if (checkFileSize(file)) {
                return true;
            }
            int fileSize = MXFileUtil.getFileSize(file);
            totalSize += fileSize;
        }
        if (getUserCloudMax() != 0L && totalSize >= getUserCloudMax()) {
            ActionEvent applicationErrorEvent = new ActionEvent(191);
            BusProvider.getInstance().post(applicationErrorEvent);
            return true;
        }
        return false;
    }

    /**
     * 获取聊天历史可查看的最早时间,单位毫秒 0 表示没有限制
     */
    public static long getBoardHistoryMax() {
        // The cutoff is the later of now and the opened binder's updated time, minus the history
        // period, so a 30-day period gives that reference time minus 30 days. It stays 0 (no
        // cutoff) when no period is set or the reference time is smaller than the period.
        long boardHistoryMax = 0L;
        long ct = System.currentTimeMillis();
        UserBinder binder = ApplicationDelegate.getInstance().getOpenedBinder();
        if (binder != null && ct <= binder.getUpdatedTime()) {
            ct = binder.getUpdatedTime();
        }
        long max = getOriginalBoardHistoryMaxValue();
        if (max != 0 && ct >= max) {
            boardHistoryMax = ct - max;
        }
        return boardHistoryMax;
    }

    /**
     * 获取会话参与者人数的上限 0表示没有限制
     */
    public static long getSessionUserMax() {
        // Unlike most caps here, whose default is 0, this one is read with a default of 9999.
        return getDefaultCapValue("session_users_max", 9999);
    }

    /**
     * 获取会议的时间限制
     */
    public static long getMeetDurationMax() {
        return getDefaultCapValue("meet_duration_max", 0);
    }

    /**
     * 获取是否允许录制会议
     *
     * @return true 表示允许, false 表示不允许
     */
    public static boolean getAllowMeetRecording() {
        return getDefaultCapFlag("allow_meet_recording", true);
    }

    /**
     * 获取系统设置的聊天历史查看的时间周期 0 表示没设置
     */
    public static long getOriginalBoardHistoryMaxValue() {
        return getDefaultCapValue("board_history_max", 0);
    }

    /**
     * 获取是否允许会议中的VOIP功能
     *
     * @return true 表示允许, false 表示不允许
     */
    public static boolean getAllowMeetVOIP() {
        return getDefaultCapFlag("allow_meet_voip", true);
    }

    /**
     * 获取是否允许会议电话功能
     *
     * @return true 表示允许, false 表示不允许
     */
    public static boolean getAllowMeetTelephony() {
        return getDefaultCapFlag("allow_meet_telephony", true);
    }

    /**
     * user cloud max cap
     */
    public static long getUserCloudMax() {
        return getDefaultCapValue("user_cloud_max", 0);
    }

    /**
     * user boards max cap
     */
    public static long getUserBoardsMax() {
        return getDefaultCapValue("user_boards_max", 0);
    }

    /**
     * 获取会话和聊天的参与人数上限
     */
    public static long getBoardUsersMax() {
        return getDefaultCapValue("board_users_max", 0l);
    }

    /**
     * 获取文件上传大小的上限
     */
    public static long getClientFileSizeMax() {
        return getDefaultCapValue("client_max_body_size", 0);
    }

    /**
     * 获取team members 的最大个数
     */
    public static long getTeamMemberMax(){
        return getDefaultCapValue("team_members_max", 40);
    }

    // private static method
    private static long getCapValue(int type, String name, long defaultValue) {
        // Every cap read goes through the interactor singleton. The type argument selects whose
        // caps are read: the default getters pass 1 and the meet owner getters below pass 0.
        return UserCapInteractorImpl.getInstance().getValue(type, name, defaultValue);
    }

    private static boolean getCapFlag(int type, String name, boolean defaultValue) {
        // Flags are read as numbers: the default is sent as 1 or 0, and any nonzero result reads
        // as true.
        return UserCapInteractorImpl.getInstance().getValue(type, name, defaultValue ? 1 : 0) != 0;
    }

    private static long getDefaultCapValue(String name, long defaultValue) {
        return getCapValue(1, name, defaultValue);
    }

    private static boolean getDefaultCapFlag(String name, boolean defaultValue) {
        return getCapFlag(1, name, defaultValue);
    }


    //////////////////////// meet owner cap values ///////////////////////

    public static long getMeetOwnerDurationValue() {
        return getCapValue(0, "meet_duration_max", 0);
    }

    /**
     * Owner's participant cap. The join-meet and error-code checks use it for non-hosts, and
     * checkSessionUsersLimitation uses it whenever a meet is in progress.
     */
    public static long getSessionUserMaxValue() {
        return getCapValue(0, "session_users_max", 9999);
    }

    /**
     * 获取是否允许owner录制会议
     * @return true 表示允许, false 表示不允许
     */
    public static boolean getMeetOwnerAllowMeetRecording() {
        return getCapFlag(0, "allow_meet_recording", true);
    }

    /**
     * 获取是否允许meet owner 会议中的VOIP功能
     * @return true 表示允许, false 表示不允许
     */
    public static boolean getMeetOwnerAllowMeetVOIP() {
        return getCapFlag(0, "allow_meet_voip", true);
    }

    /**
     * 获取是否允许meet owner会议电话功能
     * @return true 表示允许, false 表示不允许
     */
    public static boolean getMeetOwnerAllowMeetTelephony() {
        return getCapFlag(0, "allow_meet_telephony", true);
    }

}
