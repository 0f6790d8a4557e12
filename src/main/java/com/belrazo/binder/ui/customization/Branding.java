package com.belrazo.binder.ui.customization;

/**
 * The product features that the branding turns on or off. No branding is configured here: every
 * feature is on, the logo is shown and meet audio is joined as usual.
 */
public class Branding {

    private static final Branding INSTANCE = new Branding();

    public static Branding getInstance() {
        return INSTANCE;
    }

    public String getDefaultBrandingCoverPath() {
        return null;
    }

    public void cleanup() {
        
    }

    public boolean hasShareOption() {
        return true;
    }

    public boolean hasTodo() {
        return true;
    }

    public boolean hasMore() {
        return true;
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return true;
    }

    public boolean hasAddFile() {
        return true;
    }

    public boolean shouldHideBelrazoLogo() {
        return false;
    }

    public boolean hasMeetTelephony() {
        return true;
    }

    public boolean hasBinderOption() {
        return true;
    }

    public boolean hasStartMeetFromBinder() {
        return true;
    }

    public int getAddFileFeatureMask() {
        // Every add-file source is on: no branding narrows them here.
        return ~0;
    }

    public boolean hasMeetAudio() {
        return true;
    }

    public boolean hasMeetVoIP() {
        return true;
    }

    public boolean hasMeetVideo() {
        return true;
    }

    public boolean hasScreenShare() {
        return true;
    }

    public boolean disableAutoJoinMeetAudio() {
        return false;
    }

    public boolean hasBinderEmailAddress() {
        return true;
    }

    public boolean hasOnLineIndicator() {
        return true;
    }

    /** A recorded clip ends on its last frame with a watermark: the default logo, as no image is branded. */
    public boolean hasClipWatermark() {
        return true;
    }

    public boolean hasClipWatermarkImage() {
        return false;
    }

    public String getClipWatermarkImagePath() {
        return null;
    }
}
