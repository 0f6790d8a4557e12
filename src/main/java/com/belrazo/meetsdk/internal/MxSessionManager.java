/*
 * Coordinates one process-wide meeting session. It checks join requests, then either builds its
 * own binder SDK or borrows one from the caller. Once that connection reports CONNECTED, it logs
 * in and creates an MxSessionCoreImpl to join. Standalone joins own their SDK and login module and
 * tear both down through cleanupAll. The ForApp joins reuse a caller-supplied SDK and drop only
 * session state through cleanupForApp. sessionCore, joinCallback and pendingAction are shared by
 * all paths and reject overlapping joins; session events arrive here and are relayed to the
 * caller's listener, and sessions whose end failed are queued so checkGhostMeets can later leave
 * or end them on the server.
 */
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.util.PreferenceSetting;
import com.belrazo.util.Log;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is the session listener passed to every join, so the events of whichever session is
 * current can be relayed to the caller's listener or dropped after cleanup.
 */
public class MxSessionManager implements MxSession.OnSessionEventListener {
    /**
     * Created eagerly in the static initializer, so getInstance never returns null and needs no
     * lazy locking.
     */
    private static MxSessionManager sInstance = null;

    static {
        sInstance = new MxSessionManager();
    }

    private static final String TAG = MxSessionManager.class.getSimpleName();

    /**
     * new Handler() binds to the Looper of the thread that builds the instance, which is the
     * thread that first loads this class. That thread must have a Looper or construction throws.
     * All 30-second join timeouts run on it.
     */
    private Handler handler = new Handler();
    private MxBinderSdk binderSdk;
    private MxLoginImpl loginModule;
    private MxSessionCoreImpl sessionCore;
    private Application appContext;
    private String domainUrl;
    private MxSession.OnSessionEventListener eventListener;
    /**
     * Set while a timed join is in flight. Each outcome (success, failure or timeout) reports only
     * when it is non-null and then sets it back to null, so the caller is told once.
     */
    private ApiCallback<MxSession> joinCallback = null;
    /**
     * Holds one deferred login or join step until the SDK reports CONNECTED. It is cleared after
     * it runs and by both cleanup methods.
     */
    private PendingAction pendingAction = null;
    //for join for app
    private MxBinderSdk.ConnectionState connectionState = MxBinderSdk.ConnectionState.DISCONNECTED;
    /**
     * Together with connectionState, these are the last states reported by the listeners attached
     * in joinSessionWithAccountForApp. They start as DISCONNECTED and NONE and change only through
     * those listeners.
     */
    private MxBinderSdk.UserState userState = MxBinderSdk.UserState.NONE;
    /**
     * Remembers which caller SDK already carries the state listeners, so repeated app joins with
     * the same SDK do not register them again.
     */
    private MxBinderSdk appSdkWithStateListeners = null;
    //for ghost join/end
    private BlockingQueue<MxSession.GhostSession> ghostSessions = new ArrayBlockingQueue<>(5);
    private MxSessionManager() {
        Log.w(TAG, "MxSessionManager");
    }

    public static MxSessionManager getInstance() {

        return sInstance;
    }

    /**
     * Throws when the current thread is not the main thread; the test itself is isInMainThread.
     */
    public static void assertNonMainThread() throws Exception {
        if (!isInMainThread()) {
            throw new Exception("The API must be called in Main Thread!");
        }
    }

