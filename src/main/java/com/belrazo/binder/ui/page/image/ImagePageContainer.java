/*
 * Puts an AnnotationView, a centered progress bar and a play button in one page container and
 * links them to an ImagePagePresenterImpl. On attach it takes its page from its tag, hands the
 * page and itself to the presenter and asks for the picture; on detach it calls onViewDestroy and
 * cleanup on the presenter. Model changes come back through the ImagePageView methods, which put
 * elements into the annotation view. Drawings made in the annotation view go to the presenter
 * through the ModelCallback methods. Touches go to the annotation view unless the laser pointer is
 * the tool.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.page.PageContainer;

import java.util.List;

/**
 * Shows a picture page (a photo, a page of a document, a white board) with its annotations, and
 * lets them be drawn; the presenter loads the picture and keeps the elements in the model.
 */
public class ImagePageContainer extends PageContainer implements ImagePageView, ModelCallback {

    /**
     * Protected, so subclasses can reach it; most PageContainer calls here are handed straight to
     * it.
     */
    protected AnnotationView annotationView;
    private ProgressBar progressBar;
    private ImageView playButton;
    /**
     * Made once in the constructor, so detaching and attaching again re-initializes the same
     * presenter with whatever page is in the tag at that time.
     */
    private ImagePagePresenter presenter;
    private BinderPage page;

    public ImagePageContainer(Context context) {
        super(context);
        annotationView = new AnnotationView(context);
        annotationView.setModelCallback(this);
        addView(annotationView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setVisibility(GONE);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button and showOriginalImage both ask the presenter for the original
                // file; showPlayButton decides when the button is visible.
                presenter.downloadOriginalPath();
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        presenter = new ImagePagePresenterImpl();
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page fragment tags the container with its page, or with a file shown by its first page.
        Object tag = getTag();
        // The tag must be set before attach. A BinderPage is used as is, a BinderFile gives its
        // first page, null gives a null page, and any other type makes the cast throw
        // ClassCastException.
        page = tag instanceof BinderFile ? ((BinderFile) tag).getFirstPage() : (BinderPage) tag;
        // mPage is the inherited copy of the page, kept in step with this one.
        mPage = page;
        // Order matters: the context and page come first, then the view, then the picture
        // download, so the presenter holds both the page and the view before the download starts.
        presenter.setContext(getContext());
        presenter.initialize(page);
        presenter.onViewCreate(this);
        presenter.downloadBackgroundPath();
        // The action panel is shown only when a page control has been set.
        if (mPageControl != null) {
            mPageControl.showActionPanel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes attach in reverse order: the view is dropped first, then the presenter cleans up.
        presenter.onViewDestroy();
        presenter.cleanup();
    }

    public AnnotationView getAnnotationView() {
        return annotationView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The annotation view sees the touch first, so that a tap selects its element before the
        // pager hears of the tap.
        if (mShapeDrawStyle != ShapeDrawStyle.LaserPointer) {
            // The parent clears this flag at the start of each gesture, which is why it is set
            // again on every event while editing.
            if (annotationView.isEditMode() && getParent() != null) {
                // a stroke is not a swipe of the pager
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            annotationView.handleTouchEvent(event);
        }
        // The base class gets the touch only in laser mode or outside edit mode; returning true in
        // every case keeps the rest of the gesture coming to this view.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer || !annotationView.isEditMode()) {
            super.onTouchEvent(event);
        }
        return true;
    }

    // ------------------------------------------------------------------ ImagePageView

    @Override
    public void showElements(List<BinderPageElement> elements) {
        // Showing, adding and updating all go through putElement with the element's id, its SVG
        // and its type.
        addElements(elements);
    }

    @Override
    public void addElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            annotationView.putElement(element.getId(), element.getSvgTag(), element.getType());
        }
    }

    @Override
    public void updateElements(List<BinderPageElement> elements) {
        addElements(elements);
    }

