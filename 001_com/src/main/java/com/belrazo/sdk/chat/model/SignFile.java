package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * A file sent for signature, with its signees and where signing stands.
 */
public interface SignFile extends File {

    /**
     * Where signing of the whole file stands; the codes are the server's.
     */
    enum SignFileState {
        NONE(0),
        NOT_STARTED(10),
        IN_PROGRESS(20),
        COMPLETED(30),
        DECLINED(40);

        private final int code;

        SignFileState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static SignFileState valueOf(int code) {
            for (SignFileState s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return NONE;
        }
    }

    /**
     * Where one signee stands; the codes are the server's.
     */
    enum FileSigneeState {
        NONE(0),
        WAITING(1),
        SIGNING(2),
        DECLINED(3),
        SIGNED(4),
        CANCELED(5);

        private final int code;

        FileSigneeState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static FileSigneeState valueOf(int code) {
            for (FileSigneeState s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return NONE;
        }
    }

    /**
     * Every signee, in signing order.
     */
    List<User> getAllSignees();

    /**
     * The signee whose turn it is; null when none.
     */
    User getCurrentSignee();

    User getOwner();

    SignFileState getState();

    /**
     * @throws IllegalArgumentException when the user is no signee of the file
     */
    FileSigneeState getStateForSignee(User signee);

    /**
     * @throws IllegalArgumentException when the user is no signee of the file
     */
    long getUpdatedTimeForSignee(User signee);

    /**
     * The first decline's reason; "" when nobody declined.
     */
    String getDeclineReason();

    /**
     * The first decline's time; -1 when nobody declined.
     */
    long getDeclineTime();
}
