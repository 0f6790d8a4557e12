/*
 * Wraps the BeTalk chat SDK as one shared helper that links an account, turns SDK chats and meets
 * into MessageItem rows, and forwards SDK results to small listener interfaces. login fills the
 * delegate, repos, org id, base URL and token on success, and exit clears them only when unlinking
 * succeeds. Most other calls check these fields and fail with code 0 or return null or empty until
 * login has succeeded. Per-user stick and soft-delete state is kept twice: as JSON in the chat's
 * server tags, keyed by the current user's unique id, and in a local DAO table. The newer of the
 * two wins when sessions are listed and ordered. A Retrofit path serves the same session list over
 * REST, authenticated by the stored token.
 */
package com.alritro.nest.message.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belrazo.isdk.util.TextUtils;
import com.obvivex.betalksdk.ChatClient;
import com.obvivex.betalksdk.chat.controller.ChatController;
import com.obvivex.betalksdk.chat.controller.GlobalSearchController;
import com.obvivex.betalksdk.chat.controller.TodoController;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.ChatDetail;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.chat.repo.ChatRepo;
import com.obvivex.betalksdk.client.ChatClientDelegate;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;
import com.obvivex.betalksdk.meet.controller.MeetSessionController;
import com.obvivex.betalksdk.meet.model.Meet;
import com.obvivex.betalksdk.meet.model.MeetSession;
import com.obvivex.betalksdk.meet.repo.MeetRepo;
import com.obvivex.betalksdk.notification.NotificationManager;
import java.util.Arrays;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.message.MessageNotificationController;
import com.alritro.nest.message.activity.ChatDetailsActivity;
import com.alritro.nest.message.model.BeTalkChatTag;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.BeTalkChatTagDao;
import com.alritro.nest.restnetwork.model.GetGroupAdminRequest;
import com.alritro.nest.restnetwork.model.GetGroupAdminResponse;
import com.alritro.nest.restnetwork.netcaller.GroupManagementCaller;
import com.alritro.nest.utils.AppUtil;
import com.alritro.restnetwork.NetCallback;
import com.alritro.rmad.MXPushIntentService;
import com.alritro.rmad.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ssl.SSLSocketFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * BeTalk Api帮助类
 */
public class ImUtils {
	/**
	 * Org id used by login when the caller passes a null orgId.
	 */
	private static final String LINKED_USER_NID = "P4hAsK8wCLRBQdAPUCXARXG";

	private static final String TAG = ImUtils.class.getSimpleName();

	/**
	 * Lazily created by getInstance, and shared by every caller and by the static and REST helpers
	 * below.
	 */
	private static ImUtils mImUtils = null;
	/**
	 * Set by init and passed to BeTalkChatTagDao, so any tag lookup or save needs init to have run
	 * first.
	 */
	private Context mContext;
	/**
	 * Non-null only between a successful login and a successful exit; isBeTalkLinked and the
	 * controller factories test it.
	 */
	private ChatClientDelegate mChatClientDelegate = null;
	private ChatRepo mChatRepo = null;
	private MeetRepo mMeetRepo = null;
	private GlobalSearchController mGlobalSearchController = null;
	/**
	 * Org id sent with member invites, meet invites and individual chat starts.
	 */
	private String mOrgId;
	// 以下属性仅在使用rest方式获取session列表时使用
	private URL mUrl;
	/**
	 * Read by the REST interceptor on every request, and required by getRestfulService.
	 */
	private String mToken;

	/**
	 * Created on the first register call; the notify methods skip it while it is null.
	 */
	private ArrayList<SessionChangeListener> mSessionChangeListeners;
	private ArrayList<MeetChangeListener> mMeetChangeListeners;
	/**
	 * Defaults to true; it only gates the foreground meet popup, not the heads-up notification.
	 */
	private boolean mIsMeetHintAllowed = true;

	/**
	 * Creates the instance on first use; later calls return that same object.
	 */
	public static ImUtils getInstance() {
		if (mImUtils == null) {
			mImUtils = new ImUtils();
		}
		return mImUtils;
	}

	private ImUtils() {

	}

	/**
	 * Keeps the application context for the tag DAO and initializes the SDK client; run it before
	 * login.
	 */
	public void init(Application application) {
		mContext = application.getApplicationContext();
		ChatClient.initialize(application);
	}

