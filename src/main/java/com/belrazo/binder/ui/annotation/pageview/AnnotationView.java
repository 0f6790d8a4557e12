/*
 * Shows one page and the annotation elements on it, with a background layer and a drawer layer
 * that share a single page-to-view matrix. Touch events go by edit mode and tool: pen tools draw a
 * shape, the text tool opens a typing box, the eraser deletes what it crosses, and any other case
 * falls through to the base class's pan and zoom gestures. Each element created or deleted here
 * becomes an ElementAction that changes the drawer and the model callback and is pushed on the
 * UndoRedoManager singleton. Sign fields are SVG groups of a rectangle and a label, filled in on
 * tap during the sign stages. Model ids later replace local UUIDs through idMap.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawerLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ShapeDrawer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.page.sign.SignUtils;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A page's picture with the elements drawn on it. In edit mode the pen tools draw: each element
 * finished goes to the model at once and onto the undo stack (undo deletes it, redo makes it
 * again); otherwise the gestures zoom and move the page. Sign fields are added at the middle of the page
 * and, while signing, a tap on one signs it with the user's picture (or the date, the text, a check).
 */
public class AnnotationView extends PageViewBase implements IAnnotationView, DrawerLayer.OnElementTapListener {

    /**
     * Written by the background (fit, zoom, pan) and read by the drawer, which uses it to turn
     * view pixels into page points and back.
     */
    private final Matrix matrix = new Matrix();
    private final BackgroundLayer background = new BackgroundLayer(matrix);
    private final DrawerLayer drawer = new DrawerLayer(matrix);
    /**
     * Every ElementAction made in the current session, including those only reachable through
     * undo, so that idMap can rewrite their ids; cleared when a session starts or stops.
     */
    private final List<ElementAction> actions = new ArrayList<>();
    /**
     * Element id to element type: 0 for plain drawings and text, a SignUtils type for sign fields;
     * taps and signing decide by it.
     */
    private final Map<String, Integer> types = new HashMap<>();
    private ModelCallback model;
    private ShapeDrawStyle tool = ShapeDrawStyle.None;
    private int color;
    private float strokeWidth;
    private String selectedId;
    private int textColor = 0xff000000;
    private int textSize = AnnotationDataMgr.DEFAULTANNOTATION_TEXTFONTSIZE;
    /** The box a text is typed in, where the text tool was tapped (its page point is kept). */
    private EditText textBox;
    /**
     * The text box's tap point in page points, used as the text's x and y once typing is done.
     */
    private float[] textAt;

    public AnnotationView(Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this flag is cleared, and the layers are painted in
        // onDraw.
        setWillNotDraw(false);
        mLayers.add(drawer);
        mLayers.add(background);
        drawer.setOnElementTapListener(this);
        color = AnnotationDataMgr.getInstance().getCurrentlySelectedColor();
        // The stored width is scaled by screen density into view pixels, e.g. 2 at density 3 gives
        // 6 px; DrawerLayer.begin later divides it by the zoom to get page units.
        strokeWidth = AnnotationDataMgr.getInstance().getStrokeWidth() * getResources().getDisplayMetrics().density;
    }

    /** Shows an element the model holds (or its new version), with the picture it names. */
    public void putElement(String id, String svgTag, int type) {
        // The type is recorded first so taps on the element can tell sign fields apart; the
        // resource load comes after put because it reads the href from the drawer's tag.
        types.put(id, type);
        drawer.put(id, svgTag);
        loadResourceForElement(id);
        invalidate();
    }

    private void showPicture(String id, String path) {
        // A failed decode gives null, which DrawerLayer.setPicture drops.
        drawer.setPicture(id, BitmapFactory.decodeFile(path));
        invalidate();
    }

    public void removeElement(String id) {
        drawer.remove(id);
        types.remove(id);
        // Clearing the selection stops deleteSelectedElement and sign from acting on an id the
        // drawer no longer holds.
        if (id.equals(selectedId)) {
            selectedId = null;
        }
        invalidate();
    }

    public BackgroundLayer getBackgroundLayer() {
        return background;
    }

