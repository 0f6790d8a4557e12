package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * Binder.
 * Provide some methods for chat module.
 */
public interface BinderChatProvider {

	/**
	 * Can write message.
	 *
	 * @return true, if available
	 */
	boolean canWrite();

	/**
	 * Can annotation.
	 *
	 * @param file the file
	 * @return true, if available
	 */
	boolean canAnnotate(BinderFeed file);

	/**
	 * The binder owner is login user
	 */
	boolean isOwner();


	/**
	 * The binder is external.
	 */
	boolean isExternal();

	/**
	 * Get binder id
	 *
	 * @return the binder id
	 */
	String getBinderId();

	/**
	 * Get the text in the message of a feed.
	 *
	 * @param feed the feed
	 * @return the feed content text
	 */
	String getFeedContentText(BinderFeed feed);

	/**
	 * Return the binder description, it's shown in the chat group creation feed
	 * 
	 * @return the binder description
     */
	String getBinderDescription(BinderFeed creationFeed);
}
