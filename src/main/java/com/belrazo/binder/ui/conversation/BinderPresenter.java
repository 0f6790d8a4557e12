package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.util.List;

/**
 * Presenter for the binder screen, driving a BinderView with a UserBinder as its model.
 */
public interface BinderPresenter extends MvpPresenter<BinderView, UserBinder> {

    /**
     * Create binder image file
     *
     * @param bitmapInfo {@link ImageProcessor.BitmapInfo}
     * @param folder     {@link BinderFolder}
     */
    void createImageFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder folder);

    /**
     * Create binder image files
     *
     * @param bitmapInfoList the list of {@link ImageProcessor.BitmapInfo}
     * @param folder         {@link BinderFolder}
     */
    void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapInfoList, BinderFolder folder);

    /**
     * Upload video file
     *
     * @param videoInfo {@link ImageProcessor.VideoInfo}
     * @param folder    the {@link BinderFolder}
     */
    void createVideoFile(ImageProcessor.VideoInfo videoInfo, BinderFolder folder);

    /**
     * Create binder location file
     *
     * @param bitmapInfo {@link ImageProcessor.BitmapInfo}
     * @param folder     {@link BinderFolder}
     * @param note       the note
     */
    void createLocationFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder folder, String note);

    /**
     * Create binder whiteboard
     *
     * @param folder {@link BinderFolder}
     * @param width  the width of the whiteboard
     * @param height the height of the whiteboard
     * @param name   the file name of the whiteboard
     */
    void createWhiteboardFile(BinderFolder folder, int width, int height, String name);

    /**
     * Adds a file to the given folder from resId, stored under fileName.
     */
    void uploadResourceFile(BinderFolder folder, String resId, String fileName);

    BinderMember getPeerMember();

    // Sip call
    boolean supportSipCall();

    void makeCall(String number);

    /**
     * The returned boolean reports the implementation's outcome; the caller decides what to do
     * with it.
     */
    boolean handleMoreBtnClick(Context context, BinderFolder binderFolder);

    boolean handleInviteMembers();

    void startAudioCall();

    void invite(InviteesVO inviteesVO);

    void preScheduleMeet();

    /**
     * Returns nothing, so any result has to reach the view through a BinderView callback.
     */
    void queryItemIdFromSequenceId(String binderId, long sequenceId);
}
