package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * The "mentionmes" feeds of one binder's list.
 */
public class BinderMentionsInteractorImpl extends UserMentionsInteractorImpl {

    @Override
    protected String binderIdOf(JsonResponseData d) {
        return mEntity.getObjectId();
    }
}
