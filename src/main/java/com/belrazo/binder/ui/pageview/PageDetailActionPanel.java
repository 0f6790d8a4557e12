/*
 * Provides the page-detail toolbar: comments, recording, sign and more buttons, a recording timer,
 * a pagination bar, and a sign panel inflated lazily from a ViewStub. Each click lands in one
 * onClick, which maps the view id (and for sign buttons, the AnnotationDataMgr sign stage) to a
 * callback on mOnActionPanelEventListener. Recording is a state sequence: onRecStarted flips the
 * toolbar and starts the chronometer, clickOnPause and clickOnResume toggle via the stop button's
 * tag, and onRecStopped restores everything. The sign-panel setters depend on inflateSignPanel
 * having run; some check for null, and showActionBarRightButton and showActionBarRightImageButton
 * do not.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.util.Log;

public class PageDetailActionPanel extends AbsActionPanel implements Chronometer.OnChronometerTickListener {
	private static final String TAG = PageDetailActionPanel.class.getSimpleName();

	private ImageButton recordButton;
	private Button recDoneButton;
	private ImageButton commentsButton;
	private TextView commentsCountView;
	private ImageButton moreButton;
	private ImageButton recAnnotationButton;
	private ProgressBar recordingProgressBar;
	private ProgressBar recordingStopProgressBar;
	private ImageButton stopClipButton;
	private TextView clipDurationView;
	private Chronometer chronometer;
	private View commentsContainer;
	/**
	 * Holds the chronometer base minus the current time, taken at pause. Resume adds it back so
	 * the time spent paused is not counted. onRecStopped sets it to zero.
	 */
	private long pausedOffset;
	private ImageButton signButton;
	private ViewStub signPanelStub;
	private View signPanel;
	private ActionBarView signActionBar;
	private Button prevSignButton;
	private Button nextSignButton;

	public final static int REC_STATE_START = 0;
	public final static int REC_STATE_STOP_DOCK = 1;
	public static final int REC_STATE_STOP_NORMAL = 2;

	private StringBuilder textBuilder = new StringBuilder(8);

	private ImageButton prevPageButton;
	private ImageButton nextPageButton;
	private PaginationView paginationView;

	public PageDetailActionPanel(Context context) {
		super(context);
	}

	public PageDetailActionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The comments button and count badge are null-checked here and in later methods, so
		// layouts without them still work. The views below are assumed present.
		commentsButton = (ImageButton) super.findViewById(R.id.page_comments);
		if (commentsButton != null) {
			commentsButton.setOnClickListener(this);
		}

		commentsCountView = (TextView) super.findViewById(R.id.tv_comments_count);
		if (commentsCountView != null) {
			// The badge background is tinted with the organization branding color filter.
			commentsCountView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
		}

		commentsContainer = super.findViewById(R.id.comments_container);

		recordButton = (ImageButton) super.findViewById(R.id.page_record);
		recordButton.setOnClickListener(this);

		recDoneButton = (Button) super.findViewById(R.id.page_rec_done);
		recDoneButton.setOnClickListener(this);

		clipDurationView = (TextView) super.findViewById(R.id.tv_clip_duration);
		recordingProgressBar = (ProgressBar) super.findViewById(R.id.recording_progress_bar);
		recordingStopProgressBar = (ProgressBar) super.findViewById(R.id.recording_stop_progress_bar);
		stopClipButton = (ImageButton) super.findViewById(R.id.btn_stop_clip);
		stopClipButton.setOnClickListener(this);
		chronometer = Chronometer.createInstance();
		chronometer.setOnChronometerTickListener(this);

		moreButton = (ImageButton) super.findViewById(R.id.page_more);
		moreButton.setOnClickListener(this);

		signButton = (ImageButton) super.findViewById(R.id.page_sign);
		signButton.setOnClickListener(this);

		recAnnotationButton = (ImageButton) super.findViewById(R.id.page_rec_annotation);
		recAnnotationButton.setOnClickListener(this);

		// Kept as a stub so the sign panel is inflated only on first use, in inflateSignPanel.
		signPanelStub = (ViewStub) findViewById(R.id.stub_sign_panel);

		paginationView = (PaginationView) findViewById(R.id.pagination_view);
		// The pagination view starts visible. Its clicks open the page group through
		// onPageGroupOpen.
		paginationView.setVisibility(VISIBLE);
		paginationView.setOnClickListener(this);

	}

	@Override
	public void onChronometerTick(long hours, long minutes, long seconds) {
		if (clipDurationView != null) {
			// Runs on every chronometer tick and writes the formatted elapsed time into the clip
			// duration label.
			clipDurationView.setText(AndroidUtils.formatClipTime(hours, minutes, seconds));
		}
	}

	@Override
	protected void onMainToolbarVisibilityChanged() {
		super.onMainToolbarVisibilityChanged();
		if (paginationView != null) {
			if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.isPaginationEnabled()) {
				// Once the sign panel has been inflated, pagination stays visible even if the
				// panel is now hidden, because signPanel is never reset to null. Otherwise it
				// mirrors the main toolbar.
				paginationView.setVisibility(signPanel != null ? VISIBLE : mMainToolbar.getVisibility());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.page_comments) {
			onCommentsClick(v);
		} else if (id == R.id.page_record) {
			onRecordClick(v);
		} else if (id == R.id.page_more || id == R.id.btn_right_image) {
			onMoreClick(v);
		} else if (id == R.id.more_todo) {
			onTodoClick(v);
		} else if (id == R.id.more_delete) {
			onDeleteClick(v);
		} else if (id == R.id.btn_stop_clip) {
			String tag = (String) v.getTag();
			// The tag set by onRecStarted, clickOnPause and clickOnResume decides the action. Any
			// tag other than "action_resume", including none, pauses.
			if ("action_resume".equals(tag)) {
				// Resuming requires a listener that approves through onPreResumeRec; with no
				// listener the click does nothing.
				if (mOnActionPanelEventListener != null && mOnActionPanelEventListener.onPreResumeRec()) {
					clickOnResume();
				}
			} else {
				clickOnPause();
			}
		} else if (id == R.id.page_rec_done) {
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onStopRec(v);
			}
		} else if (id == R.id.page_rec_annotation) {
			super.annotationButtonPressed();
		} else if (id == R.id.page_sign) {
			onSignClick();
		} else if (id == R.id.btn_left_text) {
			// Sign panel
			switch (AnnotationDataMgr.getInstance().getSignStage()) {
				// Left button by sign stage: 1 or 4 cancel field assignment, 2 cancels signing, 3
				// requests close, and any other stage is ignored.
				case 1:
				case 4:
					if (mOnActionPanelEventListener != null) {
						mOnActionPanelEventListener.onAssignFieldCancel();
					}
					break;
				case 2:
					if (mOnActionPanelEventListener != null) {
						mOnActionPanelEventListener.onSignCancel();
					}
					break;
                case 3:
					if (mOnActionPanelEventListener != null) {
						mOnActionPanelEventListener.onBeforeSignClose();
					}
					break;
				default:
					break;
			}
		} else if (id == R.id.btn_right_text) {
			// Sign panel
			switch (AnnotationDataMgr.getInstance().getSignStage()) {
				// Right button by sign stage: 1 finishes field assignment, 2 or 4 confirm signing,
				// 3 requests sign confirmation, and any other stage is ignored.
				case 1:
					if (mOnActionPanelEventListener != null) {
						mOnActionPanelEventListener.onAssignFieldDone();
					}
					break;
				case 2:
				case 4:
					if (mOnActionPanelEventListener != null) {
						mOnActionPanelEventListener.onSignConfirm();
					}
					break;
                case 3:
					if (mOnActionPanelEventListener != null) {
						mOnActionPanelEventListener.onBeforeSignConfirm();
					}
					break;
				default:
					break;
			}
		} else if (id == R.id.iv_prev_page) {
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onPrevPage();
			}
		} else if (id == R.id.iv_next_page) {
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onNextPage();
			}
		} else if (id == R.id.btn_prev_sign) {
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onPrevSign();
			}
		} else if (id == R.id.btn_next_sign) {
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onNextSign();
			}
		} else if (id == R.id.pagination_view) {
			if (mOnActionPanelEventListener != null) {
				mOnActionPanelEventListener.onPageGroupOpen();
			}
		} else {
			// Ids not handled here fall through to the base panel's click handling.
			super.onClick(v);
		}
	}

	public void clickOnPause() {
		// Stores a negative offset. For example, base 10000 paused at 25000 stores -15000.
		pausedOffset = chronometer.getBase() - SystemClock.elapsedRealtime();
		chronometer.stop();
		// The tag flip makes the next tap on the same button resume instead of pause.
		stopClipButton.setTag("action_resume");
		stopClipButton.setImageResource(R.drawable.start_recording);
		recordingStopProgressBar.setVisibility(View.VISIBLE);
		recordingProgressBar.setVisibility(View.GONE);
		// Calls the overridden onRecPaused, which also notifies the listener through onPauseRec.
		onRecPaused();
	}

	public void clickOnResume() {
		// Continuing the example, resuming at 40000 sets base 25000, which moves the base forward
		// by exactly the 15000 ms spent paused.
		chronometer.setBase(SystemClock.elapsedRealtime() + pausedOffset);
		chronometer.start();
		stopClipButton.setTag("action_pause");
		stopClipButton.setImageResource(R.drawable.pause_recording);
		recordingStopProgressBar.setVisibility(View.GONE);
		recordingProgressBar.setVisibility(View.VISIBLE);
		// Calls the overridden onRecResumed, which hides the done button and notifies the
		// listener.
		onRecResumed();
	}

	private void onDeleteClick(View v) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageDeleteClick(v);
		}
	}

	private void onTodoClick(View v) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageTodoClick(v);
		}
	}

	private void onMoreClick(View v) {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageMoreClick(v);
		}
	}

	@Override
	public void onRecStarted() {
		super.onRecStarted();
		if (commentsContainer != null) {
			commentsContainer.setVisibility(View.GONE);
		}
		if (mMainToolbar != null) {
			((ViewFlipper) mMainToolbar).setDisplayedChild(1);
			mMainToolbar.setVisibility(View.VISIBLE);
		}
		if (moreButton != null) {
			moreButton.setVisibility(View.GONE);
		}
		if (stopClipButton != null) {
			// A new recording always starts in the playing state, so the button's tag and icon
			// offer pause.
			stopClipButton.setTag("action_pause");
			stopClipButton.setImageResource(R.drawable.pause_recording);
			recordingStopProgressBar.setVisibility(View.GONE);
			recordingProgressBar.setVisibility(View.VISIBLE);
		}
		// The timer base is the current time, so elapsed time counts from the start of recording.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}

	@Override
	public void onRecStopped() {
		super.onRecStopped();
		if (commentsContainer != null) {
			commentsContainer.setVisibility(View.VISIBLE);
		}
		if (mMainToolbar != null) {
			((ViewFlipper) mMainToolbar).setDisplayedChild(0);
		}
		if (recDoneButton != null)
			recDoneButton.setVisibility(View.GONE);
		if (recAnnotationButton != null) {
			recAnnotationButton.setVisibility(View.VISIBLE);
		}
		if (mBtnLaserPoint != null) {
			mBtnLaserPoint.setVisibility(View.VISIBLE);
		}
		if (moreButton != null) {
			moreButton.setVisibility(View.VISIBLE);
		}
		if (clipDurationView != null) {
			clipDurationView.setText("");
		}
		// Resetting both the chronometer and pausedOffset makes the next recording start from
		// zero.
		chronometer.reset();
		pausedOffset = 0;
	}

	@Override
	public void onRecPaused() {
		super.onRecPaused();
		if (recDoneButton != null) {
			recDoneButton.setVisibility(View.VISIBLE);
		}
		if (recAnnotationButton != null) {
			recAnnotationButton.setVisibility(View.GONE);
		}
		if (mBtnLaserPoint != null) {
			// The laser pointer is unchecked before it is hidden, so pausing never leaves it
			// active.
			mBtnLaserPoint.setChecked(false);
			mBtnLaserPoint.setVisibility(View.GONE);
		}
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPauseRec();
		}
	}

	@Override
	public void onRecResumed() {
		super.onRecResumed();
		if (recDoneButton != null) {
			recDoneButton.setVisibility(View.GONE);
		}

		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onResumeRec();
		}
    }

	private void onRecordClick(View v) {
		// Removes pending messages with what value 1 from the idle handler before forwarding the
		// record tap.
		mIdleHandler.removeMessages(1);
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageRecordClick(v);
		}
	}

	private void onCommentsClick(View v) {
		// The action panel is collapsed and the thumbnail list reset before the listener opens
		// comments.
		toggleActionPanelState(false);
		resetThumbnailListView();
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onPageCommentsClick(v);
		}
	}

	public void setCommentsCount(int commentCount) {
		if (commentsCountView != null) {
			// Zero hides the badge, 1 to 99 show the number, and anything above 99 shows "..."
			// (150 gives "..."). Negative counts are shown as given.
			if (commentCount == 0) {
				commentsCountView.setText("");
				commentsCountView.setVisibility(View.GONE);
			} else {
				commentsCountView.setVisibility(View.VISIBLE);
				if (commentCount > 99) {
					commentsCountView.setText("...");
				} else {
					commentsCountView.setText(String.valueOf(commentCount));
				}
			}
		}
	}

	public void showPageRecButton(boolean bShown) {
		if (recordButton != null) {
			recordButton.setVisibility(bShown ? View.VISIBLE : View.GONE);
		}
	}

	public void showPageCommentsButton(boolean bShown) {
		if (commentsContainer != null)
			commentsContainer.setVisibility(bShown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showPageAnnotationButton(boolean bShownPagePen, boolean bSwitchToLaserPointerButton) {
		super.showPageAnnotationButton(bShownPagePen, bSwitchToLaserPointerButton);
		if (recAnnotationButton != null) {
			// The recording annotation button stays hidden while recording is paused, even when
			// the page pen is allowed.
			recAnnotationButton.setVisibility((bShownPagePen && !isRecPause()) ? View.VISIBLE : View.GONE);
		}
	}

	public void showRecIndicator(boolean bShown) {

	}

	private void onSignClick() {
		if (mOnActionPanelEventListener != null) {
			mOnActionPanelEventListener.onSignButtonPressed();
		}
	}

	public void showSignBtn(boolean bShow) {
		if (signButton != null) {
			signButton.setVisibility(bShow ? VISIBLE : GONE);
		}
	}

	public void showSignPanel(boolean bShow) {
		// Inflation is done first so that signPanel, signActionBar and the sign nav buttons exist
		// for the code below.
		inflateSignPanel();

		if (bShow) {
			// Opening the sign panel collapses the action panel if it is open.
			hideActionPanel();
		}

		signPanel.setVisibility(bShow ? VISIBLE : GONE);

		// Setup the actionbar button text.
		if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
			signActionBar.showLeftButtonAsNormal(R.string.Cancel);
			signActionBar.showRightButtonAsBold(R.string.Finish);

			// The next call hides these two again, so in stage 1 the sign navigation ends up
			// hidden.
			prevSignButton.setVisibility(View.VISIBLE);
			nextSignButton.setVisibility(View.VISIBLE);
			setSignNavVisible(false);
		} else if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
			signActionBar.showLeftButtonAsNormal(R.string.Close);
			signActionBar.showRightButtonAsNormal(R.string.SIGN);

			signActionBar.showSignContainer(false);
			setSignNavVisible(false);
		} else if (AnnotationDataMgr.getInstance().getSignStage() == 2 ||
				AnnotationDataMgr.getInstance().getSignStage() == 4) {
			signActionBar.showLeftButtonAsNormal(R.string.Cancel);
			signActionBar.showRightButtonAsBold(R.string.Finish);

			signActionBar.showSignContainer(false);

			// Of stages 2 and 4, only stage 2 shows the previous and next sign buttons.
			if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
				setSignNavVisible(true);
			} else {
				setSignNavVisible(false);
			}
		}
	}

	public boolean hasSignPanel() {
		return signPanel != null;
	}

	private void inflateSignPanel() {
		// Guarded because a ViewStub can be inflated only once. Later calls reuse the panel and
		// its buttons.
		if (signPanel == null) {
			signPanel = signPanelStub.inflate();

			signActionBar = (ActionBarView) signPanel.findViewById(R.id.actionbar_view);
			signActionBar.setOnClickListener(this);

			// These defaults apply until showSignPanel replaces them according to the sign stage.
			signActionBar.showLeftButtonAsNormal(R.string.Cancel);
			signActionBar.showRightButtonAsNormal(R.string.Done);

			prevPageButton = (ImageButton) signPanel.findViewById(R.id.iv_prev_page);
			nextPageButton = (ImageButton) signPanel.findViewById(R.id.iv_next_page);
			prevSignButton = (Button) signPanel.findViewById(R.id.btn_prev_sign);
			nextSignButton = (Button) signPanel.findViewById(R.id.btn_next_sign);

			prevPageButton.setOnClickListener(this);
			nextPageButton.setOnClickListener(this);
			prevSignButton.setOnClickListener(this);
			nextSignButton.setOnClickListener(this);
		}
	}

	public void showPaginationView(boolean show) {
        // Showing or hiding is refused only when the main toolbar is not visible and no sign stage
        // is active (stage 0). During signing it proceeds regardless of the toolbar. mMainToolbar
        // must be non-null.
        if (mMainToolbar.getVisibility() != VISIBLE
                && AnnotationDataMgr.getInstance().getSignStage() == 0) {
		    Log.w(TAG, "showPaginationView: main toolbar is not visible");
		    return;
        }
		if (paginationView != null) {
			paginationView.setVisibility(show ? VISIBLE : GONE);
		}
	}

	public void updatePaginationBar(final String binderPageName, final boolean showGroup) {
		// Updates are dropped while pagination is hidden, so the caller must call again after
		// showing it.
		if (paginationView != null && paginationView.getVisibility() == View.VISIBLE) {
			paginationView.setText(binderPageName);
			paginationView.showGroupIndicator(showGroup);
		}
	}

	public void updatePaginationButtons(int pageIndex, int pageCount) {
		if (prevPageButton != null) {
			// The page index is zero-based. With 3 pages, index 0 hides previous and index 2 hides
			// next, and a single page hides both. Before the sign panel is inflated these buttons
			// are null and nothing changes.
			prevPageButton.setVisibility(pageIndex > 0 ? VISIBLE : GONE);
		}

		if (nextPageButton != null) {
			nextPageButton.setVisibility(pageIndex < pageCount - 1 ? VISIBLE : GONE);
		}
	}

	public void hideActionPanel() {
		if (isActionPanelShown()) {
			toggleActionPanelState(false);
		}
	}

	public void setTitle(String title) {
		if (signActionBar != null) {
			signActionBar.setTitle(title);
		}
	}

	public void setSignTitle(String title) {
		if (signActionBar != null) {
			// The plain title is cleared so that only the sign title shows.
			signActionBar.setTitle("");
			signActionBar.setSignTitle(title);
		}
	}

	private void setSignNavVisible(boolean enable) {
		// Assumes the sign panel is inflated. It is only called from showSignPanel, after
		// inflateSignPanel.
		prevSignButton.setVisibility(enable ? View.VISIBLE : View.GONE);
		nextSignButton.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setSignTitleClickListener(View.OnClickListener l) {
		if (signActionBar != null) {
			signActionBar.setSignTitleOnClickListner(l);
		}
	}

	public void showActionBarRightButton(final boolean show, final boolean enable) {
		// Needs the sign panel already inflated by showSignPanel, because signActionBar is used
		// without a null check.
		if (show) {
			signActionBar.showRightButton();
			signActionBar.enableRightButton(enable);
		} else {
			signActionBar.hideRightButton();
		}
	}

	public void showActionBarRightButton(final boolean show) {
		showActionBarRightButton(show, true);
	}

	public void showActionBarRightImageButton(final boolean show) {
		if (show) {
			signActionBar.showRightButtonAsImage(R.drawable.page_more);
		} else {
			signActionBar.hideRightButton();
		}
	}

	public void setNextSignButtonText(int resId) {
		if (nextSignButton != null) {
			nextSignButton.setText(resId);
		}
	}

	public String getNextSignButtonText() {
		// Returns null until the sign panel has been inflated.
		return nextSignButton != null ? nextSignButton.getText().toString() : null;
	}

	public View getSignButton() {
		return signButton;
	}
}
