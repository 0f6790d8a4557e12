/*
 * Builds one menu entry by inflating R.layout.menu_item into this LinearLayout, filling in its
 * icon and name, and passing clicks on the inflated view to the given listener. The constructor
 * used decides where the icon comes from: a drawable resource id, or a URL loaded through
 * Universal Image Loader. Both constructors set the fields first and then call init, which does
 * all the view work. setHasMessage later shows or hides the dot indicator.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.rmad.R;

/**
 * @ClassName: MenuItemView
 * @Description: 工作台菜单项
 */
public class MenuItemView extends LinearLayout {
    private Context mContext;

    private View mView;

    private ImageView mIcon;

    private String mName;

    private ImageView mDot;

    private TextView mNameView;

    /**
     * Stays 0 when the URL constructor is used, and that 0 is what sends init down the URL path.
     */
    private int mIconId;

    private String mIconUrl;

    private OnClickListener mListener;

    public MenuItemView(Context context, String iconUrl, String name,
            OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mIconUrl = iconUrl;
        this.mName = name;
        this.mListener = listener;
        init();
    }

    public MenuItemView(Context context, int iconId, String name,
            OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mIconId = iconId;
        this.mName = name;
        this.mListener = listener;
        init();
    }

    /**
     * Runs only after a constructor has set the fields, because the choice of icon source is read
     * from them.
     */
    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
        mIcon = (ImageView) mView.findViewById(R.id.menu_item_icon);
        mDot = (ImageView) mView.findViewById(R.id.menu_item_dot);
        mNameView = (TextView) mView.findViewById(R.id.menu_item_name);

        // A non-zero resource id wins. Otherwise a non-empty URL is loaded. With neither, the icon
        // is set from mIconId, which is 0 here.
        if (mIconId != 0) {
            mIcon.setImageResource(this.mIconId);
        } else {
            if (!TextUtils.isEmpty(mIconUrl)) {
                // The default store icon is shown while loading, on failure and for an empty URI.
                // RGB_565 and IN_SAMPLE_INT keep the decoded bitmap small, results are cached in
                // memory and on disk, and corners are rounded with a radius of 20 pixels.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.ic_appstore_def)
                        .showImageOnFail(R.drawable.ic_appstore_def)
                        .showImageOnLoading(R.drawable.ic_appstore_def)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true)
                        .displayer(new RoundedBitmapDisplayer(20)).build();
                ImageLoader.getInstance().displayImage(mIconUrl, mIcon,
                        options);
            } else {
                mIcon.setImageResource(mIconId);
            }
        }
        mNameView.setText(mName);
        NSMeapLogger.e("addView(mView)");
        // The listener goes on the inflated child rather than on this layout, so it receives taps
        // on the child's area.
        mView.setOnClickListener(this.mListener);
        // Full width, with height wrapped to the inflated content.
        this.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置是否有消息
     * 
     * @param has
     */
    public void setHasMessage(boolean has) {
        // GONE rather than INVISIBLE, so the dot takes up no space when there is no message.
        if (has) {
            mDot.setVisibility(View.VISIBLE);
        } else {
            mDot.setVisibility(View.GONE);
        }
    }
}
