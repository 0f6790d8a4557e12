package com.belrazo.sdk.chat.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRepoImpl implements ChatRepo {
    private static final String TAG = ChatRepoImpl.class.getSimpleName();

    private UserBindersInteractor userBindersInteractor;

    public ChatRepoImpl() {
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Chat> listener) {
        Log.i(TAG, "setOnChangedListener() called with: OnRepoChangedListener = {}", listener);
        if (listener != null) {
            if (userBindersInteractor == null) {
                userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
            }
            userBindersInteractor.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
                @Override
                public void onUserBindersCreated(List<UserBinder> userBinderList) {
                    List<Chat> chats = new ArrayList<>();
                    for (UserBinder userBinder : userBinderList) {
                        if (userBinder.isMeet())
                            continue;
                        chats.add(new ChatImpl(userBinder));
                    }
                    if (chats.size() > 0) {
                        listener.onCreated(chats);
                    }
                }

                @Override
                public void onUserBindersUpdated(List<UserBinder> userBinderList) {
                    List<Chat> chats = new ArrayList<>();
                    for (UserBinder userBinder : userBinderList) {
                        if (userBinder.isMeet())
                            continue;
                        chats.add(new ChatImpl(userBinder));
                    }
                    if (chats.size() > 0) {
                        listener.onUpdated(chats);
                    }
                }

                @Override
                public void onUserBindersDeleted(List<UserBinder> userBinderList) {
                    List<Chat> chats = new ArrayList<>();
                    for (UserBinder userBinder : userBinderList) {
                        if (userBinder.isMeet())
                            continue;
                        chats.add(new ChatImpl(userBinder));
                    }
                    if (chats.size() > 0) {
                        listener.onDeleted(chats);
                    }
                }
            });
            userBindersInteractor.subscribe(false, null);
        } else {
            if (userBindersInteractor != null) {
                userBindersInteractor.unsubscribe();
            }
        }
    }

    @Override
    public List<Chat> getList() {
        Log.i(TAG, "getChats() called");
        List<Chat> chatList = new ArrayList<>();
        List<UserBinder> userBinders = UserBinderUtils.getAllUserBinders();
        for (UserBinder binder : userBinders) {
            if (binder == null || binder.isMeet())
                continue;
            chatList.add(new ChatImpl(binder));
        }
        Log.i(TAG, "getChats() returned: " + chatList);
        return chatList;
    }

    @Override
    public void cleanup() {
        if (userBindersInteractor != null) {
            userBindersInteractor.unsubscribe();
            userBindersInteractor = null;
        }
    }

    @Override
    public void createGroupChat(String topic, final ApiCallback<Chat> apiCallback) {
        Log.i(TAG, "createGroupChat() called with: topic = {}, apiCallback = {}", topic, apiCallback);
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder(topic, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleCreated((UserBinder) result);
            }

            public void handleCreated(UserBinder userBinder) {
                Chat chat = new ChatImpl(userBinder);
                Log.i(TAG, "createGroupChat: success with chat = {}", chat);
                apiCallback.onCompleted(chat);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createGroupChat: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                apiCallback.onError(newErrorCode, newErrorMsg);
            }
        });


    }

    @Override
    public void startIndividualChat(String uniqueId, String orgId, final ApiCallback<Chat> apiCallback) {
        Log.i(TAG, "startIndividualChat() called with: uniqueId = {}, orgId = {}, apiCallback = {}", uniqueId, orgId, apiCallback);
        MyProfileInteractor myProfileInteractor = InteractorFactory.getInstance()
                .makeMyProfileInteractor();
        String myJid = myProfileInteractor.getCurrentUser().getUniqueId();
        String myOrgId = myProfileInteractor.getOrgId();
        final InviteesVO inviteesVO = new InviteesVO();
        Map<String, List<String>> orgIdmap = new HashMap<>();
        List<String> uniqueIds = new ArrayList<>();
        List<String> jids = new ArrayList<>();

        if (!TextUtils.isEmpty(orgId)) {
            uniqueIds.add(uniqueId);
            orgIdmap.put(orgId, uniqueIds);
        } else {
            jids.add(uniqueId);
        }
        if (!TextUtils.isEmpty(myOrgId)) {
            if (TextUtils.equals(orgId, myOrgId)) {
                uniqueIds.add(myJid);
                orgIdmap.put(myOrgId, uniqueIds);
            } else {
                List<String> uniqueIds1 = new ArrayList<>();
                uniqueIds1.add(myJid);
                orgIdmap.put(myOrgId, uniqueIds1);
            }
        } else {
            jids.add(myJid);
        }

        if (!orgIdmap.isEmpty()) {
            inviteesVO.setOrgIds(orgIdmap);
        }
        if (!jids.isEmpty()) {
            inviteesVO.setUniqueIds(jids);
        }
        InteractorFactory.getInstance().makeUserBindersInteractor().retrieveConversations(inviteesVO, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleConversations((List<UserBinder>) result);
            }

            public void handleConversations(List<UserBinder> userBinders) {
                if (!userBinders.isEmpty()) {
                    UserBinder existBinder = userBinders.get(0);
                    Chat chat = new ChatImpl(existBinder);
                    Log.i(TAG, "startIndividualChat: success with chat = {}", chat);
                    apiCallback.onCompleted(chat);
                } else {
                    InteractorFactory.getInstance().makeUserBindersInteractor().startConversation(inviteesVO, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object result) {
                            handleStarted((UserBinder) result);
                        }

                        public void handleStarted(UserBinder userBinder) {
                            Chat chat = new ChatImpl(userBinder);
                            Log.i(TAG, "startIndividualChat: success with chat = {}", chat);
                            apiCallback.onCompleted(chat);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "startIndividualChat: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                            apiCallback.onError(newErrorCode, newErrorMsg);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "startIndividualChat: retrieveConversations onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                apiCallback.onError(newErrorCode, newErrorMsg);
            }

        });

    }

    @Override
    public void declineChat(Chat chat, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "declineChat() called with chat = {}. callback = {}", chat.getId(), apiCallback);
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        InteractorFactory.getInstance().makeUserBindersInteractor().declineBinder(userBinder, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleDeclined((Void) result);
            }

            public void handleDeclined(Void result) {
                Log.i(TAG, "declineChat() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "declineChat() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                apiCallback.onError(newErrorCode, newErrorMsg);
            }
        });
    }

    @Override
    public void acceptChat(Chat chat, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "acceptChat() called with chat = {}. callback = {}", chat.getId(), apiCallback);
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        InteractorFactory.getInstance().makeUserBindersInteractor().acceptBinder(userBinder, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleAccepted((Void) result);
            }

            public void handleAccepted(Void result) {
                Log.i(TAG, "acceptChat() success!");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "acceptChat() failed with errorCode = {}, errorMessage = {}", errorCode, errorMessage);
                int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                apiCallback.onError(newErrorCode, newErrorMsg);
            }
        });
    }

    @Override
    public Chat getChatById(String chatId) {
        UserBinder userBinder = UserBinderUtils.getUserBinder(chatId);
        return userBinder == null ? null : new ChatImpl(userBinder);
    }

    @Override
    public void deleteOrLeaveChat(Chat chat, final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "deleteOrLeaveChat() called with: chat = {}, apiCallback = {}", chat, apiCallback);
        UserBinder userBinder = ((ChatImpl) chat).getUserBinder();
        InteractorFactory.getInstance().makeUserBindersInteractor().deleteBinder(userBinder, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleDeleted((Void) result);
            }

            public void handleDeleted(Void result) {
                Log.i(TAG, "deleteOrLeaveChat: success");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteOrLeaveChat: onError() called with: errorCode = {}, message = {}", errorCode, message);
                int newErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String newErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(newErrorCode);
                apiCallback.onError(newErrorCode, newErrorMsg);
            }
        });
    }
}