	/**
	 * Links the SDK with the token and wires up repos and change listeners. The listener gets
	 * exactly one callback: success after everything is set up, the SDK's error code on link
	 * failure, or 0 for a URL that cannot be parsed.
	 */
	public void login(final String token, String url, final String orgId, final OperationListener listener) {
		// An empty url falls back to the fixed default server.
		url=(TextUtils.isEmpty(url))?"https://172.16.50.91:8080":url;

		try {
			final Uri uri = Uri.parse(url);
			// REST base URL: same scheme, host and port as the given url, with path /v1/. A url
			// without a port gives -1 here, which URL treats as the protocol's default port.
			final URL tempUrl = new URL(uri.getScheme(), uri.getHost(), uri.getPort(), "/v1/");
			// The link itself always targets the parsed host on port 8443, whatever port the url
			// carried.
			ChatClient.linkWithAccessToken(token, uri.getHost() +":8443", new ApiCallback<ChatClientDelegate>() {
				@Override
				public void onCompleted(ChatClientDelegate delegate) {
					NSMeapLogger.i(TAG, "Linked to Betalk account successfully");
					// Fields are assigned only inside the success callback, so a failed link
					// leaves the previous values in place.
					mOrgId = orgId == null ? LINKED_USER_NID : orgId;
					mUrl = tempUrl;
					mToken = token;
					mChatClientDelegate = delegate;
					mChatRepo = mChatClientDelegate.createChatRepo();
					// Pushes the chats the repo already holds to registered listeners before the
					// change listener is attached, so listeners start with the full list.
					notifyChatCreated(mChatRepo.getList());
					mChatRepo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Chat>() {
						@Override
						public void onCreated(List<Chat> list) {
							notifyChatCreated(list);
						}

						@Override
						public void onUpdated(List<Chat> list) {
							notifyChatUpdated(list);
						}

						@Override
						public void onDeleted(List<Chat> list) {
							notifyChatDeleted(list);
						}
					});
					mMeetRepo = mChatClientDelegate.createMeetRepo();
					// The first meet list is reported as created; a fetch failure is only logged
					// and does not fail the login.
					mMeetRepo.fetchMeets(new ApiCallback<List<Meet>>() {
						@Override
						public void onCompleted(List<Meet> list) {
							notifyMeetCreated(list);
						}

						@Override
						public void onError(int code, String msg) {
							NSMeapLogger.w(TAG, "fetch meets failed, errorCode=" + code + ", errorMsg=" + msg);
						}
					});
					mMeetRepo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Meet>() {
						@Override
						public void onCreated(List<Meet> list) {
							notifyMeetCreated(list);
						}

						@Override
						public void onUpdated(List<Meet> list) {
							notifyMeetUpdated(list);
						}

						@Override
						public void onDeleted(List<Meet> list) {
							notifyMeetDeleted(list);
						}
					});
					mGlobalSearchController = mChatClientDelegate.createGlobalSearchController();
					// Success is reported only after both repos and the search controller exist,
					// so callers may use them right away.
					listener.onSuccess();
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to link to Betalk account, " +
							"errorCode=" + code + ", errorMsg=" + msg);
					listener.onFailure(code);
				}
			});
		} catch (MalformedURLException e) {
			NSMeapLogger.w(TAG, "a malformed URL has occurred, " + e.toString());
			// Code 0 is what this class reports for local failures such as a bad URL or a repo
			// that is not set up.
			listener.onFailure(0);
		}
	}

	/**
	 * Each listener gets its own converted list. hideDeleted is false, so soft-deleted chats still
	 * appear in change events.
	 */
	private void notifyChatCreated(List<Chat> list) {
		if (mSessionChangeListeners != null) {
			for (SessionChangeListener listener : mSessionChangeListeners) {
				listener.onCreate(getChatMessageItems(list, false));
			}
		}
	}

	private void notifyChatUpdated(List<Chat> list) {
		if (mSessionChangeListeners != null) {
			for (SessionChangeListener listener : mSessionChangeListeners) {
				listener.onUpdate(getChatMessageItems(list, false));
			}
		}
	}

	private void notifyChatDeleted(List<Chat> list) {
		if (mSessionChangeListeners != null) {
			for (SessionChangeListener listener : mSessionChangeListeners) {
				listener.onDelete(getChatMessageItems(list, false));
			}
		}
	}

	/**
	 * Only meets that are in progress reach the listeners (see getMeetMessageItems).
	 */
	private void notifyMeetCreated(List<Meet> list) {
		if (mMeetChangeListeners != null) {
			for (MeetChangeListener listener : mMeetChangeListeners) {
				listener.onCreate(getMeetMessageItems(list));
			}
		}
	}

	private void notifyMeetUpdated(List<Meet> list) {
		if (mMeetChangeListeners != null) {
			for (MeetChangeListener listener : mMeetChangeListeners) {
				listener.onUpdate(getMeetMessageItems(list));
			}
		}
	}

	private void notifyMeetDeleted(List<Meet> list) {
		if (mMeetChangeListeners != null) {
			for (MeetChangeListener listener : mMeetChangeListeners) {
				listener.onDelete(getMeetMessageItems(list));
			}
		}
	}

	/**
	 * Resends the repo's whole current list as an update, so listeners re-sort after stick,
	 * unstick or soft delete. It needs a linked repo.
	 */
	public void updateChatList() {
		notifyChatUpdated(mChatRepo.getList());
	}

	/**
	 * Repos and the search controller are cleaned up, and all state is cleared, only in the
	 * success callback. If unlinking fails, the class stays linked.
	 */
	public void exit() {
		ChatClient.unlink(new ApiCallback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
				NSMeapLogger.i(TAG, "Unlink BeTalk account successfully.");
				mChatClientDelegate = null;
				mChatRepo.cleanup();
				mChatRepo = null;
				mMeetRepo.cleanup();
				mMeetRepo = null;
				mGlobalSearchController.cleanup();
				mGlobalSearchController = null;
				mOrgId = null;
				mUrl = null;
				mToken = null;
			}

			@Override
			public void onError(int code, String msg) {
				NSMeapLogger.w(TAG, "Failed to unlink BeTalk account, " +
						"errorCode=" + code + ", errorMsg=" + msg);
			}
		});
	}

	/**
	 * Routes SDK push messages to MXPushIntentService. It does nothing before login.
	 */
	public void initListener() {
		if (mChatClientDelegate != null) {
			mChatClientDelegate.getNotificationManager().useBuiltInPushNotification(MXPushIntentService.class.getName());
		}
	}

	public boolean isBeTalkLinked() {
		return mChatClientDelegate != null;
	}

	/**
	 * Returns a snapshot for display: soft-deleted chats are hidden and the rest are sorted by
	 * getOrderMessageItem. It is empty while not linked.
	 */
	public List<MessageItem> getSessionList() {
		List<MessageItem> result;

		if (mChatRepo != null) {
			List<Chat> list = mChatRepo.getList();
			result = getChatMessageItems(list, true);
		} else {
			result = Collections.emptyList();
		}

		return result;
	}

	/**
	 * Fetches meets from the server and hands back only those in progress. It fails with 0 when
	 * not linked.
	 */
	public void fetchMeetList(final FetchMeetListener listener) {
		if (mMeetRepo != null) {
			mMeetRepo.fetchMeets(new ApiCallback<List<Meet>>() {
				@Override
				public void onCompleted(List<Meet> list) {
					NSMeapLogger.i(TAG, "Fetch meets successfully");
					listener.onSuccess(getMeetMessageItems(list));
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "fetch meets failed, errorCode=" + code + ", errorMsg=" + msg);
					listener.onFailure(code);
				}
			});
		} else {
			NSMeapLogger.w(TAG, "The meet repo is not initialized");
			listener.onFailure(0);
		}
	}

	/**
	 * Converts chats to sorted MessageItems. A null list gives an immutable empty list, so callers
	 * must not add to it.
	 */
	private List<MessageItem> getChatMessageItems(List<Chat> list, boolean hideDeleted) {
		List<MessageItem> result;

		if (list != null) {
			result = new ArrayList<>();

			for (Chat item : list) {
				// The timestamp check matters: a chat with no tag has delete_timestamp 0, and 0 >=
				// 0 would otherwise count a chat that has no messages as deleted.
				boolean isAdded = true;
				//最后一次未发送过消息，isDeleted为true。 用户在创建群、或者刚同意进入群，未曾发送消息仍然显示回话
				if (hideDeleted
						&& item.getLastFeedTimeStamp() != 0
						&& ImUtils.getInstance().isDeleted(item)) {
					isAdded = false;
				}
				if (isAdded) {
					MessageItem messageItem = chatToMessageItem(
							item, ImUtils.getInstance().getStickTimestamp(item), false, null);
					result.add(messageItem);
				}
			}

			// Sorts in place and returns the same list.
			result = getOrderMessageItem(result);
		} else {
			result = Collections.emptyList();
		}

		return result;
	}

	/**
	 * Keeps the input order with no sorting, and drops meets that are not in progress.
	 */
	private List<MessageItem> getMeetMessageItems(List<Meet> list) {
		List<MessageItem> result;

		if (list != null) {
			result = new ArrayList<>();

			for (Meet item : list) {
				if (item.isInProgress()) {
					MessageItem messageItem = meetToMessageItem(item);
					result.add(messageItem);
				}
			}
		} else {
			result = Collections.emptyList();
		}

		return result;
	}

	/**
	 * Two steps: create the chat with the topic, then invite userIds through inviteMembers. The
	 * listener's result comes from the invite step.
	 */
	public void createGroupChat(final String topic, final List<String> userIds,
			final ChatUpdateListener listener) {
		if (mChatRepo != null) {
			mChatRepo.createGroupChat(topic, new ApiCallback<Chat>() {
				@Override
				public void onCompleted(Chat chat) {
					NSMeapLogger.i(TAG, "Create group chat successfully, topic: " + topic);
					if (chat != null) {
						inviteMembers(chat, userIds, listener);
					}
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to create group chat, topic: " + topic +
							", errorCode=" + code + ", errorMsg=" + msg);
					listener.onFailure(code);
				}
			});
		} else {
			NSMeapLogger.w(TAG, "The chat repo is not initialized");
			listener.onFailure(0);
		}
	}

	/**
	 * Invites into the chat's detail using mOrgId. The detail is cleaned up on both outcomes.
	 */
	public void inviteMembers(final Chat chat, List<String> userIds,
			final ChatUpdateListener listener) {
		final ChatDetail detail = chat.getChatDetail();
		detail.inviteMembers(mOrgId, userIds, new ApiCallback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
				NSMeapLogger.i(TAG, "Invite members successfully");
				detail.cleanup();
				// Hands the listener the repo's copy of the chat, found by id. It reports 0 if the
				// repo list does not hold it yet.
				Chat localChat = getChatById(chat.getId());
				if (localChat != null) {
					listener.onSuccess(localChat);
				} else {
					NSMeapLogger.w(TAG, "Chat not found");
					listener.onFailure(0);
				}
			}

			@Override
			public void onError(int code, String msg) {
				NSMeapLogger.w(TAG, "Failed to invite members, " +
						"errorCode=" + code + ", errorMsg=" + msg);
				detail.cleanup();
				listener.onFailure(code);
			}
		});
	}

	/**
	 * Opens or starts a one-to-one chat, then returns the repo's copy by id, or 0 if that copy is
	 * missing.
	 */
	public void startIndividualChat(final String userId, final ChatUpdateListener listener) {
		if (mChatRepo != null) {
			mChatRepo.startIndividualChat(userId, mOrgId, new ApiCallback<Chat>() {
				@Override
				public void onCompleted(Chat chat) {
					NSMeapLogger.i(TAG, "Start individual chat Success");
					Chat localChat = getChatById(chat.getId());
					if (localChat != null) {
						listener.onSuccess(localChat);
					} else {
						NSMeapLogger.w(TAG, "Chat not found");
						listener.onFailure(0);
					}
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to start individual chat, " +
							"errorCode=" + code + ", errorMsg=" + msg);
					listener.onFailure(code);
				}
			});
		} else {
			NSMeapLogger.w(TAG, "The chat repo is not initialized");
			listener.onFailure(0);
		}
	}

	/**
	 * Linear search by id over the repo list. It returns null when not linked, when the list is
	 * null, or when no chat matches.
	 */
	private Chat getChatById(String id) {
		if (mChatRepo != null) {
			List<Chat> list = mChatRepo.getList();
			if (list != null) {
				for (Chat item : list) {
					if (item.getId().equals(id)) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Starts a meet, then invites userIds. The meet session is returned only after any invites
	 * succeed.
	 */
	public void startMeet(final String topic, final List<String> userIds,
			final MeetSessionListener listener) {
		if (mMeetRepo != null) {
			mMeetRepo.startMeetWithTopic(topic, new ApiCallback<MeetSession>() {
				@Override
				public void onCompleted(final MeetSession meetSession) {
					NSMeapLogger.i(TAG, "Start meet successfully, topic: " + topic);
					// With no invitees, success is reported straight away without an invite call.
					if (userIds == null || userIds.isEmpty()) {
						listener.onSuccess(meetSession);
					} else {
						meetSession.inviteParticipants(mOrgId, userIds, new ApiCallback<Void>() {
							@Override
							public void onCompleted(Void aVoid) {
								NSMeapLogger.i(TAG, "Invite members successfully");
								listener.onSuccess(meetSession);
							}

							@Override
							public void onError(int code, String msg) {
								NSMeapLogger.w(TAG, "Failed to create meet, topic: " + topic +
										", errorCode=" + code + ", errorMsg=" + msg);
								// invite members 失败时，删除Meet
								deleteMeet(meetSession.getMeet());
								listener.onFailure(code);
							}
						});
					}
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to start meet, " +
							"errorCode=" + code + ", errorMsg=" + msg);
					listener.onFailure(code);
				}
			});
		} else {
			NSMeapLogger.w(TAG, "The meet repo is not initialized");
			listener.onFailure(0);
		}
	}

	/**
	 * Fire and forget: the result is only logged, and nothing happens when not linked.
	 */
	public void deleteMeet(Meet meet) {
		if (mMeetRepo != null) {
			mMeetRepo.deleteMeet(meet, new ApiCallback<Void>() {
				@Override
				public void onCompleted(Void aVoid) {
					NSMeapLogger.i(TAG, "Delete meet successfully");
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to start meet, " +
							"errorCode=" + code + ", errorMsg=" + msg);
				}
			});
		}
	}

	/**
	 * Delegates to the id overload using the meet's id.
	 */
	public void joinMeet(Meet meet, final MeetSessionListener listener) {
		joinMeet(meet.getID(), listener);
	}

	public void joinMeet(String meetId, final MeetSessionListener listener) {
		if (mMeetRepo != null) {
			mMeetRepo.joinMeet(meetId, new ApiCallback<MeetSession>() {
				@Override
				public void onCompleted(MeetSession meetSession) {
					NSMeapLogger.i(TAG, "Join meet successfully");
					listener.onSuccess(meetSession);
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to join meet, " +
							"errorCode=" + code + ", errorMsg=" + msg);
					listener.onFailure(code);
				}
			});
		} else {
			NSMeapLogger.w(TAG, "The meet repo is not initialized");
			listener.onFailure(0);
		}
	}

	/**
	 * Fire and forget with the meet's id. It does nothing when not linked.
	 */
	public void declineMeet(Meet meet) {
		if (mMeetRepo != null) {
			mMeetRepo.declineMeet(meet.getID(), new ApiCallback<Void>() {
				@Override
				public void onCompleted(Void aVoid) {
					NSMeapLogger.i(TAG, "Decline meet successfully");
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to decline meet, " +
							"errorCode=" + code + ", errorMsg=" + msg);
				}
			});
		}
	}

	/**
	 * Returns null when not linked, so callers must check the result. The same holds for the two
	 * factories below.
	 */
	public ChatController createChatController(Chat chat) {
		return mChatClientDelegate != null ?
				mChatClientDelegate.createChatController(chat) : null;
	}

	public TodoController createTodoController(Todo todo) {
		return mChatClientDelegate != null ?
				mChatClientDelegate.createTodoController(todo) : null;
	}

	public MeetSessionController createMeetSessionController(MeetSession meetSession) {
		return mChatClientDelegate != null ?
				mChatClientDelegate.createMeetSessionController(meetSession) : null;
	}

	/**
	 * Null before login and after a successful exit.
	 */
	public GlobalSearchController getGlobalSearchController() {
		return mGlobalSearchController;
	}

	/**
	 * Duplicates are not checked: registering the same listener twice makes it get every event
	 * twice. Each unregister call removes one occurrence.
	 */
	public void registerSessionChangeListener(SessionChangeListener listener) {
		if (mSessionChangeListeners == null) {
			mSessionChangeListeners = new ArrayList<>();
		}
		mSessionChangeListeners.add(listener);
	}

	public void unregisterSessionChangeListener(SessionChangeListener listener) {
		if (mSessionChangeListeners != null) {
			mSessionChangeListeners.remove(listener);
		}
	}

	public void registerMeetChangeListener(MeetChangeListener listener) {
		if (mMeetChangeListeners == null) {
			mMeetChangeListeners = new ArrayList<>();
		}
		mMeetChangeListeners.add(listener);
	}

	public void unregisterMeetChangeListener(MeetChangeListener listener) {
		if (mMeetChangeListeners != null) {
			mMeetChangeListeners.remove(listener);
		}
	}

	/**
	 * Chat rows use type 0. topTime is the stick timestamp that drives ordering. The Chat is
	 * stored as the tag, and generateStickTimestamp casts it back.
	 */
	private MessageItem chatToMessageItem(Chat chat, long topTime, boolean isFavorite,
			String thumbnailUri) {
		MessageItem messageItem = new MessageItem();
		messageItem.setType(0);
		messageItem.setId(chat.getId());
		messageItem.setHeadUrl(thumbnailUri);
		messageItem.setContent(chat.getLastFeedContent());
		messageItem.setModule(chat.getTopic());
		messageItem.setTime(chat.getLastFeedTimeStamp());
		messageItem.setUnreadNum(chat.getUnreadFeedCount());
		messageItem.setMute(chat.isMute());
		messageItem.setTopTime(topTime);
		messageItem.setFavorite(isFavorite);
		messageItem.setTag(chat);
		return messageItem;
	}

	/**
	 * Meet rows use type 2 and carry the Meet as tag. topTime stays unset.
	 */
	private MessageItem meetToMessageItem(Meet meet) {
		MessageItem messageItem = new MessageItem();
		messageItem.setType(2);
		messageItem.setId(meet.getID());
		messageItem.setModule(meet.getTopic());
		messageItem.setTime(meet.getStartTime());
		messageItem.setTag(meet);
		return messageItem;
	}

	/**
	 * Sticked items (non-zero topTime) always sort before unsticked ones. Within each group, items
	 * sort newest first by max(time, topTime). Example: A has top 500 and time 300, B has top 0
	 * and time 900, so A comes first. C has top 0 and time 200, so B then C.
	 */
	private static List<MessageItem> getOrderMessageItem(List<MessageItem> list) {
		Collections.sort(list, new Comparator<MessageItem>() {
			@Override
			public int compare(MessageItem lhs, MessageItem rhs) {
				int result;
				if ((lhs.getTopTime() == 0 && rhs.getTopTime() == 0)
						|| (lhs.getTopTime() != 0 && rhs.getTopTime() != 0)) {
					long leftTime = Math.max(lhs.getTime(), lhs.getTopTime());
					long rightTime = Math.max(rhs.getTime(), rhs.getTopTime());
					if (leftTime == rightTime) {
						result = 0;
					} else {
						// Equal values were handled above, so >= behaves as > here: the larger
						// time sorts first.
						result = (leftTime >= rightTime) ? -1 : 1;
					}
				}else {
					// Mixed case: lhs sorts first exactly when rhs is the unsticked one.
					result = (rhs.getTopTime() == 0) ? -1 : 1;
				}
				return result;

			}
		});
		return list;
	}

	/**
	 * Turns a push intent into a local notification. Intents that are not valid, or that arrive
	 * while not linked, are dropped. Chat pushes become a notification that opens
	 * ChatDetailsActivity. Meet pushes become a heads-up notification.
	 */
	public void sendBetalkNotification(final Intent intent, final Context context) {
		NSMeapLogger.i(TAG, "Received: " + intent.getExtras());
		if (mChatClientDelegate != null) {
			final NotificationManager notificationManager =
					mChatClientDelegate.getNotificationManager();
			if (notificationManager == null
					|| !notificationManager.isValidRemoteNotification(intent)) {
				return;
			}
			final String title =
					notificationManager.getNotificationMessageText(context, intent);
			// The title is computed once, before the chat is fetched, and reused in the callback.
			if (notificationManager.getValidNotificationType(intent) == NotificationManager.TYPE_CHAT) {
				// Fetch the chat of the notification and post a notification for it.
				notificationManager.fetchChatFromChatNotification(intent, new ApiCallback<Chat>() {
					@Override
					public void onCompleted(Chat chat) {
						NSMeapLogger.i(TAG, "Fetch chat Success");
						sendChatSDKNotification(context, title,
								ChatDetailsActivity.getNotificationIntent(context, chat));
					}

					@Override
					public void onError(int code, String msg) {
						NSMeapLogger.w(TAG, "Failed to fetch chat, " +
								"errorCode=" + code + ", errorMsg=" + msg);
					}
				});
			} else if (notificationManager.getValidNotificationType(intent) == NotificationManager.TYPE_MEET) {
				notificationManager.fetchMeetFromMeetNotification(intent, new ApiCallback<Meet>() {
					@Override
					public void onCompleted(Meet meet) {
						NSMeapLogger.i(TAG, "Fetch meet Success");
						MessageNotificationController.getInstance()
								.sendMeetHeadsUpNotification(context, meet);
						// The popup window is shown in addition to the heads-up, and only while
						// the app is in the foreground and hints are allowed.
						if (AppUtil.isAppRunningForeground(context) && isMeetHintAllowed()) {
							MessageNotificationController.getInstance()
									.popupMeetNotificationWindow(context, meet);
						}
					}

					@Override
					public void onError(int code, String msg) {
						NSMeapLogger.w(TAG, "Failed to fetch meet, " +
								"errorCode=" + code + ", errorMsg=" + msg);
					}
				});
			}
		}
	}

	/**
	 * Lets callers turn off the foreground meet popup.
	 */
	public void setIsMeetHintAllowed(boolean isAllowed) {
		mIsMeetHintAllowed = isAllowed;
	}

	private boolean isMeetHintAllowed() {
		return mIsMeetHintAllowed;
	}

	/**
	 * Posts the text through MessageNotificationController with the intent that opens the chat.
	 */
	private void sendChatSDKNotification(final Context context,
			final String title, Intent intent) {
		String msg = title;
		NSMeapLogger.i(TAG, "Got notification: msg = " + msg);
		MessageNotificationController.getInstance().sendNotification(context, msg, intent);
	}

	/**
	 * Reports through the listener. It gives 0 when not linked.
	 */
	public void deleteOrLeaveChat(Chat chat, final OperationListener listener) {
		if (mChatRepo != null) {
			mChatRepo.deleteOrLeaveChat(chat, new ApiCallback<Void>() {
				@Override
				public void onCompleted(Void aVoid) {
					NSMeapLogger.i(TAG, "Delete or leave chat Success");
					listener.onSuccess();
				}

				@Override
				public void onError(int code, String msg) {
					NSMeapLogger.w(TAG, "Failed to delete or leave chat, " +
							"errorCode=" + code + ", errorMsg=" + msg);
					listener.onFailure(code);
				}
			});
		} else {
			NSMeapLogger.w(TAG, "The chat repo is not initialized");
			listener.onFailure(0);
		}
	}

	/**
	 * Fire and forget: the result is only logged.
	 */
	public void markChatRead(Chat chat) {
		chat.markAsRead(new ApiCallback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
				NSMeapLogger.i(TAG, "Mark chat read successfully");
			}

			@Override
			public void onError(int code, String msg) {
				NSMeapLogger.w(TAG, "Failed to mark chat read, " +
						"errorCode=" + code + ", errorMsg=" + msg);
			}
		});
	}

	/**
	 * On success, listeners get an update holding just this chat, so the mute state shows without
	 * a full list refresh.
	 */
	public void muteChat(final Chat chat, boolean mute) {
		chat.setMute(mute, new ApiCallback<Void>() {
			@Override
			public void onCompleted(Void aVoid) {
				NSMeapLogger.i(TAG, "Mute chat successfully");
				notifyChatUpdated(Arrays.asList(new Chat[]{chat}));
			}

			@Override
			public void onError(int i, String s) {
				NSMeapLogger.w(TAG, "Failed to mute chat, " +
						"errorCode=" + i + ", errorMsg=" + s);
			}
		});
	}

	/**
	 * Stored as the JSON value of the chat tag keyed by the current user's id. Gson uses these
	 * field names as JSON keys, so renaming a field changes the stored format. A missing tag
	 * leaves every field at 0.
	 */
	private class CustomizedTags {
		private long stick_timestamp;
		private long stick_operation_timestamp;
		private long delete_timestamp;
	}

	/**
	 * Reads only the current user's entry from the chat's tags. With no entry, it returns a fresh
	 * object with all fields 0.
	 */
	private CustomizedTags getCustomizedTags(Chat chat, Gson gson) {
		Map<String, String> map = chat.getTags();
		String jsonValue = map.get(ChatClient.getMyProfile().getUniqueId());
		CustomizedTags tags;
		if (jsonValue != null) {
			tags = gson.fromJson(jsonValue, CustomizedTags.class);
		} else {
			tags = new CustomizedTags();
		}
		return tags;
	}

	/**
	 * Uses the local stick flag when it is newer than the server tag (see
	 * isLocalStickTagAvailable); otherwise the chat counts as sticked when the server
	 * stick_timestamp is non-zero.
	 */
	public boolean isSticked(Chat chat) {
		Gson gson = new GsonBuilder().create();
		CustomizedTags tags = getCustomizedTags(chat, gson);
		BeTalkChatTag localTag = getChatTagFromDBById(chat.getId());
		if (isLocalStickTagAvailable(localTag, tags)) {
			return localTag.getSticked();
		} else {
			return tags.stick_timestamp != 0;
		}
	}

	/**
	 * The local record wins only when its operation time is non-zero and strictly newer. Example:
	 * local 120 against server 100 uses the local record; local 100 against server 100 uses the
	 * server tag.
	 */
	private boolean isLocalStickTagAvailable(BeTalkChatTag localTag, CustomizedTags tags) {
		return localTag.getStickOperationTimeMs() != 0
			&& localTag.getStickOperationTimeMs() > tags.stick_operation_timestamp;
	}

	/**
	 * Writes the new stick time to the server tag first. Only after that succeeds does it save the
	 * local record and refresh listeners; a failure changes nothing locally.
	 */
	public void stick(final Chat chat) {
		final long timestamp = generateStickTimestamp();
		Gson gson = new GsonBuilder().create();
		CustomizedTags tags = getCustomizedTags(chat, gson);
		tags.stick_timestamp = timestamp;
		tags.stick_operation_timestamp = timestamp;

		String jsonValue = gson.toJson(tags);
		tagChat(chat, jsonValue, new OperationListener() {
			@Override
			public void onSuccess() {
				saveStickTagToDB(chat.getId(), true, timestamp);
				updateChatList();
			}

			@Override
			public void onFailure(int i) {

			}
		});
	}

	/**
	 * Clears stick_timestamp but still advances stick_operation_timestamp, so this unstick
	 * outranks older stick records, local or remote.
	 */
	public void unstick(final Chat chat) {
		final long timestamp = generateStickTimestamp();
		Gson gson = new GsonBuilder().create();
		CustomizedTags tags = getCustomizedTags(chat, gson);
		tags.stick_timestamp = 0;
		tags.stick_operation_timestamp = timestamp;

		String jsonValue = gson.toJson(tags);
		tagChat(chat, jsonValue, new OperationListener() {
			@Override
			public void onSuccess() {
				saveStickTagToDB(chat.getId(), false, timestamp);
				updateChatList();
			}

			@Override
			public void onFailure(int i) {

			}
		});
	}

	/**
	 * Returns one more than the largest last-feed time or stick operation time among visible
	 * sessions. Example: feeds 100 and 250 with an operation time of 300 give 301. A fresh stick
	 * therefore sorts above every current chat.
	 */
	private long generateStickTimestamp() {
		long maxTimestamp = 0;
		Gson gson = new GsonBuilder().create();
		List<MessageItem> sessionList = getSessionList();
		for (MessageItem item : sessionList) {
			Chat chat = (Chat) item.getTag();
			CustomizedTags tags = getCustomizedTags(chat, gson);
			maxTimestamp = Math.max(maxTimestamp, item.getTime());
			maxTimestamp = Math.max(maxTimestamp, tags.stick_operation_timestamp);
		}
		return maxTimestamp + 1;
	}

	/**
	 * Yields the topTime used for ordering. A newer local record gives its operation time if
	 * sticked, or 0 if not. Otherwise the server stick_timestamp is used.
	 */
	private long getStickTimestamp(Chat chat) {
		long stickTimestamp;
		Gson gson = new GsonBuilder().create();
		CustomizedTags tags = getCustomizedTags(chat, gson);
		BeTalkChatTag localTag = getChatTagFromDBById(chat.getId());
		if (isLocalStickTagAvailable(localTag, tags)) {
			if (localTag.getSticked()) {
				stickTimestamp = localTag.getStickOperationTimeMs();
			} else {
				stickTimestamp = 0;
			}
		} else {
			stickTimestamp = tags.stick_timestamp;
		}
		return stickTimestamp;
	}

	/**
	 * Uses the local delete flag when it is recent enough; otherwise the server tag decides.
	 * Example: softDelete stored 1000, and a new message moves the last feed to 1200, so 1000 >=
	 * 1200 is false and the chat shows again.
	 */
	public boolean isDeleted(Chat chat) {
		Gson gson = new GsonBuilder().create();
		CustomizedTags tags = getCustomizedTags(chat, gson);
		BeTalkChatTag localTag = getChatTagFromDBById(chat.getId());
		if (isLocalDeleteTagAvailable(localTag, chat)) {
			return localTag.getDeleted();
		} else {
			return tags.delete_timestamp >= chat.getLastFeedTimeStamp();
		}
	}

	/**
	 * The local record counts only while no newer message has arrived; equal times still count,
	 * because softDelete records the feed time itself.
	 */
	private boolean isLocalDeleteTagAvailable(BeTalkChatTag localTag, Chat chat) {
		return localTag.getDeleteOperationTimeMs() != 0
				&& localTag.getDeleteOperationTimeMs() >= chat.getLastFeedTimeStamp();
	}

	/**
	 * Records the current last-feed time as the delete point. The local record and list refresh
	 * follow only after the server tag write succeeds.
	 */
	public void softDelete(final Chat chat) {
		Gson gson = new GsonBuilder().create();
		CustomizedTags tags = getCustomizedTags(chat, gson);
		tags.delete_timestamp = chat.getLastFeedTimeStamp();

		String jsonValue = gson.toJson(tags);
		tagChat(chat, jsonValue, new OperationListener() {
			@Override
			public void onSuccess() {
				saveDeleteTagToDB(chat.getId(), true, chat.getLastFeedTimeStamp());
				updateChatList();
			}

			@Override
			public void onFailure(int i) {

			}
		});
	}

	/**
	 * Sends a map holding only the current user's key, set to the full JSON tag. The listener may
	 * be null. The detail is cleaned up on both outcomes.
	 */
	private void tagChat(Chat chat, final String tag, final OperationListener listener) {
		String userId = ChatClient.getMyProfile().getUniqueId();
		Map<String, String> tags = new HashMap<>(1);
		tags.put(userId, tag);

		final ChatDetail detail = chat.getChatDetail();
				detail.setTags(tags, new ApiCallback<Void>() {
					@Override
					public void onCompleted(Void aVoid) {
						NSMeapLogger.i(TAG, "Tag chat successfully");
						detail.cleanup();
						if (listener != null) {
							listener.onSuccess();
						}
					}

					@Override
					public void onError(int i, String s) {
						NSMeapLogger.w(TAG, "Failed to tag chat, errorCode=" + i +", errorMsg=" + s);
						detail.cleanup();
						if (listener != null) {
							listener.onFailure(i);
						}
					}
				});
	}

	/**
	 * Never returns null. A missing row gives a new, unsaved tag object.
	 */
	private BeTalkChatTag getChatTagFromDBById(String chatId) {
		BeTalkChatTag tag = BeTalkChatTagDao.getInstance(mContext).getBeTalkChatTagById(chatId);
		if (tag == null) {
			tag = new BeTalkChatTag();
		}
		return tag;
	}

	/**
	 * Read-modify-write on the existing row, so its delete fields are kept.
	 */
	private void saveStickTagToDB(String id, boolean isSticked, long stickOperationTimeMs) {
		BeTalkChatTag tag = getChatTagFromDBById(id);
		tag.setId(id);
		tag.setSticked(isSticked);
		tag.setStickOperationTimeMs(stickOperationTimeMs);
		BeTalkChatTagDao.getInstance(mContext).saveOrUpdate(tag);
	}

	/**
	 * Read-modify-write on the existing row, so its stick fields are kept.
	 */
	private void saveDeleteTagToDB(String id, boolean isDeleted, long deleteOperationTimeMs) {
		BeTalkChatTag tag = getChatTagFromDBById(id);
		tag.setId(id);
		tag.setDeleted(isDeleted);
		tag.setDeleteOperationTimeMs(deleteOperationTimeMs);
		BeTalkChatTagDao.getInstance(mContext).saveOrUpdate(tag);
	}

	public String getOrgId() {
		return mOrgId;
	}

	public String getAccessToken() {
		return mToken;
	}

	/**
	 * Receives chat rows converted with hideDeleted false.
	 */
	public interface SessionChangeListener {
		void onCreate(List<MessageItem> sessions);
		void onUpdate(List<MessageItem> sessions);
		void onDelete(List<MessageItem> sessions);
	}

	/**
	 * Receives only meets that are in progress.
	 */
	public interface MeetChangeListener {
		void onCreate(List<MessageItem> sessions);
		void onUpdate(List<MessageItem> sessions);
		void onDelete(List<MessageItem> sessions);
	}

	/**
	 * errorCode is the SDK's code, or 0 for local failures.
	 */
	public interface OperationListener {
		void onSuccess();
		void onFailure(int errorCode);
	}

	public interface ChatUpdateListener {
		void onSuccess(Chat chat);
		void onFailure(int errorCode);
	}

	public interface MeetSessionListener {
		void onSuccess(MeetSession meetSession);
		void onFailure(int errorCode);
	}

	public interface FetchMeetListener {
		void onSuccess(List<MessageItem> sessions);
		void onFailure(int errorCode);
	}

	public interface GroupGetAdminListener {
		void onSuccess(String adminId);
		void onFailure(int code, String message);
	}

	/**
	 * Asks the group management service for the admin of the group whose id is the chat id,
	 * sending the current SSO ticket. It returns the call that GroupManagementCaller creates, and
	 * the listener may be null.
	 */
	public static Call getGroupAdmin(Context context,
			Chat chat, final GroupGetAdminListener listener) {
		String ssoTicket = NSIMService.getInstance(context).getSSoTicket();
		GetGroupAdminRequest request = new GetGroupAdminRequest()
				.setSsoTicket(ssoTicket)
				.setGroupId(chat.getId());

		return GroupManagementCaller.getAdmin(request,
				new NetCallback<GetGroupAdminResponse>(GetGroupAdminResponse.class) {
					@Override
					public void onSuccess(GetGroupAdminResponse result) {
						String adminId = result.getUserId();
						NSMeapLogger.i(TAG, "Get group admin success: " + adminId);
						if (listener != null) {
							listener.onSuccess(adminId);
						}
					}

					@Override
					public void onFail(int code, String message) {
						NSMeapLogger.e(TAG, "Get group admin failed, " +
								"code: " + code + ", message: " + message);
						if (listener != null) {
							listener.onFailure(code, message);
						}
					}
				});
	}

	// 以下接口及其实现均为rest方式获取session列表时使用
	private Retrofit getRetrofit() {
		// Builds a new Retrofit instance on each call. It returns null unless linked with a base
		// URL from login.
		Retrofit retrofit = null;

		if (isBeTalkLinked() && mUrl != null) {
			Gson gson = new GsonBuilder().create();
			retrofit = new Retrofit.Builder()
					.client(createTrustAllOkHttpClient())
					.baseUrl(HttpUrl.get(mUrl))
					.addConverterFactory(GsonConverterFactory.create(gson))
					.build();
		}

		return retrofit;
	}

	/**
	 * Every request gets a JSON Content-Type header and the stored token added as the access_token
	 * query parameter.
	 */
	private static OkHttpClient createTrustAllOkHttpClient() {
		OkHttpClient client = null;
		{
			client = new OkHttpClient.Builder()
					.addInterceptor(new Interceptor() {
						@Override
						public Response intercept(Chain chain) throws IOException {
							// The token is read from the singleton when each request is made, not
							// when the client is built.
							Request original = chain.request();
							Request request = original.newBuilder()
									.addHeader("Content-Type", "application/json")
									.url(original.url().newBuilder()
										.addQueryParameter("access_token",
												ImUtils.getInstance().getAccessToken())
										.build())
									.build();
							return chain.proceed(request);
						}
					})
					.build();
		}

		return client;
	}

	/**
	 * Returns null while not linked or without a token; the create methods below pass that null
	 * on.
	 */
	private IRestfulService getRestfulService() {
		Retrofit retrofit = getRetrofit();
		if (retrofit == null || mToken == null) {
			NSMeapLogger.i(TAG, "BeTalk is not ready");
			return null;
		} else {
			return retrofit.create(IRestfulService.class);
		}
	}

	/**
	 * Returns an unexecuted call, or null when BeTalk is not ready, so callers must check before
	 * enqueueing.
	 */
	public Call<Result<RestfulData>> createGetBindersCall(String filter) {
		IRestfulService service = getRestfulService();
		return (service == null) ? null : service.getBinders(filter);
	}

	public Call<Result<RestfulBinder>> createGetBinderCall(String binderId) {
		IRestfulService service = getRestfulService();
		return (service == null) ? null : service.getBinder(binderId);
	}

	/**
	 * Wraps one binder holding the chat id and favorite flag, as the body shape the favorites
	 * endpoint receives.
	 */
	public Call<Result<Void>> createFavoriteBinderCall(String chatId, boolean isFavorite) {
		IRestfulService service = getRestfulService();
		if (service == null) {
			return null;
		} else {
			RestfulData data = new RestfulData();
			data.binders = new RestfulBinders[1];
			RestfulBinder binder = new RestfulBinder();
			binder.id = chatId;
			binder.favorite = isFavorite;
			RestfulBinders binders = new RestfulBinders();
			binders.binder = binder;
			data.binders[0] = binders;
			return service.favoriteBinder(data);
		}
	}

	/**
	 * Builds rows from a REST binder list. Only binders whose id matches a chat in the repo are
	 * kept. Favorite and thumbnail come from the REST data, and the rows are then sorted like
	 * getSessionList().
	 */
	public List<MessageItem> getSessionList(RestfulBinders[] binders, boolean hideDeleted) {
		List<MessageItem> result;

		if (mChatRepo != null && binders != null) {
			List<Chat> chatList = mChatRepo.getList();
			result = new ArrayList<>();

			for (RestfulBinders outerItem : binders) {
				if (outerItem.binder != null) {
					MessageItem messageItem = getMessageItem(outerItem.binder, chatList, hideDeleted);
					if (messageItem != null) {
						result.add(messageItem);
					}
				}
			}

			result = getOrderMessageItem(result);
		} else {
			result = Collections.emptyList();
		}

		return result;
	}

	/**
	 * Returns null for a null binder, a binder with no matching chat, or a chat hidden as
	 * soft-deleted. It needs a non-null chatList.
	 */
	private MessageItem getMessageItem(RestfulBinder binder, List<Chat> chatList, boolean hideDeleted) {
		MessageItem messageItem = null;

		if (binder != null) {
			Chat chat = null;
			for (Chat item : chatList) {
				if (item.getId().equals(binder.id)) {
					chat = item;
					break;
				}
			}

			if (chat != null) {
				boolean isAdded = true;
				//最后一次未发送过消息，isDeleted为true。 用户在创建群、或者刚同意进入群，未曾发送消息仍然显示回话
				if (hideDeleted
						&& chat.getLastFeedTimeStamp() != 0
						&& ImUtils.getInstance().isDeleted(chat)) {
					isAdded = false;
				}
				if (isAdded) {
					messageItem = chatToMessageItem(
							chat, ImUtils.getInstance().getStickTimestamp(chat), binder.favorite, binder.thumbnail_uri);
				}
			}
		}

		return messageItem;
	}

	/**
	 * Gson maps the JSON keys code and data onto these field names.
	 */
	public class Result<T> {
		public String code;
		public T data;
	}

	public class RestfulData {
		public RestfulBinders[] binders;
	}

	public class RestfulBinders {
		/**
		 * Private fields, filled by Gson and read by the outer class.
		 */
		private RestfulBinder binder;
	}

	public class RestfulBinder {
		private String id;
		private String thumbnail_uri;
		public boolean favorite;
	}

	/**
	 * Relative paths resolve under the /v1/ base URL. A path starting with a slash resolves from
	 * the host root instead.
	 */
	private interface IRestfulService {
		@GET("me/binders")
		Call<Result<RestfulData>> getBinders(@Query("filter") String filter);

		@GET("{binder_id}")
		Call<Result<RestfulBinder>> getBinder(@Path("binder_id") String binderId);

		@POST("/me/favorites")
		Call<Result<Void>> favoriteBinder(@Body RestfulData binders);
	}

	/**
	 * Uses the context passed in, not the stored application context; an Activity context is
	 * needed to show the dialog.
	 */
	public void showDisabledDialog(Context mContext) {
		new AlertDialog.Builder(mContext, R.style.MessageDialogStyle)
				.setMessage(R.string.betalk_not_link)
				.setPositiveButton(R.string.confirm, null)
				.show();
	}
}
