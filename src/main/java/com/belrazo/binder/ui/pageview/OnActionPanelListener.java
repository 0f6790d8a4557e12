/*
 * Declares the callbacks the action panels raise toward their host: recording pause/resume/stop,
 * annotation and tool choice, page navigation, page buttons, and the sign-flow steps. Its three
 * boolean methods let the panel query the host. onPreResumeRec gates resuming a recording, and
 * isPaginationEnabled decides whether the pagination view follows the toolbar.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

public interface OnActionPanelListener {
	void onStrokeSizeWindowClosed();

	void onStrokeSizeChanged(int value, int type);

	void onColorPicked(int color);

	void onAnnotationStarted(int type);

	void onAnnotationStopped();

	void undo(View v);

	void redo(View v);

	void onWebPageEditStarted();

	void onAnnotationToolSelected(int toolID);

	void onNextPage();

	void onPrevPage();

	/**
	 * PageDetailActionPanel resumes the chronometer only when this returns true.
	 */
	boolean onPreResumeRec();

	void onPauseRec();

	void onResumeRec();

	void onPageTodoClick(View v);

	void onPageDeleteClick(View v);

	void onTitleBarClick(View v);

	void onStopRec(View v);

	void onPageCommentsClick(View v);

	void onPageRecordClick(View v);

	void onPageMoreClick(View v);

	void onPageSelectedToolClick(View v);

	void onPageSelectedColorClick(View v);

	void onPageCloseClick(View v);

	void onPageDoneClick(View v);

	void onPageSnapClick(View v);

	void onMoreToolsClick(View v);

	boolean isWebNote();

	void onAnnotationToolsShow(boolean show);

	void onLaserPointerClick(View v, boolean selected);

	void onPageAnnotationClick();

	void onSignButtonPressed();

	void onAssignFieldCancel();

	void onAssignFieldDone();

	void onSignCancel();

	void onSignConfirm();

	void onNextSign();

	void onPrevSign();

	void onPageGroupOpen();

	/**
	 * When this returns false, PageDetailActionPanel stops adjusting the pagination view on
	 * toolbar visibility changes.
	 */
	boolean isPaginationEnabled();

    void onBeforeSignClose();

    void onBeforeSignConfirm();
}
