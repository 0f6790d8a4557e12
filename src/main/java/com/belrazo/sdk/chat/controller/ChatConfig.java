package com.belrazo.sdk.chat.controller;

import android.view.View;

import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder of chat UI options with no validation in any setter. ChatController says to set it
 * once before createChatFragment(), so later changes to this object may not take effect.
 */
public class ChatConfig {

    /**
     * 0 is the "not set" marker for every color field below. As an ARGB int, 0 is also fully
     * transparent black, so that exact color cannot be requested through these setters.
     */
    public final static int INVALID_COLOR = 0;

    public enum InputLayout {
        STYLE_DEFAULT,
        STYLE_CLASSIC,
    }

    public enum MapType {
        GOOGLE_MAP,
        TENCENT_MAP
    }


    /**
     * Extra row for the add-file dialog. The two ints are Android resource ids, and atFront
     * chooses where the row is placed.
     */
    public static class AddFileEntry {
        private int iconDrawableRes;
        private int labelStringRes;
        private boolean atFront;
        private View.OnClickListener onClickListener;

        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public boolean isAtFront() {
            return atFront;
        }

        public void setAtFront(boolean atFront) {
            this.atFront = atFront;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        /**
         * Equality uses icon, label and listener identity. atFront is ignored, so two entries that
         * differ only in placement compare equal.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || getClass() != object.getClass()) return false;

            AddFileEntry that = (AddFileEntry) object;

            return getIconDrawableRes() == that.getIconDrawableRes() &&
                    getLabelStringRes() == that.getLabelStringRes() &&
                    getOnClickListener() == that.getOnClickListener();
        }
    }

    /**
     * These four feature switches are on by default.
     */
    private boolean importFromOtherChatEnabled = true;
    private boolean tabsEnabled = true;
    private boolean chatCreationFeedEnabled = true;
    private boolean voiceMessageEnabled = true;

    /**
     * All colors start unset, meaning INVALID_COLOR, which is 0.
     */
    private int chatActorNameTextColor = INVALID_COLOR;
    private int chatBackgroundColor = INVALID_COLOR;
    private int incomingChatMessageBackgroundColor = INVALID_COLOR;
    private int incomingChatMessageTextColor = INVALID_COLOR;
    private int outgoingChatMessageBackgroundColor = INVALID_COLOR;
    private int outgoingChatMessageTextColor = INVALID_COLOR;

    /**
     * Location is off by default and must be switched on explicitly.
     */
    private boolean locationEnabled = false;

    private InputLayout inputLayout = InputLayout.STYLE_DEFAULT;

    private int systemMessageTextColor = INVALID_COLOR;
    private boolean emojiEnabled = false;
    private boolean readReceiptEnabled = false;
    // Milliseconds
    private int modifyExpireTime = 30 * 60 * 1000;
    private boolean downloadEnabled = true;
    private boolean shareFileEnabled = true;
    private boolean eSignEnabled = true;
    /**
     * Stays null until setExtraAddFileEntries is called.
     */
    private List<AddFileEntry> extraAddFileEntries;

    public boolean isChatCreationFeedEnabled() {
        return chatCreationFeedEnabled;
    }

    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        this.chatCreationFeedEnabled = chatCreationFeedEnabled;
    }

    public boolean isTabsEnabled() {
        return tabsEnabled;
    }

    public void setTabsEnabled(boolean tabsEnabled) {
        this.tabsEnabled = tabsEnabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return importFromOtherChatEnabled;
    }

    public void setImportFromOtherChatEnabled(boolean importFromOtherChatEnabled) {
        this.importFromOtherChatEnabled = importFromOtherChatEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return voiceMessageEnabled;
    }

    public void setVoiceMessageEnabled(boolean voiceMessageEnabled) {
        this.voiceMessageEnabled = voiceMessageEnabled;
    }

    public int getChatActorNameTextColor() {
        return chatActorNameTextColor;
    }

    public void setChatActorNameTextColor(int chatActorNameTextColor) {
        this.chatActorNameTextColor = chatActorNameTextColor;
    }

    public int getChatBackgroundColor() {
        return chatBackgroundColor;
    }

