/*
 * Holds one participant's video track and the set of display views it is drawn into, and turns
 * attach, detach, reattach and cleanup calls into video requests on the provider's AV provider.
 * The map of views to qualities is the shared state: attach adds an entry after requesting video,
 * detach removes it after cancelling, reattach replays every entry, and cleanup cancels all of
 * them and clears the track. Each provider call is skipped with an error log while the AV provider
 * is absent. setParticipant must be called before attach, detach, reattach or cleanup, since all
 * of them read the participant's id.
 */
package com.belrazo.meetsdk.video;

import android.view.ViewGroup;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Track fields are filled in by setters after construction; a new track starts as Local with a 0x0
 * dimension, unblocked and with no views.
 */
public class VideoTrackImp implements VideoTrack {

    private static final String TAG = VideoTrackImp.class.getSimpleName();
    private VideoDimension videoDimension;
    private boolean videoBlocked = false;
    private VideoTrackType trackType;
    /**
     * Views that currently have an active video request, each with the quality it was requested
     * at; reattach uses these qualities to request the views again.
     */
    private HashMap<RenderViewGroup, VideoQuality> viewQualities;
    private Participant participant;
    private MxVideoProviderImp videoProvider;

    public VideoTrackImp(MxVideoProviderImp videoProvider) {
        this.videoProvider = videoProvider;
        trackType = VideoTrackType.Local;
        videoDimension = new VideoDimension();
        viewQualities = new HashMap<>();
        videoDimension.width = 0;
        videoDimension.height = 0;
    }

    @Override
    public VideoTrackType getType() {
        return trackType;
    }

    public void setVideoTrackType(VideoTrackType trackType) {
        this.trackType = trackType;
    }

    @Override
    public VideoDimension getVideoDimension() {
        return videoDimension;
    }

    public void setVideoDimension(VideoDimension dimension) {
        this.videoDimension = dimension;
    }

    @Override
    public boolean isVideoStuck() {
        return videoBlocked;
    }

    public void setVideoBlocked(boolean blocked) {
        videoBlocked = blocked;
    }

    /**
     * Attach the video track to a real display view and play the video
     *
     * @param view - The video view for which the video is played
     */
    @Override
    public void attach(RenderViewGroup view, VideoQuality videoQuality) {
        if (view == null) {
            Log.e(TAG, "attach, view is null");
            return;
        }
        Log.d(TAG, "attach, rosterID=" + participant.getParticipantId() + " view=" + view);
        // A view that is already attached keeps its first quality: a second attach with another
        // quality only warns and sends no new request.
        if (viewQualities.containsKey(view)) {
            Log.w(TAG, "attach, view already attached");
        } else {
            if (videoProvider.getAvProvider() == null) {
                Log.e(TAG, "attach, has not joined session");
                return;
            }

            // The entry is stored before the request is made, so reattach will also replay a view
            // whose request was made here.
            viewQualities.put(view, videoQuality);
            videoProvider.getAvProvider().requestVideo(
                    participant.getParticipantId(),
                    convertVideoQuality(videoQuality),
                    view);
        }
    }

    /**
     * Detach the video view from the video track
     *
     * @param view - The video view to be detached
     */
    @Override
    public void detach(RenderViewGroup view) {
        if (view == null) {
            Log.e(TAG, "detach, view is null");
            return;
        }
        Log.d(TAG, "detach, rosterID=" + participant.getParticipantId() + " view=" + view);

        // The map is only changed after unRequestVideo runs; if the AV provider is absent, the
        // view stays recorded as attached.
        if (viewQualities.isEmpty() || !viewQualities.containsKey(view)) {
            Log.e(TAG, "detach, does not contain the view");
        } else {
            if (videoProvider.getAvProvider() == null) {
                Log.e(TAG, "detach, has not joined session");
                return;
            }
            // stop video
            videoProvider.getAvProvider().unRequestVideo(participant.getParticipantId(), view);
            viewQualities.remove(view);
        }
    }

    /**
     * Sends a fresh request for every recorded view at its stored quality, without changing the
     * map.
     */
    public void reattach() {
        if (videoProvider.getAvProvider() == null) {
            Log.e(TAG, "attach, has not joined session");
            return;
        }
        for (Map.Entry<RenderViewGroup, VideoQuality> entry : viewQualities.entrySet()) {
            videoProvider.getAvProvider().reRequestVideo(participant.getParticipantId(),
                    convertVideoQuality(entry.getValue()),
                    entry.getKey());
        }
    }

    /**
     * State is reset only when an AV provider exists; without one, the views, participant and
     * provider are all kept unchanged.
     */
    public void cleanup() {
        if (videoProvider.getAvProvider() == null) {
            Log.e(TAG, "cleanup, has not joined session");
        } else {
            for (ViewGroup view : viewQualities.keySet()) {
                videoProvider.getAvProvider().unRequestVideo(participant.getParticipantId(), view);
            }
            viewQualities.clear();
            participant = null;
            videoBlocked = false;
            videoDimension = new VideoDimension();
            videoProvider = null;
        }
    }

    @Override
    public Participant getSender() {
        return participant;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    /**
     * Maps the public quality onto the internal quality with the same name, and falls back to Low
     * for any value not covered by the switch.
     */
    private static IMXAVConfig.MXAVMeetVideoQuality convertVideoQuality(VideoQuality videoQuality) {
        IMXAVConfig.MXAVMeetVideoQuality internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.Low;
        //Map video quality
        switch (videoQuality) {
            case Low:
                internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.Low;
                break;
            case Standard:
                internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.Standard;
                break;
            case High:
                internalVideoQuality = IMXAVConfig.MXAVMeetVideoQuality.High;
                break;
        }
        return internalVideoQuality;
    }
}
