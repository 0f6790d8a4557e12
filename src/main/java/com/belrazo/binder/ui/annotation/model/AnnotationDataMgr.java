/*
 * Keeps the shared annotation settings and signing state in one instance, created when the class
 * loads and returned by getInstance. It holds the selected tool, stroke and highlight styles, font
 * settings, sign stage, assignee, label texts, signature and checkbox paths, and view scale,
 * density, drawable rectangle and current SVG element. reset restores the tool, stroke, colour and
 * font defaults and clears the editing flag; sign stage, labels, paths and geometry keep their
 * values. Per-field signing data lives in two maps keyed by unique id, and these maps exist only
 * after resetSignStatus has run.
 */
package com.belrazo.binder.ui.annotation.model;

import android.graphics.RectF;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.UserObject;

import java.util.HashMap;
import java.util.Map;

public class AnnotationDataMgr {
    private int strokeWidth;
    private String fontFamily;
    private int fontColor;
    private int fontSize;
    private int currentlySelectedColor;
    private int highlightColor;
    private int highlightWeight;

    private UserObject assignee;

    private String labelSignature;
    private String labelInitials;
    private String labelDate;
    private String labelText;
    private float labelFontSize;

    private String checkEmptyPath;
    private String checkCheckedPath;

    private String mySignaturePath;
    private String myInitialPath;

    private Map<String, Boolean> localSignStatus;
    private Map<String, UserObject> signees;

    /**
     * The stages are plain int constants, and setSignStage stores any int without checking it
     * against them.
     */
    public interface SignStage {
        int NONE = 0;
        int ASSIGN_FIELD = 1;
        int SIGN = 2;
        int PREVIEW_SIGN = 3;
        int SIGN_NOW = 4;
    }
    /**
     * Starts as NONE; reset does not touch it, so only setSignStage changes it.
     */
    private int signStage = SignStage.NONE;

    private ShapeDrawStyle currentlySelectedTool = ShapeDrawStyle.None;

    private boolean editing = false;

    private float density;

    private SvgElement currentElement;

    private float scale;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private RectF drawableRectF;

    public RectF getDrawableRectF() {
        return drawableRectF;
    }

    public void setDrawableRectF(RectF drawableRectF) {
        this.drawableRectF = drawableRectF;
    }

    public SvgElement getCurrentElement() {
        return currentElement;
    }

    public void setCurrentElement(SvgElement currentElement) {
        this.currentElement = currentElement;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * The constructor is private so getInstance's object is the only one; it applies the defaults
     * through reset.
     */
    private AnnotationDataMgr() {
        reset();
    }

    public static AnnotationDataMgr getInstance() {
        return instance;
    }

    /**
     * These are the defaults reset applies: a sans-serif font of size 19, a highlight weight of 9
     * and a stroke width of 4.
     */
    public static final String DEFAULTANNOTATION_TEXTFONTNAME = "SANS_SERIF";
    public static final int DEFAULTANNOTATION_TEXTFONTSIZE = 19;
    public static final int DEFAULTANNOTATION_HIGHLIGHTSIZE = 9;
    public static final int DEFAULTANNOTATION_POINTSSIZE = 4;

    /**
     * The palette is indexed by position in reset: index 3 gives the selected colour, index 2 the
     * highlight colour and index 6 the font colour. Reordering the entries changes those defaults.
     */
    public static final int[] COLORS = new int[]{
            0xff202020,
            0xff333366,

            0xffff0000,
            0xff0066de,
            0xffff9900,
            0xff00cc00,
            0xffffff00,
    };

    /**
     * Built eagerly when the class loads, after COLORS (its reset reads them), so getInstance never returns null.
     */
    private static AnnotationDataMgr instance = new AnnotationDataMgr();

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int mHighlightColor) {
        this.highlightColor = mHighlightColor;
    }
    public int getHighlightWeight() {
        return highlightWeight;
    }

