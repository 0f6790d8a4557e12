/*
 * Static helpers that build and fill cell-menu rows. Each new*View factory inflates row_cell_menu,
 * chooses the background and padding, and calls newViewWithHolder to cache the child views in a
 * Holder stored as the view's tag. bindView then copies a CellMenuRowItem into a Holder: padding,
 * label, text color, detail text, subtitle, icon, disclosure, detail icon and an optional switch.
 * Its convertView and holder arguments are expected to belong together. Header rows use
 * row_cell_header, from newHeaderView, and are filled by binderHeaderView.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.ImagePathUtil;

public class CellMenuRowAdapter {
    /**
     * Expects a view from newHeaderView, because it looks up tv_header_title.
     */
    public static void binderHeaderView(View convertView,
                                        CellMenuRowItem menuItem) {
        TextView tvHeaderTitle = (TextView) convertView.findViewById(R.id.tv_header_title);
        tvHeaderTitle.setText(menuItem.mHeaderTitle);
    }

    /**
     * Changes only the left and right padding and keeps the view's current top and bottom. A
     * paramInt of 0 falls back to row_cell_padding, and any other value is read as a dimension
     * resource.
     */
    private static void applyPaddingRes(Context paramContext, View paramView, int paramInt) {
        int padding = paramContext.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        if (paramInt != 0) {
            padding = paramContext.getResources().getDimensionPixelSize(paramInt);
        }
        int bottom = paramView.getPaddingBottom();
        int top = paramView.getPaddingTop();
        paramView.setPadding(padding, top, padding, bottom);
    }

    public static void bindView(View convertView, Holder holder,
                                CellMenuRowItem menuItem, boolean showDialogView) {
        applyPaddingRes(convertView.getContext(), convertView, menuItem.getPaddingResource());

        if (menuItem.getProvidedLabel() != null) {
            holder.labelView.setText(menuItem.getProvidedLabel());
            View localView = holder.disclosure;
            if (menuItem.isDisclosure()) {
                if (menuItem.getDisclosureResId() != 0) {
                    localView.setBackgroundResource(menuItem.getDisclosureResId());
                }
                localView.setVisibility(View.VISIBLE);
            } else {
                localView.setVisibility(View.GONE);
            }
        }
        // A text color of 0 means none was given, and black is set explicitly so a reused view
        // does not keep the previous row's color.
        if (menuItem.getTextColor() != 0) {
            holder.labelView.setTextColor(menuItem.getTextColor());
        } else {
            holder.labelView.setTextColor(Color.BLACK);
        }
        // This sets the label even when it is null, and the next lines apply disclosure visibility
        // and background whatever the label is. These values are what the row ends up with.
        holder.labelView.setText(menuItem.getProvidedLabel());
        holder.setDetailText(menuItem.getProvidedValue());
        holder.disclosure.setVisibility(menuItem.isDisclosure() ? View.VISIBLE : View.GONE);
        if (menuItem.getDisclosureResId() != 0) {
            holder.disclosure.setBackgroundResource(menuItem.getDisclosureResId());
        }

        holder.setSubTitle(menuItem.getSubTitle());

        // The image source is chosen in this order: icon resource, then icon path, then default
        // resource, otherwise hidden. If an item has both a resource and a path, setIconRes runs
        // after setIcon, so the resource is shown. The path branch makes the icon visible on its
        // own through setIcon.
        if (menuItem.getIconPath() != null) {
            holder.setIcon(menuItem.getIconPath());
        }
        if (menuItem.getIconResId() != 0) {
            holder.setIconRes(menuItem.getIconResId());
            holder.showIcon(true);
        } else if (menuItem.getIconPath() != null) {
            holder.setIcon(menuItem.getIconPath());
        } else if (menuItem.getDefaultResId() != 0) {
            holder.setIconRes(menuItem.getDefaultResId());
            holder.showIcon(true);
        } else {
            holder.showIcon(false);
        }

        // The frame background is cleared when mbIconFrame is false, so a reused view does not
        // keep it.
        if (holder.icon != null) {
            if (menuItem.mbIconFrame) {
                holder.icon.setBackgroundResource(R.drawable.image_frame);
            } else {
                holder.icon.setBackgroundDrawable(null);
            }
        }

        // Non-const items get a square icon sized row_cell_icon_height. Const items keep the
        // layout params from the inflated layout. Unlike the block above, holder.icon is not
        // null-checked here.
        if (!menuItem.isConstItem()) {
            int maxHeight = holder.icon.getContext()
                    .getResources()
                    .getDimensionPixelSize(R.dimen.row_cell_icon_height);
            holder.icon.setLayoutParams(
                    new RelativeLayout.LayoutParams(maxHeight, maxHeight));
        }
        if (menuItem.getProvidedIconRes() == 0) {
            holder.detailIcon.setVisibility(View.GONE);
        } else {
            holder.detailIcon.setVisibility(View.VISIBLE);
            holder.detailIcon.setBackgroundResource(menuItem.getProvidedIconRes());
        }
        // Only WidgetType.Switch shows the switch, and every other type hides it.
        CellMenuRowItem.WidgetType widgetType = menuItem.getWidgetType();
        if (widgetType == CellMenuRowItem.WidgetType.Switch) {
            holder.switchView.setVisibility(View.VISIBLE);
            // The old listener is cleared first so that a reused switch does not keep another
            // row's listener when this item has none. The item's own listener is attached before
            // setChecked, so a change of state reaches that listener.
            holder.switchView.setOnCheckedChangeListener(null);
            if (menuItem.getOnCheckedChangeListener() != null) {
                holder.switchView.setOnCheckedChangeListener(
                        menuItem.getOnCheckedChangeListener());
            }
            holder.setChecked(menuItem.isChecked());
        } else {
            holder.switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a row with the plain cell background, horizontal padding of row_cell_padding, and
     * bottom padding of row_cell_top_padding.
     */
    public static View newBottomView(Context paramContext) {
        View root = LayoutInflater.from(paramContext).inflate(
                R.layout.row_cell_menu, null);
        View menuView = root.findViewById(R.id.layout_row_cell_menu);

        applyDefaultPadding(paramContext, root);
        menuView.setBackgroundResource(R.drawable.cell);

        newViewWithHolder(root);
        return root;
    }

    /**
     * Top padding is always 0, and bottom padding uses the row_cell_top_padding dimension.
     */
    private static void applyDefaultPadding(Context paramContext, View paramView) {
        int padding = paramContext.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int bottom = paramContext.getResources().getDimensionPixelSize(
                R.dimen.row_cell_top_padding);
        paramView.setPadding(padding, 0, padding, bottom);
    }

    public static View newStandaloneView(Context paramContext) {
        return newTopView(paramContext, true);
    }

    public static View newTopView(Context paramContext) {
        return newTopView(paramContext, false);
    }

    /**
     * When paramBoolean is true, the row gets the plain cell background and the default padding.
     * When false, it uses cell_top and keeps the layout's own padding.
     */
    protected static View newTopView(Context paramContext, boolean paramBoolean) {
        View root = LayoutInflater.from(paramContext).inflate(
                R.layout.row_cell_menu, null);
        View menuView = root.findViewById(R.id.layout_row_cell_menu);
        if (paramBoolean) {
            menuView.setBackgroundResource(R.drawable.cell);
            applyDefaultPadding(paramContext, root);
        } else {
            menuView.setBackgroundResource(R.drawable.cell_top);
        }

        newViewWithHolder(root);
        return root;
    }

    public static View newHeaderView(Context paramContext) {
        View root = LayoutInflater.from(paramContext).inflate(
                R.layout.row_cell_header, null);
        return root;
    }

    /**
     * Sets only horizontal padding, zeroes the vertical padding, and leaves the layout's
     * background unchanged.
     */
    public static View newView(Context paramContext) {
        View root = LayoutInflater.from(paramContext).inflate(
                R.layout.row_cell_menu, null);
        int padding = paramContext.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        root.setPadding(padding, 0, padding, 0);

        newViewWithHolder(root);
        return root;
    }

    /**
     * Removes all padding and the menu background, which leaves the bare layout.
     */
    public static View newOriginalView(Context paramContext) {
        View root = LayoutInflater.from(paramContext).inflate(
                R.layout.row_cell_menu, null);
        root.setPadding(0, 0, 0, 0);
        View menuView = root.findViewById(R.id.layout_row_cell_menu);
        menuView.setBackgroundResource(0);
        newViewWithHolder(root);
        return root;
    }

    /**
     * Any id the inflated layout lacks leaves its field null. Most Holder setters check for null,
     * but bindView uses disclosure, detailIcon and switchView directly.
     */
    public static void newViewWithHolder(View convertView) {
        Holder localHolder = new Holder();
        localHolder.labelView = (TextView) convertView.findViewById(R.id.tv_row_label);
        localHolder.detailView = (TextView) convertView.findViewById(R.id.tv_row_provided_value);
        localHolder.disclosure = convertView.findViewById(R.id.iv_disclosure_row_simple_text);
        localHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        localHolder.subTitleView = (TextView) convertView.findViewById(R.id.tv_row_subtitle);
        localHolder.leftIndicator = (ImageView) convertView.findViewById(R.id.iv_left_indicator);
        localHolder.detailIcon = (ImageView) convertView.findViewById(R.id.iv_provided_icon);
        localHolder.switchView = (SwitchCompat) convertView.findViewById(R.id.btn_switch);
        convertView.setTag(localHolder);
    }

    public static class Holder {
        public ImageView detailIcon;
        public TextView detailView;
        public View disclosure;
        public ImageView icon;
        public TextView labelView;
        public ImageView leftIndicator;
        public TextView subTitleView;
        public SwitchCompat switchView;

        /**
         * Non-null text is shown in the fixed color rgb(33, 63, 125). Null hides the view and
         * keeps the old text.
         */
        public void setDetailText(CharSequence paramCharSequence) {
            if (this.detailView != null) {
                if (paramCharSequence != null) {
                    this.detailView.setText(paramCharSequence);
                    this.detailView.setTextColor(Color.rgb(33, 63, 125));
                    this.detailView.setVisibility(View.VISIBLE);
                } else {
                    this.detailView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A null path or a missing icon view does nothing, so the previous image and visibility
         * remain.
         */
        public void setIcon(CharSequence paramCharSequence) {
            if (this.icon == null || paramCharSequence == null) {
                return;
            }

            this.icon.setImageURI(ImagePathUtil.toUri(paramCharSequence.toString()));
            this.icon.setVisibility(View.VISIBLE);
        }

        public void setIconRes(int paramInt) {
            if (this.icon != null) {
                this.icon.setImageResource(paramInt);
            }
        }

        public void showIcon(boolean paramBoolean) {
            if (this.icon != null) {
                this.icon.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Null hides the label and keeps the old text.
         */
        public void setLabelText(String paramCharSequence) {
            if (this.labelView != null) {
                if (paramCharSequence != null) {
                    this.labelView.setText(paramCharSequence);
                    this.labelView.setVisibility(View.VISIBLE);
                } else {
                    this.labelView.setVisibility(View.GONE);
                }
            }
        }

        public void setSubTitle(CharSequence paramCharSequence) {
            if (this.subTitleView != null) {
                if (paramCharSequence != null) {
                    this.subTitleView.setText(paramCharSequence);
                    this.subTitleView.setVisibility(View.VISIBLE);
                } else {
                    this.subTitleView.setVisibility(View.GONE);
                }
            }
        }

        public void setChecked(boolean paramBoolean) {
            if (this.switchView != null) {
                this.switchView.setChecked(paramBoolean);
            }
        }
    }
}
