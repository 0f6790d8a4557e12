package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the full feed list, oldest first with index 0 the creation feed. Only its newest tail is
 * displayed, and the tail grows toward older feeds 30 at a time.
 */
public class ChatAdapter extends ChatListViewAdapter {

	/**
	 * Shared sentinel that marks where unread messages begin. It is always compared by identity
	 * and is stripped out by getFeeds().
	 */
	public static BinderFeed mockUnreadMessageFeed = new BinderFeed();

	/**
	 * Counts entries of originalFeeds already examined, including skipped ones, not rows shown.
	 * Paging stops once it reaches the list size.
	 */
	private long loadedCount = 0;
	private long startTimeStamp = 0;
	
	private boolean historyLimitNotified = false;

	private List<BinderFeed> originalFeeds = new ArrayList<>();

	/**
	 * Instantiates a new binder feed list adapter.
	 *
	 * @param context      the context
	 */
	public ChatAdapter(Context context, BinderChatProvider dataProvider ) {
		super(context, dataProvider);
	}

	public void initWithOriginalFeeds(List<BinderFeed> feeds) {
		if (feeds != null) {
			// removeAll() clears the previously held list in place. Because lists are kept by
			// reference, the caller's earlier list is emptied too.
			removeAll();
			this.originalFeeds = feeds;
			rebuildDisplayList();
		}
	}

	public void initOriginalFeeds(List<BinderFeed> feeds, long boardAccessedTime) {
		if (feeds != null) {
			removeAll();
			this.originalFeeds = feeds;
			if (boardAccessedTime > 0) {
				// The marker is inserted into the caller's list itself.
				insertUnreadMarker(boardAccessedTime);
			}
			rebuildDisplayList();
		}
	}

	/**
	 * Wraps and adds the feeds which are not in the list yet.
	 * @param items
	 */
	public void addAll(List<BinderFeed> items) {
		if (items != null) {
			for(BinderFeed feed : items) {
				if (!exist(feed)) {
					DecoratedFeed df = DecoratedFeed.wrap(feed);
					add(df);
					++loadedCount;
				}
			}
		}
	}

	/**
	 * Delete one feed
	 */
	public void remove(BinderFeed item) {
		if (item != null) {
			originalFeeds.remove(item);
			rebuildDisplayList();
		}
	}

	public void removeAll() {
		loadedCount = 0;
		if (originalFeeds != null) {
			originalFeeds.clear();
		}
		super.clear();
		super.updateTimeStamp();
	}

	public boolean exist(BinderFeed obj) {
		return originalFeeds == null ? false : originalFeeds.contains(obj);
	}

	/**
	 * Gets the position of a feed.
	 *
	 * @param itemId the item id
	 * @return the position
	 */
	public int getPosition(String itemId) {
		if (originalFeeds != null) {
			for (int i = 0; i < originalFeeds.size(); i++) {
				BinderFeed feed = originalFeeds.get(i);
				if (feed == null) {
					break;
				}
				// Position is counted from the newest end. Example: 50 feeds with the match at
				// index 45 returns 5.
				if (feed != null && TextUtils.equals(feed.getId(), itemId))
					return originalFeeds.size() - i;
			}
		}
		return -1;
	}

	public int getDisplayPosition(String itemId) {
		for(int i=0;i<getCount();i++) {
			DecoratedFeed df = getItem(i);
			BinderFeed originalFeed = df.getOriginalFeed();
			if (originalFeed!=null && TextUtils.equals(originalFeed.getId(),itemId)) {
				return i;
			}
		}
		return -1;
	}

	public int getNewMessagesDisplayPosition() {
		for(int i=0;i<getCount();i++) {
			DecoratedFeed df = getItem(i);
			if (df.getOriginalFeed() == mockUnreadMessageFeed){
				return i;
			}
		}
		return -1;
	}

	/**
	 * get position to scroll to for the first unread feed
     */
	public int getNewMessagesScrollToPosition() {

		int pos = getNewMessagesDisplayPosition();
		if (pos==-1) {
			int cnt = originalFeeds.size();
			for(int i=0;i<cnt;i++) {
				BinderFeed feed = originalFeeds.get(i);
				if (feed==mockUnreadMessageFeed){
					pos = i;
				}
			}
			int curShowingCount = super.getCount();

			// show more feeds until unread feed is loaded
			int showMoreCnt = (int) Math.ceil((cnt-curShowingCount-pos)/30.0);
			for(;showMoreCnt>0;showMoreCnt--) {
				showMore();
			}

			notifyDataSetChanged();

			pos = getNewMessagesDisplayPosition();
		}
		return pos;
	}

