package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The clip preview screen as its presenter drives it: progress while the clip is saved, then closed.
 */
public interface ClipPreview extends MvpView {

    void dismiss();
}
