/*
 * Read-only queries about a binder's ownership, type, permissions, description and notification
 * state, plus setters for notification-off and owner delegation. BinderSettingsFragment casts its
 * presenter to this type to decide button labels and approval rows.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderObject;

public interface BinderSettingsProvider {
    boolean isBinderOwner();

    boolean isTeamBinder();

    boolean canWrite();

    boolean hasBinderDescription();

    boolean hasLeave();

    boolean isConversation();

    boolean isIndividualConversation();

    /**
     * get the binder title string
     *
     * @return is the string to display
     */
    String getTitle();

    String getDescription();

    boolean isNotificationOff();

    void setSendNotificationOff(boolean notificationOff);

    boolean isEmailVerified();

    BinderObject getBinder();

    void setOwnerDelegateEnabled(boolean enabled);

    boolean hasOwnerDelegate();

    boolean hasMemberApprove();
}
