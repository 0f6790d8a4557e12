/*
 * Assigns the ten view fields of MediaMessageDetailFragment, covering title, play controls, seek
 * bar, time labels, progress bar, operation area, visualizer and video surface, from views under
 * the given root. unbind nulls each of them again. Nothing here attaches listeners, so the
 * fragment itself must wire any behaviour onto these views after binding.
 */
package com.alritro.nest.message.activity.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alritro.nest.view.VisualizerView;
import com.alritro.rmad.R;

public class MediaMessageDetailFragment_ViewBinding implements Unbinder {
  private MediaMessageDetailFragment target;

  @UiThread
  public MediaMessageDetailFragment_ViewBinding(MediaMessageDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws at binding time if its id is missing or the view is not of the expected
    // type, naming the field in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.content, "field 'mTitle'", TextView.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'mPlayBtn'", CheckBox.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.media_length, "field 'mTime'", TextView.class);
    // The two CheckBox fields come from different ids, media_play and media_play_tag.
    target.mBtn = Utils.findRequiredViewAsType(source, R.id.media_play_tag, "field 'mBtn'", CheckBox.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgress'", ProgressBar.class);
    target.mTimePlayed = Utils.findRequiredViewAsType(source, R.id.media_length_played, "field 'mTimePlayed'", TextView.class);
    target.mOperateView = Utils.findRequiredViewAsType(source, R.id.media_operare_area, "field 'mOperateView'", RelativeLayout.class);
    target.mVisualizerView = Utils.findRequiredViewAsType(source, R.id.visualizerview, "field 'mVisualizerView'", VisualizerView.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceView, "field 'mSurfaceView'", SurfaceView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaMessageDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of nulling fields twice.
    this.target = null;

    target.mTitle = null;
    target.mPlayBtn = null;
    target.mSeekBar = null;
    target.mTime = null;
    target.mBtn = null;
    target.mProgress = null;
    target.mTimePlayed = null;
    target.mOperateView = null;
    target.mVisualizerView = null;
    target.mSurfaceView = null;
  }
}