    /**
     * A worker thread without a Looper gets null from myLooper, so it compares unequal to the main
     * Looper and reads as not main.
     */
    public static boolean isInMainThread() {
        //check the current thread is main thread or not.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Must run before the standalone joins, because initBinderSdk and getCachePath read appContext
     * and would throw NullPointerException on null. The activity monitor and preference store are
     * prepared with the same Application.
     */
    public void initialize(Application appContext) throws Exception {
        Log.i(TAG, "initialize appContext=" + appContext);
        this.appContext = appContext;
        MxActivityMonitor.getInstance().initialize(appContext);
        PreferenceSetting.getInstance().initWithContext(appContext);
    }

    /**
     * Null until a join creates the session core, and null again after either cleanup.
     */
    public MxSessionCoreImpl getSessionProvider() {
        return sessionCore;
    }

    /**
     * Standalone join that builds its own SDK, logs in with client credentials and a unique user
     * id, then joins sessionKey. Checks run in order: an existing session gives 258, an empty
     * clientId, clientSecret, uniqueUserId or domainUrl gives 2, and a join already waiting gives
     * 258. orgId and sessionKey are passed on unchecked.
     */
    public void joinWithUniqueId(String sessionKey,
                                 String clientId,
                                 String clientSecret,
                                 String orgId,
                                 String uniqueUserId,
                                 String domainUrl,
                                 MxSession.OnSessionEventListener eventsListener,
                                 ApiCallback<MxSession> callback) {
        Log.i(TAG, "joinWithUniqueId clientId=" + clientId + " orgId=" + orgId
                + " uniqueId=" + uniqueUserId + "domainUrl=" + domainUrl + " sessionId=" + sessionKey);

        if (null != sessionCore) {
            callback.onFailed(SessionErrorImp.getError(258));
        } else if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)
                || TextUtils.isEmpty(uniqueUserId) || TextUtils.isEmpty(domainUrl)) {
            callback.onFailed(SessionErrorImp.getError(2));
        } else if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
        } else {
            // The SDK is rebuilt from the new domain on every join. initLoginModule has to follow
            // so that a freshly created login module wraps this SDK.
            this.domainUrl = domainUrl;
            this.initBinderSdk(this.domainUrl);
            this.initLoginModule();
            this.eventListener = eventsListener;
            this.joinCallback = callback;

            // Fires after 30 * 1000 = 30000 ms if nothing has cleared joinCallback yet. It tears
            // everything down before reporting error 4, so state is already reset when the caller
            // hears of the timeout.
            final Runnable timeoutChecker = new Runnable() {
                @Override
                public void run() {
                    if (joinCallback != null) {
                        cleanupAll();
                        joinCallback.onFailed(SessionErrorImp.getError(4));
                        joinCallback = null;
                    }
                }
            };
            // The login and join are deferred. This work only starts when the connection listener
            // below sees CONNECTED.
            pendingAction = new PendingAction() {
                @Override
                public void execute() {
                    loginModule.connectWithUniqueId(clientId,
                            clientSecret,
                            orgId,
                            uniqueUserId,
                            new ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    // Login succeeded, so the session is joined with this manager
                                    // as its listener. The caller's listener then receives events
                                    // through the forwarding methods further down.
                                    MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                                    config.sessionId = sessionKey;
                                    joinSession(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {
                                        @Override
                                        public void onCompleted(MxSessionCoreImpl result) {
                                            // The timeout is cancelled before the session is
                                            // marked valid. The joinCallback check below covers a
                                            // timeout that has already reported.
                                            handler.removeCallbacks(timeoutChecker);
                                            result.setSessionValid(true);
                                            Log.i(TAG, "Join session with unique id successfully");
                                            if (joinCallback != null) {
                                                joinCallback.onCompleted(result);
                                                joinCallback = null;
                                            }
                                        }

                                        @Override
                                        public void onFailed(SessionError error) {
                                            handler.removeCallbacks(timeoutChecker);
                                            // Failure discards the session, login module and SDK
                                            // before the caller is notified, so sessionCore is
                                            // already null when the error arrives.
                                            cleanupAll();
                                            if (joinCallback != null) {
                                                joinCallback.onFailed(error);
                                                joinCallback = null;
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    handler.removeCallbacks(timeoutChecker);
                                    cleanupAll();
                                    if (joinCallback != null) {
                                        joinCallback.onFailed(error);
                                        joinCallback = null;
                                    }
                                }
                            });
                }
            };

            // The timer is armed before the listener is added, so the 30 s window also covers the
            // wait for the connection.
            handler.postDelayed(timeoutChecker, 30 * 1000);
            binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
                @Override
                public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState,
                                                     MxBinderSdk.ConnectionErrorReason connectionErrorReason,
                                                     MxBinderSdk.ConnectionErrorType connectionErrorType) {
                    Log.i(TAG, "connectionState is " + connectionState);
                    // The pending action runs at most once: it is nulled after execute, so later
                    // CONNECTED reports, for example after a reconnect, do not log in or join
                    // again. This listener stays registered on the SDK.
                    if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                        pendingAction.execute();
                        pendingAction = null;
                    }
                }
            });
        }
    }

    /**
     * Same flow as joinWithUniqueId, but the login uses an access token. Only accessToken and
     * domainUrl are checked; sessionKey is passed on as given.
     */
    public void joinSessionWithAccessToken(final String sessionKey, final String accessToken, String domainUrl,
                                           MxSession.OnSessionEventListener eventsListener, ApiCallback<MxSession> callback) {
        Log.i(TAG, "joinSessionWithAccessToken sessionId=" + sessionKey + " domainUrl=" + domainUrl);
        if (null != sessionCore) {
            // Only this first rejection tolerates a null callback. The later branches call it
            // directly, so a callback is required there.
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(258));
            }
        } else if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(domainUrl)) {
            callback.onFailed(SessionErrorImp.getError(2));
        } else if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
        } else {
            this.domainUrl = domainUrl;
            this.initBinderSdk(this.domainUrl);
            this.initLoginModule();
            this.eventListener = eventsListener;
            this.joinCallback = callback;

            final Runnable timeoutChecker = new Runnable() {
                @Override
                public void run() {
                    if (joinCallback != null) {
                        cleanupAll();
                        joinCallback.onFailed(SessionErrorImp.getError(4));
                        joinCallback = null;
                    }
                }
            };
            pendingAction = new PendingAction() {
                @Override
                public void execute() {
                    // The token login takes the place of the credential login; on success the same
                    // joinSession step follows.
                    loginModule.connectWithAccessToken(accessToken, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                            config.sessionId = sessionKey;
                            joinSession(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {
                                @Override
                                public void onCompleted(MxSessionCoreImpl result) {
                                    handler.removeCallbacks(timeoutChecker);
                                    result.setSessionValid(true);
                                    Log.i(TAG, "Join session with access token successfully");
                                    if (joinCallback != null) {
                                        joinCallback.onCompleted(result);
                                        joinCallback = null;
                                    }
                                }
                                @Override
                                public void onFailed(SessionError error) {
                                    handler.removeCallbacks(timeoutChecker);
                                    cleanupAll();
                                    if (joinCallback != null) {
                                        joinCallback.onFailed(error);
                                        joinCallback = null;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            handler.removeCallbacks(timeoutChecker);
                            cleanupAll();
                            if (joinCallback != null) {
                                joinCallback.onFailed(error);
                                joinCallback = null;
                            }
                        }
                    });
                }
            };

            handler.postDelayed(timeoutChecker, 30 * 1000);
            binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
                @Override
                public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState,
                                                     MxBinderSdk.ConnectionErrorReason connectionErrorReason,
                                                     MxBinderSdk.ConnectionErrorType connectionErrorType) {
                    Log.i(TAG, "connectionState is " + connectionState);
                    if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                        pendingAction.execute();
                        pendingAction = null;
                    }
                }
            });
        }
    }

    /**
     * Joins without credentials. Once connected, it logs out any current user and then joins
     * sessionKey, so the session is entered anonymously.
     */
    public void joinSessionAsAnonymousUser(final String sessionKey, String domainUrl,
                                           MxSession.OnSessionEventListener eventsListener,
                                           ApiCallback<MxSession> callback) {
        Log.i(TAG, "joinSessionAsAnonymousUser domainUrl=" + domainUrl + " sessionId=" + sessionKey);
        if (null != sessionCore) {
            callback.onFailed(SessionErrorImp.getError(258));
        } else if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(domainUrl)) {
            callback.onFailed(SessionErrorImp.getError(2));
        } else if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
        } else {
            this.domainUrl = domainUrl;
            this.initBinderSdk(this.domainUrl);
            this.initLoginModule();
            this.eventListener = eventsListener;
            this.joinCallback = callback;

            final Runnable timeoutChecker = new Runnable() {
                @Override
                public void run() {
                    if (joinCallback != null) {
                        cleanupAll();
                        joinCallback.onFailed(SessionErrorImp.getError(4));
                        joinCallback = null;
                    }
                }
            };
            pendingAction = new PendingAction() {
                @Override
                public void execute() {
                    // The logout result does not decide the outcome. Both branches build the same
                    // config and join, and they differ only in which callback path follows.
                    loginModule.logout(new ApiCallback<Boolean>() {

                        @Override
                        public void onCompleted(Boolean result) {
                            //after logout, join as anonymous user.
                            MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                            config.sessionId = sessionKey;
                            joinSession(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {
                                @Override
                                public void onCompleted(MxSessionCoreImpl result) {
                                    handler.removeCallbacks(timeoutChecker);
                                    // result is the same object as sessionCore, which joinSession
                                    // assigned before the join finished.
                                    result.setSessionValid(true);
                                    Log.i(TAG, "Join session as anonymous user successfully");
                                    if (joinCallback != null) {
                                        joinCallback.onCompleted(result);
                                        joinCallback = null;
                                    }
                                }
                                @Override
                                public void onFailed(SessionError error) {
                                    Log.e(TAG, "Join session as anonymous user failed and error code is "
                                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                                    handler.removeCallbacks(timeoutChecker);
                                    cleanupAll();
                                    if (joinCallback != null) {
                                        joinCallback.onFailed(error);
                                        joinCallback = null;
                                    }
                                }
                            });

                        }

                        @Override
                        public void onFailed(SessionError error) {
                            //if logout failed, join as anonymous user directly.
                            MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
                            config.sessionId = sessionKey;
                            joinSession(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {
                                @Override
                                public void onCompleted(MxSessionCoreImpl result) {
                                    handler.removeCallbacks(timeoutChecker);
                                    result.setSessionValid(true);
                                    Log.i(TAG, "Join session as anonymous user successfully");
                                    if (joinCallback != null) {
                                        joinCallback.onCompleted(result);
                                        joinCallback = null;
                                    }
                                }
                                @Override
                                public void onFailed(SessionError error) {
                                    Log.e(TAG, "Join session as anonymous user failed and error code is "
                                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                                    handler.removeCallbacks(timeoutChecker);
                                    cleanupAll();
                                    if (joinCallback != null) {
                                        joinCallback.onFailed(error);
                                        joinCallback = null;
                                    }
                                }
                            });
                        }
                    });
                }
            };

            handler.postDelayed(timeoutChecker, 30 * 1000);
            binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
                @Override
                public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState,
                                                     MxBinderSdk.ConnectionErrorReason connectionErrorReason,
                                                     MxBinderSdk.ConnectionErrorType connectionErrorType) {
                    Log.i(TAG, "connectionState is " + connectionState);
                    if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                        pendingAction.execute();
                        pendingAction = null;
                    }
                }
            });
        }
    }

    /**
     * True only after the caller's SDK has reported ONLINE to the listener registered in
     * joinSessionWithAccountForApp. The standalone joins never update userState.
     */
    public boolean isOnline() {
        return this.userState == MxBinderSdk.UserState.ONLINE;
    }

    /**
     * App-side join on an SDK the caller already connected and logged in. It neither waits nor
     * times out: it fails at once when the user is not online. joinCallback is not used, so only
     * an existing sessionCore blocks it.
     */
    public void joinSessionWithAccountForApp(Application context,
                                             String domainUrl,
                                             MxBinderSdk binderSdk,
                                             MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener eventsListener,
                                             final ApiCallback<MxSessionCoreImpl> callback) {
        Log.i(TAG, "joinSession config=" + config);
        if (null != sessionCore) {
            callback.onFailed(SessionErrorImp.getError(258));
        } else {
            this.domainUrl = domainUrl;
            // These fields now point at the caller's objects. cleanupForApp later leaves them in
            // place.
            this.binderSdk = binderSdk;
            this.appContext = context;

            // Listeners are attached only when a different SDK instance arrives. A second call
            // with the same SDK skips this block and reads the states already stored.
            if (this.binderSdk != appSdkWithStateListeners) {
            appSdkWithStateListeners = this.binderSdk;
            this.binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
                @Override
                public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState,
                                                     MxBinderSdk.ConnectionErrorReason type,
                                                     MxBinderSdk.ConnectionErrorType errorType) {
                    MxSessionManager.this.connectionState = connectionState;
                    Log.w(TAG, "onConnectionStateChanged state=" + connectionState);
                }
            });

            this.binderSdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
                @Override
                public void onUserStateChanged(MxBinderSdk.UserState userState, int detailCode) {
                    Log.w(TAG, "onUserStateChanged state=" + userState);
                    // Null user states are ignored, so userState keeps its last known value.
                    if (userState != null) {
                        MxSessionManager.this.userState = userState;
                    }
                }
            });
            }

            // For example, a CONNECTED SDK whose user state is still NONE fails with 273, while a
            // DISCONNECTED SDK fails with 272 whatever the user state is.
            if (!isOnline()) {
                if (connectionState == MxBinderSdk.ConnectionState.CONNECTED) {
                    //connected, not logged in.
                    callback.onFailed(SessionErrorImp.getError(273, "Client doesn't login to Server"));
                } else {
                    //not connected.
                    callback.onFailed(SessionErrorImp.getError(272, "Client doesn't connect to Server!"));
                }

            } else {
                this.eventListener = eventsListener;
                // This manager is passed as the listener instead of eventsListener. Events then
                // flow through the forwarding methods and stop once a cleanup clears
                // eventListener.
                this.joinSessionForApp(config, this,
                        new ApiCallback<MxSessionCoreImpl>() {
                            @Override
                            public void onCompleted(MxSessionCoreImpl result) {
                                result.setSessionValid(true);
                                if (callback != null) {
                                    callback.onCompleted(result);
                                }

                            }

                            @Override
                            public void onFailed(SessionError error) {
                                // On failure only session state is dropped; the caller's SDK keeps
                                // its connection and login.
                                cleanupForApp();
                                if (callback != null) {
                                    callback.onFailed(error);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The session core is created before the join completes. While this join runs, the sessionCore
     * check in the join methods already rejects another one.
     */
    private void joinSessionForApp(final MxSessionProvider.MxSessionConfig config,
                                   MxSession.OnSessionEventListener eventsListener,
                                   final ApiCallback<MxSessionCoreImpl> callback) {
        Log.i(TAG, "joinSessionForApp config=" + config);
        sessionCore = new MxSessionCoreImpl(appContext, binderSdk, domainUrl);
        // Lifecycle events from the core reset the manager with cleanupForApp, so the caller's SDK
        // is left untouched.
        sessionCore.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");
                MxSessionManager.this.cleanupForApp();
            }

            @Override
            public void onSessionEndFailed(final MxSession.GhostSession session, int code, String message) {
                Log.e(TAG, "onSessionEndFailed: code={}, message={}", code, message);
                // A session whose end failed is queued once. contains depends on GhostSession
                // equality, and offer silently drops the session when the queue already holds its
                // capacity of 5.
                if (!ghostSessions.contains(session)) {
                    Log.i(TAG, "onSessionEndFailed: ghost session found, session={}", session);
                    ghostSessions.offer(session);
                }
                MxSessionManager.this.cleanupForApp();
            }
        });
        // The String result is not used. The caller receives the session core, read from the field
        // when the callback runs.
        sessionCore.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                callback.onCompleted(sessionCore);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinSession onFailed error=" + error.toString());
                callback.onFailed(error);
            }
        }, eventsListener);
    }

    /**
     * App-side anonymous join on the caller's SDK. Login state is not checked; the join waits for
     * CONNECTED with the same 30 s timeout. Only an existing sessionCore rejects the call, so a
     * second call made while this one waits replaces joinCallback and pendingAction.
     */
    public void joinSessionAsAnonymousForApp(Application context,
                                             String domainUrl,
                                             final MxBinderSdk binderSdk,
                                             final MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener eventsListener,
                                             ApiCallback<MxSession> callback) {
        Log.i(TAG, "joinSession config=" + config);
        if (null != sessionCore) {
            callback.onFailed(SessionErrorImp.getError(258));
        } else {
            this.domainUrl = domainUrl;
            this.binderSdk = binderSdk;
            this.appContext = context;
            this.eventListener = eventsListener;
            this.joinCallback = callback;

            final Runnable timeoutChecker = new Runnable() {
                @Override
                public void run() {
                    if (joinCallback != null) {
                        // The timeout clears only session state, leaving the caller's SDK as it
                        // was.
                        cleanupForApp();
                        joinCallback.onFailed(SessionErrorImp.getError(4));
                        joinCallback = null;
                    }
                }
            };
            // There is no login step on this path. The join itself is the deferred action.
            pendingAction = new PendingAction() {
                @Override
                public void execute() {
                    joinSessionForApp(config, MxSessionManager.this, new ApiCallback<MxSessionCoreImpl>() {
                        @Override
                        public void onCompleted(MxSessionCoreImpl result) {
                            handler.removeCallbacks(timeoutChecker);
                            result.setSessionValid(true);
                            Log.i(TAG, "Join session as anonymous user successfully");
                            if (joinCallback != null) {
                                joinCallback.onCompleted(result);
                                joinCallback = null;
                            }
                        }
                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(TAG, "Join session as anonymous user failed and error code is "
                                    + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                            handler.removeCallbacks(timeoutChecker);
                            cleanupForApp();
                            if (joinCallback != null) {
                                joinCallback.onFailed(error);
                                joinCallback = null;
                            }
                        }
                    });
                }
            };

            handler.postDelayed(timeoutChecker, 30 * 1000);
            // The listener removes itself once it has run the pending join.
            this.binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
                @Override
                public void onConnectionStateChanged(MxBinderSdk.ConnectionState connectionState,
                                                     MxBinderSdk.ConnectionErrorReason connectionErrorReason,
                                                     MxBinderSdk.ConnectionErrorType connectionErrorType) {
                    Log.i(TAG, "connectionState is " + connectionState);
                    if (connectionState == MxBinderSdk.ConnectionState.CONNECTED && pendingAction != null) {
                        pendingAction.execute();
                        pendingAction = null;
                        // binderSdk here is the final parameter, not the field, so removal targets
                        // the SDK the listener was added to. That SDK is reused across joins and
                        // would otherwise collect one listener per join.
                        binderSdk.removeConnectionStateListener(this);
                    }
                }
            });
        }
    }

    /**
     * Standalone counterpart of joinSessionForApp. Here the lifecycle end events run cleanupAll,
     * which also disconnects and discards the login module and SDK.
     */
    private void joinSession(final MxSessionProvider.SessionConfig config,
                             MxSession.OnSessionEventListener eventsListener,
                             final ApiCallback<MxSessionCoreImpl> callback) {
        Log.i(TAG, "joinSession config=" + config);
        sessionCore = new MxSessionCoreImpl(appContext, binderSdk, domainUrl);
        sessionCore.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");
                MxSessionManager.this.cleanupAll();
            }

            @Override
            public void onSessionEndFailed(final MxSession.GhostSession session, int code, String message) {
                Log.e(TAG, "onSessionEndFailed: code={}, message={}", code, message);
                // Ghost sessions from standalone and app joins share this one bounded queue.
                if (!ghostSessions.contains(session)) {
                    Log.i(TAG, "onSessionEndFailed: ghost session found, session={}", session);
                    ghostSessions.offer(session);
                }
                MxSessionManager.this.cleanupAll();
            }
        });
        sessionCore.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                callback.onCompleted(sessionCore);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinSession onFailed error=" + error.toString());
                callback.onFailed(error);
            }
        }, eventsListener);
    }

    /**
     * An existing module is reused. A new one is made only after cleanupAll has nulled the field,
     * and it wraps whatever binderSdk holds at that moment.
     */
    private void initLoginModule() {
        Log.i(TAG, "initLoginModule mLoginModule=" + loginModule);
        if (loginModule == null) {
            loginModule = new MxLoginImpl(binderSdk);
        }
    }

    private void initBinderSdk(String domainUrl) {
        BinderSdkConfig config = new BinderSdkConfig();
        // The application's process name becomes the SDK app name, and the app's native library
        // directory is where the SDK is told to find native libraries.
        config.appName = appContext.getApplicationInfo().processName;
        config.domainUrl = "https://" + domainUrl;
        config.domainWss = "wss://" + domainUrl;
        config.cachePath = getCachePath();
        config.nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
        binderSdk = SdkFactory.createBinderSdk(config);
        Log.i(TAG, "initBinderSDK mBinderSdk=" + binderSdk);
    }

    /**
     * Prefers the app's external files directory and falls back to internal files when
     * getExternalFilesDir returns null. Either way the binder.data directory is created if it does
     * not exist.
     */
    private String getCachePath() {
        File dest = null;
        if (appContext.getExternalFilesDir(null) == null) {
            dest = new File(appContext.getFilesDir(), "binder.data");
        } else {
            dest = new File(appContext.getExternalFilesDir(null), "binder.data");
        }
        if (!dest.exists()) {
            dest.mkdirs();
        }
        return dest.getAbsolutePath();
    }

    /**
     * Full teardown for the standalone joins. The session core goes first, then an asynchronous
     * disconnect starts, while the fields are cleared straight away.
     */
    private void cleanupAll() {
        Log.w(TAG, "cleanup start");
        if (sessionCore != null) {
            sessionCore.cleanup();
            sessionCore = null;
        }

        // Local copies let the disconnect callback release this session's module and SDK even
        // after the fields below are nulled or replaced by a new join.
        final MxLoginImpl loginModule = this.loginModule;
        final MxBinderSdk binderSDK = this.binderSdk;
        if (loginModule != null) {
            loginModule.disconnect(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    // Both outcomes of disconnect release the same objects, so the cleanup does
                    // not depend on the disconnect succeeding.
                    if (loginModule != null) {
                        loginModule.cleanup();
                    }
                    if (binderSDK != null) {
                        binderSDK.cleanup();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (loginModule != null) {
                        loginModule.cleanup();
                    }
                    if (binderSDK != null) {
                        binderSDK.cleanup();
                    }
                }
            });
        }

        // The fields are cleared without waiting for the disconnect, so a following join creates
        // fresh objects. joinCallback is not touched here; each caller of cleanupAll clears it
        // itself.
        this.loginModule = null;
        binderSdk = null;
        eventListener = null;
        pendingAction = null;
        Log.i(TAG, "cleanup end");
    }

    /**
     * Lighter teardown for the app paths. Only the session core, the relayed listener and the
     * pending action are dropped; binderSdk, the login module and joinCallback are left as they
     * are.
     */
    private void cleanupForApp() {
        Log.w(TAG, "cleanupForApp start");
        if (sessionCore != null) {
            sessionCore.cleanup();
            sessionCore = null;
        }
        eventListener = null;
        pendingAction = null;
        Log.i(TAG, "cleanupForApp end");
    }

    /**
     * Each forwarding method relays only while a caller listener is set. After either cleanup
     * nulls it, late events are logged and dropped.
     */
    @Override
    public void onSessionStartReconnecting(MxSession provider) {
        Log.w(TAG, "onSessionStartReconnecting");
        if (eventListener != null) {
            eventListener.onSessionStartReconnecting(provider);
        }
    }

    @Override
    public void onSessionReconnected(MxSession provider) {
        Log.w(TAG, "onSessionReconnected");
        if (eventListener != null) {
            eventListener.onSessionReconnected(provider);
        }
    }

    @Override
    public void onSessionReconnectTimeout(MxSession provider) {
        Log.w(TAG, "onSessionReconnectTimeout");
        if (eventListener != null) {
            eventListener.onSessionReconnectTimeout(provider);
        }
    }

    @Override
    public void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus status) {
        Log.w(TAG, "onRecordingStatusChanged");
        if (eventListener != null) {
            eventListener.onRecordingStatusChanged(session, status);
        }
    }

    @Override
    public void onComponentStarted(MxSession provider, MxSession.ComponentType componentType) {
        Log.w(TAG, "onComponentStarted type=" + componentType);
        if (eventListener != null) {
            eventListener.onComponentStarted(provider, componentType);
        }
    }

    @Override
    public void onParticipantJoined(MxSession provider, Participant roster) {
        Log.w(TAG, "onRosterEnter participant=" + roster);
        if (eventListener != null) {
            eventListener.onParticipantJoined(provider, roster);
        }
    }

    @Override
    public void onParticipantUpdated(MxSession provider, Participant roster) {
        Log.w(TAG, "onRosterUpdate participant=" + roster);
        if (eventListener != null) {
            eventListener.onParticipantUpdated(provider, roster);
        }
    }

    @Override
    public void onParticipantLeft(MxSession provider, Participant roster) {
        Log.w(TAG, "onRosterLeft participant=" + roster);
        if (eventListener != null) {
            eventListener.onParticipantLeft(provider, roster);
        }
    }

    /**
     * Clearing joinCallback means a still-pending timeout finds nothing to report, so an ended
     * session is not also reported as a failed join.
     */
    @Override
    public void onSessionEnded(MxSession provider) {
        Log.w(TAG, "onSessionEnded ");
        joinCallback = null;
        if (eventListener != null) {
            eventListener.onSessionEnded(provider);
        }
    }

    /**
     * Discards all queued ghost sessions without contacting the server.
     */
    public void clearGhostMeets() {
        ghostSessions.clear();
    }

    /**
     * Handles one ghost session per call, and only while the SDK is connected. poll removes the
     * session before the request goes out, so a failed attempt is not retried. An empty queue
     * yields null, which leaveGhostSession ignores.
     */
    public void checkGhostMeets() {
        Log.i(TAG, "checkGhostMeets");
        if (binderSdk != null && binderSdk.getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED) {
            final MxSession.GhostSession session = ghostSessions.poll();
            leaveGhostSession(session, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "leaveOrEndGhostSession: completed");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "leaveOrEndGhostSession: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Looks up the meeting's binder first. The end or leave request is sent only when that binder
     * exists and hasCallFlag is true; otherwise, and when the lookup fails, the callback is not
     * called.
     */
    private void leaveGhostSession(final MxSession.GhostSession session,
                                   final Interactor.Callback<Void> callback) {
        if (session == null) {
            return;
        }
        Log.i(TAG, "leaveGhostSession: session={}", session);
        if (!StringUtils.isEmpty(session.mSessionId)) {
            retrieveMeetBinder(session.mSessionId, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    if (userBinder != null && userBinder.hasCallFlag()) {
                        // The host ends the meet, other participants only leave it.
                        JsonRequest request = new JsonRequest(session.mIsHost ? "END_MEET" : "LEAVE_MEET");
                        // A random UUID gives each request its own id; the response listener does
                        // not compare it.
                        request.setRequestId(UUID.randomUUID().toString());
                        request.addDataItem("meet_key", session.mSessionId);
                        binderSdk.sendRequest(request,
                                new MxBinderSdk.OnResponseListener() {
                                    @Override
                                    public void onResponse(JsonResponse resp, String requestId) {
                                        // A pending response counts as done, so the callback does
                                        // not wait for the server to finish ending or leaving.
                                        if (resp.isRequestSuccess() || resp.isRequestPending()) {
                                            callback.onCompleted(null);
                                        } else {
                                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * Queries the server for the current user's binder tied to this meet key. Nothing is reported
     * back when the key is empty or no SDK exists.
     */
    private void retrieveMeetBinder(String sessionKey, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
        } else if (binderSdk != null) {
            // The signed-in user's id is the object the query runs against, and it is also stored
            // on the UserBinder built from the reply.
            String objectId = binderSdk.getUserId();
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(objectId);
            req.addDataItem("meet_key", sessionKey);

            Log.i(TAG, "retrieveMeetBinder(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse resp, String requestId) {
                    if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        // A successful reply without data passes null to the callback, which
                        // leaveGhostSession treats as nothing to do. Only the id is read from the
                        // data.
                        UserBinder meet = null;
                        JsonResponseData data = resp.getDatas();
                        if (data != null) {
                            meet = new UserBinder();
                            meet.setId(data.stringValueWithKey("id"));
                            meet.setObjectId(binderSdk.getUserId());
                        }
                        if (callback != null) {
                            callback.onCompleted(meet);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                        }
                    }
                }

            });
        }
    }

    /**
     * Single-method holder that defers the login or join step until a CONNECTED state arrives.
     */
    private interface PendingAction {
        void execute();
    }
}
