/*
 * Static hooks for a user binder and an event id. The setters shown keep nothing, and the getter
 * returns null.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.UserBinder;

public class XeAgentManager {

    public static void setUserBinder(UserBinder arg0) {
        
    }

    public static void setEventId(int arg0) {
        
    }

    public static UserBinder getUserBinder() {
        return null;
    }
}
