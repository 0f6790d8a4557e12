/*
 * Lists what LiveMeetPresenterImpl can do to the meet screen. The set methods put the meet's state
 * on screen: ids, recording, audio, badges and buttons. The on methods tell it of events of the
 * meet, its roster, video, sharing and annotation, and a few others open dialogs or copy the shown
 * page. The failure callbacks that carry an error code and message each pair with a success
 * callback of the same action.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.MxSession;

/**
 * The meet screen as LiveMeetPresenterImpl drives it.
 */
public interface LiveMeetView extends MvpView {

    /** Thrown by setChatBadge when the meet's chat is on screen, so that its messages count as read. */
    class ChatWindowAlreadyShownException extends Exception {
    }

    void setMeetId(String meetId);

    void setMeetLink(String meetLink);

    void setRecordingState(MxSession.RecordingStatus status);

    void setLeaveButton(boolean isHost);

    void setMyAudioStatus(SessionRoster myself);

    /**
     * The exception is checked, so every caller must handle the case where the chat is on screen.
     */
    void setChatBadge(int count) throws ChatWindowAlreadyShownException;

    void setSharingButton(boolean visible);

    void setSharingButtonSelected(boolean selected);

    void setSpeakerButtonChecked(boolean checked);

    void toggleAutoScreenOff(boolean on);

    void enableVoice(boolean enabled);

    void showVoiceOptionDialog(boolean cancelable);

    void switchToFloating();

    void switchToPanel(int panel);

    void onMeetLeft();

    void onMeetLeftFailed(int errorCode, String message);

    void onMeetEnded();

    void onHostChanged(boolean isHost);

    void onPresenterChanged(SessionRoster presenter);

    void onReclaimHostSuccess();

    void onInviteDone();

    void onInviteFailed(int errorCode, String message);

    void onCameraOpened();

    void onCameraClosed();

    void onVideoSessionJoinSuccess();

    void onVideoSessionJoinFailed(int errorCode, String message);

    void onVideoSessionLeaveSuccess();

    void onScreenShareStarted();

    void onScreenShareEnded();

    void onFileShareStarted();

    void onFileShareEnded();

    void showFileConvertFailed();

    void onSharingPageSwitched();

    void onPickImage();

    void onEditSignature();

    /**
     * isSupportEdit is a boxed Boolean, so a caller may pass null as well as true or false.
     */
    void onShowAnnotContextMenu(RectF focusRect, ShapeDrawStyle drawStyle, Boolean isSupportEdit);

    void onHideAnnotSelectContextMenu();

    void onCreateBubble(Object tag);

    void onEditBubble(Object tag);

    void onShowBubblePlayIndicator(Boolean show, RectF focusRect);

    void onUndoRedoChanged(boolean canUndo, boolean canRedo);

    /**
     * copyCurrentPageTo takes the entity to copy into, while copyCurrentScreenTo takes file paths
     * for the picture and its thumbnail.
     */
    void copyCurrentPageTo(EntityBase current);

    void copyCurrentScreenTo(String path, String thumbnailPath);

    void onSnapSuccess();

    void onSnapFailed(int errorCode, String message);
}
