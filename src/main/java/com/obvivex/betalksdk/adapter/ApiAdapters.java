/*
 * Callers of this SDK hand in their own callbacks and listeners and get back objects of the
 * wrapped SDK's interfaces, which convert each incoming wrapped value into this SDK's model before
 * forwarding it. A few list and enum helpers convert in the opposite direction, for arguments
 * passed down to the wrapped SDK. Every conversion goes through a Converter for one type, which
 * list and listOf apply to whole lists and mapEnum replaces for enums. Null is carried through at
 * every level: a null callback gives a null wrapper, and null values, lists and list elements are
 * forwarded as null without reaching a converter.
 */
package com.obvivex.betalksdk.adapter;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obvivex.betalksdk.chat.controller.ChatConfig;
import com.obvivex.betalksdk.chat.controller.ChatController;
import com.obvivex.betalksdk.chat.controller.TodoController;
import com.obvivex.betalksdk.chat.model.Category;
import com.obvivex.betalksdk.chat.model.Chat;
import com.obvivex.betalksdk.chat.model.ChatMember;
import com.obvivex.betalksdk.chat.model.FeedData;
import com.obvivex.betalksdk.chat.model.File;
import com.obvivex.betalksdk.chat.model.Folder;
import com.obvivex.betalksdk.chat.model.ShareData;
import com.obvivex.betalksdk.chat.model.SignFile;
import com.obvivex.betalksdk.chat.model.Todo;
import com.obvivex.betalksdk.chat.model.UploadFilesData;
import com.obvivex.betalksdk.common.ActionListener;
import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.common.BaseRepo;
import com.obvivex.betalksdk.common.EventListener;
import com.obvivex.betalksdk.common.model.Team;
import com.obvivex.betalksdk.common.model.User;
import com.obvivex.betalksdk.meet.model.Meet;
import com.obvivex.betalksdk.meet.model.MeetExpiredData;
import com.obvivex.betalksdk.meet.model.MeetParticipant;
import com.obvivex.betalksdk.meet.model.MeetSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between this SDK's types and those of the wrapped com.belrazo.sdk: callbacks and
 * listeners are wrapped so that each side sees its own model objects, lists are converted item by
 * item, and enums are mapped by name.
 */
public class ApiAdapters {

    /**
     * Converts one value from one side to the other.
     */
    private interface Converter<A, B> {
        /**
         * Implementations may assume a non-null argument: every place in this class that calls
         * convert checks for null first.
         */
        B convert(A value);
    }

    private ApiAdapters() {
    }

    /**
     * Builds a new list of the same size and order, converting each element; a null list gives
     * null, and a null element stays null without reaching the converter, so [a, null, b] becomes
     * [convert(a), null, convert(b)].
     */
    private static <A, B> List<B> list(List<A> values, Converter<A, B> converter) {
        if (values == null) {
            return null;
        }
        // Presized to the input, since the output always has exactly one entry per input element.
        List<B> result = new ArrayList<>(values.size());
        for (A value : values) {
            result.add(value == null ? null : converter.convert(value));
        }
        return result;
    }

    /**
     * Matches by constant name only, not ordinal, so the two enums may list their constants in
     * different orders; Enum.valueOf throws IllegalArgumentException when the target type has no
     * constant of that name, and a null value gives null.
     */
    private static <E extends Enum<E>> E mapEnum(Enum<?> value, Class<E> type) {
        return value == null ? null : Enum.valueOf(type, value.name());
    }

    /** A callback of the wrapped SDK that hands its result, converted, to a callback of this SDK. */
    private static <A, B> com.belrazo.sdk.common.ApiCallback<A> callback(final ApiCallback<B> callback,
                                                                        final Converter<A, B> converter) {
        // A null callback yields null, so the wrapped SDK receives no callback rather than a
        // wrapper around nothing.
        if (callback == null) {
            return null;
        }
        return new com.belrazo.sdk.common.ApiCallback<A>() {
            @Override
            public void onCompleted(A response) {
                // A null response is passed on as null; otherwise it is converted on the thread
                // the wrapped SDK calls from, and an exception thrown by the converter propagates
                // to that caller instead of reaching onError.
                callback.onCompleted(response == null ? null : converter.convert(response));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The error code and message cross unchanged, as both sides use plain int and
                // String for them.
                callback.onError(errorCode, errorMessage);
            }
        };
    }

