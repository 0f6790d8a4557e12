/*
 * Runs the page-sharing screen of a live meeting. It inflates a layout holding a pager container,
 * a video frame and a stubbed action panel, then turns the panel's events into calls on the
 * meeting's file-presenting tool provider and into callbacks on an outside
 * OnLiveSharingEventListener. Two flags, annotationStarted and annotationToolsShown, choose where
 * the video frame sits, using buttonMargin and the shared annotationRectWidth. The listener and
 * needAttachVideoWindow setters must be called before onViewCreated to affect the first toolbar
 * refresh and video attach. Web note editing downloads a page's vector file, reads it into a
 * string and opens the editor with it.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsLiveSharingFragment extends MXFragment {
    private final static String TAG = AbsLiveSharingFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it. It is measured once in onViewCreated from the bitmap
     * width of the selected annotation rect drawable and stays 0 until then. All three video
     * layout methods add it to their margins.
     */
    private static int annotationRectWidth;

    /**
     * Read only in onViewCreated, so setting it after the view exists does not attach the video;
     * call checkVideoPresentMode directly in that case.
     */
    private boolean needAttachVideoWindow = false;
    /**
     * Set and cleared by the panel's start and stop callbacks, and read together with
     * annotationToolsShown to pick the small or large video layout.
     */
    private boolean annotationStarted;
    private boolean annotationToolsShown;
    private LiveMeetFragmentContainer pagerContainer;
    private ProgressBar loadingProgressBar;
    private MXVideoFrame videoFrame;
    /**
     * Loaded from a dimension resource in onViewCreated. The layout methods read it, so they give
     * zero margins if they run before that.
     */
    private int buttonMargin;

    private LiveSharingActionPanel actionPanel;
    /**
     * Supplies the current page for the annotatable, laser and web note checks, and receives snap
     * and annotation events. It is checked for null before each use.
     */
    private OnLiveSharingEventListener sharingEventListener;
    /**
     * Gets tap-up events from the pager container before the action panel's visibility is toggled.
     */
    private LiveMeetFragmentContainer.MotionEventListener motionEventListener;

    public interface OnLiveSharingEventListener {
        BinderPage getCurrentPage();

        void onSnapClick();

        void onAnnotationToolSelected();

        void onAnnotationStarted();

        void onAnnotationEnded();
    }

    /**
     * Bridges the action panel to the meeting. Tool, pen and color changes go to the
     * file-presenting provider's tool provider, and undo and redo go to the UndoRedoManager
     * singleton. Most provider calls are skipped when there is no file-presenting provider.
     */
    private LiveSharingActionPanel.OnMeetActionPanelEventListener actionPanelListener =
            new LiveSharingActionPanel.OnMeetActionPanelEventListener() {

                public void onToolSelectedClicked(View v) {
                    Log.d(TAG, "onToolSelectedClicked");
                }

                // The video is moved only after the listener is told. With the tools tray hidden
                // it takes the small position; with it shown it takes the large one.
                public void onAnnotationStarted(int selectedToolResId) {
                    Log.d(TAG, "onAnnotationStarted");

                    annotationStarted = true;

                    if (sharingEventListener != null) {
                        sharingEventListener.onAnnotationStarted();
                    }

                    if (!annotationToolsShown) {
                        layoutVideoSmall();
                    } else {
                        layoutVideoLarge();
                    }
                }

                // The new size becomes the tool provider's pen size. With no file-presenting
                // provider it is dropped.
                public void onStrokeSizeChanged(int selectedToolResId, int newStrokeSize) {
                    Log.d(TAG, "onStrokeSizeChanged");
                    if (LiveMeetManager.getInst().getFilePresentingProvider() != null)
                        LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setPenSize(newStrokeSize);
                }

                public void onStrokeSizeWindowClosed() {
                    Log.d(TAG, "onStrokeSizeWindowClosed");
                }

                // Looks up the ShapeDrawStyle stored for the button id and turns it into the SDK
                // annotation type; Rect becomes RoundRect. After that it notifies the listener and
                // switches the panel to its annotation tray.
                public void onAnnotationToolSelected(int id) {
                    Log.d(TAG, "onAnnotationToolSelected id=" + id);

                    // An id missing from the map yields null, and so does any style not listed
                    // below. Either leaves the type at None.
                    ShapeDrawStyle shapeDrawStyle = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(id);
                    MxAnnotationToolProvider.MxAnnotationType annotationType = MxAnnotationToolProvider.MxAnnotationType.None;
                    if (shapeDrawStyle == ShapeDrawStyle.Points) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Handwriting;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Highlight) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Highlight;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Line) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Line;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Rect) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.RoundRect;
                    } else if (shapeDrawStyle == ShapeDrawStyle.ArrowLine) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Arrow;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Eraser) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Eraser;
                    } else if (shapeDrawStyle == ShapeDrawStyle.LaserPointer) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.LaserPointer;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Ellipse) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Ellipse;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Select) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Select;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Text) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Text;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Image) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Image;
                    } else if (shapeDrawStyle == ShapeDrawStyle.Signature) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.Signature;
                    } else if (shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.AudioBubble;
                    } else if (shapeDrawStyle == ShapeDrawStyle.VoiceTag) {
                        annotationType = MxAnnotationToolProvider.MxAnnotationType.VoiceTag;
                    }
                    // The type is applied only when both the provider and its tool provider exist;
                    // otherwise only the listener and panel updates below happen.
                    MxFilePresentingProvider filePresentingProvider = LiveMeetManager.getInst().getFilePresentingProvider();
                    if (filePresentingProvider != null) {
                        MxAnnotationToolProvider toolProvider = (MxAnnotationToolProvider) filePresentingProvider.getToolProvider();
                        if (toolProvider != null) {
                            toolProvider.setAnnotationType(annotationType);
                        }
                    }
                    if (sharingEventListener != null) {
                        sharingEventListener.onAnnotationToolSelected();
                    }
                    if (actionPanel != null) {
                        actionPanel.switchToAnnotationTray();
                    }
                }

                public void onColorSelectButtonClicked(View v) {
                    Log.d(TAG, "onColorSelectButtonClicked");
                }

                public void onDoneButtonClicked(View v) {
                    Log.d(TAG, "onDoneButtonClicked");
                }

                // Returns false when there is no listener or the listener has no current page.
                public boolean isWebNotePage() {
                    Log.d(TAG, "isWebNotePage");
                    if (sharingEventListener != null) {
                        BinderPage currentPage = sharingEventListener.getCurrentPage();
                        // page type 20 is a web note
                        return (currentPage != null && currentPage.getType() == 20);
                    }

                    return false;
                }

                // Checking sets the laser pointer tool and reports a tool selection. Unchecking
                // clears the tool and reports annotation ended. Neither branch changes
                // annotationStarted or the video layout.
                public void onLaserPointerClicked(View v, boolean checked) {
                    Log.d(TAG, "onLaserPointerClicked");
                    if (checked) {
                        AnnotationToolProvider.AnnotationToolType toolType = AnnotationToolProvider.AnnotationToolType.LaserPointer;
                        if (LiveMeetManager.getInst().getFilePresentingProvider() != null)
                            LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(toolType);
                        if (sharingEventListener != null) {
                            sharingEventListener.onAnnotationToolSelected();
                        }
                    } else {
                        AnnotationToolProvider.AnnotationToolType toolType = AnnotationToolProvider.AnnotationToolType.None;
                        if (LiveMeetManager.getInst().getFilePresentingProvider() != null)
                            LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(toolType);
                        if (sharingEventListener != null) {
                            sharingEventListener.onAnnotationEnded();
                        }
                    }
                }

                @Override
                public void onDeleteButtonClicked(View v) {
                    Log.d(TAG, "onDeleteButtonClicked");

                    // The page is deleted only after the user confirms. The delete result is
                    // ignored and a failure is logged.
                    MXAlertDialog.showConfirmDialog(getContext(), null,
                            getString(R.string.Do_you_want_to_delete_the_current_page),
                            R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
                                @Override
                                public void onConfirmed() {
                                    // The provider is checked when the user confirms, not when the
                                    // dialog opens. If sharing has ended in the meantime,
                                    // confirming does nothing.
                                    if (LiveMeetManager.getInst().getFilePresentingProvider() != null) {
                                        LiveMeetManager.getInst().getFilePresentingProvider().deleteCurrentPage(new ApiCallback<Boolean>() {
                                            @Override
                                            public void onCompleted(Boolean aBoolean) {
                                                handleDeleteResponse(aBoolean);
                                            }

                                            public void handleDeleteResponse(Boolean flag) {

                                            }

                                            @Override
                                            public void onFailed(SessionError sessionError) {
                                                Log.e(TAG, "deleteCurrentPage(), error={}", sessionError);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled() {

                                }
                            });
                }

                @Override
                public void onColorPicked(int selectedColor) {
                    Log.d(TAG, "onColorPicked");
                    if (LiveMeetManager.getInst().getFilePresentingProvider() != null)
                        LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setPenColor(selectedColor);
                }

                @Override
                public void onAnnotationClicked() {
                    Log.d(TAG, "onAnnotationClicked");
                }

                @Override
                public void onWebPageEditStarted() {
                    Log.d(TAG, "onWebPageEditStarted");

                    if (sharingEventListener != null) {
                        BinderPage currentPage = sharingEventListener.getCurrentPage();
                        loadWebNoteContent(currentPage);
                    }
                }

                @Override
                public void onAnnotationStopped() {
                    Log.d(TAG, "onAnnotationStopped");

                    annotationStarted = false;

                    if (sharingEventListener != null) {
                        sharingEventListener.onAnnotationEnded();
                    }
                    if (LiveMeetManager.getInst().getFilePresentingProvider() != null)
                        LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider().setToolType(AnnotationToolProvider.AnnotationToolType.None);

                    layoutVideoPresenting();
                }

                @Override
                public void onUndoButtonClicked(View v) {
                    Log.d(TAG, "onUndoButtonClicked");

                    // Undo and redo go through the shared UndoRedoManager, not the provider.
                    // Whether the buttons are enabled is pushed in from outside through
                    // setUndoEnabled and setRedoEnabled.
                    UndoRedoManager.getInstance().undo();
                }

                @Override
                public void onRedoButtonClicked(View v) {
                    Log.d(TAG, "onRedoButtonClicked");

                    UndoRedoManager.getInstance().redo();
                }

                @Override
                public void onSnapButtonClicked(View v) {
                    Log.d(TAG, "onSnapButtonClicked");

                    if (sharingEventListener != null) {
                        sharingEventListener.onSnapClick();
                    }
                }

                @Override
                public void onAnnotationToolsShow(boolean show) {
                    annotationToolsShown = show;

                    if (annotationStarted) {
                        if (!annotationToolsShown) {
                            layoutVideoSmall();
                        } else {
                            layoutVideoLarge();
                        }
                    }

                }

                @Override
                public void onMoreButtonClicked(View v) {
                    Log.d(TAG, "onMoreButtonClicked");
                    // Opens ToolsFragment through the adaptive UI helper, with the stack activity
                    // from Navigator.
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), ToolsFragment.class.getName(), null);
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "PageViewFragment onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_liveshare_view, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setupViews(v);
        loadingProgressBar = (ProgressBar) v.findViewById(R.id.pb_binder_loading);
        loadingProgressBar.setVisibility(View.GONE);
        pagerContainer = (LiveMeetFragmentContainer) v.findViewById(R.id.fl_pager_holder);
        videoFrame = (MXVideoFrame) v.findViewById(R.id.video_container_presenting);

        pagerContainer.setMotionEventListener(new LiveMeetFragmentContainer.MotionEventListener() {
            @Override
            public void onClickUp() {
                if (motionEventListener != null) {
                    motionEventListener.onClickUp();
                }
                // Forwarding happens first, and the tap toggles the action panel only when not
                // annotating and not hidden from the attendee. This keeps taps on the page during
                // annotation from hiding the toolbar.
                if (!annotationStarted && actionPanel.getVisibility() != View.INVISIBLE) {
                    actionPanel.setVisibility(actionPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });

        videoFrame.disableClickListener();
        buttonMargin = ApplicationDelegate.getDimen(R.dimen.page_detail_button_margin);
        // The width is taken only on the first view creation in the process, and later instances
        // reuse the cached value.
        if (annotationRectWidth == 0) {
            BitmapDrawable drawable = (BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable.annotation_rect_selected);
            annotationRectWidth = drawable.getBitmap().getWidth();
        }

        if (needAttachVideoWindow) {
            checkVideoPresentMode();
        }
        refreshAnnotationToolbar();
    }

    @Override
    public void onDestroyView() {

        if (videoFrame != null && videoFrame.getChildCount() != 0
                && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }

        super.onDestroyView();
    }


    /**
     * Does nothing until the view exists or while the meeting has no screen view. If the video
     * session is joined, it shows the frame, makes it the screen view's owner, sets presenting
     * mode and positions it. If not joined, it hides the frame.
     */
    public void checkVideoPresentMode() {
        if (videoFrame != null) {
            MXMainScreenView sessionView = LiveMeetManager.getInst().getVideoScreenView();
            if (sessionView != null) {
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    videoFrame.setVisibility(View.VISIBLE);
                    sessionView.setOwnerView(videoFrame);
                    sessionView.setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModePresenting);
                    layoutVideoPresenting();
                } else {
                    videoFrame.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only the bottom margin changes; left, top and right keep their values. The next layoutVideo
     * call overwrites all four margins.
     */
    public void refreshVideoUIByBottomMargin(int bottomMargin) {
        if (videoFrame != null) {
            FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
            lps.setMargins(lps.leftMargin, lps.topMargin, lps.rightMargin, bottomMargin);
            videoFrame.setLayoutParams(lps);
        }
    }

    public void setNeedAttachVideoWindow(boolean need) {
        needAttachVideoWindow = need;
    }


    /**
     * Calls made before the view is created are dropped because the panel does not exist yet.
     */
    public void setUndoEnabled(boolean enabled) {
        if (actionPanel != null)
            actionPanel.setUndoEnabled(enabled);
    }

    public void setRedoEnabled(boolean enabled) {
        if (actionPanel != null)
            actionPanel.setRedoEnabled(enabled);
    }

    private void setupViews(View v) {
        initActionPanel(v);
    }

    /**
     * Inflating the ViewStub replaces it in the hierarchy, so this can run only once per created
     * view. It sets the default sizes and colors for pen, highlight and arrow. For an attendee
     * without the participant annotation feature the panel is made INVISIBLE, and the tap handler
     * then never toggles it.
     */
    private void initActionPanel(View v) {
        boolean isAttendee = LiveMeetManager.getInst().isAttendee();
        ViewStub actionPanelStub = (ViewStub) v.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.live_sharing_action_panel);
        View actionPanelRootView = actionPanelStub.inflate();

        LiveSharingActionPanel actionPanel = (LiveSharingActionPanel) actionPanelRootView.findViewById(R.id.MX_PageDetail_ActionPanel);
        this.actionPanel = actionPanel;
        this.actionPanel.setDefaultPenSize(4);
        this.actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        this.actionPanel.setDefaultHighlightSize(9);
        this.actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);
        this.actionPanel.setDefaultArrowSize(9);
        this.actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);
        this.actionPanel.setOnActionEventListener(actionPanelListener);
        if (!MXUIFeatureConfig.hasAnnotateOfParticipants() && isAttendee) {
            this.actionPanel.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Screen sharing stops any annotation in progress. A presenter gets delete but not snap.
     * Others get snap only with the clip feature, and never delete. The last annotation-button
     * call takes its arguments from the current page, so the page check sets the final state; with
     * no listener or page both are false.
     */
    public void refreshAnnotationToolbar() {
        if (actionPanel != null) {
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                actionPanel.stopAnnotation();
            }
            if (LiveMeetManager.getInst().isPresenter()) {
                actionPanel.showPageSnapButton(false);
                actionPanel.showPageDeleteButton(true);
                actionPanel.showPageAnnotationButton(true, true);
            } else {
                if (MXUIFeatureConfig.hasClipMeetScreen()) {
                    actionPanel.showPageSnapButton(true);
                } else {
                    actionPanel.showPageSnapButton(false);
                }
                actionPanel.showPageDeleteButton(false);
                if (LiveMeetManager.getInst().isFileSharingStarted()) {
                    actionPanel.showPageAnnotationButton(true, true);
                } else {
                    actionPanel.showPageAnnotationButton(false, false);
                }
            }
            actionPanel.showPageAnnotationButton(isPageAnnotatable(), isPageLaserAvailable());
        }
    }

    /**
     * This and the following helpers go straight to the provider's tool provider without a null
     * check. Call them only while file presenting is active.
     */
    public void addImageAnnotation(String existingPath) {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.addImage(existingPath);
    }

    public void saveSignature() {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.saveSignature();
    }

    public void saveAudioBubble(BubbleTagData bubbleTagData) {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.saveAudioBubble(bubbleTagData);
    }

    /**
     * Fills the caller's array through the tool provider.
     */
    public void getLocationOnScreen(int[] location) {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.getLocationOnScreen(location);
    }

    public void bringSelectedElementToFront() {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.bringSelectedElementToFront();
    }

    public void editSelectedElement() {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.editSelectedElement();
    }

    public void deleteSelectedElement() {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.deleteSelectedElement();
    }

    public void doneSelectedElement() {
        MxAnnotationToolProvider toolProvider = ((MxAnnotationToolProvider) LiveMeetManager.getInst().getFilePresentingProvider().getToolProvider());
        toolProvider.doneSelectedElement();
    }

    /**
     * True only when a listener exists, it has a current page, and BinderPageUtil allows
     * annotation on that page.
     */
    private boolean isPageAnnotatable() {
        boolean ret = false;
        if (sharingEventListener != null) {
            BinderPage currentPage = sharingEventListener.getCurrentPage();
            ret = (currentPage != null &&
                    BinderPageUtil.isAnnotationAvailable(currentPage));
        }
        return ret;
    }

    /**
     * Same rule as isPageAnnotatable, but using the page's laser availability.
     */
    private boolean isPageLaserAvailable() {
        boolean ret = false;
        if (sharingEventListener != null) {
            BinderPage currentPage = sharingEventListener.getCurrentPage();
            ret = (currentPage != null &&
                    BinderPageUtil.isLaserAvailable(currentPage));
        }
        return ret;
    }

    public void setOnLiveSharingEventListener(OnLiveSharingEventListener listener) {
        this.sharingEventListener = listener;
    }

    public void setMotionEventListener(LiveMeetFragmentContainer.MotionEventListener listener) {
        this.motionEventListener = listener;
    }

    /**
     * Skips null pages, pages with no original document name, and names ending in .eml or .html,
     * all silently. A download error is only logged, so the editor never opens.
     */
    private void loadWebNoteContent(final BinderPage page) {
        if (page != null) {
            String originFileName = page.getOriginalDocumentName();
            if (originFileName != null
                    && !originFileName.endsWith(".eml")
                    && !originFileName.endsWith(".html")) {
                page.downloadVectorPath(new EntityBase.OnDownloadListener() {

                    @Override
                    public void onProgressUpdate(String requestId, long current, long total) {
                    }

                    @Override
                    public void onError(String requestId, int error, String message) {
                        Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", error, message);
                    }

                    @Override
                    public void onComplete(String requestId, String path) {
                        Log.i(TAG, "downloadVectorPath(), result={}", path);
                        String vectorContent = readVectorFile(path);
                        openWebNoteEditor(page, vectorContent);
                    }
                });
            }
        }
    }

    /**
     * Lines are joined with no separators, so a file holding "a", newline, "b" gives "ab". A null
     * or empty path returns null. An IOException returns whatever was read before it, possibly an
     * empty string, and that still goes to the editor.
     */
    private String readVectorFile(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }

        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            FileInputStream inputStream = new FileInputStream(vectorPath);
            InputStreamReader isReader = new InputStreamReader(inputStream, "UTF-8");
            reader = new BufferedReader(isReader);

            String line = reader.readLine();
            while (line != null) {
                content.append(line);
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            // The reader stays null when opening the file fails, so there is nothing to close
            // then.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * The page is locked in the web editor before the editor opens. The value object carries only
     * the page's item and object ids. The target is the parent fragment when this one is nested,
     * otherwise this fragment.
     */
    private void openWebNoteEditor(BinderPage page, String content) {
        LiveMeetManager.getInst().lockWebEditor(page, true);
        BinderPageVO vo = new BinderPageVO();
        vo.setItemId(page.getId());
        vo.setObjectId(page.getObjectId());
        Fragment targetFragment = (getParentFragment() == null) ? this : getParentFragment();
        WEditorFragment.editWebNote(getActivity(), targetFragment, 302, BinderPageUtil.getPageName(page), content, vo);
    }

    /**
     * Anchors the frame at the bottom right, one margin in from the right, and lifts it above one
     * row of buttons. For example, with buttonMargin 16 and annotationRectWidth 48, the right
     * margin is 16 and the bottom margin is 16*2+48 = 80.
     */
    private void layoutVideoSmall() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.setMargins(0, 0, buttonMargin, buttonMargin * 2 + annotationRectWidth);
        videoFrame

                .setLayoutParams(layoutParams);
    }

    /**
     * Moves the frame further left and higher than the small layout. With buttonMargin 16 and
     * annotationRectWidth 48, the right margin is 16*2+48 = 80 and the bottom margin is 16*3+48 =
     * 96.
     */
    private void layoutVideoLarge() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.setMargins(0, 0, buttonMargin * 2 + annotationRectWidth, buttonMargin * 3 + annotationRectWidth);
        videoFrame.setLayoutParams(layoutParams);
    }

    /**
     * Gives the same margins as layoutVideoSmall. It is used when the video is first attached and
     * after annotation stops.
     */
    private void layoutVideoPresenting() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.setMargins(0, 0, buttonMargin, buttonMargin * 2 + annotationRectWidth);
        videoFrame.setLayoutParams(layoutParams);
    }
}