	/**
	 * delete one feed .
	 *
	 * @param	deletedFeed the deleted feed
	 */
	public void deleteFeed(BinderFeed deletedFeed) {
		if (originalFeeds != null) {
			originalFeeds.remove(deletedFeed);
		}

		// find the feed in displayed list, remove it and update timestamp if find it.
		int cnt = super.getCount();
		for (int i = 0; i < cnt; i++) {
			DecoratedFeed df = super.getItem(i);
			if (df!=null && deletedFeed == df.getOriginalFeed()) {
				super.remove(df);
				super.updateTimeStamp();
				break;
			}
		}
	}

	/**
	 * Show more feeds from the local list. The feeds are inserted at the beginning of the displayed list.
	 */
	public void showMore() {
		int curShowingCount = super.getCount();
		int size = originalFeeds.size();
		long timeStamp = 0;
		long limitedTime = UserCapUtil.getBoardHistoryMax();
		boolean showLimited = false;
		int insertPos = 0;
		// Every feed is already examined. The limit is reported again only when the creation feed
		// itself is older than the limit.
		if (size <= loadedCount) {
			// no more feed locally
			if (size > 1) {
				BinderFeed boardCreationFeed = originalFeeds.get(0);
				if (isBeyondHistoryLimit(boardCreationFeed, limitedTime)) {
					timeStamp = UserCapUtil.getOriginalBoardHistoryMaxValue();
					if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
						mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(timeStamp/86400L);
					}
					if (MXUICustomizer.getUserActionExceededCallback()!=null) {
						MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(timeStamp);
					}
				}
			}
			return;
		}

