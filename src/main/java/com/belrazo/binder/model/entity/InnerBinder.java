package com.belrazo.binder.model.entity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The board behind a UserBinder, read by the board's id: its owner, members and the to-dos
 * assigned to the signed-in user.
 */
public class InnerBinder extends BinderObject {

    public int getAssignedToMeTodoCount() {
        return (int) super.getPropertyLongValue("total_todos_assigned_to_me");
    }

    @Override
    public BinderMember getOwner() {
        if (StringUtils.isEmpty(mObjectId)) {
            return null;
        }
        return super.getOwner();
    }

    @Override
    public List<BinderMember> getMembers() {
        return super.getMembers();
    }

    /**
     * The binder's newest feed, or null.
     */
    public BinderFeed getLastFeed() {
        String id = super.getProperty("last_feed");
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderFeed feed = new BinderFeed();
        feed.setObjectId(mObjectId);
        feed.setId(id);
        return feed;
    }
}
