/*
 * Hands out fixed branding colours and colour filters from one shared instance; the lifecycle
 * methods do nothing, strings pass through unchanged, and the navigation colours are simply the
 * branding ones.
 */
package com.belrazo.binder.ui.branding;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * The organization's branding of the chat screens: its colour and its wording. No organization
 * branding is configured here, so the default colours and the strings as written are used.
 */
public class OrgBranding {

    private static final OrgBranding INSTANCE = new OrgBranding();

    private static final int DEFAULT_BRANDING_COLOR = 0xFF1E88E5;
    private static final int DISABLED_COLOR = 0xFFBDBDBD;
    private static final int DEFAULT_MEET_COLOR = 0xFF43A047;

    public static OrgBranding getInstance() {
        return INSTANCE;
    }

    public void initialize() {
    }

    public void initializeWithISDK() {
    }

    public void cleanup() {
    }

    /**
     * Returns the given string as is, null included.
     */
    public String getBrandingString(String str) {
        return str;
    }

    public int getBrandingColor() {
        return DEFAULT_BRANDING_COLOR;
    }

    public int getMeetColor() {
        return DEFAULT_MEET_COLOR;
    }

    public int getBrandingForegroundColor() {
        return Color.WHITE;
    }

    /**
     * SRC_ATOP paints the colour over a drawable's non-transparent pixels only, keeping its shape;
     * each call builds a new filter.
     */
    public ColorFilter getBrandingColorFilter() {
        return new PorterDuffColorFilter(getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
    }

    public ColorFilter getBrandingForegroundColorFilter() {
        return new PorterDuffColorFilter(getBrandingForegroundColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints drawables the same way with the fixed disabled colour.
     */
    public ColorFilter getDisabledColorFilter() {
        return new PorterDuffColorFilter(DISABLED_COLOR, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Always false; the navigation colours below just follow the branding colours.
     */
    public boolean isNavCustomizeEnabled() {
        return false;
    }

    public int getNavBgColor() {
        return getBrandingColor();
    }

    public int getNavFgColor() {
        return getBrandingForegroundColor();
    }

    public ColorFilter getNavFgColorFilter() {
        return getBrandingForegroundColorFilter();
    }
}