		// Fewer than 30 unshown feeds remain, so this takes everything from index 0. The rising
		// insertPos keeps the inserted block in original order above the current rows.
		if (size < curShowingCount + 30) {
			for (int i = 0; i<size - curShowingCount; i++, loadedCount++) {
				BinderFeed feed = originalFeeds.get(i);
				if (isCreationFeedHidden(feed)) {
					continue;
				}

				// check if the feed is hidden by user capability
				if (isHiddenByHistoryLimit(feed, limitedTime)) {
					if (!showLimited) {
						long maxHistory = UserCapUtil.getOriginalBoardHistoryMaxValue();
						if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
							mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(maxHistory/86400L);
						}
						if (MXUICustomizer.getUserActionExceededCallback()!=null) {
							MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(maxHistory);
						}
						showLimited = true;
					}
					continue;
				}

				// check with start time stamp
				if (isBeyondHistoryLimit(feed, startTimeStamp)) {
					continue;
				}

				DecoratedFeed df = wrapFeed(feed);
				super.insert(df,insertPos++);
			}
		} else {
			for (int i = 0; i < 30; i++, loadedCount++) {
				// Example: 100 feeds with 30 shown reads indices 40 through 69.
				BinderFeed feed = originalFeeds.get(size - curShowingCount - 30+i);
				if (isCreationFeedHidden(feed)) {
					continue;
				}

				// check if the feed is hidden by user capability
				if (isHiddenByHistoryLimit(feed, limitedTime)) {
					timeStamp = UserCapUtil.getOriginalBoardHistoryMaxValue();
					if (!showLimited) {
						if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
							mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(timeStamp / 86400L);
						}
						if (MXUICustomizer.getUserActionExceededCallback()!=null) {
							MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(timeStamp);
						}
						showLimited = true;
					}
					continue;
				}

				// check with start time stamp
				if (isBeyondHistoryLimit(feed, startTimeStamp)) {
					continue;
				}

				DecoratedFeed df = wrapFeed(feed);
				super.insert(df,insertPos++);
			}
		}
		// Once the history limit hid something, the creation feed (type 100) is pinned on top.
		// Every feed is then marked loaded, so further paging stops.
		if (showLimited && loadedCount<size ) {
			BinderFeed feed = originalFeeds.get(0);
			if (feed.getType()==100) {
				super.insert(wrapFeed(feed),0);
			}
			loadedCount = originalFeeds.size();
		}

		// Update the time stamp at the end once
		super.updateTimeStamp();
	}

	private DecoratedFeed wrapFeed(BinderFeed feed) {
		return feed == mockUnreadMessageFeed ? DecoratedFeed.wrap(mockUnreadMessageFeed, 16):DecoratedFeed.wrap(feed);
	}
	
	public boolean isShown(int position) {
		boolean ret = false;
		if (position!=-1 && originalFeeds!=null) {
			int feedSize = originalFeeds.size();
			int display = getCount();
			ret = display>feedSize - position;
		}
		return ret;
	}

	public void showToPosition(int position) {
		if (position!=-1) {
			int curShowingCount = super.getCount();
			int size = originalFeeds.size();
			long timeStamp = 0;

			long limitedTime = UserCapUtil.getBoardHistoryMax();

			// The position is counted from the newest end, as getPosition() returns it.
			int showCount = position - curShowingCount;
			boolean showLimited = false;
			int insertPos = 0;
			for (int i = 0; i < showCount; i++, loadedCount++) {
				// Indices run from size - shown - showCount up to just below size - shown.
				DecoratedFeed feed = wrapFeed(originalFeeds.get(size - curShowingCount - showCount+i));
				if (isCreationFeedHidden(feed.getOriginalFeed())) {
					continue;
				}

				if (isHiddenByHistoryLimit(feed.getOriginalFeed(), limitedTime)) {
					timeStamp = UserCapUtil.getOriginalBoardHistoryMaxValue();
					if (!showLimited) {
						if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
							mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(timeStamp / 86400L);
						}
						if (MXUICustomizer.getUserActionExceededCallback()!=null) {
							MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(timeStamp);
						}
						showLimited = true;
					}
					continue;
				}

				// check with start time stamp
				if (isHiddenByHistoryLimit(feed.getOriginalFeed(),startTimeStamp)) {
					continue;
				}

				super.insert(feed, insertPos++);
			}
			if (showLimited && loadedCount<size ) {
				BinderFeed feed = originalFeeds.get(0);
				if (feed.getType()==100) {
					super.insert(wrapFeed(feed),0);
				}
				loadedCount = originalFeeds.size();
			}

			// Update the time stamp at the end once
			super.updateTimeStamp();
		}
	}

	/**
	 * Rebuild display list according to original feed list
	 */
	private void rebuildDisplayList() {
		super.clear();
		loadedCount = 0;
		super.updateTimeStamp();

		int size = originalFeeds.size();

		long timeStamp = 0;

		long limitedTime = UserCapUtil.getBoardHistoryMax();
		// With 30 or fewer feeds all are examined; otherwise only the newest 30.
		if (size > 0 && size < 31) {
			for (BinderFeed feed : originalFeeds) {
				loadedCount++;
				if (isCreationFeedHidden(feed)) {
					continue;
				}
				// If feed is beyond history limit of user cap, just don't display.
				if (isHiddenByHistoryLimit(feed, limitedTime)) {
					timeStamp = UserCapUtil.getOriginalBoardHistoryMaxValue();
					// historyLimitNotified is a field that is never cleared. Listeners hear about
					// the limit once per adapter across rebuilds, whereas showMore() uses a
					// per-call flag.
					if (!historyLimitNotified) {
						if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
							mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(timeStamp / 86400L);
						}
						if (MXUICustomizer.getUserActionExceededCallback()!=null) {
							MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(timeStamp);
						}
						historyLimitNotified = true;
					}
					continue;
				}
				// check with start time stamp
				if (isBeyondHistoryLimit(feed, startTimeStamp)) {
					continue;
				}

				super.add(wrapFeed(feed));
			}
		} else if (size > 30) {
			for (int i = size - 30; i < size; i++) {
				loadedCount++;
				BinderFeed feed = originalFeeds.get(i);
				if (isCreationFeedHidden(feed)) {
					continue;
				}
				if (isHiddenByHistoryLimit(feed, limitedTime)) {
					timeStamp = UserCapUtil.getOriginalBoardHistoryMaxValue();
					if (!historyLimitNotified) {
						if (mChatController != null && mChatController.getOnMessageHistoryBeyondPermissionEventListener() != null) {
							mChatController.getOnMessageHistoryBeyondPermissionEventListener().onEvent(timeStamp / 86400L);
						}
						if (MXUICustomizer.getUserActionExceededCallback()!=null) {
							MXUICustomizer.getUserActionExceededCallback().onChatHistoryExceeded(timeStamp);
						}
						historyLimitNotified = true;
					}
					continue;
				}

				// check with start time stamp
				if (isBeyondHistoryLimit(feed, startTimeStamp)) {
					continue;
				}
				super.add(wrapFeed(feed));
			}
		}

		if (historyLimitNotified && loadedCount<size ) {
			BinderFeed feed = originalFeeds.get(0);
			if (feed.getType()==100) {
				super.insert(wrapFeed(feed),0);
			}
			loadedCount = originalFeeds.size();
		}

		super.updateTimeStamp();
	}

	private boolean isCreationFeedHidden(BinderFeed feed) {
		if (feed.getType() == 100) {
			// check SDK settings to see if the creation feed should be displayed
			boolean enabled = true;
			if (mChatController!=null) {
				ChatConfig csf = mChatController.getChatConfig();
				if (csf!=null) {
					enabled = csf.isChatCreationFeedEnabled();
				}
			}
			return !enabled;
		}
		return false;
	}

	/**
	 * A limit of zero or less turns the check off. Feeds with no timestamp and the unread sentinel
	 * never count as beyond it.
	 */
	private boolean isBeyondHistoryLimit(BinderFeed feed, long limitedTime) {
		boolean ret = false;
		if (limitedTime > 0 && feed!=null && feed!=mockUnreadMessageFeed && feed.getTimestamp() > 0
				&& feed.getTimestamp() < limitedTime) {
			ret = true;
		}
		return ret;
	}

	private boolean isHiddenByHistoryLimit(BinderFeed feed, long limitedTime) {
		// the creation feed is still shown even if its time stamp is beyond the limit
		boolean ret = isBeyondHistoryLimit(feed, limitedTime) && feed.getType()!=100;
		return ret;
	}

	/**
	 * Also appends to originalFeeds, so the exist() check in addAll() sees feeds added earlier.
	 */
	@Override
	public void add(DecoratedFeed df) {
		if (df != null) {
			originalFeeds.add(df.getOriginalFeed());
		}
		super.add(df);
		super.updateTimeStamp();
	}

	/**
	 * Insert the unread marker after the last feed older than the given time stamp.
	 * If no feed is newer than the time stamp, nothing is inserted.
	 */
	private void insertUnreadMarker(long lastTimeStamp) {
		if (lastTimeStamp != 0) {
			//Check if the timestamp is beyond space history limit
			long limitedTime = UserCapUtil.getBoardHistoryMax();
			// The unread marker is never placed earlier than the history limit.
			if (limitedTime > lastTimeStamp) {
				lastTimeStamp = limitedTime;
			}
			int i;
			for (i=originalFeeds.size()-1;i>=0;i--) {
				BinderFeed feed = originalFeeds.get(i);
				if (feed == null || feed.getTimestamp() < lastTimeStamp) {
					break;
				}
			}
			// If the newest feed is already older than the time stamp, i equals size - 1 and no
			// marker is added. Example: 10 feeds, break at 6 puts the marker at index 7.
			if (i < originalFeeds.size() -1) {
				originalFeeds.add(i+1, mockUnreadMessageFeed);
			}
		}
	}

	/**
	 * Gets the unread feed index. 
	 * The index in return value is used by GUI.
	 * 
	 * @return the unread feed index
	 */
	public int getUnreadFeedIndex() {
		int i = originalFeeds.indexOf(mockUnreadMessageFeed);
		if (i >= 0) {
			// Converted to an index from the newest end. Example: 10 entries with the marker at 7
			// gives 2.
			i = originalFeeds.size() - originalFeeds.indexOf(mockUnreadMessageFeed) - 1;
		}
		return  i;
	}

	public int size() {
		return originalFeeds.size();
	}

	public int getOriginalIndex(DecoratedFeed feed) {
		return originalFeeds.indexOf(feed.getOriginalFeed());
	}

	/**
	 * update audio playing state of this feed.
	 * @param feed: the binder feed
	 * @param state the audio feed play state
     */
	public void updateFeedAudioState(BinderFeed feed, AudioFeedState state) {
		// find the feed in displayed list and update its audio state.
		int cnt = super.getCount();
		for (int i = 0; i < cnt; i++) {
			DecoratedFeed df = super.getItem(i);
			if (df!=null && feed == df.getOriginalFeed()) {
				df.setAudioState(state);
			}
		}
	}

	public List<BinderFeed> getFeeds() {
		// Returns a copy without the sentinel, so changing it leaves this adapter untouched.
		List<BinderFeed> feedList = new ArrayList<>();
		feedList.addAll(originalFeeds);
		// remove mockUnreadMessageFeed
		if (feedList.contains(mockUnreadMessageFeed)) {
			feedList.remove(mockUnreadMessageFeed);
		}
		return feedList;
	}


	public void removeEditFeedFromUI(DecoratedFeed editFeed) {
		remove(editFeed);
		notifyDataSetChanged();
	}

	public void resumeEditFeedToUI(BinderFeed editFeed) {
		int index = originalFeeds.indexOf(editFeed);
		if (index >= 0) {
			// Maps a full-list index into the displayed tail, which regains one row. Example: 50
			// feeds, 29 shown, index 45 becomes 45 - 20 = 25.
			int i = index - (originalFeeds.size() - (getCount() + 1));
			super.insert(wrapFeed(editFeed), i);
			super.updateTimeStamp();
		}
	}


	public void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}
}
