/*
 * Wraps a BinderFeed for a timeline list. At construction it maps the feed's raw type code to one
 * of the TYPE_ constants and decides whether the item shows a progress bar. The mapping reads the
 * feed's first page, its comments and its resource through the private helpers. The upload-state
 * checks later read the stored feedType and progressBar together with the resource status. wrap
 * with an explicit type and createDummyLoadingFeed overwrite feedType after construction, so the
 * given type replaces the resolved one; the loading item has a null feed.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DecoratedFeed {

	public static final int UNKNOWN = -1;

	public static final int TYPE_UNKNOWN = -1;

	public static final int TYPE_AUDIO = 0;

	public static final int TYPE_CHAT = 1;
	public static final int TYPE_PAGE_COMMENT = 2;
	public static final int TYPE_INFO = 3;
	public static final int TYPE_FILE = 4;
	public static final int TYPE_VIDEO = 5;
	public static final int TYPE_ANNOTATION = 6;

    public static final int TYPE_BOOKMARK = 7;
	public static final int TYPE_PAGE = 8;
	public static final int TYPE_MEET = 9;
	public static final int TYPE_EMAIL = 10;
	// for todo feed
	public static final int TYPE_TODO = 11;
	// for webdoc feed
	public static final int TYPE_WEB_DOC = 12;

    public static final int TYPE_DUMMY_FEED_LOADING = 13;
    //display beginning
    public static final int TYPE_BEGINNING = 14;
	
	public static final int TYPE_PAGE_AUDIO_COMMENT = 15;
    public static final int TYPE_UNREAD_MESSAGE_LINE = 16;
    public static final int TYPE_PIN = 17;
	public static final int TYPE_CALL = 19;
    public static final int TYPE_OPERATION_INFO = 18;

    public static final int TYPE_PENDING_INVITE = 20;
    public static final int TYPE_PENDING_REMOVE = 21;

    public static final int TYPE_SIGN = 22;
    public static final int TYPE_VIEWTOKEN = 23;

	public static final int SHOW_TIMESTAMP = 0;
	public static final int HIDE_TIMESTAMP = 1;

	private BinderFeed originalFeed;
	/**
	 * Starts at UNKNOWN (-1) until setTimeStamp stores SHOW_TIMESTAMP or HIDE_TIMESTAMP;
	 * needShowTimeStamp returns it unchanged.
	 */
	private int timeStamp = UNKNOWN;
	private Object tag = null;
	private int feedType;
	private AudioFeedState audioState;

	private boolean showingAttachment = false;
	/**
	 * Set only inside resolveFeedType; isFileUploading combines it with the local-feed test.
	 */
	private boolean progressBar = false;

	public DecoratedFeed(BinderFeed feed) {
		this.originalFeed = feed;
		resolveFeedType();
	}

	public BinderFeed getOriginalFeed() {
		return originalFeed;
	}

	public int getFeedType() {
		return feedType;
	}

	public boolean isMyself() {
		if (originalFeed != null && originalFeed.isSentFromMyself()) {
			return true;
		}
		return false;
	}

	public int needShowTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(int flag)
	{
		timeStamp = flag;
	}

	/**
	 * Starts at TYPE_UNKNOWN, which a null feed, or an unlisted code that is not a meet feed,
	 * keeps. progressBar is only ever set to true here and is never reset.
	 */
	private void resolveFeedType() {
		feedType = TYPE_UNKNOWN;
		if (originalFeed != null) {

			// resolve the type to timeline (raw feed type codes)
			int type = originalFeed.getType();
			switch (type) {
			case 100:
				// Code 100 depends on the enable_chat_beginning flag, so the same feed maps
				// differently when the flag changes.
				if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
					feedType = TYPE_BEGINNING;
				} else {
					feedType = TYPE_INFO;
				}
				break;
			case 101:
			case 104:
			case 250:
			case 500:
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 701:
			case 703:
                 feedType = TYPE_INFO;
                 break;
            case 102:
				// Code 102 becomes an audio item when its binder comment has media, otherwise a
				// plain chat.
				if (hasBinderCommentMedia()) {
					feedType = TYPE_AUDIO;
				} else {
					feedType = TYPE_CHAT;
				}
				break;
			case 200:
			case 201:
			case 240:
				// Codes 200 and 201 with create subtype 6 become info items and leave the switch
				// before any page checks; code 240 skips this test.
				if (type == 200 || type == 201){
					int subType = BinderFeedUtil.getFeedPageCreateSubType(originalFeed);
					if (subType == 6){
						feedType = TYPE_INFO;
						break;
					}
				}
				// Checks run in order and the first match wins: a playable first page gives video;
				// a non-image resource that is not pending gives file; first page type 60 gives
				// bookmark; type 20 gives web doc; anything else gives page. getFirstPageType
				// reads pages only for codes 200 and 240. So a 201 feed whose first page has type
				// 60 still ends as TYPE_PAGE.
				BinderPage page = originalFeed.getFirstPage();
				if (page != null && page.isPlayable()) {
					feedType = TYPE_VIDEO;
					progressBar = true;
				} else if (isFileFeed() && !isUploadPending()) {
					// file feed
					feedType = TYPE_FILE;
					progressBar = true;
				} else if (isBookmarkFeed(originalFeed)) {
					// Book mark feed
					feedType = TYPE_BOOKMARK;
				} else if (isWebDocFeed(originalFeed)) {
					// web doc feed
					feedType = TYPE_WEB_DOC;
				} else {
					// other Page feed
					feedType = TYPE_PAGE;
					// Plain page items get a progress bar when the first page type is 10 or 50, or
					// when the feed carries any resource.
					if (page != null
							&& (page.getType() == 10 || page
									.getType() == 50)) {
						progressBar = true;
					} else if(originalFeed.getResource() != null) {
						progressBar = true;
					}
				}
				break;
			case 230:
				feedType = TYPE_ANNOTATION;
				break;
			case 260:
				// Code 260 splits on whether the page comment has media.
				if (hasPageCommentMedia()) {
					feedType = TYPE_PAGE_AUDIO_COMMENT;
				} else {
					feedType = TYPE_PAGE_COMMENT;
				}
				break;
			case 270:
				feedType = TYPE_FILE;
				break;
            case 271:
            case 272:
            case 700:
            case 702:
                 feedType = TYPE_OPERATION_INFO;
                break;
			case 300:
				// email feed
				feedType = TYPE_EMAIL;
				break;
			case 600:
			case 601:
			case 602:
			case 603:
			case 604:
			case 605:
			case 606:
			case 607:
			case 608:
			case 609:
			case 610:
				// todo feed
				feedType = TYPE_TODO;
				break;
            case 900:
                feedType = TYPE_PIN;
                break;
            case 1000:
            case 1010:
                feedType = TYPE_CALL;
                break;
            case 1100:
                feedType = TYPE_PENDING_INVITE;
                break;
            case 1110:
                feedType = TYPE_PENDING_REMOVE;
                break;
            case 1200:
            case 1201:
            case 1202:
                feedType = TYPE_SIGN;
                break;
            case 1210:
            case 1211:
                feedType = TYPE_VIEWTOKEN;
                break;
			default:
                 // Unlisted codes become TYPE_MEET only when the feed reports itself as a meet
                 // feed; otherwise they stay TYPE_UNKNOWN.
                 if (originalFeed.isMeetFeed()) {
                     // meet feed
                     feedType = TYPE_MEET;
                 }
				break;
			}
		}
	}

	public boolean hasProgressBar() {
		return progressBar;
	}

	private boolean isBookmarkFeed(BinderFeed feed) {
		if (getFirstPageType(feed) == 60) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isWebDocFeed(BinderFeed feed) {
		if (getFirstPageType(feed) == 20) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Defaults to 1, which matches neither the bookmark test (60) nor the web-doc test (20), when
	 * the feed is null, its code is not 200 or 240, or it has no first page.
	 */
	private int getFirstPageType(BinderFeed feed) {
		int pageType = 1;
		if (feed != null
				&& (200 == feed.getType() || 240 == feed
						.getType())) {
			BinderPage firstPage = feed.getFirstPage();
			if (firstPage != null) {
				pageType = firstPage.getType();
			}
		}
		return pageType;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Attachment state is kept only for email items; for other types the getter gives false and
	 * the setter stores false whatever it is passed.
	 */
	public boolean isShowingAttachment() {
		if (feedType == TYPE_EMAIL) {
			return this.showingAttachment;
		} else {
			return false;
		}
	}

	public void setShowingAttachment(boolean bShowing) {
		if (feedType == TYPE_EMAIL) {
			this.showingAttachment = bShowing;
		} else {
			this.showingAttachment = false;
		}
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isFlattenedFeed() {
		boolean isFlattenedFeed = false;
		BinderResource bResource = null;
		if (originalFeed != null) {
			bResource = originalFeed.getResource();
			if (bResource != null) {
				String extension = null;
				String resName = bResource.getName();
				if (resName != null && resName.length() > 0) {
					int i = resName.lastIndexOf(".");
					if (i > -1 && i < resName.length() - 1) {
						extension = resName.substring(i + 1);
					}
				}
				isFlattenedFeed = false;
				if (!MimeUtil.isImageFile(extension)
						&& MimeUtil.isSupportFiletypeInBelrazoPageResource(extension)) {
				}
			}
		}

		return isFlattenedFeed;
	}

	/**
	 * Reads originalFeed without a null check, so it must not be called on the dummy loading item.
	 * No resource gives false. A resource with an empty name counts as a file because its
	 * extension stays null. Otherwise the lower-cased extension decides, and only an extension
	 * that MimeUtil reports as an image gives false.
	 */
	public boolean isFileFeed() {
		boolean fileFeed = false;
		BinderResource bResource = originalFeed.getResource();
		if (bResource != null) {
			String extension = null;
			String resName = bResource.getName();
			if (!TextUtils.isEmpty(resName)) {
				extension = MimeUtil.getExtension(resName).toLowerCase();
			}
            fileFeed = !(extension != null && MimeUtil.isImageFile(extension));
		}
		return fileFeed;
	}

	private boolean hasBinderCommentMedia() {
		boolean result = false;
		if (originalFeed != null) {
			BinderComment c = originalFeed.getBinderComment();
			if (c != null && c.hasMedia()) {
				result = true;
			}
		}
		return result;
	}

	private boolean hasPageCommentMedia() {
		boolean result = false;
		if (originalFeed != null) {
			BinderComment c = originalFeed.getPageComment();
			if (c != null && c.hasMedia()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Only page and video items qualify, and only when their first page has type 70.
	 */
	public boolean isBelrazoNote() {
		if (TYPE_PAGE == feedType || TYPE_VIDEO == feedType) {
			BinderPage bPage = originalFeed.getFirstPage();
			if (bPage != null && 70 == bPage.getType()) {
				return true;
			}
		}
		return false;
	}

    public boolean isChatFeed() {
        return TYPE_CHAT == feedType;
    }

    public boolean isPageFeed() {
        return TYPE_PAGE == feedType;
    }

	// build a dummy feed for "load more" function
	public static DecoratedFeed createDummyLoadingFeed() {
		// The null feed leaves resolveFeedType at TYPE_UNKNOWN before the type is overwritten;
		// methods that dereference the feed must not be used on this item.
		DecoratedFeed loadingFeed = new DecoratedFeed(null);
		loadingFeed.feedType = TYPE_DUMMY_FEED_LOADING;
		return loadingFeed;
	}

	/**
	 * A null feed counts as not local.
	 */
	private boolean isLocalFeed() {
		return (originalFeed != null) ? !originalFeed.isServerFeed() : false;
	}

	public int getOriginalFeedType() {
		return (originalFeed == null) ? 0 : originalFeed.getType();
	}

	public boolean isDeleted() {
		// A missing feed counts as deleted; otherwise only raw code 603 does, and resolveFeedType
		// maps that same code to TYPE_TODO.
		return (originalFeed == null) ? true : (originalFeed.getType() == 603);
	}
	public AudioFeedState getAudioState() {
		return audioState;
	}

	public void setAudioState(AudioFeedState audioState) {
		this.audioState = audioState;
	}

	public static DecoratedFeed wrap(BinderFeed feed) {
		return new DecoratedFeed(feed);
	}

	/**
	 * The explicit type replaces the resolved one, but progressBar keeps whatever resolveFeedType
	 * set for the feed's real code.
	 */
	public static DecoratedFeed wrap(BinderFeed feed, int feedType) {
		DecoratedFeed decoratedFeed = new DecoratedFeed(feed);
		decoratedFeed.feedType = feedType;
		return decoratedFeed;
		
	}

	/**
	 * A null list gives an empty list; each element, even a null one, is wrapped in order.
	 */
	public static List<DecoratedFeed> wrap(List<BinderFeed> feeds) {
		List<DecoratedFeed> wrapped = new ArrayList<DecoratedFeed>();
		if (feeds != null) {
			for (BinderFeed f : feeds) {
				wrapped.add(wrap(f));
			}
		}
		return wrapped;
	}

	/**
	 * A resource counts only when it is present and has a non-empty id; every upload check below
	 * treats a resource with a null or empty id as absent.
	 */
	public boolean hasResource() {
		BinderResource resource = getOriginalFeed().getResource();
		if (resource != null) {
			if (resource != null
					&& StringUtils.isEmpty(resource.getId()) == false) {
				return true;
			}
		}
		return false;
	}

	private boolean isUploadProblem() {
		return isUploadFailed() || isUploadPending() || isUnsupportedFile();
	}

	// resource status 40: upload failed
	private boolean isUploadFailed() {
		return (hasResource() && getOriginalFeed().getResource().getStatus() == 40);
	}

	// resource status 30: upload pending
	private boolean isUploadPending() {

		// With no resource this returns true. So resolveFeedType chooses TYPE_FILE only when the
		// resource has an id and its status is not 30.
		return (!hasResource() || (getOriginalFeed().getResource().getStatus() == 30));
	}

	// zip files and resource status 50 are treated as unsupported
	private boolean isUnsupportedFile() {
		// Starts true, so a feed without a resource is reported unsupported. With a resource, .zip
		// anywhere in the lower-cased name makes it unsupported (for example Backup.ZIP or
		// a.zip.txt), and so does status 50.
		boolean unsupport = true;
		if (hasResource()) {
			String resName = getOriginalFeed().getResource().getName();
			unsupport = (resName != null && resName.toLowerCase().indexOf(".zip") != -1)
					|| (getOriginalFeed().getResource().getStatus() == 50);
		}
		return unsupport;
	}

	public boolean isProgressDone() {
		// Server feeds are always done. A local feed with a resource is done only when its upload
		// hit a problem: failed, pending or unsupported. Without a resource it falls to
		// isUploadSettled, which for a local feed reduces to not progressBar. Example: a local 240
		// page feed whose first page has type 10 and no resource gets progressBar true, so it is
		// not done.
		if (getOriginalFeed().isServerFeed()) {
			return true;
		} else if (hasResource()) {
			return isUploadProblem();
		} else {
			return isUploadSettled();
		}
	}

    // whether the chat item has reached the end of the uploading progress.
	private boolean isUploadSettled() {
		// Without a resource, settled means no local upload is in progress; with one, statuses 10,
		// 20, 30 and 40 count as settled and any other status does not.
		boolean isSettled = true;
		if (!hasResource()) {
			isSettled = !isFileUploading();
		} else {
			int status = getOriginalFeed().getResource().getStatus();
			isSettled = status == 10
					|| status == 20
					|| status == 30
					|| status == 40;
		}

		return isSettled;

	}

	public boolean isFileUploading() {
		// True only for a non-null, non-server feed whose resolved type set progressBar.
		return (progressBar && isLocalFeed());
	}
}
