/*
 * Holds the current annotation tool, pen size, colour and undo/redo flags, and relays changes to
 * two listeners: a public OnToolsEventListener set by the app and an internal
 * OnMxToolEventListener given through init. Tool, size and colour setters all call
 * notifyToolChanged, which reports the tool to both listeners. undo and redo run the shared
 * UndoRedoManager only when the matching flag has been set through setUndoEnable or setRedoEnable.
 * Image, signature, audio bubble and selected-element actions go only to the internal listener and
 * are dropped before init or after cleanup.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.meetsdk.AnnotationToolProvider;

public class AnnotationToolProviderImpl implements MxAnnotationToolProvider {

    private AnnotationToolProvider.OnToolsEventListener toolsEventListener;
    private OnMxToolEventListener toolListener;
    /**
     * Starts at None; strokeSize and color stay 0 until set.
     */
    private MxAnnotationType currentTool = MxAnnotationType.None;
    private int strokeSize;
    private int color;
    private boolean undoEnabled;
    private boolean redoEnabled;

    @Override
    public void init(OnMxToolEventListener eventListener) {
        this.toolListener = eventListener;
    }

    @Override
    public void cleanup() {
        this.toolListener = null;
        this.toolsEventListener = null;
    }

    @Override
    public void setAnnotationType(MxAnnotationType type) {
        currentTool = type;
        // Each listener is checked for null separately, so either one may be absent.
        notifyToolChanged();
    }

    @Override
    public MxAnnotationType getTool() {
        return currentTool;
    }

    @Override
    public void setOnToolsEventListener(AnnotationToolProvider.OnToolsEventListener onToolsEventListener) {
        this.toolsEventListener = onToolsEventListener;
    }

    @Override
    public void setToolType(AnnotationToolProvider.AnnotationToolType type) {
        // Goes through fromToolType, so a public type with no case in that switch becomes None.
        setAnnotationType(MxAnnotationType.fromToolType(type));
    }

    @Override
    public void setPenSize(int width) {
        strokeSize = width;
        // Reports the tool type, not the new width; listeners read getStrokeSize to see it.
        notifyToolChanged();
    }

    @Override
    public void setPenColor(int color) {
        this.color = color;
        // Like setPenSize, this notifies with the tool type only; the colour is read through
        // getColor.
        notifyToolChanged();
    }

    @Override
    public int getStrokeSize() {
        return strokeSize;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public boolean canUndo() {
        return undoEnabled;
    }

    @Override
    public boolean canRedo() {
        return redoEnabled;
    }

    @Override
    public void setUndoEnable(boolean bEnable) {
        // The flag is set before notifying, so canUndo called inside either callback already
        // returns the new value. The internal listener gets no value and has to query canUndo and
        // canRedo.
        undoEnabled = bEnable;
        if (toolsEventListener != null) {
            toolsEventListener.onToolUndoChanged(this, bEnable);
        }
        if (toolListener != null) {
            toolListener.onToolUndoRedoChanged(this);
        }
    }

    @Override
    public void setRedoEnable(boolean bEnable) {
        redoEnabled = bEnable;
        if (toolsEventListener != null) {
            toolsEventListener.onToolRedoChanged(this, bEnable);
        }
        if (toolListener != null) {
            toolListener.onToolUndoRedoChanged(this);
        }
    }

    @Override
    public boolean redo() {
        // Returns false without touching the manager when the flag is off, and true after
        // delegating, whatever the manager then does.
        if (!canRedo())
            return false;
        UndoRedoManager.getInstance().redo();
        return true;
    }

    @Override
    public boolean undo() {
        if (!canUndo())
            return false;
        UndoRedoManager.getInstance().undo();
        return true;
    }

    @Override
    public void addImage(String imgPath) {
        if (toolListener != null)
            toolListener.onTooImageAdded(imgPath);
    }

    @Override
    public void saveSignature() {
        if (toolListener != null)
            toolListener.onSaveSignature();
    }

    @Override
    public void saveAudioBubble(BubbleTagData bubbleTagData) {
        if (toolListener != null)
            toolListener.onSaveAudioBubble(bubbleTagData);
    }

    /**
     * The listener fills the caller's array; with no listener set, the array is left unchanged.
     */
    @Override
    public void getLocationOnScreen(int[] paramArray) {
        if (toolListener != null)
            toolListener.getLocationOnScreen(paramArray);
    }

    @Override
    public void bringSelectedElementToFront() {
        if (toolListener != null)
            toolListener.onBringSelectedElementToFront();
    }

    @Override
    public void editSelectedElement() {
        if (toolListener != null)
            toolListener.onEditSelectedElement();
    }

    @Override
    public void deleteSelectedElement() {
        if (toolListener != null)
            toolListener.onDeleteSelectedElement();
    }

    @Override
    public void doneSelectedElement() {
        if (toolListener != null)
            toolListener.onDoneSelectedElement();
    }

    private void notifyToolChanged() {
        if (toolListener != null) {
            toolListener.onToolChanged(this, currentTool);
        }
        if (toolsEventListener != null) {
            toolsEventListener.onToolTypeChanged(this, toToolType(currentTool));
        }
    }

    /**
     * Reverse of fromToolType for reporting. Ellipse, Select, Text and every other type without a
     * case here reach the default and are reported as None.
     */
    private AnnotationToolProvider.AnnotationToolType toToolType(MxAnnotationType type) {
        AnnotationToolProvider.AnnotationToolType toolType;
        switch (type) {
            case None:
                toolType = AnnotationToolProvider.AnnotationToolType.None;
                break;
            case Handwriting:
                toolType = AnnotationToolProvider.AnnotationToolType.Handwriting;
                break;
            case Highlight:
                toolType = AnnotationToolProvider.AnnotationToolType.Highlight;
                break;
            case Arrow:
                toolType = AnnotationToolProvider.AnnotationToolType.Arrow;
                break;
            case Line:
                toolType = AnnotationToolProvider.AnnotationToolType.Line;
                break;
            case RoundRect:
                toolType = AnnotationToolProvider.AnnotationToolType.RoundRect;
                break;
            case Eraser:
                toolType = AnnotationToolProvider.AnnotationToolType.Eraser;
                break;
            case LaserPointer:
                toolType = AnnotationToolProvider.AnnotationToolType.LaserPointer;
                break;
            default:
                toolType = AnnotationToolProvider.AnnotationToolType.None;
                break;
        }
        return toolType;
    }
}