    public DrawerLayer getDrawerLayer() {
        return drawer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        background.setViewSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is painted first so elements lie over the page.
        background.draw(canvas);
        drawer.draw(canvas);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Pen tools take priority over text and eraser; anything else, including every event
        // outside edit mode, goes to the gesture handling.
        if (mEditMode && ShapeDrawer.draws(tool)) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Coordinates go in as view pixels; the drawer converts them to page points
                    // through the inverse matrix.
                    drawer.begin(tool, color, strokeWidth, event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    drawer.move(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // end adds the lifting point and returns null when the shape shows nothing,
                    // which drawn ignores.
                    drawn(drawer.end(event.getX(), event.getY()));
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled stroke is dropped without an undo entry or a model call.
                    drawer.end();
                    break;
                default:
                    break;
            }
        } else if (mEditMode && tool == ShapeDrawStyle.Text) {
            // a tap ends the text being typed, or opens a box where the text goes
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (textBox != null) {
                    doneEditText();
                } else {
                    openTextBox(event.getX(), event.getY());
                }
            }
        } else if (mEditMode && tool == ShapeDrawStyle.Eraser) {
            // the eraser deletes each element it passes over
            String id = event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE
                    ? drawer.elementAt(event.getX(), event.getY(), strokeWidth * 2) : null;
            // Up and cancel events give null, so only down and move erase, with a slop of twice
            // the stroke width (6 px stroke, 12 px slop); each deleted element is its own undo
            // step.
            if (id != null) {
                delete(id);
            }
        } else {
            // The base class handles the event first, then the general gesture detection runs on
            // the same event.
            super.handleTouchEvent(event);
            detectGeneralGesture(event);
        }
        // Every event is consumed and causes a redraw, whichever branch took it.
        invalidate();
        return true;
    }

    private void delete(String id) {
        // The tag and type are captured before removal so undo can recreate the element; a missing
        // type falls back to 0. Undo recreates it under a fresh UUID, not the old id.
        ElementAction action = new ElementAction(drawer.getSvgTag(id), types.containsKey(id) ? types.get(id) : 0, false);
        action.id = id;
        action.remove();
        UndoRedoManager.getInstance().add(action);
    }

    private void drawn(String svgTag) {
        if (svgTag != null) {
            // Pen shapes and typed text are always created with type 0.
            ElementAction action = new ElementAction(svgTag, 0, true);
            action.add();
            UndoRedoManager.getInstance().add(action);
        }
    }

    @Override
    public void setTextTagData(TextTagData mTextTagData) {
        // Values that are not Integer leave the current color and size as they are.
        if (mTextTagData.mFontColor instanceof Integer) {
            textColor = (Integer) mTextTagData.mFontColor;
        }
        if (mTextTagData.mFontSize instanceof Integer) {
            textSize = (Integer) mTextTagData.mFontSize;
        }
    }

    private void openTextBox(float x, float y) {
        textAt = new float[]{x, y};
        // The text's stored position is in page points so it lands on the same page spot at any
        // zoom, while the box itself is placed at the view point through its margins.
        mapPoint(textAt, false);
        textBox = new EditText(getContext());
        textBox.setTextColor(textColor);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        addView(textBox, params);
        textBox.requestFocus();
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    @Override
    public void setPageSize(float width, float height) {
        background.setPageSize(width, height, false);
        invalidate();
    }

    @Override
    public void setModelCallback(ModelCallback callback) {
        model = callback;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
    }

    @Override
    public void showBackground(String path) {
        showBackground(BitmapFactory.decodeFile(path));
    }

    @Override
    public void showBackground(InputStream is) {
        showBackground(BitmapFactory.decodeStream(is));
    }

    @Override
    public void showBackground(Bitmap bitmap) {
        showBackground(bitmap, 0, false);
    }

    @Override
    public void showBackground(Bitmap bitmap, int degrees, boolean keepScale) {
        background.setBitmap(bitmap, degrees, keepScale);
        invalidate();
    }

    @Override
    public void showBackground(Bitmap bitmap, boolean keepScale) {
        showBackground(bitmap, 0, keepScale);
    }

    @Override
    public void showBackground(String key, int degrees, boolean isExport, boolean keepScale) {
        if (key != null) {
            showBackground(BitmapFactory.decodeFile(key), degrees, keepScale);
        }
    }

    @Override
    public void stopAnnotation(boolean doUpload) {
        if (doUpload) {
            // With upload, typed text is committed before the box is removed; without it, the box
            // and its text are discarded.
            doneEditText();
        }
        if (textBox != null) {
            removeView(textBox);
            textBox = null;
        }
        // Any stroke in progress is ended either way, but recorded only when uploading.
        String svgTag = drawer.end();
        if (doUpload) {
            drawn(svgTag);
        }
        mEditMode = false;
        tool = ShapeDrawStyle.None;
        // Clearing the history here means nothing from this session can be undone afterwards.
        actions.clear();
        UndoRedoManager.getInstance().clear();
        invalidate();
    }

    /** The user's picture was just drawn (the pager keeps its path): it signs the selected field. */
    @Override
    public void onSignatureSaved(String savePath) {
        // Only a selected field is signed; sign looks the picture path up from AnnotationDataMgr
        // rather than using the given path.
        if (selectedId != null) {
            sign(selectedId);
        }
    }

    /** A field of the type, a quarter of the view wide, at the middle of the shown page; it is selected. */
    @Override
    public void addSignField(int type, int pageIndex, int mode) {
        AnnotationDataMgr mgr = AnnotationDataMgr.getInstance();
        // The view centre, turned into page points, becomes the field's centre.
        float[] middle = {getWidth() / 2f, getHeight() / 2f};
        mapPoint(middle, false);
        // The width is a quarter of the view in page units: with an 800 px view and a zoom factor
        // of 0.5, w = 200 / 0.5 = 400. The max keeps the division away from zero.
        float w = getWidth() / 4f / Math.max(matrix.mapRadius(1f), 0.0001f);
        // A checkbox is square with side w/4 (100 in that example); other fields are w by w/3 (400
        // by about 133.3).
        float h = type == SignUtils.TYPE_CHECKBOX ? w / 4 : w / 3;
        w = type == SignUtils.TYPE_CHECKBOX ? h : w;
        // Checkboxes and any other type get a null label, so text() adds nothing.
        String label = type == SignUtils.TYPE_SIGNATURE ? mgr.getLabelSignature() : type == SignUtils.TYPE_INITIALS
                ? mgr.getLabelInitials() : type == SignUtils.TYPE_DATE ? mgr.getLabelDate()
                : type == SignUtils.TYPE_TEXT ? mgr.getLabelText() : null;
        RectF r = new RectF(middle[0] - w / 2, middle[1] - h / 2, middle[0] + w / 2, middle[1] + h / 2);
        // Locale.US keeps '.' as the decimal separator on every device; values are rounded to one
        // decimal place.
        String field = String.format(Locale.US, "<rect x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\""
                + " stroke=\"#0066DE\" stroke-width=\"2\" fill=\"#200066DE\"/>", r.left, r.top, w, h);
        // The field is created through the undo stack like a drawing, carrying its sign type so
        // the model stores it as a sign element.
        ElementAction action = new ElementAction("<g>" + field + text(r, label) + "</g>", type, true);
        action.add();
        UndoRedoManager.getInstance().add(action);
        // The new field is selected, so a following onSignatureSaved or deleteSelectedElement acts
        // on it.
        selectedId = action.id;
    }

    @Override
    public boolean onElementTapped(String id) {
        // A tap on nothing (null), an unknown id or a non-sign element clears the selection and
        // returns false.
        Integer type = id == null ? null : types.get(id);
        if (type == null || !SignUtils.isSignElement(type)) {
            selectedId = null;
            return false;
        }
        selectedId = id;
        // Outside the SIGN and SIGN_NOW stages a tap only selects the field.
        int stage = AnnotationDataMgr.getInstance().getSignStage();
        if (stage == AnnotationDataMgr.SignStage.SIGN || stage == AnnotationDataMgr.SignStage.SIGN_NOW) {
            sign(id);
        }
        return true;
    }

    /** Fills the field with the user's picture, the date, its text or a check, here and in the model. */
    private void sign(String id) {
        AnnotationDataMgr mgr = AnnotationDataMgr.getInstance();
        int type = types.get(id);
        String svgTag = drawer.getSvgTag(id);
        // The field's box comes from its first rectangle; without one, nothing is signed.
        RectF r = DrawerLayer.bounds(svgTag);
        if (r == null) {
            return;
        }
        // Signature, initials and checkbox use a picture file; date and text fields get a null
        // path and are filled with text instead.
        String path = type == SignUtils.TYPE_SIGNATURE ? mgr.getMySignaturePath()
                : type == SignUtils.TYPE_INITIALS ? mgr.getMyInitialPath()
                : type == SignUtils.TYPE_CHECKBOX ? mgr.getCheckCheckedPath() : null;
        if (TextUtils.isEmpty(path) && (type == SignUtils.TYPE_SIGNATURE || type == SignUtils.TYPE_INITIALS)) {
            // no picture yet: the user draws one, and onSignatureSaved comes back here
            SignUtils.editSignature(getContext(), type == SignUtils.TYPE_INITIALS);
            return;
        }
        String content;
        List<String> names = null, paths = null;
        // The image's href holds only the file name, and the name and full path go to the model
        // together so it can take the file under that name.
        if (!TextUtils.isEmpty(path)) {
            String name = new File(path).getName();
            content = String.format(Locale.US, "<image x=\"%.1f\" y=\"%.1f\" width=\"%.1f\" height=\"%.1f\" href=\"%s\"/>",
                    r.left, r.top, r.width(), r.height(), name);
            names = Collections.singletonList(name);
            paths = Collections.singletonList(path);
        } else {
            // The date is formatted in the device's default locale; a text field gets the label
            // text.
            content = text(r, type == SignUtils.TYPE_DATE ? DateFormat.getDateInstance().format(new Date()) : mgr.getLabelText());
        }
        // Only the field's outline rectangle is kept and any earlier content is dropped, so
        // signing again replaces the fill instead of adding to it. find succeeds here because
        // bounds already matched the same pattern.
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("<rect\\b[^>]*>").matcher(svgTag);
        field.find();
        String signed = "<g>" + field.group() + content + "</g>";
        mgr.setLocalSignStatus(id, true);
        drawer.put(id, signed);
        // The local file is shown at once instead of waiting for a model fetch.
        if (path != null) {
            showPicture(id, path);
        }
        invalidate();
        if (model != null) {
            // Signing goes to the model as an update of the same id and is not pushed on the undo
            // stack.
            model.updateElement(id, signed, type, names, paths, null);
        }
    }

    /**
     * A null text gives an empty string. The text is HTML-escaped so it cannot break the markup,
     * and it starts 4 page units inside the left edge with its baseline at the vertical centre,
     * e.g. left 350 and centre 600 give x 354.0, y 600.0.
     */
    private static String text(RectF r, String text) {
        return text == null ? "" : String.format(Locale.US, "<text x=\"%.1f\" y=\"%.1f\" fill=\"#0066DE\">%s</text>",
                r.left + 4, r.centerY(), TextUtils.htmlEncode(text));
    }

    @Override
    public void idMap(String source, String target) {
        // The model replaces a local UUID with its own id; the drawer keeps the element in its
        // drawing place, and types, undo actions and the selection follow, so later undo, redo and
        // taps use the new id.
        drawer.rename(source, target);
        if (types.containsKey(source)) {
            types.put(target, types.remove(source));
        }
        for (ElementAction action : actions) {
            if (action.id.equals(source)) {
                action.id = target;
            }
        }
        if (source.equals(selectedId)) {
            selectedId = target;
        }
        invalidate();
    }

    @Override
    public void addImage(String imagePath) {
    }

    @Override
    public void addSvg(String svgId, int svgWidth, String svgPath) {
    }

    @Override
    public void deleteSvg(String svgId) {
    }

    @Override
    public void invalidateSvgLayer() {
        invalidate();
    }

    /** The model has the picture of the element (by id): it is fetched and shown. */
    @Override
    public void loadResourceForElement(final String id) {
        // Only elements whose tag has an image href ask the model; the path may arrive later
        // through the callback.
        String picture = DrawerLayer.pictureName(drawer.getSvgTag(id));
        if (picture != null && model != null) {
            model.getResourcePath(id, picture, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String path) {
                    showPicture(id, path);
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData tag) {
    }

    @Override
    public void resetSuppMatrix() {
        // Refitting drops any zoom and pan.
        background.fit();
        invalidate();
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle type) {
        // Changing tools commits typed text and drops any unfinished stroke without recording it.
        doneEditText();
        drawer.end();
        tool = type != null ? type : ShapeDrawStyle.None;
    }

    @Override
    public void startAnnotationWithShapeDrawTool(ShapeDrawStyle drawToolType) {
        if (!mEditMode) {
            // a new session: nothing of another page's session can be undone here
            actions.clear();
            UndoRedoManager.getInstance().clear();
        }
        mEditMode = true;
        setShapeDrawTool(drawToolType);
    }

    @Override
    public int[] getBitmapSizeForPDFRender() {
        return new int[]{getWidth(), getHeight()};
    }

    @Override
    public void selectElementById(String id) {
        // Only ids the drawer holds can be selected; any other id clears the selection.
        selectedId = drawer.contains(id) ? id : null;
    }

    @Override
    public void editSelectedElement() {
    }

    @Override
    public void bringSelectedElementToFront() {
    }

    @Override
    public void doneSelectedElement() {
        selectedId = null;
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        doneSelectedElement();
        if (callback != null) {
            // The callback runs at once, on the calling thread.
            callback.onCompleted(null);
        }
    }

    @Override
    public void doneEditText() {
        if (textBox == null) {
            return;
        }
        // Text that is empty after trimming creates nothing, but the box is still removed.
        String text = textBox.getText().toString().trim();
        removeView(textBox);
        textBox = null;
        if (!text.isEmpty()) {
            // The color is masked to 24 bits and written as six hex digits, so alpha is dropped:
            // 0xff000000 becomes 000000.
            drawn(String.format(Locale.US, "<text x=\"%.1f\" y=\"%.1f\" fill=\"#%06X\" font-size=\"%d\">%s</text>",
                    textAt[0], textAt[1], textColor & 0xFFFFFF, textSize, TextUtils.htmlEncode(text)));
        }
    }

    @Override
    public void deleteSelectedElement() {
        if (selectedId != null) {
            // Deleting the selection goes through delete, so it can be undone.
            delete(selectedId);
        }
    }

    @Override
    public boolean isElementSelected() {
        return selectedId != null;
    }

    @Override
    public void undo() {
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo() {
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public String getCurrentElementId() {
        return selectedId;
    }

    @Override
    public boolean isScaled() {
        // Above 1 means zoomed in past the fitted page.
        return background.mScale > 1f;
    }

    /** Page points to view points when for display, else view points to page points. */
    @Override
    public void mapPoint(float[] floats, boolean b) {
        if (b) {
            matrix.mapPoints(floats);
        } else {
            // A new Matrix is the identity and invert leaves it unchanged when the matrix can't be
            // inverted, so the point then comes back as given.
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(floats);
        }
    }

    @Override
    public void setPrimary(boolean primary) {
        // Losing primary status during editing ends the session and uploads what is pending.
        if (!primary && mEditMode) {
            stopAnnotation(true);
        }
    }

    /** An element drawn (created) or deleted here; undo does the opposite in view and model. */
    private class ElementAction implements UndoRedoManager.Action {
        /**
         * Assigned by add() or, for deletions, by delete(), and rewritten by idMap.
         */
        String id;
        final String svgTag;
        final int type;
        final boolean created;

        ElementAction(String svgTag, int type, boolean created) {
            this.svgTag = svgTag;
            this.type = type;
            this.created = created;
            // Registering in the constructor lets idMap reach every action, including ones held
            // only by the undo manager.
            actions.add(this);
        }

        void add() {
            // Each add makes a new UUID, so a redo after undo, or an undo of a deletion, creates a
            // new element in the model rather than restoring the old id.
            id = UUID.randomUUID().toString();
            // the model knows it only once made: its picture, if any, comes with the model's push
            types.put(id, type);
            drawer.put(id, svgTag);
            invalidate();
            if (model != null) {
                model.createElement(id, svgTag, type, null, null, null);
            }
        }

        void remove() {
            // removeElement also drops the type and clears the selection if this element was
            // selected.
            removeElement(id);
            if (model != null) {
                model.deleteElement(id, type, null);
            }
        }

        @Override
        public void undo() {
            // Undo and redo are mirror images: a creation undoes by removing, a deletion undoes by
            // adding back.
            if (created) {
                remove();
            } else {
                add();
            }
        }

        @Override
        public void redo() {
            if (created) {
                add();
            } else {
                remove();
            }
        }
    }
}
