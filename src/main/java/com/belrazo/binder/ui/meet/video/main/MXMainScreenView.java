/*
 * Renders at most one video track in a full-size RenderViewGroup and picks that track from the
 * VideoProvider's events. A spotlight set through onSpotlightVideoTrackChanged wins until it is
 * changed or removed. Without one, active-speaker changes switch the view, and a newly added track
 * fills it only while it is empty. The user's own track, matched by participant id against the
 * roster from updateRoleInfo, is kept off screen except as the spotlight.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;

/**
 * The meet's main video: it shows the spotlight (or the active speaker's, or the first) video
 * track in its render view, and sits in whichever container its owner gives it.
 */
public class MXMainScreenView extends FrameLayout implements VideoProvider.OnVideoEventListener {
    private RenderViewGroup renderView;
    private VideoTrack shownTrack;
    private SessionRoster myRoster;
    private VideoTrack spotlightTrack;

    public MXMainScreenView(Context context) {
        super(context);
        init(context);
    }

    public MXMainScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        renderView = new RenderViewGroup(context);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The signed-in user's roster, whose own track is not shown as the main video.
     */
    public void updateRoleInfo(SessionRoster roster) {
        myRoster = roster;
    }

    /**
     * Moves this view into the owner's container; null takes it out of any.
     */
    public void setOwnerView(ViewGroup owner) {
        // addView throws IllegalStateException for a child that already has a parent, so the view
        // leaves its old container first; with a null owner it ends up detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (owner != null) {
            owner.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Switching detaches the old track from renderView before attaching the new one, so one track
     * renders at a time; passing the same track again does nothing, and null just clears the view.
     */
    private void show(VideoTrack track) {
        if (track == shownTrack) {
            return;
        }
        if (shownTrack != null) {
            shownTrack.detach(renderView);
        }
        shownTrack = track;
        if (track != null) {
            track.attach(renderView, VideoTrack.VideoQuality.High);
        }
    }

    private boolean isMine(VideoTrack track) {
        // Any missing piece (no roster yet, no sender, no id) makes this false, so before
        // updateRoleInfo the user's own track can be shown.
        return myRoster != null && track != null && track.getSender() != null
                && myRoster.getParticipantId() != null
                && myRoster.getParticipantId().equals(track.getSender().getParticipantId());
    }

    @Override
    public void onVideoDisconnected(VideoProvider videoProvider, SessionError sessionError) {
        show(null);
    }

    @Override
    public void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean stuck) {
    }

    @Override
    public void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack,
                                             VideoTrack.VideoDimension videoDimension) {
        if (videoTrack == shownTrack) {
            requestLayout();
        }
    }

    @Override
    public void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        // Example: with the spotlight on A, B starts speaking and A stays. Once A's track is
        // removed the spotlight clears, and the next speaker change shows B's track.
        if (spotlightTrack == null && !isMine(videoTrack)) {
            show(videoTrack);
        }
    }

    @Override
    public void onSpotlightVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        // The spotlight replaces whatever is shown, even if it is the user's own track; a null
        // spotlight empties the view.
        spotlightTrack = videoTrack;
        show(videoTrack);
    }

    @Override
    public void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack) {
        if (shownTrack == null && !isMine(videoTrack)) {
            show(videoTrack);
        }
    }

    @Override
    public void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack) {
        if (videoTrack == spotlightTrack) {
            spotlightTrack = null;
        }
        if (videoTrack == shownTrack) {
            show(null);
        }
    }
}
