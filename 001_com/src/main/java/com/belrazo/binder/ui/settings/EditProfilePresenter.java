/*
 * Presenter contract for profile editing: saving a UserProfile, updating or removing the avatar,
 * and answering isOrgMember.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.MvpPresenter;

import model.UserProfile;

public interface EditProfilePresenter extends MvpPresenter<EditProfileView, Void> {
    void save(UserProfile userProfile);

    void updateUserAvatar(String name, String title, String contentType);

    void removeUserAvatar();

    boolean isOrgMember();
}
