package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import java.util.List;

/**
 * A team (group of users) the current user belongs to.
 */
public interface Team extends Parcelable {

    String getTeamId();

    String getTeamName();

    List<User> getMembers();

    User getOwner();
}
