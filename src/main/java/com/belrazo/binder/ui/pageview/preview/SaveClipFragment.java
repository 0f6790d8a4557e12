package com.belrazo.binder.ui.pageview.preview;

import android.view.View;

import com.belrazo.binder.R;

/**
 * The preview of a page recorded with voice, opened by the pager when the recording stops: Save
 * keeps the clip as a file of the binder, Share keeps it and shares its page; play and discard are
 * the base's.
 */
public class SaveClipFragment extends AbsClipPreviewFragment {

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clip_save_button && mPresenter != null) {
            mPresenter.save(mClipInfo);
        } else if (id == R.id.clip_share_button && mPresenter != null) {
            mPresenter.share(mClipInfo);
        } else {
            super.onClick(view);
        }
    }
}
