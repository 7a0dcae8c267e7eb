package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.sdk.common.model.User;

/**
 * Lets other packages reach Call's package-private members. Every method accepts a null call.
 */
public abstract class CallHelper {

    /**
     * Returns the call log of the call, or null when the call is null.
     */
    public static UserCallLog getCallLog(Call call) {
        return call == null ? null : call.getCallLog();
    }

    /**
     * Sets the user of the call explicitly; does nothing when the call is null.
     */
    public static void setCallUser(Call call, User user) {
        if (call != null) call.setUser(user);
    }

    /**
     * Whether the user of the call was set explicitly.
     */
    public static boolean isUserSet(Call call) {
        return call != null && call.isUserSet();
    }
}