    @Override
    public void deleteElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            annotationView.removeElement(element.getId());
        }
    }

    @Override
    public void idMap(String source, String target) {
        annotationView.idMap(source, target);
    }

    @Override
    public void loadResourceForElement(String id) {
        annotationView.loadResourceForElement(id);
    }

    @Override
    public void showWhiteBoardBackground() {
        // A side that is zero or less falls back to 1024 by 768: a page of 0×0 gets 1024×768, and
        // one of 800×0 gets 800×768.
        annotationView.setPageSize(page.getWidth() > 0 ? page.getWidth() : 1024, page.getHeight() > 0 ? page.getHeight() : 768);
    }

    @Override
    public void showPlayButton(boolean show) {
        playButton.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void showBackground(String path, int degrees, boolean isGif, boolean keepScale) {
        annotationView.showBackground(path, degrees, isGif, keepScale);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public boolean isNetworkAvailable() {
        return SdkFactory.getBinderSdk().isNetworkAvailable();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    // ------------------------------------------------------------------ ModelCallback

    @Override
    public void createElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                              Interactor.Callback<Void> callback) {
        // The ModelCallback methods hand the annotation view's edits to the presenter as they are,
        // callback included.
        presenter.createElement(id, svgTag, elementType, names, paths, callback);
    }

    @Override
    public void updateElement(String id, String svgTag, int elementType, List<String> names, List<String> paths,
                              Interactor.Callback<Void> callback) {
        presenter.updateElement(id, svgTag, elementType, names, paths, callback);
    }

    @Override
    public void deleteElement(String id, int elementType, Interactor.Callback<Void> callback) {
        presenter.deleteElement(id, elementType, callback);
    }

    @Override
    public void getResourcePath(String id, String name, Interactor.Callback<String> callback) {
        presenter.getResourcePath(id, name, callback);
    }

    // ------------------------------------------------------------------ PageContainer

    @Override
    public void startEdit() {
        // Starts with the tool last stored in mShapeDrawStyle, which setAnnotationTool keeps up to
        // date through its super call.
        annotationView.startAnnotationWithShapeDrawTool(mShapeDrawStyle);
    }

    @Override
    public void doneEdit(boolean save) {
        // The base class is told first, then the annotation view stops, keeping or dropping the
        // drawing as save says.
        super.doneEdit(save);
        annotationView.stopAnnotation(save);
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle shapeDrawStyle) {
        super.setAnnotationTool(shapeDrawStyle);
        annotationView.setShapeDrawTool(shapeDrawStyle);
    }

    @Override
    public boolean isEditing() {
        return annotationView.isEditMode();
    }

    @Override
    public boolean isScaled() {
        return annotationView.isScaled();
    }

    @Override
    public boolean isElementSelected() {
        return annotationView.isElementSelected();
    }

    @Override
    public void setColor(int selectedColor) {
        annotationView.setColor(selectedColor);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        annotationView.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        annotationView.setPrimary(isPrimary);
    }

    @Override
    public String getCurrentElementId() {
        return annotationView.getCurrentElementId();
    }

    @Override
    public void selectElementById(String id) {
        annotationView.selectElementById(id);
    }

    @Override
    public void resetSuppMatrix() {
        annotationView.resetSuppMatrix();
    }

    @Override
    public void invalidateSvgLayer() {
        annotationView.invalidateSvgLayer();
    }

    @Override
    public void deleteSelectedElement() {
        annotationView.deleteSelectedElement();
    }

    @Override
    public void doneSelectedElement() {
        annotationView.doneSelectedElement();
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        annotationView.doneSelectedElement(callback);
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        annotationView.setTextTagData(textTagData);
    }

    @Override
    public void doneEditText() {
        annotationView.doneEditText();
    }

    @Override
    public void addSignField(int fieldType) {
        // New sign fields are added at position 0, 0.
        annotationView.addSignField(fieldType, 0, 0);
    }

    @Override
    public void showOriginalImage() {
        presenter.downloadOriginalPath();
    }

    @Override
    protected void mapPoint(float[] point, boolean isForDisplay) {
        annotationView.mapPoint(point, isForDisplay);
    }

    /** The user's picture was just drawn: the selected field is signed with it. */
    @Override
    public void onSignatureSaved(String path) {
        annotationView.onSignatureSaved(path);
    }
}
