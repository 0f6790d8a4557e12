/*
 * Wraps one member of a binder, reading its ownership, kind and access properties. It caches a
 * handle to the member's team, rebuilt whenever the member's "team" id changes.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * A member of a binder: the user (or team) and the member's rights in the binder.
 */
public class BinderMember extends UserObject {
    /**
     * Filled lazily by getTeam and replaced when the "team" property no longer matches it.
     */
    private UserTeam team;

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public boolean isDelegate() {
        return super.getPropertyBoolValue("is_delegate");
    }

    public boolean isTeam() {
        return super.getPropertyBoolValue("is_team");
    }

    public boolean isOrg() {
        return super.getPropertyBoolValue("is_org");
    }

    public boolean isPersonal() {
        // True when the member is flagged as neither an org nor a team.
        return !isOrg() && !isTeam();
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public boolean isViewer() {
        // Access types below 200 are viewers and from 200 up are editors. For example, 100 is a
        // viewer and 200 an editor, so the two checks always give opposite answers.
        return getAccessType() < 200;
    }

    public boolean isEditor() {
        return getAccessType() >= 200;
    }

    /**
     * The member's status in the binder (invited, member, ...).
     */
    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public UserTeam getTeam() {
        String teamId = super.getProperty("team");
        if (StringUtils.isEmpty(teamId)) {
            return null;
        }
        // The team's object id is the team id itself. The cached handle is kept only while that id
        // matches the "team" property.
        if (team == null || !StringUtils.equals(team.getObjectId(), teamId)) {
            team = new UserTeam();
            team.setObjectId(teamId);
        }
        return team;
    }

    public String getTeamName() {
        UserTeam team = getTeam();
        return team == null ? null : team.getName();
    }
}
