/*
 * Both lists arrive only through a callback marked @NonNull, with no local getter like the
 * BaseRepo types have; cleanup is declared here because UserRepo does not extend BaseRepo.
 */
package com.belrazo.sdk.common.repo;

import androidx.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * The current user's contacts and teams.
 */
public interface UserRepo {

    void getUserList(@NonNull ApiCallback<List<User>> callback);

    void getTeamList(@NonNull ApiCallback<List<Team>> callback);

    void cleanup();
}
