/*
 * Stand-in for the maker's core SDK (SDK constants); not the real SDK.
 */
package com.belrazo.binder.model;

public final class Constants {

    private Constants() {
    }

    /** Where a binder loaded by id stands for the signed-in user. */
    public enum BinderState {
        NOT_FOUND, NOT_MEMBER, MEMBER, INVITED, DELETED
    }

    /** A meet waiting-room entry's state. */
    public enum WaitingStatus {
        none, pending, approved, denied
    }
}
