package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.VideoClipVO;

/**
 * Saves a previewed clip as a file of the binder, or saves and then shares it.
 */
public interface ClipPreviewPresenter extends MvpPresenter<ClipPreview, BinderObject> {

    void save(VideoClipVO clip);

    void share(VideoClipVO clip);
}
