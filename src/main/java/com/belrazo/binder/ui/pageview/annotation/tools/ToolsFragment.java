/*
 * Builds a vertical list of check boxes from a ToolsInteractorImpl created in onCreate.
 * onCreateView asks the interactor for every tool with its active flag and labels each box by the
 * tool's ShapeDrawStyle. Each toggle writes the whole list back. The interactor lives from
 * onCreate until onDestroy calls cleanup, so the view has to be built in between. A click closes
 * the adaptive UI.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.List;

/**
 * The action panel's "more tools" screen: one check box a tool. A change is saved at once, and the
 * panel's presenter, listening to the preferences, shows the tray's tools again.
 */
public class ToolsFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    /**
     * Created and initialized in onCreate before onCreateView reads it; after cleanup in onDestroy
     * it holds no preferences.
     */
    private ToolsInteractor interactor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interactor = new ToolsInteractorImpl();
        interactor.initialize(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // This list is shared by all the listeners. A toggle flips its own entry and then saves
        // every entry, so the stored set reflects all the boxes and not only the one changed.
        final List<ToolEntry> entries = interactor.loadAll();
        for (final ToolEntry entry : entries) {
            CheckBox box = new CheckBox(getContext());
            // The entry's id is a ShapeDrawStyle ordinal, so values()[id] turns it back into the
            // tool whose label is shown.
            box.setText(getToolName(ShapeDrawStyle.values()[entry.getId()]));
            box.setChecked(entry.isActive());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The entry is updated before the save, so the list written already holds the
                    // new state.
                    entry.setActive(isChecked);
                    interactor.save(entries);
                }
            });
            list.addView(box);
        }
        mRootView = list;
        return list;
    }

    @Override
    public void onDestroy() {
        interactor.cleanup();
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Annotation_Tools);
                actionBarView.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Every click routed here closes the screen. Nothing is written here, since each toggle
        // was saved when it happened.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Maps a tool to its label string. Points, and any style not listed, falls to the default,
     * Pen.
     */
    private static int getToolName(ShapeDrawStyle tool) {
        switch (tool) {
            case Highlight:
                return R.string.Highlighter;
            case ArrowLine:
                return R.string.Arrow;
            case Line:
                return R.string.Line;
            case Rect:
                return R.string.Rectangle;
            case Ellipse:
                return R.string.Ellipse;
            case Text:
                return R.string.Text;
            case Eraser:
                return R.string.Eraser;
            default:
                return R.string.Pen;
        }
    }
}
