/*
 * Queries and one setter through which settings code reads binder state; the presenter implements
 * it, and the conversation fragment casts its presenter to it and hands it to the adapter.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderObject;

public interface BinderSettingsProvider {
    boolean isBinderOwner();
    BinderObject getBinder();
    boolean isTeamBinder();
    boolean canWrite();
    boolean hasBinderDescription();
    String getTitle();
    String getDescription();
    boolean isNotificationOff();
    boolean isConversation();
    boolean isIndividualConversation();
    boolean hasLeave();
    void setSendNotificationOff(boolean off);
    boolean isEmailVerified();
}
