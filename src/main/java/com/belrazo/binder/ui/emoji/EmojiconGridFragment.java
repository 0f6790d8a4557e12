/*
 * Shows a fixed set of emoji in a grid and hands a tapped emoji to the nearest host that
 * implements OnEmojiconClickedListener. The code points are turned into Emojicon objects once per
 * view creation, and their text serves as the grid labels. The click listener indexes the same
 * array by the row position.
 */
package com.belrazo.binder.ui.emoji;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.belrazo.binder.ui.base.MXFragment;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

/**
 * A grid of emoji; a tap hands the emoji to the fragment (or activity) that hosts the panel.
 */
public class EmojiconGridFragment extends MXFragment {

    /**
     * There are 18 code points, so the six-column grid below has three full rows; the click
     * handler relies on positions matching this order.
     */
    static final int[] CODE_POINTS = {0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618,
            0x1F61C, 0x1F622, 0x1F62D, 0x1F620, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x2764, 0x1F389};

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(6);
        final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
        }
        String[] labels = new String[emojicons.length];
        for (int i = 0; i < emojicons.length; i++) {
            labels[i] = emojicons[i].getEmoji();
        }
        // Labels come from the Emojicon array, index for index, so grid position i always maps
        // back to emojicons[i].
        grid.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, labels));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is looked up on each tap, not cached, so a host that changes
                // between taps is still found.
                OnEmojiconClickedListener listener = findListener(OnEmojiconClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
        return grid;
    }

    <T> T findListener(Class<T> type) {
        // Walks ancestors nearest first, so the closest parent fragment implementing the type wins
        // over outer fragments and over the activity; null means no host implements it.
        for (android.support.v4.app.Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }
}
