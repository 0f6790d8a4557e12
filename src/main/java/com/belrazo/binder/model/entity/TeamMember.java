package com.belrazo.binder.model.entity;

/**
 * A member of a team (object id: the team's id).
 */
public class TeamMember extends UserObject {

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public String getTeamId() {
        return mObjectId;
    }
}
