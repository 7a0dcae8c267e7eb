/*
 * Static helpers that fetch UserBinder records through interactors and convert between UserBinder
 * and Chat lists. The two query helpers collect the callback result into a local list and return
 * that list. loadBinder and queryMeetByMeetId instead pass results on through an ApiCallback.
 * Where an error is passed on, the raw interactor code is first mapped to an SDK code with
 * ErrorCodeUtils, and the message is derived from that SDK code, not from the interactor's
 * message.
 */
package com.belrazo.sdk.common.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class contains the utility methods to manage UserBinder easily.
 */
public class UserBinderUtils {

    /**
     * Get all the {@link UserBinder}.
     */
    public static List<UserBinder> getAllUserBinders() {
        // The returned list holds only what onCompleted added before retrieveBinders returned.
        // onError adds nothing, so a failure shows up as an empty list.
        final List<UserBinder> binders = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().retrieveBinders(false, new Interactor.Callback() {

            private void addBinders(Collection result) {
                // A null result is skipped, since addAll with a null collection would throw
                // NullPointerException.
                if (result != null) {
                    binders.addAll(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }

            @Override
            public void onCompleted(Object result) {
                addBinders((Collection) result);
            }
        });
        return binders;
    }

    public static UserBinder getUserBinder(String binderId) {
        final List<UserBinder> userBinders = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onCompleted(Object result) {
                UserBinder userBinder = (UserBinder) result;
                addBinder(userBinder);
            }

            private void addBinder(UserBinder userBinder) {
                userBinders.add(userBinder);
            }
        });

        // The first collected binder is returned, or null when the callback added nothing. A null
        // result from onCompleted is also added, so it comes back as null too.
        return !userBinders.isEmpty() ? userBinders.get(0) : null;
    }

    public static void loadBinder(BinderInteractor interactor, String binderId, final ApiCallback<BinderObject> callback) {
        // The listener is set with init before load starts, so the load outcome can reach it. Only
        // load success and load failure reach the ApiCallback, and every other event is ignored,
        // including onBinderLoadError.
        interactor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean loadFromCache) {
                if (callback != null) {
                    // The binder is read from the interactor when success is reported, because the
                    // event itself carries only a cache flag.
                    callback.onCompleted(interactor.getBinder());
                }
            }

            @Override
            public void onBinderUpToDate() {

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
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }

            @Override
            public void onBinderLoadError(int errCode, String errMsg) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {
                if (callback != null) {
                    // The interactor's errorMsg is dropped. Both values given to the callback come
                    // from the converted SDK code.
                    int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                    callback.onError(sdkErrorCode, sdkErrorMessage);
                }
            }

            @Override
            public void onBinderUpToDateFailed(int errCode, String errMsg) {
            }

            @Override
            public void onBinderThumbnailUpdated() {

            }
        });
        interactor.load(binderId, null);
    }

    public static void queryMeetByMeetId(@NonNull String meetId, @NonNull final ApiCallback<UserBinder> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {

                onMeetLoaded((UserBinder) result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                // The callback is marked NonNull and is called with no null check on either path,
                // unlike in loadBinder.
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }

            public void onMeetLoaded(UserBinder meet) {
                callback.onCompleted(meet);
            }
        });
    }

    public static List<UserBinder> convertChats2UserBinders(List<Chat> chats) {
        if (chats == null) {
            return null;
        }
        List<UserBinder> userBinders = new ArrayList<>();

        for (Chat chat : chats) {
            // Each chat must be a ChatImpl; any other Chat implementation makes this cast throw
            // ClassCastException. A null input list returns null rather than an empty list.
            userBinders.add(((ChatImpl) chat).getUserBinder());
        }
        return userBinders;
    }

    public static List<Chat> convertUserBinders2Chats(List<UserBinder> userBinders) {
        if (userBinders == null) {
            return null;
        }
        List<Chat> chats = new ArrayList<>();

        for (UserBinder userBinder : userBinders) {
            // Each UserBinder gets a new ChatImpl wrapper, in the same order as the input. A null
            // input list returns null.
            chats.add(new ChatImpl(userBinder));
        }
        return chats;
    }
}
