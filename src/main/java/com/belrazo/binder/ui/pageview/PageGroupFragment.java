/*
 * Shows all pages of one binder file as previews in a MultiPagesContainer, driven by a
 * PageGroupPresenterImpl. onCreate builds a BinderFile, or a SignatureFile for sign files, from
 * the "vo" argument and passes it to the presenter. onViewCreated wires the container before
 * handing the view to the presenter, which supplies pages through setListItems. Tapping a preview
 * posts an ActionEvent on the bus and closes the adaptive UI; the close button only closes it.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;

import java.util.List;

import org.parceler.Parcels;

public class PageGroupFragment extends MXFragment
        implements View.OnClickListener, SimpleBarConfigurationFactory, MultiPagesAdapter.OnPreviewClickListener, PageGroupView {
    private MultiPagesContainer pagesContainer;

    private PageGroupPresenter presenter;

    private BinderFile binderFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new PageGroupPresenterImpl();

        // The fragment arguments must carry a "vo" parcel, since getFileVO returns null without
        // arguments and isSignFile would then throw.
        BinderFileVO vo = getFileVO();
        if (vo.isSignFile()) {
            binderFile = new SignatureFile();
        } else {
            binderFile = new BinderFile();
        }
        // Only the item id and object id are copied into the new entity before the presenter
        // receives it.
        binderFile.setId(vo.getItemId());
        binderFile.setObjectId(vo.getObjectId());

        presenter.initialize(binderFile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container must be assigned before presenter.onViewCreate, because setListItems
        // writes into it.
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        pagesContainer.setOnPreviewClickListener(this);

        presenter.onViewCreate(this);

        View btnClose = view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // The title is taken from binderFile's name, and the right button offers Close.
                actionBarView.setTitle(binderFile.getName());
                actionBarView.showLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void setListItems(List<BinderPage> pages) {
        pagesContainer.setListItems(pages);
    }

    @Override
    public void onPreviewClick(BinderPage preview) {
        // The chosen page is posted with action code 169 over the shared event bus, then the
        // adaptive UI is closed.
        ActionEvent event = new ActionEvent(preview, 169);
        BusProvider.getInstance().post(event);

        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onPreviewSelected(BinderPage preview, boolean isSelected) {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, so any click here closes the
        // adaptive UI.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private BinderFileVO getFileVO() {
        // Parceler unwraps the BinderFileVO stored under "vo".
        return getArguments() == null ? null : (BinderFileVO) Parcels.unwrap(getArguments().getParcelable("vo"));
    }
}
