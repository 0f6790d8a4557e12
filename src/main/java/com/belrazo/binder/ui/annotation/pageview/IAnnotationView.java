/*
 * Declares the contract of a page annotation view, on top of the drawer attributes it inherits. A
 * caller sets the render size, model callback and page control, and gives a background as a path,
 * stream, bitmap or key, with some variants taking rotation degrees and a keep-scale flag. Drawing
 * is driven by choosing a shape tool and forwarding touch events. Elements can be selected by id,
 * edited, moved to the front, finished or deleted, with undo and redo, and annotation ends through
 * stopAnnotation with an upload flag.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.InputStream;

public interface IAnnotationView extends IDrawerAttributes {

    void setTextTagData(TextTagData mTextTagData);

    void setColor(int color);

    /**
     * Set custom view WxH that will be used to do SVG rendering. Recommand to set width and height exactly as owner
     *
     * @param width
     * @param height
     */
    void setPageSize(float width, float height);

    void setModelCallback(ModelCallback callback);

    void setPageControl(IPageControl pageControl);

    void showBackground(String path);

    void showBackground(InputStream is);

    void showBackground(Bitmap bitmap);

    void showBackground(Bitmap bitmap, int degrees, boolean keepScale);

    void showBackground(Bitmap bitmap, boolean keepScale);

    void showBackground(String key, int degrees, boolean isExport, boolean keepScale);

    void stopAnnotation(boolean doUpload);

    void onSignatureSaved(String savePath);

    void addSignField(int type, int pageIndex, int mode);

    void idMap(String source, String target);

    void addImage(String imagePath);

    void addSvg(String svgId, int svgWidth, String svgPath);

    void deleteSvg(String svgId);

    void invalidateSvgLayer();

    // set element resource ready
    void loadResourceForElement(String path);

    void onAudioBubbleSaved(final BubbleTagData tag);

    void resetSuppMatrix();

    void setShapeDrawTool(ShapeDrawStyle type);

    /**
     * Enable annotation
     *
     * @param drawToolType, drawToolType that will be used to handle on PageView
     */
    void startAnnotationWithShapeDrawTool(ShapeDrawStyle drawToolType);

    boolean handleTouchEvent(MotionEvent event);

    int[] getBitmapSizeForPDFRender();

    void selectElementById(String id);

    void editSelectedElement();

    void bringSelectedElementToFront();

    void doneSelectedElement();

    /**
     * Works like doneSelectedElement but takes a callback typed on Void, so the callback carries
     * completion only and no result value.
     */
    void doneSelectedElement(Interactor.Callback<Void> callback);

    void doneEditText();

    void deleteSelectedElement();

    boolean isElementSelected();

    void undo();

    void redo();

    String getCurrentElementId();

    boolean isEditMode();

    boolean isScaled();

    void mapPoint(float[] floats, boolean b);

    void setPrimary(boolean primary);
}
