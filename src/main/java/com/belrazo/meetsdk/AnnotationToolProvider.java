/*
 * Controls the annotation tools of a presented page: callers pick a tool type, pen width and
 * colour, and query or trigger undo and redo. The listener reports changes in undo and redo
 * availability and in the selected tool. Each callback passes the provider, so one listener can
 * serve several providers.
 */
package com.belrazo.meetsdk;

/**
 * The annotation tools of a presented page: the tool, pen size and colour, undo and redo.
 */
public interface AnnotationToolProvider {

    enum AnnotationToolType {
        None, Handwriting, Highlight, Arrow, Line, RoundRect, Eraser, LaserPointer, Ellipse
    }

    interface OnToolsEventListener {
        void onToolUndoChanged(AnnotationToolProvider annotationToolProvider, boolean enabled);

        void onToolRedoChanged(AnnotationToolProvider annotationToolProvider, boolean enabled);

        void onToolTypeChanged(AnnotationToolProvider annotationToolProvider, AnnotationToolType annotationToolType);

    }

    void setOnToolsEventListener(OnToolsEventListener onToolsEventListener);

    void setToolType(AnnotationToolType type);

    void setPenSize(int width);

    void setPenColor(int color);

    boolean canUndo();

    boolean canRedo();

    boolean undo();

    boolean redo();
}