    public void setChatBackgroundColor(int chatBgColor) {
        this.chatBackgroundColor = chatBgColor;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return incomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageBackgroundColor(int incomingChatMsgBgColor) {
        this.incomingChatMessageBackgroundColor = incomingChatMsgBgColor;
    }

    public int getIncomingChatMessageTextColor() {
        return incomingChatMessageTextColor;
    }

    public void setIncomingChatMessageTextColor(int incomingChatMsgTextColor) {
        this.incomingChatMessageTextColor = incomingChatMsgTextColor;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return outgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageBackgroundColor(int outgoingChatMsgBgColor) {
        this.outgoingChatMessageBackgroundColor = outgoingChatMsgBgColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return outgoingChatMessageTextColor;
    }

    public void setOutgoingChatMessageTextColor(int outgoingChatMsgTextColor) {
        this.outgoingChatMessageTextColor = outgoingChatMsgTextColor;
    }

    /**
     * Check if location services are enabled or disabled
     *
     * @return boolean indicating enable state
     */
    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Set location service enable state
     *
     * @param locationEnabled set boolean for enable state
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    /**
     * Set the map type in the chat
     *
     * @param mapType map type
     */
    public void setMapType(MapType mapType) {
        // The map type is not stored on this config. It is passed to a newly created
        // ChatConfigHelper, so nothing on this instance, including toString(), reflects it.
        ChatConfigHelper helper = new ChatConfigHelper();

        helper.setMapType(mapType);
    }

    /**
     * Get the additional add file entries added in the chat file picker
     *
     * @return additional add file entries
     */
    public List<AddFileEntry> getExtraAddFileEntries() {
        // Returns null when nothing was set. The stored list is returned as is, so edits to it
        // change this config.
        return extraAddFileEntries;
    }

    /**
     * Add an entry which will be showed in the add file dialog.
     * <p>
     * The appearance of the newly added entry will be determinate by the configuration of {@link AddFileEntry#atFront}.
     * The position in the dialog is not determinate which maybe changed in future version.
     *
     * @param extraAddFileEntries additional add file entries
     */
    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        // Keeps the caller's list reference, so later changes to that list show up here. Passing
        // null clears the extra entries.
        this.extraAddFileEntries = extraAddFileEntries;
    }

    /**
     * Get the chat input layout style is Custom or default
     *
     * @return The input layout style
     */
    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /**
     * Set the chat input layout style, which is default showed with a simple text edit and a send button.
     *
     * @param inputLayout The input layout style
     */
    public void setInputLayout(InputLayout inputLayout) {
        // Must not be null, because toString() calls inputLayout.name().
        this.inputLayout = inputLayout;
    }

    /**
     * Get system message text color
     *
     * @return The system message text color
     */
    public int getSystemMessageTextColor() {
        return systemMessageTextColor;
    }

    /**
     * Set the system message text color
     *
     * @param systemMessageTextColor the system message text color
     */
    public void setSystemMessageTextColor(int systemMessageTextColor) {
        this.systemMessageTextColor = systemMessageTextColor;
    }

    /**
     * Check whether emoji feature is enabled or not
     *
     * @return TRUE if it's enabled, FALSE or not.
     */
    public boolean isEmojiEnabled() {
        return emojiEnabled;
    }

    /**
     * Set whether enable or disable emoji feature
     *
     * @param emojiEnabled The boolean value to change the status
     */
    public void setEmojiEnabled(boolean emojiEnabled) {
        this.emojiEnabled = emojiEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return readReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean readStatusEnabled) {
        this.readReceiptEnabled = readStatusEnabled;
    }

    /**
     * Get the expire time for message modification
     *
     * @return The expire time for message modification
     */
    public int getModifyExpireTime() {
        // Defaults to 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
        return modifyExpireTime;
    }

    /**
     * Set the expire time for message modification
     *
     * @param modifyExpireTime The expire time in milliseconds
     */
    public void setModifyExpireTime(int modifyExpireTime) {
        // Stored as int milliseconds, so the largest value is 2,147,483,647 ms, about 24.8 days.
        // No range check is made, so zero or negative values are stored as given.
        this.modifyExpireTime = modifyExpireTime;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }


    public boolean isShareFileEnabled() {
        return shareFileEnabled;
    }

    public void setShareFileEnabled(boolean shareFileEnabled) {
        this.shareFileEnabled = shareFileEnabled;
    }

    public boolean isESignEnabled() {
        return eSignEnabled;
    }

    public void setESignEnabled(boolean ESignEnabled) {
        this.eSignEnabled = ESignEnabled;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if inputLayout was set to null.
        return "ChatConfig{"
                + ", mImportFromOtherChatEnabled=" + importFromOtherChatEnabled
                + ", mTabsEnabled=" + tabsEnabled
                + ", mChatCreationFeedEnabled=" + chatCreationFeedEnabled
                + ", mVoiceMessageEnabled=" + voiceMessageEnabled
                + ", mChatActorNameTextColor=" + chatActorNameTextColor
                + ", mChatBackgroundColor=" + chatBackgroundColor
                + ", mIncomingChatMessageBackgroundColor=" + incomingChatMessageBackgroundColor
                + ", mIncomingChatMessageTextColor=" + incomingChatMessageTextColor
                + ", mOutgoingChatMessageBackgroundColor=" + outgoingChatMessageBackgroundColor
                + ", mOutgoingChatMessageTextColor=" + outgoingChatMessageTextColor
                + ", mLocationEnabled=" + locationEnabled
                + ", mInputLayout=" + inputLayout.name()
                + ", mSystemMessageTextColor=" + systemMessageTextColor
                + ", mEmojiEnabled=" + emojiEnabled
                + ", mReadStatusEnabled=" + readReceiptEnabled
                + ", mModifyExpireTime=" + modifyExpireTime
                + ", mDownloadEnabled=" + downloadEnabled
                + ", mShareFileEnabled=" + shareFileEnabled
                + "}";
    }
}