    private static <A, B> com.belrazo.sdk.common.ActionListener<A> actionListener(final ActionListener<B> listener,
                                                                                 final Converter<A, B> converter) {
        // Same null rule as callback: no listener, no wrapper.
        if (listener == null) {
            return null;
        }
        return new com.belrazo.sdk.common.ActionListener<A>() {
            @Override
            public void onAction(View view, A obj) {
                // The view is passed through as is; only the payload is converted, and a null
                // payload stays null.
                listener.onAction(view, obj == null ? null : converter.convert(obj));
            }
        };
    }

    private static <A, B> com.belrazo.sdk.common.EventListener<A> eventListener(final EventListener<B> listener,
                                                                               final Converter<A, B> converter) {
        // Same null rule as callback; the event payload is converted only when it is not null.
        if (listener == null) {
            return null;
        }
        return new com.belrazo.sdk.common.EventListener<A>() {
            @Override
            public void onEvent(A event) {
                listener.onEvent(event == null ? null : converter.convert(event));
            }
        };
    }

    private static <A, B> com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<A> repoListener(
            final BaseRepo.OnRepoChangedListener<B> listener, final Converter<A, B> converter) {
        // Each of the three change events converts its whole list with list, so a null list
        // arrives as null and the elements are converted one by one with the same element
        // converter.
        if (listener == null) {
            return null;
        }
        return new com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<A>() {
            @Override
            public void onCreated(List<A> addList) {
                listener.onCreated(list(addList, converter));
            }

            @Override
            public void onDeleted(List<A> deleteList) {
                listener.onDeleted(list(deleteList, converter));
            }

            @Override
            public void onUpdated(List<A> updateList) {
                listener.onUpdated(list(updateList, converter));
            }
        };
    }

    /**
     * Identity converter for types both SDKs share, such as Void, String, Long and Integer; a new
     * instance is made per call, and it holds no state.
     */
    private static <T> Converter<T, T> same() {
        return new Converter<T, T>() {
            @Override
            public T convert(T value) {
                return value;
            }
        };
    }

    // ---- model converters (wrapped SDK -> this SDK)

