package com.obvivex.betalksdk.chat.controller;

import android.view.View;

import com.obvivex.betalksdk.adapter.ApiAdapters;

import java.util.ArrayList;
import java.util.List;

public class ChatConfig {
    private com.belrazo.sdk.chat.controller.ChatConfig delegate;

    public ChatConfig() {
        this.delegate = new com.belrazo.sdk.chat.controller.ChatConfig();
    }

    public ChatConfig(com.belrazo.sdk.chat.controller.ChatConfig mxChatConfig) {
        this.delegate = mxChatConfig;
    }

    /**
     * Unwraps the underlying config, or null if chatConfig is null.
     */
    public static com.belrazo.sdk.chat.controller.ChatConfig getChatConfig(ChatConfig chatConfig) {
        return chatConfig == null ? null : chatConfig.delegate;
    }

    /**
     * To get the background color for chat
     *
     * @return the chat background color
     */
    public int getChatBackgroundColor() {
        return delegate.getChatBackgroundColor();
    }

    /**
     * To set the background color for chat
     *
     * @param chatBgColor the color to set
     */
    public void setChatBackgroundColor(int chatBgColor) {
        delegate.setChatBackgroundColor(chatBgColor);
    }

    /**
     * To get the background color for incoming chat message
     *
     * @return the incoming chat message background color
     */
    public int getIncomingChatMessageBackgroundColor() {
        return delegate.getIncomingChatMessageBackgroundColor();
    }

    /**
     * To set the background color for incoming chat message
     *
     * @param chatIncomingMsgBgColor the color to set
     */
    public void setIncomingChatMessageBackgroundColor(int chatIncomingMsgBgColor) {
        delegate.setIncomingChatMessageBackgroundColor(chatIncomingMsgBgColor);
    }

    /**
     * To get the text color for incoming chat message
     *
     * @return the incoming chat message text color
     */
    public int getIncomingChatMessageTextColor() {
        return delegate.getIncomingChatMessageTextColor();
    }

    /**
     * To set the text color for incoming chat message
     *
     * @param chatIncomingMsgFontColor the color to set
     */
    public void setIncomingChatMessageTextColor(int chatIncomingMsgFontColor) {
        delegate.setIncomingChatMessageTextColor(chatIncomingMsgFontColor);
    }

    /**
     * To get the background color for outgoing chat message
     *
     * @return the outgoing chat message background color
     */
    public int getOutgoingChatMessageBackgroundColor() {
        return delegate.getOutgoingChatMessageBackgroundColor();
    }

    /**
     * To set the background color for outgoing chat message
     *
     * @param chatOutgoingMsgBgColor the color to set
     */
    public void setOutgoingChatMessageBackgroundColor(int chatOutgoingMsgBgColor) {
        delegate.setOutgoingChatMessageBackgroundColor(chatOutgoingMsgBgColor);
    }

    /**
     * To get the text color for outgoing chat message
     *
     * @return the outgoing chat message text color
     */
    public int getOutgoingChatMessageTextColor() {
        return delegate.getOutgoingChatMessageTextColor();
    }

    /**
     * To set the text color for outgoing chat message
     *
     * @param chatOutgoingMsgFontColor the color to set
     */
    public void setOutgoingChatMessageTextColor(int chatOutgoingMsgFontColor) {
        delegate.setOutgoingChatMessageTextColor(chatOutgoingMsgFontColor);
    }

    /**
     * To get the text color for chat actor name
     *
     * @return the chat actor name text color
     */
    public int getChatActorNameTextColor() {
        return delegate.getChatActorNameTextColor();
    }

    /**
     * To set the text color for chat actor name
     *
     * @param chatActorNameFontColor the color to set
     */
    public void setChatActorNameTextColor(int chatActorNameFontColor) {
        delegate.setChatActorNameTextColor(chatActorNameFontColor);
    }

    /**
     * To see if chat creation feed enabled or not
     *
     * @return true if enabled, otherwise disabled
     */
    public boolean isChatCreationFeedEnabled() {
        return delegate.isChatCreationFeedEnabled();
    }

