package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * A user's avatar: the picture when there is one, else the initial of the name; with a dot when the
 * user is online.
 */
public class MXAvatarImageView extends FrameLayout {

    private ImageView avatarView;
    private TextView initialView;
    private ImageView presenceView;
    private int shapeType;

    public MXAvatarImageView(Context context) {
        super(context);
        init(context);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        avatarView = new ImageView(context);
        initialView = new TextView(context);
        initialView.setGravity(Gravity.CENTER);
        presenceView = new ImageView(context);
        presenceView.setBackgroundColor(0xFF43A047);
        presenceView.setVisibility(GONE);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(initialView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(presenceView, new LayoutParams(12, 12, Gravity.BOTTOM | Gravity.END));
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    /**
     * @param path the local file of the picture, or null
     * @param name the name whose initial shows without a picture
     */
    public void setAvatarPicture(String path, String name) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            avatarView.setImageBitmap(BitmapFactory.decodeFile(path));
            initialView.setText(null);
        } else {
            avatarView.setImageDrawable(null);
            initialView.setText(TextUtils.isEmpty(name) ? null : name.substring(0, 1).toUpperCase());
        }
    }

    /**
     * @param path     the local file of the larger picture, or null
     * @param initials what shows without a picture
     */
    public void setAvatarPicture2x(String path, String initials) {
        setAvatarPicture(path, null);
        if (avatarView.getDrawable() == null) {
            initialView.setText(initials);
        }
    }

    public void setAvatarPictureResource(int resId) {
        avatarView.setImageResource(resId);
        initialView.setText(null);
    }

    public void showPresence(boolean online) {
        presenceView.setVisibility(online ? VISIBLE : GONE);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public void setBorder(int color, int width) {
        avatarView.setBackgroundColor(color);
        avatarView.setPadding(width, width, width, width);
    }

    public void setBorderWidth(int width) {
        avatarView.setPadding(width, width, width, width);
    }
}
