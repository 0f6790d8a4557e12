/*
 * Runs the chat screen for one binder. It ties a feeds interactor, a binder interactor and a
 * file/folder interactor to a ChatView, turns their callbacks into list, member, typing and
 * pending-count updates, and turns user actions into interactor calls: sending, editing and
 * deleting messages, copying, sharing, downloading, meets and bot postbacks. initialize must run
 * before onViewCreate, which starts the binder load. onBinderLoadSuccess then subscribes to feeds,
 * members, bots and signature files. Copy and share requests keep their subject in fields until
 * the matching event-bus event or callback arrives, and cleanup tears all of this down. Bot
 * postbacks build a Gson JSON body in an AsyncTask and post it through OkHttp.
 */
package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Implements several callback interfaces so this one object receives feed, binder and
 * signature-file events as well as view requests. mView comes from MvpPresenterBase and is null
 * while no view is attached, which is why most callbacks check it before use.
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder> implements BinderFeedsInteractor.OnBinderFeedCallback, BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback, BinderChatProvider, ChatPresenter, PageElementsDataProvider {
    private static final String LOG_TAG = ChatPresenterImpl.class.getSimpleName();

    /**
     * Binder handed to initialize. The query methods (isOwner, canWrite, isExternal, getBinderId)
     * return false or null while it is null.
     */
    private UserBinder binder;
    /**
     * Looked up in onViewCreate by binder id. While it is null, the handle* methods report the
     * action as not handled and handleChatDeleted uses its own navigation.
     */
    private ChatControllerImpl chatController;
    /**
     * Carries only the binder id set in initialize. It is shared with the feeds and file/folder
     * interactors and is read for pending invites and the owner name.
     */
    private BinderObject binderObject;
    private BinderFeedsInteractor feedsInteractor;
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderTodo forwardTodo = null;
    /**
     * Feed whose file or resource is to be copied. It is consumed by ACTION_COPY_FEED_RESOURCE_TO
     * and cleared by that copy's callbacks, by a null target, or by cleanup.
     */
    private BinderFeed copiedFeed = null;
    /**
     * Resource whose public link was last fetched for sharing. A later invite event of type 2
     * emails its link, then clears it.
     */
    private BinderResource publicViewResource = null;
    /**
     * File whose public link was requested for sharing. A later invite event of type 1 emails its
     * link, then clears it.
     */
    private BinderFile publicViewFile = null;
    /**
     * Pages waiting for ACTION_COPY_PAGE_TO. Cleared after the copy finishes, when the event has
     * no target binder, and in cleanup.
     */
    private List<BinderPage> copiedPages = null;
    /**
     * Replaced whole by the subscribeSignatureFiles result, then changed in place by the create,
     * update and delete signature callbacks.
     */
    private List<SignatureFile> signatureFiles;
    /**
     * Subset of signatureFiles that wait on the current user. It is created lazily and then
     * cleared and refilled by updatePendingDocuments.
     */
    private List<SignatureFile> pendingSignatureFiles;
    /**
     * Atomic because getPageElements can read it on a worker thread while the interactor callback
     * writes it on another thread.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<List<BinderPageElement>>();

    /**
     * Package-private factory used by initialize, so a subclass in this package can supply a
     * different feeds interactor.
     */
    BinderFeedsInteractor createFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    /**
     * Registers on the bus first so onSubscribeEvent can receive copy and share events; cleanup
     * unregisters. Only the feeds interactor is initialized here, with this presenter as its feed
     * callback. The other two interactors are only created here and are initialized in
     * onViewCreate.
     */
    @Override
    public void initialize(UserBinder data) {
        BusProvider.getInstance().register(this);
        this.binder = data;

        feedsInteractor = createFeedsInteractor();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        feedsInteractor.init(binderObject, this);

        binderInteractor = createBinderInteractor();
        fileFolderInteractor = createFileFolderInteractor();
    }

    /**
     * Stores the feed until the copy-to event arrives with a target binder and an optional folder.
     */
    @Override
    public void setCopiedFeed(BinderFeed feed) {
        this.copiedFeed = feed;
    }

    @Override
    public void setCopiedPages(List<BinderPage> pages) {
        this.copiedPages = pages;
    }

    /////////////////////////////////////////////////
    // Callbacks for BinderFeedsInteractor
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        // Pushes new feeds to the view and refreshes the pending-invite count. It then marks the
        // binder read at most once, and only when at least one new feed came from someone else.
        Log.d(LOG_TAG, "onBinderFeedsCreated()");
        if (mView != null) {
            mView.notifyItemsAdded(feeds);
            updatePendingInvites();
        }

        // A null or empty list has no foreign feed to react to.
        if (feeds == null || feeds.size() <= 0) {
            return;
        }
        // Example: feeds [mine, other, other] skip the first, clear unread at the second, then
        // stop. A list made only of the user's own feeds leaves the unread state alone.
        for (BinderFeed feed : feeds) {
            if (feed.isSentFromMyself()) {
                continue;
            }
            clearUnreadMessages();
            break;
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        Log.d(LOG_TAG, "onBinderFeedsUpdated()");
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
            updatePendingInvites();
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        Log.d(LOG_TAG, "onBinderFeedsDeleted()");
        if (mView != null) {
            mView.notifyItemsDeleted(feeds);
        }
    }
    /////////////////////////////////////////////////

    @Override
    public void cleanup() {
        // Cleans up each interactor and sets it to null, so later calls that check for null do
        // nothing. It then drops pending copy and share state and page elements, and unregisters
        // from the bus, undoing initialize.
        super.cleanup();

        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        copiedFeed = null;
        copiedPages = null;
        publicViewResource = null;
        publicViewFile = null;
        pageElements.set(null);
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Needs initialize to have run, because binderInteractor and fileFolderInteractor are used
     * here without null checks.
     */
    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);

        // The progress shown here is hidden by onBinderLoadSuccess.
        showProgress();
        binderInteractor.init(this);
        fileFolderInteractor.init(binderObject, null, this);
        // The load result comes back through onBinderLoadSuccess or onBinderLoadFailed, which
        // start the subscriptions or reset the pending-invite count.
        binderInteractor.load(binder, null);

        // The cast assumes any registered object is a ChatControllerImpl. No entry leaves
        // chatController null, and the handle* methods then return false.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
    }

    /**
     * Maps the feed's numeric type to a localized system-message string. For some types it also
     * uses the status, the page-create sub type or the users involved. Unlisted types give an
     * empty string. Types 200 and 201 give null unless the sub type is 6, which picks
     * preview-failure text, with the resource name when it has one.
     */
    @Override
    public String getFeedContentText(BinderFeed feed) {
        final int type = feed.getType();
        String info = null;
        if (type == 200 || type == 201) {
            final int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
            if (subType == 6) {
                final BinderResource res = feed.getResource();
                if (res != null && !TextUtils.isEmpty(res.getName())) {
                    info = ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, res.getName());
                } else {
                    info = ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                }
            }
        } else if (type == 500) {
            final BinderMember actorUser = feed.getActor();
            final BinderMember effectUser = feed.getEffectedUser();
            // Invite text only when actor and effected user both exist and differ. A user acting
            // on themselves, or a missing member, reads as joined.
            if (actorUser != null && effectUser != null && !StringUtils.equals(actorUser.getUserId(), effectUser.getUserId())) {
                List<String> effectUserNameArray = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                // Effected users' full names are joined with comma and space, so two users give
                // "A, B" in the invite text.
                info = ApplicationDelegate.getString(R.string.invited_to_join, StringUtils.join(effectUserNameArray, ", "), BinderUtil.getDisplayTitle(binder));
            } else {
                info = ApplicationDelegate.getString(R.string.joined);
            }

        } else if (type == 501) {
            info = ApplicationDelegate.getString(R.string.left, BinderUtil.getDisplayTitle(binder));
        } else if (type == 502) {
            final String name = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            // Uses the raw binder name here, not the display title. An empty name or a default
            // title such as Chat or New Chat, compared case-insensitively, falls back to the
            // generic join-this-conversation text.
            String displayTitle = binder.getName();
            if (binder.isConversation()) {
                info = ApplicationDelegate.getString(R.string.stared_a_chat_with, name);
            } else if (!StringUtils.isEmpty(displayTitle) && !"Conversation".equalsIgnoreCase(displayTitle) && !"Chat".equalsIgnoreCase(displayTitle) && !"New Chat".equalsIgnoreCase(displayTitle)) {
                info = ApplicationDelegate.getString(R.string.invited_to_join, name, displayTitle);
            } else {
                info = ApplicationDelegate.getString(R.string.invited_to_join_this_conversation, name);
            }
        } else if (type == 503) {
            info = ApplicationDelegate.getString(R.string.declined_to_join);
        } else if (type == 504) {
            info = ApplicationDelegate.getString(R.string.cancelled_the_invitation_to, BinderFeedUtil.getEffectUserName(feed));
        } else if (type == 505) {
            if (binder.isConversation()) {
                info = ApplicationDelegate.getString(R.string.removed_from_this_conversation, BinderFeedUtil.getEffectUserName(feed));
            } else {
                info = ApplicationDelegate.getString(R.string.removed_from, BinderFeedUtil.getEffectUserName(feed), BinderUtil.getDisplayTitle(binder));
            }
        } else if (type == 506) {
            BinderMember effectuser = feed.getEffectedUser();
            if (effectuser != null) {
                if (effectuser.isViewer()) {
                    info = ApplicationDelegate.getString(R.string.changed_role_to_viewer, BinderFeedUtil.getEffectUserName(feed));
                } else if (effectuser.isEditor()) {
                    // An editor who is also a delegate gets the delegate text instead of the
                    // editor text. A role that is neither viewer nor editor gets the generic roles
                    // text.
                    info = ApplicationDelegate.getString(effectuser.isDelegate() ? R.string.make_delegate_feed : R.string.changed_role_to_editor, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    info = ApplicationDelegate.getString(R.string.changed_roles, BinderFeedUtil.getEffectUserName(feed));
                }
            } else {
                info = ApplicationDelegate.getString(R.string.changed_roles, BinderFeedUtil.getEffectUserName(feed));
            }
        } else if (type == 250) {
            // Collects every file name on the feed. With no files the joined name argument is an
            // empty string.
            List<BinderFile> files = feed.getFiles();
            List<String> names = new ArrayList<String>();
            if (files != null && !files.isEmpty()) {
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
            }
            info = ApplicationDelegate.getString(R.string.feed_pages_delete, "", StringUtils.join(names, ", "));
        } else if (type == 101) {
            info = ApplicationDelegate.getString(R.string.renamed_this_binder_to, feed.getBinderName());
        } else if (type == 100) {
            info = ApplicationDelegate.getString(R.string.created_this_topic);
        } else if (type == 240) {
            // A count above one uses the plural text with the number. Zero or one uses the
            // single-page text.
            if (feed.getPageCount() > 1) {
                info = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
            } else {
                info = ApplicationDelegate.getString(R.string.viewed_a_page);
            }
        } else if (type == 700) {
            String foldername = feed.getFolderName();
            if (!TextUtils.isEmpty(foldername)) {
                info = ApplicationDelegate.getString(R.string.created_a_folder_, foldername);
            } else {
                info = ApplicationDelegate.getString(R.string.created_a_folder);
            }
        } else if (type == 701) {
            final String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.renamed_a_folder_to, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.renamed_a_folder);
            }
        } else if (type == 702) {
            final String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.recycled_a_folder_, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.recycled_a_folder, folderName);
            }
        } else if (type == 703) {
            final String folderName = feed.getFolderName();
            if (!TextUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.deleted_a_folder_, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.deleted_a_folder, folderName);
            }
        } else if (type == 270) {
            final String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                info = ApplicationDelegate.getString(R.string.renamed_a_file_, fileName);
            } else {
                info = ApplicationDelegate.getString(R.string.renamed_a_file);
            }
        } else if (type == 271) {
            final String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                info = ApplicationDelegate.getString(R.string.recycled_a_file_, fileName);
            } else {
                info = ApplicationDelegate.getString(R.string.recycled_a_file);
            }
        } else if (type == 272) {
            final String fileName = feed.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                info = ApplicationDelegate.getString(R.string.moved_a_file_, fileName);
            } else {
                info = ApplicationDelegate.getString(R.string.moved_a_file);
            }
        } else if (type == 1110) {
            final String actorName = BinderFeedUtil.getActorName(feed);
            final String effectorName = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            final BinderMember delegate = feed.getDelegate();
            String delegateName = null;
            if (delegate != null) {
                delegateName = UserNameUtil.getActorFullName(delegate);
            }
            if (StringUtils.isEmpty(delegateName)) {
                delegateName = "";
            }
            // Status 10, 20 and 30 pick the waiting, approved and rejected texts; any other status
            // gives an empty string. The delegate name was set to empty above, so a missing
            // delegate still fills its format slot.
            final int status = feed.getStatus();
            switch (status) {
                case 10:
                    info = ApplicationDelegate.getString(R.string.FR_remove_waiting_approval, actorName, effectorName, BinderUtil.getDisplayTitle(binder));
                    break;
                case 20:
                    info = ApplicationDelegate.getString(R.string.FR_remove_approved, actorName, effectorName, BinderUtil.getDisplayTitle(binder), delegateName);
                    break;
                case 30:
                    info = ApplicationDelegate.getString(R.string.FR_remove_rejected, actorName, effectorName, BinderUtil.getDisplayTitle(binder), delegateName);
                    break;
                default:
                    info = "";
                    break;
            }
        } else if (type == 1100) {
            final String actorName = BinderFeedUtil.getActorName(feed);
            final String effectorName = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
            final BinderMember delegate = feed.getDelegate();
            String delegateName = null;
            if (delegate != null) {
                delegateName = UserNameUtil.getActorFullName(delegate);
            }
            if (StringUtils.isEmpty(delegateName)) {
                delegateName = "";
            }
            // Same status mapping as the branch above, using the invite texts instead of the
            // remove texts.
            final int status = feed.getStatus();
            switch (status) {
                case 10:
                    info = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, actorName, effectorName, BinderUtil.getDisplayTitle(binder));
                    break;
                case 20:
                    info = ApplicationDelegate.getString(R.string.FR_invite_approved, actorName, effectorName, BinderUtil.getDisplayTitle(binder), delegateName);
                    break;
                case 30:
                    info = ApplicationDelegate.getString(R.string.FR_invite_rejected, actorName, effectorName, BinderUtil.getDisplayTitle(binder), delegateName);
                    break;
                default:
                    info = "";
                    break;
            }
        } else if (type == 1210) {
            // A bot user whose login type is 100 gets the bot wording. Any other login type, or no
            // bot user at all, gets the integration wording.
            BinderMember member = feed.getBotUser();

            if (member != null && member.getLoginType() == 100)
                info = ApplicationDelegate.getString(R.string.feed_bot_create, "");
            else
                info = ApplicationDelegate.getString(R.string.feed_integration_create, "");
        } else if (type == 1211) {

            BinderMember member = feed.getBotUser();

            if (member != null && member.getLoginType() == 100)
                info = ApplicationDelegate.getString(R.string.feed_bot_delete, "");
            else
                info = ApplicationDelegate.getString(R.string.feed_integration_delete, "");

        } else if (type == 701) {
            final String folderName = feed.getFolderName();
            if (!StringUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.renamed_a_folder_to, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.renamed_a_folder);
            }
        } else if (type == 703) {
            final String folderName = feed.getFolderName();
            if (!StringUtils.isEmpty(folderName)) {
                info = ApplicationDelegate.getString(R.string.deleted_a_folder_, folderName);
            } else {
                info = ApplicationDelegate.getString(R.string.deleted_a_folder, folderName);
            }
        } else if (type == 104) {
            // A feature flag decides whether the removed message reads as recalled or as deleted.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                info = ApplicationDelegate.getString(R.string.Recall_a_message);
            } else {
                info = ApplicationDelegate.getString(R.string.deleted_a_message);
            }
        } else {
            info = "";
        }
        return info;
    }

    /**
     * Annotation needs a binder whose access type is neither 0 nor 100, and a first page on the
     * feed. BinderPageUtil then decides for that page. Anything else returns false.
     */
    @Override
    public boolean canAnnotate(BinderFeed feed) {
        boolean annotationEnabled = false;
        if (binder != null && binder.getAccessType() != 0 && binder.getAccessType() != 100) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                annotationEnabled = BinderPageUtil.isAnnotationAvailable(page);
            }
        }
        return annotationEnabled;
    }

    /**
     * The owner name comes from binderObject and becomes empty when unset. The start date is the
     * feed timestamp formatted with day and year.
     */
    @Override
    public String getBinderDescription(BinderFeed feed) {
        String binderOwner = null;
        if (binderObject.getOwner() != null) {
            binderOwner = binderObject.getOwner().getName();
        }
        String strStartTime = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), feed.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by, TextUtils.isEmpty(binderOwner) ? "" : binderOwner, strStartTime);
    }

    /**
     * Sends the typing signal without waiting for it: both callback branches ignore the outcome.
     */
    @Override
    public void sendTypeIndication() {
        if (null != binderInteractor) {
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {

                }


                @Override
                public void onError(int errorCode, String message) {

                }


            });
        }
    }

    @Override
    public void setSendNotificationOff(boolean offMessageFlag) {
        if (null != binderInteractor) {
            binderInteractor.setSendNotificationOff(offMessageFlag);
        }
    }

    @Override
    public void createBinderTodoWithMessage(String message) {
        createTodo(message, null);
    }

    /**
     * Uses a fresh import interactor for each URL. Success is ignored and errors are only logged.
     * uploadOpenInFiles calls this for web links, passing the URL itself as the default name.
     */
    @Override
    public void createUrlFile(String url, BinderFolder inFolder, String defaultName) {
        FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        fileImportInteractor.createUrlFile(inFolder, url, defaultName, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile response) {
            }


            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }

        });
    }

    /**
     * Runs every BBCode filter entry over the text before sending. sourceText carries the original
     * text only when filtering changed it; an unchanged text sends null as source.
     */
    @Override
    public void createCommentOffline(String content, String attachmentPath, long audioDuration, String uuid) {
        if (feedsInteractor != null) {
            String sourceText = content;
            Map<String, String> bbCodeMaps = BBCodeMaps.getFilterMap();
            // replaceAll treats each key as a regular expression. Entries apply in map iteration
            // order, so one replacement can change what a later pattern matches.
            for (Map.Entry<String, String> entry : bbCodeMaps.entrySet()) {
                content = content.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (content.equals(sourceText)) {
                sourceText = null;
            }
            feedsInteractor.sendTextMessage(content, sourceText, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                }


                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }

            });
        }
    }

    /**
     * Same filtering as createCommentOffline, but an unchanged text passes an empty string as
     * source instead of null.
     */
    @Override
    public void updateCommentOffline(@NonNull BinderFeed feed, String newText) {
        if (feedsInteractor != null) {
            String sourceText = newText;
            Map<String, String> bbCodeMaps = BBCodeMaps.getFilterMap();
            for (Map.Entry<String, String> entry : bbCodeMaps.entrySet()) {
                newText = newText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (newText.equals(sourceText)) {
                sourceText = "";
            }
            feedsInteractor.updateTextMessage(feed, newText, sourceText, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void setForwardTodo(BinderTodo todo) {
        this.forwardTodo = todo;
    }

    /**
     * Completes copy and share flows that the user started earlier. Each case reads its target
     * from the event and its subject from a field set before the event was posted.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_COPY_TODO_TO: {
                UserBinder targetUserBinder = (UserBinder) event.getSource();
                Log.d(LOG_TAG, "todo copy to binder: {}", targetUserBinder != null ? targetUserBinder.getName() : null);
                if (forwardTodo != null && targetUserBinder != null) {
                    showProgress();
                    TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                    todoProfileInteractor.init(forwardTodo, null);
                    todoProfileInteractor.copyTodo(targetUserBinder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            forwardTodo = null;
                            hideProgress();
                        }


                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "copyTodo errorCode = {}, message = {}", errorCode, message);
                            forwardTodo = null;
                            hideProgress();
                        }
                    });
                }

            }
            break;

            case ActionEvent.ACTION_COPY_CHAT_TO: {
                // The text to copy comes from the "data" string in the event's Bundle tag. A
                // missing tag or empty text skips the copy.
                UserBinder targetUserBinder = (UserBinder) event.getSource();
                String copiedContent = null;
                final Bundle tag = (Bundle) event.getTag();
                if (tag != null) {
                    copiedContent = tag.getString("data");
                }

                if (!TextUtils.isEmpty(copiedContent)) {
                    Log.d(LOG_TAG, "chat copy \"{}\" to binder {}:", copiedContent, targetUserBinder.getName());
                    // This local binderObject hides the field and points at the target binder, not
                    // the current one.
                    BinderObject binderObject = new BinderObject();
                    binderObject.setObjectId(targetUserBinder.getBinderId());

                    // A separate binder interactor loads the target, and a feeds interactor with
                    // no feed callback forwards the text into it. The binder interactor is cleaned
                    // up right after the forward starts, without waiting for the forward's
                    // callback.
                    BinderInteractor targetBinderInteractor = new BinderInteractorImpl();
                    targetBinderInteractor.init(null);
                    targetBinderInteractor.load(targetUserBinder.getBinderId(), null);
                    BinderFeedsInteractor targetFeedsInteractor = new BinderFeedsInteractorImpl();
                    targetFeedsInteractor.init(binderObject, null);
                    showProgress();
                    targetFeedsInteractor.forwardTextMessage(copiedContent, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            hideProgress();
                        }


                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, message);
                            hideProgress();
                        }
                    });
                    targetBinderInteractor.cleanup();
                }
            }
            break;


            // Runs only with pages stored by setCopiedPages. The target folder arrives as a
            // parceled BinderFolderVO in the event arguments, and null means no folder.
            case ActionEvent.ACTION_COPY_PAGE_TO: {
                if (binderObject != null && copiedPages != null) {
                    final BinderFolderVO f = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    final BinderFolder folder;
                    if (f != null) {
                        folder = f.toBinderFolder();
                    } else {
                        folder = null;
                    }
                    // A missing target binder drops the pending pages and ends the case.
                    final UserBinder binder = (UserBinder) event.getSource();
                    if (binder == null) {
                        this.copiedPages = null;
                        break;
                    }

                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);
                    // Both outcomes clear copiedPages. On success the view also learns whether the
                    // target is the binder already open.
                    interactor.copyPages(copiedPages, binder, folder, true, false, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            if (mView != null) {
                                mView.onCopyFeedResourceSuccess(binder, isCurrentBinder(binder));
                            }
                            copiedPages = null;
                        }


                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "copyPages errorCode = {}, message = {}", errorCode, message);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            copiedPages = null;
                        }
                    });
                }
            }
            break;

            // A feed that holds a file is copied as that file through fileFolderInteractor. Other
            // feeds go through copyFeedResource. Every path clears copiedFeed in its callback.
            case ActionEvent.ACTION_COPY_FEED_RESOURCE_TO: {
                if (feedsInteractor == null || copiedFeed == null) {
                    break;
                }
                final BinderFolderVO f = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                final BinderFolder folder;
                if (f != null) {
                    folder = f.toBinderFolder();
                } else {
                    folder = null;
                }
                final UserBinder binder = (UserBinder) event.getSource();
                if (binder == null) {
                    this.copiedFeed = null;
                    break;
                }

                // The file branch needs fileFolderInteractor. Without it, a file feed uses the
                // generic copy below.
                BinderFile copiedFile = copiedFeed.getFile();
                if (copiedFile != null && fileFolderInteractor != null) {
                    List<BinderFile> files = new ArrayList<BinderFile>();
                    files.add(copiedFile);
                    fileFolderInteractor.copyFiles(files, binder, folder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (mView != null) {
                                mView.onCopyFeedResourceSuccess(binder, isCurrentBinder(binder));
                            }
                            copiedFeed = null;
                        }


                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            copiedFeed = null;
                        }
                    });

                    // Leaves the case so a file feed is copied only once.
                    break;
                }

                feedsInteractor.copyFeedResource(copiedFeed, binder, folder, new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        if (mView != null) {
                            mView.onCopyFeedResourceSuccess(binder, isCurrentBinder(binder));
                        }
                        copiedFeed = null;
                    }


                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onCopyFeedResourceFailed();
                        }
                        copiedFeed = null;
                    }

                });

            }
            break;

            // Only requests whose REQUEST_FROM is "CHAT" trigger the add-page action in the view.
            case ActionEvent.ACTION_ADD_BUTTON_CLICKED: {
                Bundle data = event.getArguments();
                if (data != null) {
                    String fromWhere = data.getString("REQUEST_FROM");
                    if ("CHAT".equals(fromWhere)) {
                        if (mView != null) {
                            mView.addPageButtonClicked();
                        }
                    }
                }
            }
            // falls through to the next case

            case ActionEvent.ACTION_SCROLL_TO_FEED: {
                // The source must be the feed to scroll to. A null source or a missing view does
                // nothing.
                BinderFeed feed = (BinderFeed) event.getSource();

                if (feed != null && mView != null) {
                    mView.scrollToFeed(feed);
                }
            }
            break;

            // Turns the picked contacts into email addresses; a null list gives no invitees. Type
            // 2 emails the link of publicViewResource through the binder interactor. Type 1 emails
            // the link of publicViewFile through a new file/folder interactor. Other types send
            // nothing.
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK: {
                int type = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo<?>> emails = (List<ContactInfo<?>>) event.getSource();
                event.getArguments().getString("email_public_link_url");
                List<String> invitees = new ArrayList<>();
                if (emails != null) {
                    for (ContactInfo<?> invite : emails) {
                        invitees.add(invite.getEmail());
                    }
                }

                // Each branch clears its stored subject on success or error, so a second invite
                // needs a fresh link request.
                if (type == 2) {
                    if (binderInteractor != null && publicViewResource != null) {
                        binderInteractor.emailPublicViewUrl(publicViewResource, invitees, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                                publicViewResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                publicViewResource = null;
                            }
                        });
                    }
                } else if (type == 1) {
                    if (publicViewFile != null) {
                        BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                        binderFileFolderInteractor.init(binderObject, null, null);
                        List<BinderFile> files = new ArrayList<>();
                        files.add(publicViewFile);
                        binderFileFolderInteractor.emailPublicViewUrl(null, files, null, invitees, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.d(LOG_TAG, "emailPublicViewUrl onCompleted");
                                publicViewFile = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(LOG_TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                publicViewFile = null;
                            }
                        });
                    }
                }

            }
            break;
        }
    }

    /**
     * Works from the feed's first page and that page's file. A feed without either does nothing,
     * not even show progress. The file is kept for a later type 1 invite event.
     */
    @Override
    public void requestFilePublicViewUrlForShare(final BinderFeed feed) {
        if (feed != null) {
            final BinderPage page = feed.getFirstPage();
            if (page != null) {
                BinderFile file = page.getFile();
                if (file != null) {
                    if (mView != null) {
                        mView.showProgress();
                    }
                    this.publicViewFile = file;
                    BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
                    // The binder for the new interactor comes from binderInteractor, so this needs
                    // onViewCreate and must run before cleanup.
                    fileInteractor.init(binderInteractor.getBinder(), null, null);
                    fileInteractor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
                        @Override
                        public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                            if (mView != null) {
                                mView.hideProgress();
                                mView.onPageRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                            }
                        }


                        @Override
                        public void onRequestPublicViewUrlFailed(int code, String message) {
                            Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                            if (mView != null) {
                                mView.hideProgress();
                                mView.onPageRequestPublicViewUrlFailed(code, message);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Reads the binder's email address synchronously from the interactor and passes it to the
     * view.
     */
    @Override
    public void requestBinderEmailAddress() {
        if (binderInteractor != null) {
            String email = binderInteractor.getBinderEmail();
            if (mView != null) {
                mView.showBinderEmail(email);
            }

        }
    }


    @Override
    public void updateDescription(String des) {
        if (binderInteractor != null) {
            binderInteractor.updateDescription(des, null);
        }
    }

    /**
     * Shows progress until the favorite change succeeds or fails. Errors are only logged.
     */
    @Override
    public void setFavorite(@NonNull BinderFeed feed, boolean favorite) {
        if (feedsInteractor != null) {
            showProgress();
            feedsInteractor.setFavorite(feed, favorite, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "setFavorite errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void createTodo(String title, String description) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(title, description, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo response) {
                }


                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }

            });
        }
    }

    /**
     * Creates the audio feed synchronously and hands it to the view to start recording.
     * sendVoiceMessage takes such a feed together with the record path.
     */
    @Override
    public void createVoiceMessageFeed(String recordPath) {
        if (feedsInteractor != null) {
            BinderFeed binderFeed = feedsInteractor.createVoiceMessageFeed(recordPath);
            if (mView != null) {
                mView.startRecording(binderFeed);
            }
        }
    }

    /**
     * Uploads the recording to the given audio feed. Both outcomes are only logged.
     */
    @Override
    public void sendVoiceMessage(BinderFeed audioFeed, String recordPath, long audioDuration, String description) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(audioFeed, recordPath, audioDuration, description, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(LOG_TAG, "sendVoiceMessage success");
                }


                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }

            });
        }
    }

    /**
     * A feed with a non-empty resource name is deleted together with its resource. Otherwise only
     * the feed goes. A null feed is ignored.
     */
    @Override
    public void deletePageFeed(BinderFeed feed) {
        if (feed != null) {
            String game = feed.getResourceName();
            if (null != game && game.length() > 0) {
                deleteFeed(feed, true);
            } else {
                deleteFeed(feed, false);
            }
        }
    }

    /**
     * Deletion shows in the list through onBinderFeedsDeleted, not through this callback, which
     * only logs errors.
     */
    @Override
    public void deleteFeed(@NonNull BinderFeed feed, boolean deleteResource) {
        if (feed != null) {
            if (feedsInteractor != null) {
                feedsInteractor.deleteFeed(feed, deleteResource, new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                    }


                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(LOG_TAG, "deleteFeed errorCode = {}, message = {}", errorCode, message);
                    }

                });
            }
        }
    }

    /**
     * Stores the resource for a later type 2 invite event, then asks for its public links. Both
     * outcomes hide the progress.
     */
    @Override
    public void fetchPublicViewUrlForShare(final BinderFeed feed, final BinderResource resource) {
        if (binderInteractor != null) {
            publicViewResource = resource;
            showProgress();
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }
                    hideProgress();
                }


                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, message);
                    }
                    hideProgress();
                }

            });
        }
    }

    /**
     * Reference list: the file of the feed's resource when the feed has a resource, otherwise its
     * first page. The list may be empty.
     */
    @Override
    public void addToDoWithFeedResource(BinderFeed feed, String message) {
        final List<EntityBase> tRefs = new ArrayList<>();
        BinderResource binderResource = feed.getResource();
        if (binderResource != null) {
            BinderFile file = binderResource.getFile();
            if (file != null) {
                tRefs.add(file);
            }
        } else {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                tRefs.add(page);
            }
        }
        final List<EntityBase> refs = tRefs;

        if (feedsInteractor != null) {
            feedsInteractor.createTodo(message, null, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo targetTodo) {
                    final TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                    todoProfileInteractor.init(targetTodo, null);
                    todoProfileInteractor.createReferences(refs, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(LOG_TAG, "onCompleted called with: response = {}", response);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                        }
                    });
                }


                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }

            });
        }
    }

    /**
     * Identity comparison first, then BinderUtil's comparison. A null binder is never current.
     */
    private boolean isCurrentBinder(UserBinder openedBinder) {
        boolean isCurrentBinder = false;
        if (openedBinder != null) {
            if (openedBinder == binder) {
                isCurrentBinder = true;
            } else {
                isCurrentBinder = BinderUtil.isSameUserBinder(binder, openedBinder);
            }
        }

        return isCurrentBinder;
    }

    /**
     * Subscribes to the page's elements and returns what pageElements holds. On a worker thread it
     * blocks until a callback releases the latch, on success or error. On the main thread it does
     * not wait and returns the value already stored.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // A count of one, released by whichever callback arrives first.
        final CountDownLatch answered = new CountDownLatch(1);
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                pageElements.set(response);
                answered.countDown();
            }

            @Override
            public void onError(int errorCode, String message) {
                // An error leaves the earlier value in pageElements, which is what the caller then
                // gets.
                Log.e(LOG_TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                answered.countDown();
            }
        });
        // Asked off the main thread (a page rendered for Open in), the answer comes later on the
        // main thread: wait for it, so this page's elements are returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                answered.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the caller gets the current
                // stored value.
                Thread.currentThread().interrupt();
            }
        }
        return pageElements.get();
    }

    /**
     * Fetches public links only to borrow the download token. The result is domain + "/board/" +
     * binder id + path, plus downloadUrl from its last "&t=" to the end. For example, path "/p"
     * and a download URL ending "...&x=1&t=abc" give "<domain>/board/<id>/p&t=abc".
     */
    @Override
    public void requestDownloadUrl(final String path, final BinderResource resource) {
        if (resource != null) {
            final String fileName = resource.getName();
            if (binderInteractor != null) {
                showProgress();
                binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                    @Override
                    public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                        Log.d(LOG_TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                        String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + path;
                        String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                        dUrl += token;
                        if (mView != null) {
                            mView.onRequestDownloadUrlSuccess(dUrl, fileName);
                        }
                        hideProgress();
                    }


                    @Override
                    public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                        Log.e(LOG_TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                        if (mView != null) {
                            mView.onRequestDownloadUrlFailed(errorCode, message);
                        }
                        hideProgress();
                    }

                });
            }
        }
    }

    /**
     * Builds a file name for the pages, then asks for their public links and uses the same token
     * splice as the resource variant. An empty or null page list does nothing.
     */
    @Override
    public void requestDownloadUrl(final String path, final List<BinderPage> pageList, final boolean isOriginal) {
        if (pageList != null && !pageList.isEmpty()) {
            BinderPage firstPage = pageList.get(0);
            BinderFile file = firstPage.getFile();
            String name = null;
            if (file != null) {
                name = file.getName();
            }

            // A blank file name falls back to the page's sequence number, so page 12 starts as
            // "12".
            if (TextUtils.isEmpty(name)) {
                name = String.valueOf(firstPage.getSequence());
            }

            // Pages of type 70 get ".mp4" appended to the name.
            if (firstPage.getType() == 70) {
                name += ".mp4";
            }

            // For a non-original download, everything from the first dot is cut and ".pdf" added.
            // "report.v2.docx" becomes "report.pdf", and "12" becomes "12.pdf".
            if (!isOriginal) {
                if (name.contains(".")) {
                    name = name.substring(0, name.indexOf("."));
                }
                name += ".pdf";
            }
            final String fileName = name;

            if (mView != null) {
                mView.showProgress();
            }
            BinderFileFolderInteractor fInteractor = new BinderFileFolderInteractorImpl();
            // The interactor's binder comes from binderInteractor, so this needs the presenter to
            // be set up and not cleaned up.
            fInteractor.init(binderInteractor.getBinder(), null, null);
            fInteractor.requestPublicViewUrl(null, pageList, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(LOG_TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String dUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + path;
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    dUrl += token;
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlSuccess(dUrl, fileName);
                    }
                }


                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(LOG_TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public boolean isOwner() {
        return binder != null ? binder.isOwner() : false;
    }

    /**
     * Marks the binder read without a completion callback. It is called for incoming foreign feeds
     * and when the binder is up to date.
     */
    @Override
    public void clearUnreadMessages() {
        if (binder != null) {
            binder.markAsRead(null);
        }
    }

    /**
     * Returns true only when an embedding chat controller supplies an add-files listener, after
     * passing binderObject to MXUICustomizer. False tells the caller nothing took the click.
     */
    @Override
    public boolean handleAddButtonClick() {
        boolean handled = false;
        if (binder != null && chatController != null &&
                chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            handled = true;
        }
        return handled;
    }

    /**
     * Forwards the view URL and download URL to the controller's share listener; the picture URL
     * is not passed on. Returns false without a controller or a listener.
     */
    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        boolean handled = false;
        if (binder != null && chatController != null &&
                chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(viewUrl, downloadUrl));
            handled = true;
        }
        return handled;
    }

    /**
     * Uses the global share callback from MXUICustomizer, not the chat controller. Returns false
     * when none is set.
     */
    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        boolean handled = false;
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            handled = true;
        }
        return handled;
    }

    /**
     * Hands the tapped member, wrapped as UserImpl, to the controller's avatar listener. Returns
     * false when the member, binder, controller or listener is missing.
     */
    @Override
    public boolean handleUserProfile(BinderMember member) {
        boolean handled = false;
        if (member != null && binder != null && chatController != null &&
                chatController.getMemberAvatarClickedActionListener() != null) {
            chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(member));
            handled = true;
        }

        return handled;
    }

    /**
     * Starts the live subscriptions after the load: all feeds fill the list, members and bots
     * refresh mention data, and signature files fill signatureFiles.
     */
    @Override
    public void onBinderLoadSuccess(boolean isUpToDate) {
        hideProgress();

        // A load that is not yet up to date shows a loading footer, which onBinderUpToDate
        // removes.
        if (!isUpToDate && mView != null) {
            mView.addLoadingFootView();
        }

        if (feedsInteractor != null) {
            // The first result replaces the whole list, copied into an ArrayList; later changes
            // arrive through the onBinderFeeds* callbacks.
            feedsInteractor.subscribeAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> response) {
                    if (mView != null) {
                        mView.setListItems(new ArrayList<>(response));
                        updatePendingInvites();
                    }
                }


                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "Error when subscribeAllFeeds: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }

        if (binderInteractor != null) {
            // Member and bot errors are ignored, which leaves the view with its previous lists.
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> response) {
                    if (mView != null) {
                        mView.reloadBinderMembers(response);
                    }
                }


                @Override
                public void onError(int errorCode, String message) {

                }
            });
            binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> response) {
                    if (mView != null) {
                        mView.reloadBots(response);
                    }
                }


                @Override
                public void onError(int errorCode, String message) {

                }
            });


            updateSendChatUI();
        }

        if (fileFolderInteractor != null) {
            // This result sets signatureFiles before the create, update and delete callbacks
            // change it in place.
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    Log.i(LOG_TAG, "subscribeSignatureFiles onCompleted() called with: size = {}", response == null ? 0 : response.size());
                    // Keeps the interactor's list object, so later changes go into that same list.
                    signatureFiles = response;
                    updatePendingDocuments();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * A failed load shows zero pending invites. The progress shown in onViewCreate is not hidden
     * here.
     */
    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
        if (mView != null) {
            mView.showPendingInvites(0);
        }
    }

    /**
     * Removes the loading footer, redraws the list, then marks the binder read.
     */
    @Override
    public void onBinderUpToDate() {
        if (mView != null) {
            mView.removeLoadingFootView();
            mView.updateListUI();
        }
        clearUnreadMessages();
    }

    /////////////////////////////////////////////////
    // Callbacks for BinderInteractor
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
    }

    /**
     * When the current user is among the updated members, it posts a role-updated event carrying
     * that member, then refreshes write permission and pending invites, stopping at the first
     * match.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        if (null == members) {
            return;
        }
        for (BinderMember member : members) {
            if (member.isMyself()) {
                ActionEvent event = new ActionEvent(ActionEvent.ACTION_MY_ROLE_UPDATED_IN_BINDER);
                event.setTag(member);
                BusProvider.getInstance().post(event);
                updateSendChatUI();
                updatePendingInvites();
                break;
            }
        }
        // For conversations the list is redrawn after any member update, whether or not the
        // current user changed.
        if (binder.isConversation() && mView != null) {
            mView.notifyListDataChanged();
        }
    }

    /**
     * After a member deletion it checks whether the current user is still in the binder.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        checkMyselfInBinder();
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {
        if (mView != null) {
            mView.notifyListDataChanged();
        }
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
        Log.d(LOG_TAG, "ChatPresenter onBinderMemberTyping");
        if (mView != null) {
            mView.updateTypingIndicator(member, timestamp);
        }
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {
    }
    /////////////////////////////////////////////////

    @Override
    public void joinMeet(UserBinder meet) {
        // Only logs when a meet is already running; the log text names startScheduledMeet. A meet
        // without a session key returns before progress is shown. Failure only hides the progress.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(LOG_TAG, "startScheduledMeet(), meet already started!");
        } else {
            Log.d(LOG_TAG, "joinMeet meetId {}", meet.getSessionKey());
            if (TextUtils.isEmpty(meet.getSessionKey())) {
                return;
            }
            showProgress();
            LiveMeetManager.getInst()
                    .joinMeet(meet.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
                        @Override
                        public void onMeetJoined(final String meetId) {
                            if (mView != null) {
                                mView.navigateToMeet(meetId);
                            }
                            hideProgress();
                        }


                        @Override
                        public void onMeetJoinFailed(final int errCode, final String errMsg) {
                            hideProgress();
                        }
                    }, null);
        }
    }

    /**
     * Same guard as joinMeet, without the session-key check. Success navigates the view to the
     * started meet.
     */
    @Override
    public void startScheduledMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(LOG_TAG, "startScheduledMeet(), meet already started!");
        } else {
            showProgress();
            LiveMeetManager.getInst()
                    .startScheduledMeet(meet, new LiveMeetManager.OnMeetStartCallback() {
                        @Override
                        public void onMeetStarted(final String meetId) {
                            if (mView != null) {
                                mView.navigateToMeet(meetId);
                            }
                            hideProgress();
                        }


                        @Override
                        public void onMeetStartFailed(final int errCode, final String errMsg) {
                            hideProgress();
                        }
                    });
        }
    }

    @Override
    public void cancelUploading(@NonNull BinderFeed feed) {
        if (feedsInteractor != null) {
            feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(LOG_TAG, "cancelUploading(), success!");
                }


                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "cancelUploading(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Writing needs access type 200 or higher; no binder means no writing.
     */
    @Override
    public boolean canWrite() {
        return binder != null ? binder.getAccessType() >= 200 : false;
    }

    /**
     * Posts event id 123 with the path list as tag and REQUEST_FROM "CHAT" in its arguments. A
     * null or empty list posts nothing.
     */
    public void uploadFiles(List<String> filePathList) {
        if (filePathList != null && filePathList.size() > 0) {
            ActionEvent e = new ActionEvent(null, 123);
            Bundle args = new Bundle();
            args.putString("REQUEST_FROM", "CHAT");
            e.setArguments(args);
            e.setTag(filePathList);
            BusProvider.getInstance().post(e);
        }
    }

    /**
     * Uploads items shared into the app. It runs only when the given binder is the open binder and
     * pending URIs exist. Web URLs become URL files, "file" URIs use their path, and other URIs
     * are first copied into the app cache. The pending URIs are cleared at the end even if some
     * items failed.
     */
    @Override
    public void uploadOpenInFiles(final UserBinder openInBinder) {
        if (openInBinder != null) {
            UserBinder currentBinder = ApplicationDelegate.getInstance().getOpenedBinder();
            final List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
            if (uris != null && !uris.isEmpty() && currentBinder != null && BinderUtil.isSameUserBinder(openInBinder, currentBinder)) {
                List<String> filePathList = new ArrayList<String>();
                ContentResolver contentResolver = ApplicationDelegate.getContentResolver();
                if (contentResolver != null) {
                    for (Uri uri : uris) {
                        // The whole URI string must match Android's web-URL pattern to count as a
                        // link.
                        if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                            createUrlFile(uri.toString(), null, uri.toString());
                        } else {
                            String filePath = null;
                            // A "file" scheme already points at local storage, so its path is
                            // uploaded directly without a copy.
                            if (uri.getScheme().equals("file")) {
                                filePath = uri.getPath();
                            } else {
                                try {
                                    String fileNameFromUri = getDisplayName(contentResolver, uri);
                                    File outputDir = ApplicationDelegate.getContext().getCacheDir(); //use context to get app private cache
                                    File outputFile = null;
                                    if (!TextUtils.isEmpty(fileNameFromUri)) {
                                        // getName keeps only the last segment of the display name,
                                        // and the canonical parent check accepts the candidate
                                        // only if it sits directly in the cache directory. A
                                        // display name of "../x.pdf" becomes "x.pdf".
                                        File candidate = new File(outputDir, new File(fileNameFromUri).getName());
                                        File parent = candidate.getCanonicalFile().getParentFile();
                                        if (parent != null && parent.equals(outputDir.getCanonicalFile())) {
                                            outputFile = candidate;
                                        }
                                    }
                                    // No usable display name: a temp file named from the URI's
                                    // MIME-type extension is created in the cache instead.
                                    if (outputFile == null) {
                                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                                        String extension = "." + mime.getExtensionFromMimeType(contentResolver.getType(uri));
                                        outputFile = File.createTempFile("share", extension, outputDir); //output to the cache, prefix is necessary
                                    }
                                    InputStream is = contentResolver.openInputStream(uri);
                                    FileUtils.copyInputStreamToFile(is, outputFile);
                                    filePath = outputFile.getAbsolutePath();
                                } catch (IOException e) {
                                    // An IO failure skips only this URI. filePath stays null, so
                                    // nothing is added for it.
                                    Log.e(LOG_TAG, "Error when create temp file", e);
                                }
                            }

                            if (!TextUtils.isEmpty(filePath)) {
                                filePathList.add(filePath);
                            }
                        }

                    }
                }

                if (!filePathList.isEmpty()) {
                    uploadFiles(filePathList);
                }
                // Cleared whether or not anything was uploaded, so the same share is not processed
                // twice.
                ApplicationDelegate.getInstance().setOpenInUris(null);
            }

        }
    }

    /**
     * Reads DISPLAY_NAME from the first row of the provider's cursor. No cursor, no row or no such
     * column gives an empty string. The cursor is closed in finally, even if reading throws.
     */
    private String getDisplayName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor = resolver.query(uri, null, null, null, null);
        String name = "";
        if (returnCursor == null) {
            return name;
        }

        try {
            if (returnCursor.moveToFirst()) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    name = returnCursor.getString(nameIndex);
                }
            }
        } finally {
            returnCursor.close();
        }
        return name;
    }

    /**
     * Shows the binder's pending-invite count only when the current member is a delegate or owner.
     * Other members, or a member not found, get zero.
     */
    private void updatePendingInvites() {
        if (binderObject != null) {
            BinderMember meMember = binderObject.getMyselfInBinder();
            mView.showPendingInvites((meMember != null && (meMember.isDelegate() || meMember.isOwner())) ? binderObject.getPendingInvitesCount() : 0);
        }
    }

    /**
     * Refreshes the send area from binderInteractor's write check; it is called after load and
     * after the user's own role changes.
     */
    private void updateSendChatUI() {
        if (mView != null) {
            boolean canWrite = binderInteractor.canWrite();
            mView.refreshSendChatUI(canWrite);
        }
    }

    /**
     * Fetches members and bots once to refill the mention list. Errors are ignored.
     */
    @Override
    public void reloadMentionList() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> response) {
                    if (mView != null) {
                        mView.reloadBinderMembers(response);
                    }

                }


                @Override
                public void onError(int errorCode, String message) {

                }
            });

            binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> response) {
                    if (mView != null) {
                        mView.reloadBots(response);
                    }
                }


                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * Scans the loaded binder's members for the current user. If absent, for example after being
     * removed, the chat is treated as deleted for this user.
     */
    private void checkMyselfInBinder() {
        if (binderInteractor != null) {
            boolean isContains = false;
            List<BinderMember> binderMembers = binderInteractor.getBinder().getMembers();
            for (BinderMember member : binderMembers) {
                if (member.isMyself()) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                handleChatDeleted();
            }

        }
    }

    /**
     * Prefers the embedding controller's delete listener. Without one, it navigates to the
     * timeline only when the view is a ChatFragment inside a BinderActivity; other hosts get no
     * action.
     */
    private void handleChatDeleted() {
        if (mView != null) {
            if (chatController != null && chatController.getOnChatDeleteEventListener() != null) {
                chatController.getOnChatDeleteEventListener().onEvent(null);
            } else {
                if (mView instanceof ChatFragment && ((ChatFragment) mView).getActivity() instanceof BinderActivity) {
                    mView.navigateToTimeLine();
                }
            }

        }
    }

    /**
     * Posts event id 162 with the hold flag as source for other screens on the bus.
     */
    @Override
    public void setVoiceButtonHold(boolean isHold) {
        ActionEvent e = new ActionEvent(isHold, 162);
        BusProvider.getInstance().post(e);
    }

    @Override
    public boolean isExternal() {
        return binder != null ? binder.isExternal() : false;
    }

    @Override
    public String getBinderId() {
        return binder != null ? binder.getBinderId() : null;
    }

    /**
     * Appends new signature files and recounts those pending for the current user.
     */
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        signatureFiles.addAll(files);
        updatePendingDocuments();
    }

    /**
     * Replaces changed files: removeAll drops entries equal to the new versions, then addAll adds
     * them back. This depends on SignatureFile equality.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        signatureFiles.removeAll(files);
        signatureFiles.addAll(files);
        updatePendingDocuments();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        signatureFiles.removeAll(files);
        updatePendingDocuments();
    }

    /**
     * Rebuilds the pending list from scratch each time, so the shown count matches signatureFiles.
     */
    private void updatePendingDocuments() {
        if (pendingSignatureFiles == null) {
            pendingSignatureFiles = new ArrayList<>();
        } else {
            pendingSignatureFiles.clear();
        }

        // Pending means sign status 20 and a current signee whose actor is the current user. For
        // files [20 with my signee, 20 with another signee, 10], the count is 1.
        for (SignatureFile file : signatureFiles) {
            if (file.getSignStatus() == 20 && file.getCurrentSignee() != null && file.getCurrentSignee().getActor().isMyself()) {
                pendingSignatureFiles.add(file);
            }
        }

        if (pendingSignatureFiles != null && pendingSignatureFiles.size() > 0) {
            mView.showPendingDocuments(pendingSignatureFiles.size());
        } else {
            mView.showPendingDocuments(0);
        }
    }

    /**
     * Creates a web-app token for the feed and hands it to the view to open the bot link. Errors
     * only hide the progress.
     */
    @Override
    public void createWebAppToken(BinderFeed feed) {
        showProgress();
        if (feedsInteractor != null) {
            feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String token) {
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(token);
                    }
                }


                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Progress shown here is hidden in the task's onPostExecute once postBack returns.
     */
    @Override
    public void botPostBack(BinderFeed feed, String text, String payload) {
        showProgress();
        BotPostbackTask task = new BotPostbackTask(feed, text, payload);
        task.execute();
    }


    /**
     * These holders are serialized by Gson with their field names as the JSON keys, so renaming a
     * field changes the posted request.
     */
    class BotPostbackTarget {
        String binderId;
        String targetType;
    }

    class BotPostbackPayload {
        String text;
        String payload;
    }

    class BotPostbackUser {
        String userId;
        String userName;
    }


    /**
     * Nested into BotPostbackRequest.event: who acted, what was posted back, and the target
     * binder.
     */
    class BotPostbackEvent {
        String timestamp;
        BotPostbackUser user;
        BotPostbackPayload postback;
        BotPostbackTarget target;
    }

    /**
     * Top-level JSON object of the postback, carrying the feed's board view tokens.
     */
    class BotPostbackRequest {
        String sequence;
        String requestType;
        String binderId;
        String boardViewTokens;
        BotPostbackEvent event;
    }

    /**
     * Raw AsyncTask: postBack runs in doInBackground, and its Integer result reaches onPostExecute
     * on the main thread.
     */
    class BotPostbackTask extends AsyncTask {
        BinderFeed feed;
        String text;
        String payload;

        public BotPostbackTask(BinderFeed feed, String text, String payload) {
            this.feed = feed;
            this.text = text;
            this.payload = payload;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            int result = postBack(feed, text, payload);
            return result;
        }

        /**
         * Hides progress first, then unboxes the result; only the no-token result 20 shows an
         * error to the view.
         */
        @Override
        protected void onPostExecute(Object o) {
            hideProgress();
            if ((Integer) o == 20 && mView != null) {
                mView.showWebViewTokenErrorMsg();
            }
            super.onPostExecute(o);
        }

        /**
         * Builds the postback request and enqueues it. It returns as soon as the call is queued,
         * not when the server answers, so onPostExecute can run before the response and network
         * failures are only logged.
         */
        public Integer postBack(BinderFeed feed, String text, String payload) {
            String boardViewTokens = feed.getBoardViewTokens();
            // 20 signals that the feed has no board view token
            if (boardViewTokens == null) {
                return Integer.valueOf(20);
            }

            // Callback URL built from the feed's binder id and its view token sequence.
            String urlStr = "https://www.service.example/board/" + feed.getBinderId() + "/callback/" + feed.getViewTokenSequence();

            BotPostbackUser user = new BotPostbackUser();
            // The acting user is the signed-in user from the profile interactor, not the feed's
            // author.
            user.userId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
            user.userName = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();

            BotPostbackPayload postback = new BotPostbackPayload();
            postback.text = text;
            // A null payload is sent as an empty string. The text is sent as given.
            postback.payload = payload == null ? "" : payload;

            BotPostbackTarget target = new BotPostbackTarget();
            target.binderId = feed.getBinderId();
            target.targetType = "binder";

            BotPostbackEvent event = new BotPostbackEvent();
            // Event time in milliseconds since the epoch, sent as a string.
            event.timestamp = String.valueOf(System.currentTimeMillis());
            event.user = user;
            event.postback = postback;
            event.target = target;

            BotPostbackRequest data = new BotPostbackRequest();
            data.sequence = String.valueOf(feed.getSequence());
            data.binderId = feed.getBinderId();
            data.requestType = "bot_postback";
            data.boardViewTokens = boardViewTokens;
            data.event = event;

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // With a configured proxy, requests go through it as an HTTP proxy. The authenticator
            // answers proxy challenges with basic credentials when both name and password are set,
            // and otherwise re-issues the request unchanged.
            if (MXProxyInfoUtil.getInstance().getProxy() != null) {
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MXProxyInfoUtil.getInstance().getProxy().proxy,
                        MXProxyInfoUtil.getInstance().getProxy().port)))
                        .proxyAuthenticator(new Authenticator() {
                            @Override
                            public Request authenticate(Route route, Response response) throws IOException {
                                Request request = null;
                                if (MXProxyInfoUtil.getInstance().getProxy() != null &&
                                        !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().name) &&
                                        !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().pass)) {
                                    String credential = Credentials.basic(MXProxyInfoUtil.getInstance().getProxy().name,
                                            MXProxyInfoUtil.getInstance().getProxy().pass);
                                    request = response.request().newBuilder()
                                            .header("Proxy-Authorization", credential)
                                            .build();
                                } else {
                                    request = response.request().newBuilder().build();
                                }
                                return request;
                            }
                        });
            }
            OkHttpClient mOkHttpClient = builder.build();

            // The body is the Gson JSON of the request object, sent as application/json.
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(data));
            // The feed's current user id and token travel as the c_user and token cookies.
            Request request = new Request.Builder()
                    .addHeader("Cookie", String.format("c_user=%1s; token=%2s;", feed.getCurrentUserId(), feed.getCurrentUserToken()))
                    .url(urlStr)
                    .post(formBody)
                    .build();

            Call call = mOkHttpClient.newCall(request);
            // Asynchronous: OkHttp runs the call on its own threads, and the results below are
            // only logged.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(LOG_TAG, "botPostBack Exception:" + e.getMessage());
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(LOG_TAG, "botPostBack result:" + response);
                    // Closes the response body to release the connection; its content is not read.
                    response.body().close();
                }
            });

            // 0 tells onPostExecute the request was queued, so no error is shown.
            return Integer.valueOf(0);
        }
    }
}
