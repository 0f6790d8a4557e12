/*
 * Reads the binder from the "vo" argument in onCreate and hands it to a presenter. The presenter
 * lives until onDestroy, while the view is attached to it only from onViewCreated to
 * onDestroyView, so the presenter outlives a rebuilt view. The presenter calls updateViews back to
 * fill in the name and cover. Taps are dispatched by view id in onClick: the name row, the cover
 * row, and the action bar's back buttons, which pop this fragment. A picked photo returns in
 * onActivityResult under request code 2. It is copied to a cache file, shown at once as a
 * thumbnail, and passed to the presenter.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;

import org.parceler.Parcels;

import java.io.File;

/**
 * A binder's info (argument "vo": its UserBinderVO): the name row opens BinderNameEditorFragment,
 * which hands the new name back through updateBinderName; the cover row picks a photo, which becomes the cover.
 */
public class BinderInfoEditFragment extends MXFragment implements BinderInfoEditView, View.OnClickListener,
        SimpleBarConfigurationFactory {

    private BinderInfoEditPresenter presenter;
    private UserBinder binder;
    private TextView nameText;
    private BinderCoverContainer coverView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no "vo", binder stays null; the presenter is still created and
        // initialized with it.
        UserBinderVO vo = getArguments() == null ? null : (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("vo"));
        binder = vo == null ? null : vo.toUserBinder();
        presenter = new BinderInfoEditPresenterImpl();
        presenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder_info_edit, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameText = (TextView) view.findViewById(R.id.tv_binder_name);
        view.findViewById(R.id.layout_binder_name).setOnClickListener(this);
        coverView = (BinderCoverContainer) view.findViewById(R.id.binder_cover);
        view.findViewById(R.id.layout_binder_cover).setOnClickListener(this);
        if (binder != null) {
            // With no binder the view is never attached to the presenter, so updateViews is not
            // called from there and the rows keep their inflated content.
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached while the views still exist; cleanup waits until the fragment
        // itself is destroyed.
        presenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        // The same bar whether or not this fragment is the root of the stack: a title, a back
        // button and no right button.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Topic);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_binder_name) {
            BinderNameEditorFragment editor = new BinderNameEditorFragment();
            Bundle args = new Bundle();
            // With no binder the editor starts from an empty name.
            args.putString(BinderNameEditorFragment.ARG_NAME, binder == null ? "" : binder.getName());
            // The target fragment is how the editor reaches this instance again to hand back the
            // new name.
            editor.setTargetFragment(this, 0);
            UIDevice.pushFragment(getActivity(), editor, args, true, BinderNameEditorFragment.TAG);
        } else if (id == R.id.layout_binder_cover) {
            // This request code must match the check in onActivityResult.
            GalleryUtil.pickPhoto(this, 2);
        } else if (id == R.id.btn_left_text || id == R.id.btn_left_image) {
            // These are the action bar's back buttons. MXStackActivity routes bar clicks here
            // because this fragment is a View.OnClickListener.
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, a null intent and a result without a uri are all ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = FileUriParser.uriToCacheFilepath(getContext(), data.getData());
            // When no cache path comes back, neither the thumbnail nor the presenter update
            // happens.
            if (path != null) {
                // The local file is shown right away, before the presenter's call with the same
                // path.
                coverView.showThumbnail(Uri.fromFile(new File(path)));
                presenter.updateBinderCover(path);
            }
        }
    }

    /** The name chosen in BinderNameEditorFragment. */
    public void updateBinderName(String newName) {
        presenter.updateBinderName(newName);
    }

    @Override
    public void updateViews(UserBinder binder) {
        // Does nothing when called before onViewCreated has found the views, or with no binder;
        // coverView is used on the assumption that it was found together with nameText.
        if (nameText != null && binder != null) {
            nameText.setText(binder.getName());
            coverView.showCover(binder);
        }
    }
}
