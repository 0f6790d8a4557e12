/*
 * Converts a UserBinder's internal entities into SDK model objects: the actor of its latest feed,
 * its members and its category, each wrapped in a new implementation instance. Every method is
 * static and keeps no state. Missing source data yields null, and null entries are left out of the
 * member list.
 */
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
import java.util.List;

public class DataMapper {
    private static final String logTag = DataMapper.class.getSimpleName();

    /**
     * Returns null when the binder has no last feed or the feed has no actor.
     */
    public static User getLastFeedMember(UserBinder userBinder) {
        BinderFeed feed = userBinder.getInnerBinder().getLastFeed();
        if (feed != null) {
            BinderMember member = feed.getActor();
            if (member != null) {
                return new UserImpl(member);
            }
        }
        return null;
    }

    /**
     * Gives the same result as getMembersFromUserBinder, with no sorting or filtering by update
     * time.
     */
    public static List<User> getLatestUpdatedMembers(UserBinder userBinder) {
        return getMembersFromUserBinder(userBinder);
    }

    public static List<User> getMembersFromUserBinder(UserBinder userBinder) {
        List<User> users = new ArrayList<>();
        InnerBinder binder = userBinder.getInnerBinder();
        List<BinderMember> binderMembers = binder.getMembers();
        // Members keep their source order, and null entries are skipped, so the result can be
        // shorter than the source list.
        for (BinderMember member : binderMembers) {
            if (member != null) {
                users.add(new UserImpl(member));
            }
        }
        return users;
    }

    public static Category getCategory(UserBinder userBinder) {
        UserCategory category = userBinder.getCategory();
        if (category == null) return null;
        return new CategoryImpl(category);
    }
}