    /**
     * To set chat creation feed enabled or not.
     *
     * @param chatCreationFeedEnabled true to enable while false to disable
     */
    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        delegate.setChatCreationFeedEnabled(chatCreationFeedEnabled);
    }

    /**
     * To see if message tabs enabled or not for chat.
     *
     * @return true if message tabs enabled, otherwise disabled
     */
    public boolean isTabsEnabled() {
        return delegate.isTabsEnabled();
    }

    /**
     * To enable or disable message tabs for chat.
     *
     * @param tabsEnabled set the tabs enable or not in the chat
     */
    public void setTabsEnabled(boolean tabsEnabled) {
        delegate.setTabsEnabled(tabsEnabled);
    }

    /**
     * To see if voice message enabled or not for chat
     *
     * @return true if voice message enabled, otherwise disabled
     */
    public boolean isVoiceMessageEnabled() {
        return delegate.isVoiceMessageEnabled();
    }

    /**
     * To enable or disable voice message for chat
     *
     * @param voiceMessageEnabled set the voice message enable or not in the chat
     */
    public void setVoiceMessageEnabled(boolean voiceMessageEnabled) {
        delegate.setVoiceMessageEnabled(voiceMessageEnabled);
    }

    /**
     * To see if import from other chat enabled or not for chat
     *
     * @return true if import from other chat enabled, otherwise disabled
     */
    public boolean isImportFromOtherChatEnabled() {
        return delegate.isImportFromOtherChatEnabled();
    }

    /**
     * To enable or disable import from other chat for chat
     *
     * @param importFromOtherChatEnabled set the import from other chat feature enable or not in the chat
     */
    public void setImportFromOtherChatEnabled(boolean importFromOtherChatEnabled) {
        delegate.setImportFromOtherChatEnabled(importFromOtherChatEnabled);
    }

    /**
     * To see if location share enable or not for chat
     *
     * @return true if location share enabled, otherwise disabled
     */
    public boolean isLocationEnabled() {
        return delegate.isLocationEnabled();
    }

    /**
     * To enable or disable location share for chat
     *
     * @param locationEnabled set the location share feature enable or not in the chat
     */
    public void setLocationEnabled(boolean locationEnabled) {
        delegate.setLocationEnabled(locationEnabled);
    }

    public void setMapType(MapType mapType) {
        delegate.setMapType(ApiAdapters.toMxMapType(mapType));
    }

    public List<AddFileEntry> getExtraAddFileEntries() {
        return ApiAdapters.fromMxAddFileEntries(delegate.getExtraAddFileEntries());
    }

    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        delegate.setExtraAddFileEntries(ApiAdapters.toMxAddFileEntries(extraAddFileEntries));
    }

    public InputLayout getInputLayout() {
        return ApiAdapters.fromMxInputLayout(delegate.getInputLayout());
    }

    public void setInputLayout(InputLayout inputLayout) {
        delegate.setInputLayout(ApiAdapters.toMxInputLayout(inputLayout));
    }

    public int getSystemMessageTextColor() {
        return delegate.getSystemMessageTextColor();
    }

    public void setSystemMessageTextColor(int systemMessageTextColor) {
        delegate.setSystemMessageTextColor(systemMessageTextColor);
    }

    public boolean isEmojiEnabled() {
        return delegate.isEmojiEnabled();
    }

    public void setEmojiEnabled(boolean emojiEnabled) {
        delegate.setEmojiEnabled(emojiEnabled);
    }

    public boolean isReadReceiptEnabled() {
        return delegate.isReadReceiptEnabled();
    }

    public void setReadReceiptEnabled(boolean readStatusEnabled) {
        delegate.setReadReceiptEnabled(readStatusEnabled);
    }

    /**
     * Get the time before which a message can be modified.
     *
     * @return The time before which a message can be modified.
     */
    public int getModifyExpireTime() {
        return delegate.getModifyExpireTime();
    }

    /**
     * Set the time before which a message can be modified.
     *
     * @param modifyExpireTime The time before which a message can be modified.
     */
    public void setModifyExpireTime(int modifyExpireTime) {
        delegate.setModifyExpireTime(modifyExpireTime);
    }

    public boolean isDownloadEnabled() {
        return delegate.isDownloadEnabled();
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        delegate.setDownloadEnabled(downloadEnabled);
    }

    /**
     * To see whether support share file or not for chat
     *
     * @return true to show, false to hide.
     */
    public boolean isShareFileEnabled() {
        return delegate.isShareFileEnabled();
    }

    /**
     * To show or hide share file for chat
     *
     * @param shareFileEnabled set the share file feature enable or not in the chat
     */
    public void setShareFileEnabled(boolean shareFileEnabled) {
        delegate.setShareFileEnabled(shareFileEnabled);
    }

    /**
     * To see whether support ESign or not for chat
     *
     * @return true to enable, false to disable.
     */
    public boolean isESignEnabled() {
        return delegate.isESignEnabled();
    }

    /**
     * To enable or disable Esign for chat
     *
     * @param ESignEnabled set the Esign feature enable or not in the chat
     */
    public void setESignEnabled(boolean ESignEnabled) {
        delegate.setESignEnabled(ESignEnabled);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public enum MapType {
        /**
         * google map.
         */
        GOOGLE_MAP,
        /**
         * tencent map.
         */
        TENCENT_MAP
    }

    public enum InputLayout {
        /**
         * default input layout style.
         */
        STYLE_DEFAULT,
        /**
         * classic input layout style.
         */
        STYLE_CLASSIC
    }

    public static class AddFileEntry {
        private com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry delegate;

        public AddFileEntry() {
            this.delegate = new com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry();
        }

        public AddFileEntry(com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry addFileEntry) {
            this.delegate = addFileEntry;
        }

        public static com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry getAddFileEntry(AddFileEntry addFileEntry) {
            return addFileEntry == null ? null : addFileEntry.delegate;
        }

        public int getIconDrawableRes() {
            return delegate.getIconDrawableRes();
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            delegate.setIconDrawableRes(iconDrawableRes);
        }

        public int getLabelStringRes() {
            return delegate.getLabelStringRes();
        }

        public void setLabelStringRes(int labelStringRes) {
            delegate.setLabelStringRes(labelStringRes);
        }

        public boolean isAtFront() {
            return delegate.isAtFront();
        }

        public void setAtFront(boolean atFront) {
            delegate.setAtFront(atFront);
        }

        public View.OnClickListener getOnClickListener() {
            return delegate.getOnClickListener();
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            delegate.setOnClickListener(onClickListener);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AddFileEntry)) return false;
            return delegate.equals(((AddFileEntry) o).delegate);
        }

        @Override
        public int hashCode() {
            return delegate.hashCode();
        }
    }
}
