package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Maps the core SDK's binder data to the public SDK's users and categories.
 */
public final class DataMapper {

    private DataMapper() {
    }

    /**
     * The chat's members as users, in the binder's order; teams are left out.
     */
    public static List<User> getMembersFromUserBinder(UserBinder userBinder) {
        List<User> users = new ArrayList<>();
        for (BinderMember member : members(userBinder)) {
            if (!member.isTeam()) {
                users.add(new UserImpl(member));
            }
        }
        return users;
    }

    /**
     * Who made the chat's last feed; null when there is none.
     */
    public static User getLastFeedMember(UserBinder userBinder) {
        InnerBinder innerBinder = userBinder == null ? null : userBinder.getInnerBinder();
        BinderFeed lastFeed = innerBinder == null ? null : innerBinder.getLastFeed();
        BinderMember actor = lastFeed == null ? null : lastFeed.getActor();
        return actor == null ? null : new UserImpl(actor);
    }

    /**
     * The chat's members (no teams), the most recently active first.
     */
    public static List<User> getLatestUpdatedMembers(UserBinder userBinder) {
        List<BinderMember> sorted = new ArrayList<>();
        for (BinderMember member : members(userBinder)) {
            if (!member.isTeam()) {
                sorted.add(member);
            }
        }
        Collections.sort(sorted, new Comparator<BinderMember>() {
            @Override
            public int compare(BinderMember a, BinderMember b) {
                return Long.compare(b.getAccessedTime(), a.getAccessedTime());
            }
        });
        List<User> users = new ArrayList<>();
        for (BinderMember member : sorted) {
            users.add(new UserImpl(member));
        }
        return users;
    }

    /**
     * The category the chat is filed under; null when it has none.
     */
    public static Category getCategory(UserBinder userBinder) {
        UserCategory category = userBinder == null ? null : userBinder.getCategory();
        return category == null ? null : new CategoryImpl(category);
    }

    private static List<BinderMember> members(UserBinder userBinder) {
        InnerBinder innerBinder = userBinder == null ? null : userBinder.getInnerBinder();
        List<BinderMember> members = innerBinder == null ? null : innerBinder.getMembers();
        return members == null ? Collections.<BinderMember>emptyList() : members;
    }
}