    public void setHighlightWeight(int mHighlightWeight) {
        this.highlightWeight = mHighlightWeight;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int mColor) {
        this.fontColor = mColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
    public ShapeDrawStyle getCurrentlySelectedTool() {
        return currentlySelectedTool;
    }

    /**
     * True only for the four shape tools ArrowLine, Line, Rect and Ellipse; freehand and other
     * tools give false.
     */
    public boolean isArrowGroupSelected() {
        return currentlySelectedTool == ShapeDrawStyle.ArrowLine
                || currentlySelectedTool == ShapeDrawStyle.Line
                || currentlySelectedTool == ShapeDrawStyle.Rect
                || currentlySelectedTool == ShapeDrawStyle.Ellipse;
    }

    public void setCurrentlySelectedTool(ShapeDrawStyle currentlySelectedTool) {
        ShapeDrawStyle previousTool = this.currentlySelectedTool;

        this.currentlySelectedTool = currentlySelectedTool;
    }

    /**
     * Selecting ShapeDrawStyle.None, which reset does, is what makes the manager inactive.
     */
    public boolean isActive() {
        return this.currentlySelectedTool != ShapeDrawStyle.None;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Writes the highlight weight as well as the stroke width, so any stroke change also
     * overwrites the highlight weight.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.setHighlightWeight(strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth, boolean needNotify) {
        this.setHighlightWeight(strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    public int getCurrentlySelectedColor() {
        return currentlySelectedColor;
    }

    /**
     * Writes the highlight colour as well, so a selected-colour change also overwrites the
     * highlight colour.
     */
    public void setCurrentlySelectedColor(int color) {
        this.setHighlightColor(color);
        this.currentlySelectedColor = color;
    }

    public void setCurrentlySelectedColor(int color, boolean needNotify) {
        this.setHighlightColor(color);
        this.currentlySelectedColor = color;
    }

    /**
     * The order matters because the stroke and colour setters also write the highlight fields. The
     * stroke of 4 first sets the highlight weight to 4, and the later call raises it to 9.
     * Likewise the selected colour COLORS[3] is set first, then the highlight colour is replaced
     * with COLORS[2]. Swapping these steps would leave both highlight values equal to their stroke
     * and colour counterparts.
     */
    public void reset() {
        setStrokeWidth(DEFAULTANNOTATION_POINTSSIZE);
        setCurrentlySelectedTool(ShapeDrawStyle.None);
        setCurrentlySelectedColor(COLORS[3]);
        setHighlightColor(COLORS[2]);
        setHighlightWeight(DEFAULTANNOTATION_HIGHLIGHTSIZE);
        setFontFamily(DEFAULTANNOTATION_TEXTFONTNAME);
        setFontSize(DEFAULTANNOTATION_TEXTFONTSIZE);
        setFontColor(COLORS[6]);
        editing = false;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isEditing() {
        return editing;
    }

    public int getSignStage() {
        return signStage;
    }

    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    public UserObject getAssignee() {
        return assignee;
    }

    public void setAssignee(UserObject assignee) {
        this.assignee = assignee;
    }

    public String getLabelSignature() {
        return labelSignature;
    }

    public void setLabelSignature(String labelSignature) {
        this.labelSignature = labelSignature;
    }

    public String getLabelInitials() {
        return labelInitials;
    }

    public void setLabelInitials(String labelInitials) {
        this.labelInitials = labelInitials;
    }

    public String getLabelDate() {
        return labelDate;
    }

    public void setLabelDate(String labelDate) {
        this.labelDate = labelDate;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public float getLabelFontSize() {
        return labelFontSize;
    }

    public void setLabelFontSize(float labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    public String getCheckEmptyPath() {
        return checkEmptyPath;
    }

    public void setCheckEmptyPath(String checkEmptyPath) {
        this.checkEmptyPath = checkEmptyPath;
    }

    public String getCheckCheckedPath() {
        return checkCheckedPath;
    }

    public void setCheckCheckedPath(String checkCheckedPath) {
        this.checkCheckedPath = checkCheckedPath;
    }

    public String getMySignaturePath() {
        return mySignaturePath;
    }

    public void setMySignaturePath(String mySignaturePath) {
        this.mySignaturePath = mySignaturePath;
    }

    public String getMyInitialPath() {
        return myInitialPath;
    }

    public void setMyInitialPath(String myInitialPath) {
        this.myInitialPath = myInitialPath;
    }

    /**
     * Creates both maps on the first call and empties them on later calls; it must run before
     * setSignee, which does not create the map itself.
     */
    public void resetSignStatus() {
        if (localSignStatus == null) {
            localSignStatus = new HashMap<>();
        } else {
            localSignStatus.clear();
        }
        if (signees == null) {
            signees = new HashMap<>();
        } else {
            signees.clear();
        }
    }

    /**
     * Before resetSignStatus has run, the map is null and the status is dropped without any error.
     */
    public void setLocalSignStatus(String uniqueId, boolean status) {
        if (localSignStatus != null) {
            localSignStatus.put(uniqueId, status);
        }
    }

    /**
     * Returns false for an unknown id or before the maps exist; the containsKey check keeps get
     * from returning null and failing when unboxed.
     */
    public boolean isLocalSignStatus(String uniqueId) {
        boolean result = false;
        if (localSignStatus != null && localSignStatus.containsKey(uniqueId)) {
            result = localSignStatus.get(uniqueId);
        }
        return result;
    }

    /**
     * Requires resetSignStatus to have run first; otherwise signees is null and put throws a
     * NullPointerException.
     */
    public void setSignee(String uniqueId, UserObject assignee) {
        signees.put(uniqueId, assignee);
    }

    /**
     * Returns null for an unknown id, and also before resetSignStatus has created the map.
     */
    public UserObject getSignee(String uniqueId) {
        UserObject assignee = null;
        if (signees != null && signees.containsKey(uniqueId)) {
            assignee = signees.get(uniqueId);
        }
        return assignee;
    }
}
