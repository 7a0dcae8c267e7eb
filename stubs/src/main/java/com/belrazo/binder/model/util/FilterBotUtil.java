/*
 * Stand-in for the maker's core SDK (member list filter); not the real SDK.
 */
package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

public final class FilterBotUtil {

    private FilterBotUtil() {
    }

    /** The members that are people, not bots. */
    public static List<BinderMember> filterBotMembers(List<BinderMember> members) {
        List<BinderMember> out = new ArrayList<>();
        if (members != null) {
            for (BinderMember m : members) {
                if (!m.isBot()) {
                    out.add(m);
                }
            }
        }
        return out;
    }
}
