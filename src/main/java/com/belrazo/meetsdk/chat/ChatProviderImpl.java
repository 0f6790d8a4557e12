/*
 * Keeps a local, time-ordered copy of a session binder's comment list and lets callers send,
 * delete and read chat messages. joinChat marks the component valid, registers a subscribe
 * listener under a fixed request id and sends a long-lived RETRIEVE_LIST request. Each successful
 * reply or pushed update goes through handleChatsOperated, which updates messageById and
 * messageList together and hands newly added messages to the event listener. Public operations
 * check componentValid first, so calls before joinChat or after cleanup fail with error 260 or
 * return an empty list. cleanup nulls the SDK and interactor, so joinChat must not follow it,
 * because subscribeChatMessages dereferences both.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatProviderImpl implements ChatProvider, MxComponent {

    private static final String TAG = ChatProviderImpl.class.getSimpleName();
    private LiveSessionInteractor liveSessionInteractor;
    private MxBinderSdk binderSdk;
    private ChatProvider.OnChatEventListener chatEventListener;

    private OnChatLeftListener chatLeftListener;

    /**
     * Generated once per instance, so the listener registration, the long request and the
     * unregister call in cleanup all refer to the same id.
     */
    private String subscribeRequestId;
    /**
     * The map and the list hold the same message objects: the map finds a message by server id,
     * the list keeps the order. handleChatsOperated adds to and removes from both in one step, and
     * cleanup clears both.
     */
    private Map<String, ChatMessage> messageById = new HashMap<>();
    private List<ChatMessage> messageList = new ArrayList<>();
    /**
     * False until joinChat and false again after cleanup. While false, sendMessage, deleteChat and
     * quitChat fail with 260, getMessages returns an empty list and incoming updates are dropped.
     */
    private boolean componentValid = false;
    /**
     * Sorts by created time, oldest first, using explicit comparisons instead of subtracting
     * longs. For example, times 100 and 250 give -1, so the 100 message comes first. Equal times
     * give 0, and Collections.sort is stable, so such messages keep their current order.
     */
    private final Comparator<ChatMessage> timeComparator = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            long lhsTs = lhs.getCreatedTime();
            long rhsTs = rhs.getCreatedTime();
            return lhsTs < rhsTs ? -1 : (lhsTs == rhsTs ? 0 : 1);
        }
    };
    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    public interface OnChatLeftListener{
        void onChatLeft();
    }

    /**
     * The reconnect callbacks do nothing, so the subscription and the cached messages are kept
     * unchanged across a reconnect.
     */
    @Override
    public void onSessionReconnecting() {

    }

    @Override
    public void onSessionReconnected() {

    }

    @Override
    public void onSessionReconnectingTimeout() {

    }


    /**
     * Only stores references and creates the subscribe id; no request is sent until joinChat.
     */
    public ChatProviderImpl(MxBinderSdk bindSdk, LiveSessionInteractor sessionInteractor) {
        Log.w(TAG, "ChatProviderImpl ");
        binderSdk = bindSdk;
        liveSessionInteractor = sessionInteractor;
        subscribeRequestId = UUID.randomUUID().toString();
    }

    public void setChatLeftListener(OnChatLeftListener listener){
        this.chatLeftListener = listener;
    }

    public void joinChat(ChatProvider.OnChatEventListener eventListener, ApiCallback<Void> callback) {
        Log.w(TAG, "setOnChatEventListener listener=" + eventListener);
        postLogToServer("joinChat");
        this.chatEventListener = eventListener;
        // Set before subscribing so that replies to the subscription pass the validity check in
        // handleChatsOperated. The callback completes as soon as the request is sent, not when the
        // first list arrives.
        componentValid = true;
        subscribeChatMessages();
        if (callback != null)
            callback.onCompleted(null);
    }

    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup, mEventLisener=" + chatEventListener
                + " mLiveSessionInteractor=" + liveSessionInteractor
                + " mBinderSdk=" + binderSdk);
        postLogToServer("cleanup");
        // Invalidated first, so any update that arrives while the rest of cleanup runs is ignored.
        componentValid = false;
        chatEventListener = null;
        messageById.clear();
        messageList.clear();
        if (binderSdk != null) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            binderSdk = null;
        }
        liveSessionInteractor = null;
    }

    @Override
    public void postLogToServer(String log) {
        // After cleanup the interactor is null, so messages go only to the local log.
        if (liveSessionInteractor != null)
            liveSessionInteractor.postServerLog("ChatProviderImpl", log);
        else {
            Log.w("ChatProviderImpl", log);
        }
    }

    @Override
    public void sendMessage(String msg, final ApiCallback<Void> callback) {
        // The message text is included in the log line that goes to the server when an interactor
        // is present.
        postLogToServer("sendMessage msg=" + msg + " mComponentValid=" + componentValid);
        if (!componentValid) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "sendMessage failed because of invalid component");
            return;
        }
        // Only sends the comment; the local list is not touched here, because messages are added
        // only through the subscription path in handleChatsOperated.
        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.addDataItem("text", msg);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    else
                        Log.e(TAG, "sendChat failed to send response=" + response);
                }
            }
        });
    }

    /**
     * The message must be an MxChatMessage, since its id is read through a cast. On success the
     * callback gets true; the message leaves the local cache only when a DELETE arrives through
     * the subscription. With a null callback the reply is ignored.
     */
    public void deleteChat(final ChatMessage message, final ApiCallback<Boolean> callback) {
        if (!componentValid) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "sendMessage failed because of invalid component");
            return;
        }
        JsonRequest request = new JsonRequest("DELETE_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.addDataItem("comment_id", ((MxChatMessage) message).getId());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                }
            }
        });
    }

    @Override
    public void quitChat(ApiCallback<Void> closeCallback) {
        postLogToServer("quitChat");
        if (!componentValid) {
            if (closeCallback != null)
                closeCallback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "quitChat failed because of invalid component");
            return;
        }
        if(chatLeftListener != null){
            chatLeftListener.onChatLeft();
            chatLeftListener = null;
        }
        if (closeCallback != null)
            closeCallback.onCompleted(null);
    }

    @Override
    public List<ChatMessage> getMessages() {
        List<ChatMessage> result;
        if (!componentValid) {
            Log.e(TAG, "Component invalid and return empty message list!");
            result = new ArrayList<>();
        } else {
            // Returns a sorted copy, so callers can change the list without affecting the cache.
            result = new ArrayList<>(messageList);
            Collections.sort(result, timeComparator);
        }
        return result;
    }

    /**
     * Subscribes to the comment list of the session's binder.
     */
    private void subscribeChatMessages() {
        postLogToServer("subscribeChatMessages");
        JsonRequest chatRequest = new JsonRequest("RETRIEVE_LIST");
        chatRequest.setRequestId(subscribeRequestId);
        chatRequest.setObjectId(liveSessionInteractor.getBinderId());
        // The subscribe flag keeps the request open, so later comment changes arrive on the same
        // id.
        chatRequest.setSubscribe(true);
        chatRequest.addDataItem("property", "comments");

        // The first reply and later pushed changes are handled the same way, so the initial list
        // is treated as a batch of additions to an empty cache.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse rep, String requestId) {
                if (rep.isRequestSuccess()) {
                    handleChatsOperated(rep.getDatas());
                } else {
                    Log.w(TAG, "onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse rep, String requestId) {
                if (rep.isRequestSuccess()) {
                    handleChatsOperated(rep.getDatas());
                } else {
                    Log.w(TAG, "onResponse invalid response!");
                }
            }
        });
        // Sent after the listener is registered, so no reply can arrive before something is
        // listening for it.
        binderSdk.sendLongRequest(chatRequest);
    }

    /**
     * Applies one batch of comment changes. For example, with id a cached, the batch [{a, DELETE},
     * {b, UPDATE}] removes a from both collections, while b, being unknown, takes the add path and
     * creates a new message.
     */
    private void handleChatsOperated(JsonResponseData respData) {
        if (!componentValid) {
            Log.e(TAG, "do not handle onChatsOperated because of invalid component");
            return;
        }

        postLogToServer("onChatsOperated respData=" + respData);
        List<JsonResponseData> lstJsonChats = respData.datasWithKey("comments");
        List<ChatMessage> addedMessages = new ArrayList<>();
        List<ChatMessage> updatedMessages = new ArrayList<>();
        List<ChatMessage> deletedMessages = new ArrayList<>();
        String binderObjectId = liveSessionInteractor.getBinderId();
        boolean needResort = false;
        for (JsonResponseData data : lstJsonChats) {
            String chatItemId = data.stringValueWithKey("id");
            String operation = data.stringValueWithKey("operation");
            ChatMessage chat = messageById.get(chatItemId);
            // An id not yet cached counts as an add whatever its operation is, so an update for an
            // unseen comment still creates it.
            if (chat == null || "ADD".equals(operation)) {
                chat = new MxChatMessage(binderSdk, binderObjectId, chatItemId);
                addedMessages.add(chat);
                messageById.put(chatItemId, chat);
                messageList.add(chat);
                needResort = true;
            } else if ("DELETE".equals(operation)) {
                ChatMessage msg = messageById.remove(chatItemId);
                if (msg != null) {
                    messageList.remove(msg);
                    deletedMessages.add(msg);
                }
            } else if ("UPDATE".equals(operation)) {
                ChatMessage msg = messageById.get(chatItemId);
                if (msg != null) {
                    updatedMessages.add(chat);
                }
            } else {
                Log.e(TAG, "onChatsOperated Invalid Chat!!!");
            }
        }
        // Re-sorts only after additions, since removals keep the existing order.
        if (needResort) {
            Collections.sort(messageList, timeComparator);
        }
        // The cache has already been updated here, so getMessages reflects the batch even when no
        // listener is set.
        if (chatEventListener == null) {
            Log.e(TAG, "onChatsOperated NO Event Listener!");
            return;
        }
        if (addedMessages.size() > 0) {
            // Sorted by created time so the listener receives the new messages oldest first, in
            // the same order getMessages uses.
            Collections.sort(addedMessages, timeComparator);
            chatEventListener.onReceiveMessages(this, addedMessages);
        }
    }
}
