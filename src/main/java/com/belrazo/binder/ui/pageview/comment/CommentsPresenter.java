/*
 * Declares the operations a comment panel's presenter offers on top of the MvpPresenter lifecycle
 * keyed by a BinderObject: switching or refreshing the shown page, and creating, editing or
 * deleting text and voice comments.
 */
package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface CommentsPresenter extends MvpPresenter<CommentsView, BinderObject> {

    void reload(BinderPage page);

    void reload();

    void deleteComment(BinderComment comment);

    void sendComment(String text);

    void sendVoiceComment(String filePath, long duration);

    void modifyComment(BinderComment comment, String modifiedText);
}