    private static final Converter<com.belrazo.sdk.chat.model.Chat, Chat> CHAT =
            new Converter<com.belrazo.sdk.chat.model.Chat, Chat>() {
                @Override
                public Chat convert(com.belrazo.sdk.chat.model.Chat value) {
                    // Each forward converter builds this SDK's model around the wrapped object
                    // through its constructor; whether that copies or keeps the object depends on
                    // the constructor.
                    return new Chat(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.Category, Category> CATEGORY =
            new Converter<com.belrazo.sdk.chat.model.Category, Category>() {
                @Override
                public Category convert(com.belrazo.sdk.chat.model.Category value) {
                    return new Category(value);
                }
            };

    /**
     * File here is this SDK's chat model File, imported above, not java.io.File.
     */
    private static final Converter<com.belrazo.sdk.chat.model.File, File> FILE =
            new Converter<com.belrazo.sdk.chat.model.File, File>() {
                @Override
                public File convert(com.belrazo.sdk.chat.model.File value) {
                    return new File(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.Folder, Folder> FOLDER =
            new Converter<com.belrazo.sdk.chat.model.Folder, Folder>() {
                @Override
                public Folder convert(com.belrazo.sdk.chat.model.Folder value) {
                    return new Folder(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.SignFile, SignFile> SIGN_FILE =
            new Converter<com.belrazo.sdk.chat.model.SignFile, SignFile>() {
                @Override
                public SignFile convert(com.belrazo.sdk.chat.model.SignFile value) {
                    return new SignFile(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.Todo, Todo> TODO =
            new Converter<com.belrazo.sdk.chat.model.Todo, Todo>() {
                @Override
                public Todo convert(com.belrazo.sdk.chat.model.Todo value) {
                    return new Todo(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.ShareData, ShareData> SHARE_DATA =
            new Converter<com.belrazo.sdk.chat.model.ShareData, ShareData>() {
                @Override
                public ShareData convert(com.belrazo.sdk.chat.model.ShareData value) {
                    return new ShareData(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.FeedData, FeedData> FEED_DATA =
            new Converter<com.belrazo.sdk.chat.model.FeedData, FeedData>() {
                @Override
                public FeedData convert(com.belrazo.sdk.chat.model.FeedData value) {
                    return new FeedData(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.UploadFilesData, UploadFilesData> UPLOAD_FILES_DATA =
            new Converter<com.belrazo.sdk.chat.model.UploadFilesData, UploadFilesData>() {
                @Override
                public UploadFilesData convert(com.belrazo.sdk.chat.model.UploadFilesData value) {
                    return new UploadFilesData(value);
                }
            };

    private static final Converter<com.belrazo.sdk.chat.model.ChatMember, ChatMember> CHAT_MEMBER =
            new Converter<com.belrazo.sdk.chat.model.ChatMember, ChatMember>() {
                @Override
                public ChatMember convert(com.belrazo.sdk.chat.model.ChatMember value) {
                    return new ChatMember(value);
                }
            };

    /**
     * Wrapped-to-this-SDK direction; MOX_USER below goes the other way for users passed down.
     */
    private static final Converter<com.belrazo.sdk.common.model.User, User> USER =
            new Converter<com.belrazo.sdk.common.model.User, User>() {
                @Override
                public User convert(com.belrazo.sdk.common.model.User value) {
                    return new User(value);
                }
            };

    /**
     * Converts this SDK's User back into the wrapped one through the static User.getUser instead
     * of a constructor; toMoxUsers uses it for lists passed down.
     */
    private static final Converter<User, com.belrazo.sdk.common.model.User> MOX_USER =
            new Converter<User, com.belrazo.sdk.common.model.User>() {
                @Override
                public com.belrazo.sdk.common.model.User convert(User value) {
                    return User.getUser(value);
                }
            };

    private static final Converter<com.belrazo.sdk.common.model.Team, Team> TEAM =
            new Converter<com.belrazo.sdk.common.model.Team, Team>() {
                @Override
                public Team convert(com.belrazo.sdk.common.model.Team value) {
                    return new Team(value);
                }
            };

    private static final Converter<com.belrazo.sdk.meet.model.Meet, Meet> MEET =
            new Converter<com.belrazo.sdk.meet.model.Meet, Meet>() {
                @Override
                public Meet convert(com.belrazo.sdk.meet.model.Meet value) {
                    return new Meet(value);
                }
            };

    private static final Converter<com.belrazo.sdk.meet.model.MeetSession, MeetSession> MEET_SESSION =
            new Converter<com.belrazo.sdk.meet.model.MeetSession, MeetSession>() {
                @Override
                public MeetSession convert(com.belrazo.sdk.meet.model.MeetSession value) {
                    return new MeetSession(value);
                }
            };

    /**
     * Used only by toParticipants; participant results have no callback or listener wrapper here.
     */
    private static final Converter<com.belrazo.sdk.meet.model.MeetParticipant, MeetParticipant> PARTICIPANT =
            new Converter<com.belrazo.sdk.meet.model.MeetParticipant, MeetParticipant>() {
                @Override
                public MeetParticipant convert(com.belrazo.sdk.meet.model.MeetParticipant value) {
                    return new MeetParticipant(value);
                }
            };

    /**
     * Converts add-file entries going down to the wrapped ChatConfig through the static
     * getAddFileEntry; ENTRY below is its counterpart for entries coming back.
     */
    private static final Converter<ChatConfig.AddFileEntry, com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry> MOX_ENTRY =
            new Converter<ChatConfig.AddFileEntry, com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry>() {
                @Override
                public com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry convert(ChatConfig.AddFileEntry value) {
                    return ChatConfig.AddFileEntry.getAddFileEntry(value);
                }
            };

    /**
     * Wraps entries coming back up from the wrapped ChatConfig with this SDK's AddFileEntry
     * constructor.
     */
    private static final Converter<com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry, ChatConfig.AddFileEntry> ENTRY =
            new Converter<com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry, ChatConfig.AddFileEntry>() {
                @Override
                public ChatConfig.AddFileEntry convert(com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry value) {
                    return new ChatConfig.AddFileEntry(value);
                }
            };

    // ---- callbacks

    public static com.belrazo.sdk.common.ApiCallback<Void> voidCallback(ApiCallback<Void> callback) {
        // A Void result can only be null, so callback forwards it without calling the identity
        // converter; only the forwarding of onCompleted and onError matters.
        return callback(callback, ApiAdapters.<Void>same());
    }

    public static com.belrazo.sdk.common.ApiCallback<Void> toVoidCallback(ApiCallback<Void> callback) {
        // toVoidCallback, toMoxVoidCallback and toMxVoidApiCallback all return voidCallback's
        // wrapper, so they behave the same.
        return voidCallback(callback);
    }

    public static com.belrazo.sdk.common.ApiCallback<Void> toMoxVoidCallback(ApiCallback<Void> callback) {
        return voidCallback(callback);
    }

    public static com.belrazo.sdk.common.ApiCallback<Void> toMxVoidApiCallback(ApiCallback<Void> callback) {
        return voidCallback(callback);
    }

    public static com.belrazo.sdk.common.ApiCallback<String> toStringCallback(ApiCallback<String> callback) {
        // Strings are shared by both SDKs and pass through as is; toMoxStringCallback returns the
        // same wrapper.
        return callback(callback, ApiAdapters.<String>same());
    }

    public static com.belrazo.sdk.common.ApiCallback<String> toMoxStringCallback(ApiCallback<String> callback) {
        return toStringCallback(callback);
    }

    public static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.chat.model.Chat> chatCallback(ApiCallback<Chat> callback) {
        // Converts a single wrapped Chat result with CHAT; toChatCallback returns the same
        // wrapper.
        return callback(callback, CHAT);
    }

    public static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.chat.model.Chat> toChatCallback(ApiCallback<Chat> callback) {
        return chatCallback(callback);
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.Chat>> toChatListCallback(
            ApiCallback<List<Chat>> callback) {
        // List results need listOf(CHAT): callback's own null check covers a null list, and list
        // keeps null elements as null while converting the rest.
        return callback(callback, listOf(CHAT));
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.ChatMember>> toChatMemberListCallback(
            ApiCallback<List<ChatMember>> callback) {
        // Member lists follow the same rule, each member converted with CHAT_MEMBER.
        return callback(callback, listOf(CHAT_MEMBER));
    }

    public static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.chat.model.Category> categoryCallback(
            ApiCallback<Category> callback) {
        // A single Category result; categoryListCallback below handles lists of them.
        return callback(callback, CATEGORY);
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.Category>> categoryListCallback(
            ApiCallback<List<Category>> callback) {
        return callback(callback, listOf(CATEGORY));
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.File>> fileListCallback(
            ApiCallback<List<File>> callback) {
        // Each list callback builds its listOf converter afresh per call; that converter holds
        // only the element converter.
        return callback(callback, listOf(FILE));
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.Folder>> folderListCallback(
            ApiCallback<List<Folder>> callback) {
        return callback(callback, listOf(FOLDER));
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.SignFile>> signFileListCallback(
            ApiCallback<List<SignFile>> callback) {
        return callback(callback, listOf(SIGN_FILE));
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.chat.model.Todo>> todoListCallback(
            ApiCallback<List<Todo>> callback) {
        return callback(callback, listOf(TODO));
    }

    public static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.chat.model.ShareData> shareDataCallback(
            ApiCallback<ShareData> callback) {
        // A single ShareData result, wrapped with this SDK's ShareData constructor.
        return callback(callback, SHARE_DATA);
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.common.model.User>> toUserListCallback(
            ApiCallback<List<User>> callback) {
        // User and team list results convert each element with USER or TEAM in the
        // wrapped-to-this-SDK direction.
        return callback(callback, listOf(USER));
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.common.model.Team>> toTeamListCallback(
            ApiCallback<List<Team>> callback) {
        return callback(callback, listOf(TEAM));
    }

    public static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.meet.model.Meet> toMeetCallback(ApiCallback<Meet> callback) {
        // A single meeting result converted with MEET; toMoxMeetCallback returns the same wrapper.
        return callback(callback, MEET);
    }

    public static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.meet.model.Meet> toMoxMeetCallback(ApiCallback<Meet> callback) {
        return toMeetCallback(callback);
    }

    public static com.belrazo.sdk.common.ApiCallback<List<com.belrazo.sdk.meet.model.Meet>> toMoxMeetsCallback(
            ApiCallback<List<Meet>> callback) {
        // Meeting list results convert each element with MEET and keep null elements as null.
        return callback(callback, listOf(MEET));
    }

    public static com.belrazo.sdk.common.ApiCallback<com.belrazo.sdk.meet.model.MeetSession> toMoxMeetSessionCallback(
            ApiCallback<MeetSession> callback) {
        // A single session result, wrapped with the MeetSession constructor.
        return callback(callback, MEET_SESSION);
    }

    /**
     * Lifts an element converter to whole lists by delegating to list, so the same null rules
     * hold: a null list gives null, and null elements stay null.
     */
    private static <A, B> Converter<List<A>, List<B>> listOf(final Converter<A, B> converter) {
        return new Converter<List<A>, List<B>>() {
            @Override
            public List<B> convert(List<A> value) {
                return list(value, converter);
            }
        };
    }

    // ---- repo listeners

    public static com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<com.belrazo.sdk.chat.model.Chat> chatListener(
            BaseRepo.OnRepoChangedListener<Chat> listener) {
        // Repo listeners pass created, deleted and updated chats through CHAT one list at a time.
        return repoListener(listener, CHAT);
    }

    public static com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<com.belrazo.sdk.chat.model.Category> categoryListener(
            BaseRepo.OnRepoChangedListener<Category> listener) {
        return repoListener(listener, CATEGORY);
    }

    public static com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<com.belrazo.sdk.chat.model.File> fileListener(
            BaseRepo.OnRepoChangedListener<File> listener) {
        // File and folder repo changes use FILE and FOLDER, the wrapped-to-this-SDK direction.
        return repoListener(listener, FILE);
    }

    public static com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<com.belrazo.sdk.chat.model.Folder> folderListener(
            BaseRepo.OnRepoChangedListener<Folder> listener) {
        return repoListener(listener, FOLDER);
    }

    public static com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<com.belrazo.sdk.chat.model.SignFile> signFileListener(
            BaseRepo.OnRepoChangedListener<SignFile> listener) {
        return repoListener(listener, SIGN_FILE);
    }

    public static com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<com.belrazo.sdk.chat.model.Todo> todoListener(
            BaseRepo.OnRepoChangedListener<Todo> listener) {
        return repoListener(listener, TODO);
    }

    public static com.belrazo.sdk.common.BaseRepo.OnRepoChangedListener<com.belrazo.sdk.meet.model.Meet> toMoxRepoChangedListener(
            BaseRepo.OnRepoChangedListener<Meet> listener) {
        // Meeting repo changes are converted with MEET, like the meeting callbacks.
        return repoListener(listener, MEET);
    }

    // ---- action and event listeners

    public static com.belrazo.sdk.common.ActionListener<Void> toMxVoidActionListener(ActionListener<Void> listener) {
        // The view still reaches the listener; the Void payload can only be null, so nothing is
        // converted, and toVoidActionListener returns the same wrapper.
        return actionListener(listener, ApiAdapters.<Void>same());
    }

    public static com.belrazo.sdk.common.ActionListener<Void> toVoidActionListener(ActionListener<Void> listener) {
        return toMxVoidActionListener(listener);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.chat.model.Chat> toMxOpenChatListener(
            ActionListener<Chat> listener) {
        // Chat taps arrive as wrapped Chat objects and reach the caller converted with CHAT.
        return actionListener(listener, CHAT);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.chat.model.FeedData> toMxOpenFeedListener(
            ActionListener<FeedData> listener) {
        // Feed taps are converted with FEED_DATA; toFeedDataActionListener returns the same
        // wrapper.
        return actionListener(listener, FEED_DATA);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.chat.model.FeedData> toFeedDataActionListener(
            ActionListener<FeedData> listener) {
        return toMxOpenFeedListener(listener);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.chat.model.Todo> toMxOpenTodoListener(
            ActionListener<Todo> listener) {
        return actionListener(listener, TODO);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.chat.model.Todo> toTodoActionListener(
            ActionListener<Todo> listener) {
        return toMxOpenTodoListener(listener);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.meet.model.Meet> toMxJoinMeetActionListener(
            ActionListener<Meet> listener) {
        // Meeting joins are converted with MEET before the caller's listener runs.
        return actionListener(listener, MEET);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.common.model.User> toMxUserActionListener(
            ActionListener<User> listener) {
        // User taps are converted with USER; toUserActionListener returns the same wrapper.
        return actionListener(listener, USER);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.common.model.User> toUserActionListener(
            ActionListener<User> listener) {
        return toMxUserActionListener(listener);
    }

    public static com.belrazo.sdk.common.ActionListener<com.belrazo.sdk.chat.model.ShareData> toMxShareActionListener(
            ActionListener<ShareData> listener) {
        // Share actions hand the caller this SDK's ShareData built from the wrapped one.
        return actionListener(listener, SHARE_DATA);
    }

    public static com.belrazo.sdk.common.EventListener<Void> toMxVoidEventListener(EventListener<Void> listener) {
        // Void events carry no payload; toMoxVoidListener returns the same wrapper.
        return eventListener(listener, ApiAdapters.<Void>same());
    }

    public static com.belrazo.sdk.common.EventListener<Void> toMoxVoidListener(EventListener<Void> listener) {
        return toMxVoidEventListener(listener);
    }

    public static com.belrazo.sdk.common.EventListener<Long> toMxMessageHistoryBeyondPermissionListener(
            EventListener<Long> listener) {
        // A Long payload passes through unchanged; toLongEventListener returns the same wrapper,
        // and the Integer and String listeners below work the same way.
        return eventListener(listener, ApiAdapters.<Long>same());
    }

    public static com.belrazo.sdk.common.EventListener<Long> toLongEventListener(EventListener<Long> listener) {
        return toMxMessageHistoryBeyondPermissionListener(listener);
    }

    public static com.belrazo.sdk.common.EventListener<Integer> toMoxIntegerListener(EventListener<Integer> listener) {
        return eventListener(listener, ApiAdapters.<Integer>same());
    }

    public static com.belrazo.sdk.common.EventListener<String> toMoxStringListener(EventListener<String> listener) {
        return eventListener(listener, ApiAdapters.<String>same());
    }

    public static com.belrazo.sdk.common.EventListener<com.belrazo.sdk.chat.model.Chat> toMxChatEventListener(
            EventListener<Chat> listener) {
        // Chat events are converted with CHAT, like the chat callbacks.
        return eventListener(listener, CHAT);
    }

    public static com.belrazo.sdk.common.EventListener<com.belrazo.sdk.chat.model.UploadFilesData> toMxUploadFilesDataListener(
            EventListener<UploadFilesData> listener) {
        // Upload progress data is wrapped with the UploadFilesData constructor before the listener
        // sees it.
        return eventListener(listener, UPLOAD_FILES_DATA);
    }

    public static com.belrazo.sdk.common.EventListener<List<com.belrazo.sdk.common.model.User>> toMoxUsersListener(
            EventListener<List<User>> listener) {
        // The event carries a whole list of users, converted element by element through
        // listOf(USER).
        return eventListener(listener, listOf(USER));
    }

    public static com.belrazo.sdk.common.EventListener<com.belrazo.sdk.meet.model.MeetExpiredData> toMoxMeetExpiredListener(
            EventListener<MeetExpiredData> listener) {
        // The converter is created per call rather than kept in a constant; it wraps the expiry
        // data with this SDK's MeetExpiredData constructor.
        return eventListener(listener, new Converter<com.belrazo.sdk.meet.model.MeetExpiredData, MeetExpiredData>() {
            @Override
            public MeetExpiredData convert(com.belrazo.sdk.meet.model.MeetExpiredData value) {
                return new MeetExpiredData(value);
            }
        });
    }

    public static com.belrazo.sdk.common.EventListener<com.belrazo.sdk.meet.model.MeetSession.ReconnectState> toMoxReconnectListener(
            EventListener<MeetSession.ReconnectState> listener) {
        // Reconnect states cross by constant name; a state missing from this SDK's enum makes
        // Enum.valueOf throw inside the wrapped SDK's event call.
        return eventListener(listener, new Converter<com.belrazo.sdk.meet.model.MeetSession.ReconnectState, MeetSession.ReconnectState>() {
            @Override
            public MeetSession.ReconnectState convert(com.belrazo.sdk.meet.model.MeetSession.ReconnectState value) {
                return mapEnum(value, MeetSession.ReconnectState.class);
            }
        });
    }

    public static com.belrazo.sdk.common.EventListener<com.belrazo.sdk.meet.model.MeetSession.ScreenShareState> toMoxScreenShareListener(
            EventListener<MeetSession.ScreenShareState> listener) {
        // Screen-share states map by name in the same way, so both enums must keep matching
        // constant names.
        return eventListener(listener, new Converter<com.belrazo.sdk.meet.model.MeetSession.ScreenShareState, MeetSession.ScreenShareState>() {
            @Override
            public MeetSession.ScreenShareState convert(com.belrazo.sdk.meet.model.MeetSession.ScreenShareState value) {
                return mapEnum(value, MeetSession.ScreenShareState.class);
            }
        });
    }

    public static com.belrazo.sdk.common.EventListener<com.belrazo.sdk.meet.model.MeetSession.VideoState> toMoxVideoListener(
            EventListener<MeetSession.VideoState> listener) {
        // Video states map by name; a null state is forwarded as null by eventListener before
        // mapEnum runs.
        return eventListener(listener, new Converter<com.belrazo.sdk.meet.model.MeetSession.VideoState, MeetSession.VideoState>() {
            @Override
            public MeetSession.VideoState convert(com.belrazo.sdk.meet.model.MeetSession.VideoState value) {
                return mapEnum(value, MeetSession.VideoState.class);
            }
        });
    }

    public static com.belrazo.sdk.common.EventListener<com.belrazo.sdk.meet.model.MeetSession.VoIPState> toMoxVoIPListener(
            EventListener<MeetSession.VoIPState> listener) {
        // VoIP states map by name, like the other session states.
        return eventListener(listener, new Converter<com.belrazo.sdk.meet.model.MeetSession.VoIPState, MeetSession.VoIPState>() {
            @Override
            public MeetSession.VoIPState convert(com.belrazo.sdk.meet.model.MeetSession.VoIPState value) {
                return mapEnum(value, MeetSession.VoIPState.class);
            }
        });
    }

    // ---- controller callbacks

    public static com.belrazo.sdk.chat.controller.ChatController.ChatMessageTextFilter toMxChatMessageTextFilter(
            final ChatController.ChatMessageTextFilter filter) {
        // No filter gives no wrapper, so the wrapped SDK keeps its own filtering.
        if (filter == null) {
            return null;
        }
        return new com.belrazo.sdk.chat.controller.ChatController.ChatMessageTextFilter() {
            @Override
            public String filter(String input) {
                // The text goes to the caller's filter and its result comes back unchanged, since
                // both sides use String.
                return filter.filter(input);
            }
        };
    }

    public static com.belrazo.sdk.chat.controller.ChatController.FileDeleteEnabledCallback toMxFileDeleteEnabledCallback(
            final ChatController.FileDeleteEnabledCallback callback) {
        // Same null rule: no callback, no wrapper.
        if (callback == null) {
            return null;
        }
        return new com.belrazo.sdk.chat.controller.ChatController.FileDeleteEnabledCallback() {
            @Override
            public boolean isDeleteFileEnabled(List<com.belrazo.sdk.chat.model.File> filesList) {
                // The wrapped file list is converted into this SDK's File objects before the
                // caller decides; the boolean answer is returned as is.
                return callback.isDeleteFileEnabled(list(filesList, FILE));
            }
        };
    }

    public static com.belrazo.sdk.chat.controller.TodoController.TodoDetailActionListener toTodoDetailListener(
            final TodoController.TodoDetailActionListener listener) {
        // Same null rule: no listener, no wrapper.
        if (listener == null) {
            return null;
        }
        return new com.belrazo.sdk.chat.controller.TodoController.TodoDetailActionListener() {
            @Override
            public void onClose() {
                // Only onClose exists, forwarded with no data to convert.
                listener.onClose();
            }
        };
    }

    // ---- lists and values

    public static List<Chat> chatList(List<com.belrazo.sdk.chat.model.Chat> chats) {
        // Converts a wrapped chat list for return to callers; null stays null, and so does each
        // null element.
        return list(chats, CHAT);
    }

    public static List<Todo> todoList(List<com.belrazo.sdk.chat.model.Todo> todos) {
        return list(todos, TODO);
    }

    public static List<User> toUsers(List<com.belrazo.sdk.common.model.User> users) {
        // Wrapped users to this SDK's; toUserList returns the same result.
        return list(users, USER);
    }

    public static List<User> toUserList(List<com.belrazo.sdk.common.model.User> users) {
        return toUsers(users);
    }

    public static List<com.belrazo.sdk.common.model.User> toMoxUsers(List<User> users) {
        // Opposite direction to toUsers: this SDK's users become wrapped ones through MOX_USER,
        // and toMoxUserList returns the same result.
        return list(users, MOX_USER);
    }

    public static List<com.belrazo.sdk.common.model.User> toMoxUserList(List<User> users) {
        return toMoxUsers(users);
    }

    public static List<MeetParticipant> toParticipants(List<com.belrazo.sdk.meet.model.MeetParticipant> participants) {
        // Wrapped participants become this SDK's MeetParticipant objects, one by one.
        return list(participants, PARTICIPANT);
    }

    public static List<com.belrazo.sdk.chat.model.File> fileList(List<File> files) {
        // Converts this SDK's files down to the wrapped model through the static File.getFile; the
        // converter is made per call.
        return list(files, new Converter<File, com.belrazo.sdk.chat.model.File>() {
            @Override
            public com.belrazo.sdk.chat.model.File convert(File value) {
                return File.getFile(value);
            }
        });
    }

    public static List<com.belrazo.sdk.chat.model.Folder> folderList(List<Folder> folders) {
        // Converts this SDK's folders down to the wrapped model through the static
        // Folder.getFolder, in the same way as fileList.
        return list(folders, new Converter<Folder, com.belrazo.sdk.chat.model.Folder>() {
            @Override
            public com.belrazo.sdk.chat.model.Folder convert(Folder value) {
                return Folder.getFolder(value);
            }
        });
    }

    public static ArrayList<com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry> toMxAddFileEntries(
            ArrayList<ChatConfig.AddFileEntry> entries) {
        // list returns a List, so the result is copied into a new ArrayList, the type this method
        // returns; a null input stays null, and toMoxAddFileEntries returns the same result.
        List<com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry> result = list(entries, MOX_ENTRY);
        return result == null ? null : new ArrayList<>(result);
    }

    public static ArrayList<com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry> toMoxAddFileEntries(
            ArrayList<ChatConfig.AddFileEntry> entries) {
        return toMxAddFileEntries(entries);
    }

    public static List<ChatConfig.AddFileEntry> fromMxAddFileEntries(
            List<com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry> entries) {
        // Entries coming back from the wrapped config are converted with ENTRY; toAddFileEntries
        // returns the same result.
        return list(entries, ENTRY);
    }

    public static List<ChatConfig.AddFileEntry> toAddFileEntries(
            List<com.belrazo.sdk.chat.controller.ChatConfig.AddFileEntry> entries) {
        return fromMxAddFileEntries(entries);
    }

    public static com.belrazo.sdk.chat.controller.ChatConfig.MapType toMxMapType(ChatConfig.MapType mapType) {
        // MapType crosses by constant name; a constant missing from the wrapped enum makes this
        // throw IllegalArgumentException, and null returns null, as it does for toMoxMapType.
        return mapEnum(mapType, com.belrazo.sdk.chat.controller.ChatConfig.MapType.class);
    }

    public static com.belrazo.sdk.chat.controller.ChatConfig.MapType toMoxMapType(ChatConfig.MapType mapType) {
        return toMxMapType(mapType);
    }

    public static com.belrazo.sdk.chat.controller.ChatConfig.InputLayout toMxInputLayout(ChatConfig.InputLayout layout) {
        // Input layouts map by name in both directions, through this method and fromMxInputLayout
        // below.
        return mapEnum(layout, com.belrazo.sdk.chat.controller.ChatConfig.InputLayout.class);
    }

    public static ChatConfig.InputLayout fromMxInputLayout(com.belrazo.sdk.chat.controller.ChatConfig.InputLayout layout) {
        return mapEnum(layout, ChatConfig.InputLayout.class);
    }

    public static Chat.MemberAccessType toMemberAccessType(com.belrazo.sdk.chat.model.Chat.MemberAccessType type) {
        // Access types map by name, upward here and downward in toMoxAccessType.
        return mapEnum(type, Chat.MemberAccessType.class);
    }

    public static com.belrazo.sdk.chat.model.Chat.MemberAccessType toMoxAccessType(Chat.MemberAccessType type) {
        return mapEnum(type, com.belrazo.sdk.chat.model.Chat.MemberAccessType.class);
    }

    public static SignFile.SignFileState toSignFileState(com.belrazo.sdk.chat.model.SignFile.SignFileState state) {
        // Sign-file states map by name from the wrapped enum to this SDK's, like the signee states
        // below.
        return mapEnum(state, SignFile.SignFileState.class);
    }

    public static SignFile.FileSigneeState toFileSigneeState(com.belrazo.sdk.chat.model.SignFile.FileSigneeState state) {
        return mapEnum(state, SignFile.FileSigneeState.class);
    }

    public static MeetParticipant.MeetParticipantState toParticipantState(
            com.belrazo.sdk.meet.model.MeetParticipant.MeetParticipantState state) {
        // Participant states map by name; a state this SDK's enum lacks throws
        // IllegalArgumentException.
        return mapEnum(state, MeetParticipant.MeetParticipantState.class);
    }
}
