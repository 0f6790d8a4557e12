/*
 * Keeps a client-side map of one user's agents and sends agent commands through the shared SDK
 * instance. init must run before subscribeAgents, because the subscription and every agent built
 * from its replies use the user's object id. subscribeAgents registers one long-lived listener for
 * two kinds of reply. Replies routed to handleAgentList fill agentMap and go to that call's
 * callback. Replies routed to handleAgentUpdate apply ADD, UPDATE and DELETE changes to the same
 * map and go to the callback stored by init. The one-shot requests (set passcode, list folder,
 * import) report through their own listeners, and cleanup drops the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class XeAgentInteractorImpl implements XeAgentInteractor {
    private static final String logTag = XeAgentInteractorImpl.class.getSimpleName();

    /**
     * Public, mutable and static, so any code can set it and every instance returns the same value
     * from getAgentDownloadLink; it stays empty until something assigns it.
     */
    public static String AGENT_DOWNLOAD_URL = "";

    private UserObject user;
    /**
     * Id under which the subscription listener is registered; null when none is registered, so
     * unsubscribe can run repeatedly without effect.
     */
    private String subscribeRequestId;
    /**
     * Receives pushed create, update and delete batches; set by init and may be null, in which
     * case pushed changes still alter agentMap but nothing is reported.
     */
    private OnXeAgentCallback callback;
    /**
     * Agents keyed by id, shared by the initial list and later updates; a repeated id overwrites
     * the earlier entry, so there is at most one agent per id. unsubscribe does not clear it, so
     * entries survive a resubscribe.
     */
    private Map<String, XeAgent> agentMap = new HashMap<>();

    /**
     * Obtained once, when the instance is constructed.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public void init(UserObject user, OnXeAgentCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public String getAgentDownloadLink() {
        return AGENT_DOWNLOAD_URL;
    }

    @Override
    public void subscribeAgents(final Interactor.Callback<List<XeAgent>> callback) {
        // Drops any earlier subscription first, so only one listener per instance stays registered
        // before its id is replaced below.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so no reply for this request id
        // can arrive with no listener in place; onExecute routes to handleAgentList with this
        // call's callback, onResponse to handleAgentUpdate.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleAgentList(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleAgentUpdate(response);
            }
        });
        req.setRequestId(subscribeRequestId);
        // Reads the user object, so init must have set user before this call or this line throws a
        // NullPointerException.
        req.setObjectId(user.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "agents");

        Log.i(logTag, "subscribeAgents(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void setPasscode(XeAgent agent, String passcode) {
        // Each failed check only logs a warning and returns: no request is sent and the caller is
        // not told.
        if (StringUtils.isEmpty(passcode)) {
            Log.w(logTag, "<passcode> cannot be empty!");
            return;
        }
        if (agent == null) {
            Log.w(logTag, "<agent> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("AGENT_REQUEST_SET_PASSCODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        req.addDataItem("passcode", passcode);

        // The request carries the passcode, so only the agent id is logged
        Log.i(logTag, "setPasscode(), agentId={}", agent.getId());
        // The response is only logged, so success and failure look the same to the caller.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(logTag, "setPasscode(), response={}", response);
            }
        });
    }

    @Override
    public void clearPasscode(XeAgent agent) {

    }

    @Override
    public void listAgentRootFolder(final XeAgent agent, final OnListAgentRootFolderCallback callback) {
        if (agent == null) {
            Log.w(logTag, "<agent> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());

        Log.i(logTag, "listAgentRootFolder(), req={}", req);
        // On success the callback gets back the same agent object that was passed in, not data
        // parsed from the response; on failure it gets the server's error code and description. A
        // null callback is allowed.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onListAgentRootFolderRequestSuccess(agent);
                    }
                } else {
                    if (callback != null) {
                        callback.onListAgentRootFolderRequestFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void refreshAgentRootFolder(XeAgent agent) {

    }

    @Override
    public void listFolder(final Entry entry, final OnListFolderCallback callback) {
        if (entry == null) {
            Log.w(logTag, "<entry> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(entry.getId());
        // Item and object ids come from the entry itself, so the same request type lists any
        // folder entry, not only an agent's root.
        req.setObjectId(entry.getObjectId());

        Log.i(logTag, "listFolder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onListFolderRequestSuccess(entry);
                    }
                } else {
                    if (callback != null) {
                        callback.onListFolderRequestFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void refreshFolder(XeAgent agent, Entry folder) {

    }

    @Override
    public void importEntryTo(XeAgent agent, Entry entry, String destBinderId, final Interactor.Callback<Void> callback) {
        // Invalid arguments only log and return; the callback is never invoked in that case.
        if (agent == null || entry == null) {
            Log.w(logTag, "<agent> or <entry> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(logTag, "<destBinderId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("AGENT_REQUEST_UPLOAD_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        // The agent is the addressed item, while the entry id and destination binder id travel as
        // data items; on success onCompleted gets null because the result type is Void.
        req.addDataItem("board_id", destBinderId);
        req.addDataItem("entry_id", entry.getId());

        Log.i(logTag, "importEntryTo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

    /**
     * Also safe with no active subscription: a null or empty id skips the unregister step.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);

            subscribeRequestId = null;
        }
    }

    /**
     * Adds every listed agent to agentMap, then hands back a new list of the whole map, so agents
     * kept from earlier calls are included. A null data block or a missing agents array still
     * yields onCompleted with the current map contents. Example: the map holds a and the reply
     * lists b and c, so the callback gets three agents in hash order.
     */
    private void handleAgentList(JsonResponse response, Interactor.Callback<List<XeAgent>> callback) {
        if (response == null) {
            Log.w(logTag, "no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataAgents = data.datasWithKey("agents");
                if (dataAgents != null) {
                    for (JsonResponseData data1 : dataAgents) {
                        String id = data1.stringValueWithKey("id");

                        XeAgent agent = new XeAgent();
                        agent.setId(id);
                        // Each agent carries the user's object id, not one taken from the reply.
                        agent.setObjectId(user.getObjectId());
                        agentMap.put(id, agent);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(new ArrayList<>(agentMap.values()));
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies one pushed batch to agentMap and reports each kind of change at most once. Example:
     * with the map {a}, the items ADD b, UPDATE a, UPDATE z, DELETE a give created [b], updated
     * [a] and deleted [a], and the map ends as {b}; the unknown z is dropped. A null or
     * non-success reply produces no report.
     */
    private void handleAgentUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(logTag, "no response content!");
            return;
        }
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {

            List<XeAgent> updatedArray = new ArrayList<>();
            List<XeAgent> addedArray = new ArrayList<>();
            List<XeAgent> deletedArray = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataAgents = data.datasWithKey("agents");
                if (dataAgents != null) {
                    for (JsonResponseData data1 : dataAgents) {
                        String id = data1.stringValueWithKey("id");
                        String operation = data1.stringValueWithKey("operation");

                        // An ADD for an id already in the map reuses the stored agent instead of
                        // replacing it; items with any other operation value are skipped.
                        if ("ADD".equals(operation)) {
                            XeAgent agent = agentMap.get(id);
                            if (agent == null) {
                                agent = new XeAgent();
                                agent.setId(id);
                                agent.setObjectId(user.getObjectId());
                                agentMap.put(id, agent);
                            }
                            addedArray.add(agent);

                        } else if ("UPDATE".equals(operation)) {
                            XeAgent agent = agentMap.get(id);
                            if (agent != null) {
                                updatedArray.add(agent);
                            }

                        } else if ("DELETE".equals(operation)) {
                            XeAgent agent = agentMap.remove(id);
                            if (agent != null) {
                                deletedArray.add(agent);
                            }

                        }
                    }
                }
                // Reports go out in the fixed order created, updated, deleted, and empty lists are
                // not sent; they go to the init callback, not the one passed to subscribeAgents.
                if (callback != null) {
                    if (!addedArray.isEmpty()) {
                        callback.onAgentsCreated(addedArray);
                    }
                    if (!updatedArray.isEmpty()) {
                        callback.onAgentsUpdated(updatedArray);
                    }
                    if (!deletedArray.isEmpty()) {
                        callback.onAgentsDeleted(deletedArray);
                    }
                }
            }
        }
    }
}
