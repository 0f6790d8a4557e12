package com.belrazo.binder.ui.annotation.pageview.undo;

public class UndoRedoManager {

    private static final UndoRedoManager INSTANCE = new UndoRedoManager();

    public static UndoRedoManager getInstance() {
        return INSTANCE;
    }

    public void redo() {
        
    }

    public void undo() {
        
    }
}
