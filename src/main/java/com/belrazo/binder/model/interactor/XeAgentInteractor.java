/*
 * Declares access to the user's desktop agents. init stores the user and the callback for agent
 * list changes, and subscribeAgents starts the list. The list and refresh calls browse an agent's
 * folders, with results through the two folder callbacks. Passcodes are set or cleared per agent,
 * and importEntryTo sends an entry to the binder named by destBinderId.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import java.util.List;

/**
 * The user's desktop agents and their folders.
 */
public interface XeAgentInteractor {
    void init(UserObject user, OnXeAgentCallback callback);
    String getAgentDownloadLink();
    void subscribeAgents(Interactor.Callback<List<XeAgent>> callback);
    void setPasscode(XeAgent agent, String passcode);
    void clearPasscode(XeAgent agent);
    void listAgentRootFolder(XeAgent agent, OnListAgentRootFolderCallback callback);
    void refreshAgentRootFolder(XeAgent agent);
    void listFolder(Entry entry, OnListFolderCallback callback);
    void refreshFolder(XeAgent agent, Entry folder);
    void importEntryTo(XeAgent agent, Entry entry, String destBinderId, Interactor.Callback<Void> callback);
    void cleanup();

    interface OnListAgentRootFolderCallback {
        /**
         * Success hands back the agent itself rather than a folder entry.
         */
        void onListAgentRootFolderRequestSuccess(XeAgent xeAgent);

        void onListAgentRootFolderRequestFailed(int errorCode, String message);
    }

    interface OnListFolderCallback {
        /**
         * Success hands back the listed folder's Entry.
         */
        void onListFolderRequestSuccess(Entry entry);

        void onListFolderRequestFailed(int errorCode, String message);
    }

    interface OnXeAgentCallback {
        void onAgentsCreated(List<XeAgent> xeAgents);

        void onAgentsUpdated(List<XeAgent> xeAgents);

        void onAgentsDeleted(List<XeAgent> xeAgents);
    }
}
