package com.obvivex.betalksdk.chat.model;

/**
 * FeedData object represents the data of a chat feed
 */
public class FeedData {
    /**
     * Delivered to the open-feed action listener of MyFavoritesController.
     */
    private com.belrazo.sdk.chat.model.FeedData belrazoFeedData;

    public FeedData(com.belrazo.sdk.chat.model.FeedData mxFeedData) {
        this.belrazoFeedData = mxFeedData;
    }

    /**
     * Get the chat object
     *
     * @return Chat
     */
    public Chat getChat() {
        // Always returns a new Chat wrapper, never null.
        return new Chat(belrazoFeedData.getChat());
    }

    public String getFeedID() {
        return belrazoFeedData.getFeedID();
    }
}
