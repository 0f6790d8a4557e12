/*
 * Actions a call screen can ask of its presenter: connecting, muting, ending, sending DTMF,
 * starting video, whiteboard or screen share, sharing content, and inviting contacts. The view
 * type must be an MvpView, and V is the parameter passed to initialize.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CallPresenter<T extends MvpView, V> extends MvpPresenter<T, V> {

    /**
     * AbsCallPresenter does not implement joinCall or startCall, so each concrete presenter
     * supplies them.
     */
    void joinCall();

    void startCall();

    void mute(boolean enableMute);

    /**
     * AbsCallPresenter's version always throws UnsupportedOperationException.
     */
    void sendDtmfCode(String dtmfCode);

    void endCall();

    void startMyVideo();

    void startWhiteBoard(String fileName);

    void startScreenShare();

    void startShareFile(String path);

    void startShareVideoFile(ImageProcessor.VideoInfo info);

    void startShareUrlFile(String url, String fileName);

    void startShareWebNote(String path, String fileName);

    void startShareGeoLocation(ImageProcessor.BitmapInfo info, String fileName);

    void startShareBinderFiles(String binderId, List<BinderFile> selectedFiles);

    void startShareAgentFiles(XeAgent agent, Entry entry, UserBinder userBinder);

    void inviteToMeet(List<ContactInfo> selectedContacts);
}
