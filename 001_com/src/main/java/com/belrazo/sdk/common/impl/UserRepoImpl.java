/*
 * Serves the current user's contacts and teams to API callers. It subscribes to two interactors
 * created in the constructor and converts their results into UserImpl and TeamImpl lists. Both
 * list methods read the shared interactor fields, so they must be called before cleanup. cleanup
 * releases the interactors and sets those fields to null, and a later call would throw
 * NullPointerException. Interactor errors are mapped to SDK codes and messages before they reach
 * the caller.
 */
package com.belrazo.sdk.common.impl;

import androidx.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * User中心
 */
public class UserRepoImpl implements UserRepo {
    private static final String TAG = "UserRepoImpl";

    /**
     * Both interactors live as long as this repo and are released only by cleanup.
     */
    private UserContactsInteractor contactsInteractor;
    private UserTeamsInteractor teamsInteractor;


    public UserRepoImpl() {
        contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        // The contacts interactor is initialised with the binder SDK, and a null second argument,
        // before any subscribe call uses it.
        contactsInteractor.init(SdkFactory.getBinderSdk(), null);
        teamsInteractor = InteractorFactory.getInstance().makeUserTeamsInteractor();
    }

    @Override
    public void getUserList(@NonNull final ApiCallback<List<User>> apiCallback) {
        Log.i(TAG, "getUserList() called with: apiCallback = {}", apiCallback);

        // Each call passes a new callback to subscribe. When it completes, every element of the
        // delivered collection is cast to UserContact and wrapped as a UserImpl, in iteration
        // order.
        contactsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Object result) {
                onContactsLoaded((Collection) result);
            }

            private void onContactsLoaded(Collection collection) {
                // The result must not be null: size() on a null collection would throw before the
                // list is built.
                Log.i(TAG, "getUserList: onCompleted with User size = {}", collection.size());
                List<User> userList = new ArrayList<>();

                Iterator iterator = collection.iterator();
                while (iterator.hasNext()) {
                    UserContact uc = (UserContact) iterator.next();
                    userList.add(new UserImpl(uc));
                }
                apiCallback.onCompleted(userList);
            }
        });
    }

    @Override
    public void getTeamList(@NonNull final ApiCallback<List<Team>> apiCallback) {
        Log.i(TAG, "getTeamList() called with: apiCallback = {}", apiCallback);

        teamsInteractor.subscribe(new Interactor.Callback() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getUserList: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                apiCallback.onError(sdkErrorCode, sdkErrorMessage);
            }

            @Override
            public void onCompleted(Object result) {
                onTeamsLoaded((Collection) result);
            }

            private void onTeamsLoaded(Collection collection) {
                Log.i(TAG, "getTeamList: onCompleted with User size = {}", collection.size());
                List<Team> teamList = new ArrayList<>();

                Iterator iterator = collection.iterator();
                while (iterator.hasNext()) {
                    UserTeam ut = (UserTeam) iterator.next();
                    // Each UserTeam element becomes a TeamImpl, whose constructor builds its
                    // members and owner right away.
                    teamList.add(new TeamImpl(ut));
                }

                apiCallback.onCompleted(teamList);
            }
        });
    }

    @Override
    public void cleanup() {
        // The null checks mean a second cleanup call finds both fields null and does nothing.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }

        if (teamsInteractor != null) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }
    }
}
