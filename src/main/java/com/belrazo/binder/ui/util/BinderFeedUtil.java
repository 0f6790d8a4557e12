package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what a feed says: who did it, to whom, and what it shows in a list.
 */
public class BinderFeedUtil {

    /**
     * 6 when the file of a page-creation feed could not be turned into pages (its resource is of an
     * unsupported kind, status 50); 0 otherwise.
     */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        BinderResource res = feed == null ? null : feed.getResource();
        return res != null && res.getStatus() == 50 ? 6 : 0;
    }

    public static String getActorName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed == null ? null : feed.getActor());
    }

    public static String getActorFirstName(BinderFeed feed) {
        return UserNameUtil.getActorFirstName(feed == null ? null : feed.getActor());
    }

    public static String getEffectUserName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed == null ? null : feed.getEffectedUser());
    }

    public static List<String> getEffectedUsersWithFullName(BinderFeed feed) {
        List<String> names = new ArrayList<>();
        BinderMember effected = feed == null ? null : feed.getEffectedUser();
        if (effected != null) {
            names.add(UserNameUtil.getActorFullName(effected));
        }
        return names;
    }

    /**
     * The address of the web page a feed shares (a web clip or note), from its resource.
     */
    public static String getWebPageURLWithFeedObject(BinderFeed feed) {
        BinderResource res = feed == null ? null : feed.getResource();
        return res == null ? null : res.getUrl();
    }

    /**
     * What a conversation's last feed says, for the list of conversations.
     */
    public static String getLastFeedContent(UserBinder binder) {
        BinderFeed feed = binder == null ? null : binder.getInnerBinder().getLastFeed();
        if (feed == null) {
            return "";
        }
        BinderComment comment = feed.getBinderComment();
        if (comment != null) {
            return StringUtils.avoidNull(comment.getText());
        }
        return StringUtils.avoidNull(feed.getResourceName());
    }
}
