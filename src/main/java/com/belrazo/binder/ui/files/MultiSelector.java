package com.belrazo.binder.ui.files;

import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of a file list: whether rows can be selected now, and which positions are.
 */
public class MultiSelector {

    private final SparseBooleanArray selections = new SparseBooleanArray();
    private boolean selectable;

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            selections.clear();
        }
    }

    public void setSelected(int position, long id, boolean selected) {
        selections.put(position, selected);
    }

    public boolean isSelected(int position, long id) {
        return selections.get(position);
    }

    public void clearSelections() {
        selections.clear();
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < selections.size(); i++) {
            if (selections.valueAt(i)) {
                positions.add(selections.keyAt(i));
            }
        }
        return positions;
    }

    /**
     * In selection mode a tap flips the row's selection and is consumed (true); otherwise it is not.
     */
    public boolean tapSelection(SwappingHolder holder) {
        if (!selectable) {
            return false;
        }
        int position = holder.getAdapterPosition();
        setSelected(position, holder.getItemId(), !isSelected(position, holder.getItemId()));
        holder.itemView.setActivated(isSelected(position, holder.getItemId()));
        return true;
    }
}
