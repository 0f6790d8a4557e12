/*
 * Fragment that shows one page or file: newInstance packs the entity's id and object id into a
 * parcelable argument, onCreate rebuilds a bare BinderFile or BinderPage from it, and onCreateView
 * asks the shared factory for a container matching the page type. Nearly every public method then
 * forwards to that container when one exists and otherwise does nothing or returns a default.
 * Lifecycle callbacks are passed on too, and the page control given to the fragment reaches the
 * container whether it is set before or after the container is built.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;

/**
 * Display the page according to current page object.
 */
public class PageFragment extends Fragment {
    private static final String TAG = PageFragment.class.getSimpleName();

    /**
     * The entity is stored under its key as a CoreFileVO or CorePageVO value object, not as the
     * entity itself.
     */
    public static final String ARGS_KEY_ENTITY    = "entity";
    public static final String ARGS_KEY_POSITION  = "position";

    /**
     * Rebuilt in onCreate with only id and object id set; stays null if the arguments held neither
     * value type.
     */
    private EntityBase entity;
    private IPageControl pageControl;

    /**
     * Null until onCreateView runs, and stays null if the factory has no container for the page
     * type, which is why each forwarding method checks it.
     */
    private PageContainer pageContainer;

    public static PageFragment newInstance(EntityBase entity, int position) {
        PageFragment pageFragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_POSITION, position);
        // Entities that are neither a file nor a page store only the position, leaving the
        // fragment without an entity.
        if (entity instanceof BinderFile) {
            CoreFileVO fileVO = new CoreFileVO();
            fileVO.setId(entity.getId());
            fileVO.setObjectId(entity.getObjectId());
            args.putParcelable(ARGS_KEY_ENTITY, fileVO);
        } else if (entity instanceof BinderPage) {
            CorePageVO pageVO = new CorePageVO();
            pageVO.setId(entity.getId());
            pageVO.setObjectId(entity.getObjectId());
            args.putParcelable(ARGS_KEY_ENTITY, pageVO);
        }
        pageFragment.setArguments(args);

        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read without a null check, so the fragment must be created through
        // newInstance or otherwise given arguments.
        Parcelable parcelable = getArguments().getParcelable(ARGS_KEY_ENTITY);
        if (parcelable instanceof CoreFileVO) {
            entity = new BinderFile();
            entity.setId(((CoreFileVO) parcelable).getId());
            entity.setObjectId(((CoreFileVO) parcelable).getObjectId());
        } else if (parcelable instanceof CorePageVO) {
            entity = new BinderPage();
            entity.setId(((CorePageVO) parcelable).getId());
            entity.setObjectId(((CorePageVO) parcelable).getObjectId());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before onActivityCreated, so the container already exists here if the
        // factory produced one.
        if (pageContainer != null)
            pageContainer.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageContainer != null)
            pageContainer.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageContainer != null)
            pageContainer.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageContainer != null)
            pageContainer.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w(TAG, "onDestroyView");
    }

    public boolean isInCenter(int scrollX, int scrollY) {
        return false;
    }

    public boolean isEditing() {
        return pageContainer != null? pageContainer.isEditing() : false;
    }

    public boolean isScaled() {
        return pageContainer != null? pageContainer.isScaled() : false;
    }

    public boolean isElementSelected() {
        return pageContainer != null? pageContainer.isElementSelected() : false;
    }

    public EntityBase getPage() {
        return entity;
    }

    public int getPagePosition() {
        // Returns -1 when there are no arguments or no stored position.
        return (super.getArguments() != null) ? super.getArguments().getInt(ARGS_KEY_POSITION, -1) : -1;
    }

    public void onLaserSelected() {

    }

    public void onLaserDeselected() {

    }

    public void doneButtonPressed() {

    }

    private View createRootView() {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Type 1 is the fallback when the entity is missing or a file has no first page.
        int pageType = 1;
        if (entity instanceof BinderPage) {
            Log.i(TAG, "createRootView(), it is a page.");
            pageType = ((BinderPage) entity).getType();
        } else if(entity instanceof BinderFile) {
            Log.i(TAG, "createRootView(), it is a file.");
            // For a file, the type of its first page decides which container is built.
            BinderPage binderPage = ((BinderFile) entity).getFirstPage();
            if (binderPage!=null) {
                pageType = binderPage.getType();
            }
        }

        Log.i(TAG, "createRootView(), page type = " + pageType);

        pageContainer = getPageContainer(pageType);

        if (pageContainer == null) {
            Log.e(TAG, "createRootView mPageContainer is null!");
        } else {
            // Applies a control set earlier through setPageControl; the tag carries the entity on
            // the view.
            pageContainer.setPageControl(pageControl);
            pageContainer.setTag(entity);
            rootView.addView(pageContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return rootView;
    }

    protected PageContainer getPageContainer(int pageType) {
        return PageContainerProvider.getPageContainerFactory().create(getContext(), pageType);
    }

    public void startEdit() {
        if (pageContainer != null) {
            pageContainer.startEdit();
        }
    }

    public void doneEdit(boolean save) {
        if (pageContainer != null) {
            pageContainer.doneEdit(save);
        }
    }

    public void startAssignFields() {
        if (pageContainer != null) {
            pageContainer.startAssignFields();
        }
    }

    public void doneAssignFields() {
        if (pageContainer != null) {
            pageContainer.doneAssignFields();
        }
    }

    public void startSign(boolean isSignNow) {
        if (pageContainer != null) {
            pageContainer.startSign(isSignNow);
        }
    }

    public void doneSign() {
        if (pageContainer != null) {
            pageContainer.doneSign();
        }
    }

    public void startPreviewBeforeSign() {
        if (pageContainer != null) {
            pageContainer.startBeforeSign();
        }
    }

    public void donePreviewBeforeSign() {
        if (pageContainer != null) {
            pageContainer.doneBeforeSign();
        }
    }

    public void addSignField(int fieldType) {
        if (pageContainer != null) {
            pageContainer.addSignField(fieldType);
        }
    }

    public ShapeDrawStyle getCurrentAnnotationTool() {
        ShapeDrawStyle tool = null;
        if (pageContainer != null) {
            tool = pageContainer.getAnnotationTool();
        }
        return tool;
    }

    public void setAnnotationTool(ShapeDrawStyle shapeDrawStyle) {
        // The container is only told when the tool actually changes, so reselecting the laser
        // pointer does not move the dot back to the centre. Text and audio bubble also reset the
        // text style to black, size 50 and no outline, even when the tool was already active.
        if (pageContainer != null && pageContainer.getAnnotationTool() != shapeDrawStyle) {
            pageContainer.setAnnotationTool(shapeDrawStyle);
        }
        if (shapeDrawStyle == ShapeDrawStyle.Text || shapeDrawStyle == ShapeDrawStyle.AudioBubble) {
            TextTagData textTagData = new TextTagData();
            textTagData.mFontColor = Color.BLACK;
            textTagData.mOutlineColor = null;
            textTagData.mFontSize = 50;
            setTextTagData(textTagData);
        }
    }

    public void setStrokeWidth(float mStrokeWidth) {
        if (pageContainer != null) {
            pageContainer.setStrokeWidth(mStrokeWidth);
        }
    }

    public void setColor(int selectedColor) {
        if (pageContainer != null) {
            pageContainer.setColor(selectedColor);
        }
    }

    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        // Kept so that a container created later in createRootView still receives it.
        this.pageControl = pageControl;
        if (pageContainer != null) {
            pageContainer.setPageControl(pageControl);
        }
    }

    public void setTextTagData(TextTagData textTagData) {
        if (pageContainer != null) {
            pageContainer.setTextTagData(textTagData);
        }
    }

    public void doneEditText() {
        if (pageContainer != null) {
            pageContainer.doneEditText();
        }
    }

    public void addImage(String imagePath) {
        if (pageContainer != null) {
            pageContainer.addImage(imagePath);
        }
    }

    public void onSignatureSaved(String realPath) {
        if (pageContainer != null) {
            pageContainer.onSignatureSaved(realPath);
        }
    }

    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        if (pageContainer != null) {
            pageContainer.onAudioBubbleSaved(bubbleTagData);
        }
    }

    public void getLocationOnScreen(int[] locations) {
       if( pageContainer != null) {
           pageContainer.getLocationOnScreen(locations);
       }
    }

    public void bringSelectedElementToFront() {
        if (pageContainer != null) {
            pageContainer.bringSelectedElementToFront();
        }
    }

    public void editSelectedElement() {
        if (pageContainer != null) {
            pageContainer.editSelectedElement();
        }
    }

    public void deleteSelectedElement() {
        if (pageContainer != null) {
            pageContainer.deleteSelectedElement();
        }
    }

    public void doneSelectedElement() {
        if (pageContainer != null) {
            pageContainer.doneSelectedElement();
        }
    }

    public void doneSelectedElement(final Interactor.Callback<Void> callback) {
        if (pageContainer != null) {
            pageContainer.doneSelectedElement(callback);
        }
    }

    public void showOriginalImage() {
        if (pageContainer != null) {
            pageContainer.showOriginalImage();
        }
    }

    public void setPrimary(boolean isPrimary) {
        if (pageContainer != null) {
            pageContainer.setPrimary(isPrimary);
        }
    }

    public void dimBackground(boolean isDim) {
        if (pageContainer != null) {
            // Dimming halves the container's opacity; undimming restores it to full.
            pageContainer.setAlpha(isDim ? 0.5f : 1.0f);
        }
    }

    public void moveLaserPointerTo(final long px, final long py) {
        if(pageContainer != null) {
            // The long coordinates are widened to float and then converted for display by the
            // container before the dot is drawn.
            pageContainer.showLaserPointFromServer(px, py);
        }
    }

    public void clearLaserPointer() {
        if(pageContainer != null) {
            pageContainer.clearLaserPointFromServer();
        }
    }

    public boolean isWebPage() {
        // instanceof is false for null, so these return false before the container exists.
        return pageContainer instanceof WebPageContainer;
    }

    public boolean isLocationPage() {
        return pageContainer instanceof AbsLocationPageContainer;
    }

    public String getCurrentElementId() {
        return pageContainer != null ? pageContainer.getCurrentElementId() : null;
    }

    public void selectElementById(String eid) {
        if (pageContainer != null ) {
            pageContainer.selectElementById(eid);
        }
    }

    public void resetSuppMatrix() {
        if(pageContainer != null) {
            pageContainer.resetSuppMatrix();
        }
    }

    public void invalidateSvgLayer() {
        if(pageContainer != null) {
            pageContainer.invalidateSvgLayer();
        }
    }
}
