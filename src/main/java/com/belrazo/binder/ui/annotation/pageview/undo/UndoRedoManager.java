package com.belrazo.binder.ui.annotation.pageview.undo;

import com.belrazo.binder.ui.pageview.ActionPanelCallback;

import java.util.ArrayDeque;
import java.util.Deque;

public class UndoRedoManager {

    private static final UndoRedoManager INSTANCE = new UndoRedoManager();

    /** A change made on the page being annotated, that can be taken back and made again. */
    public interface Action {
        void undo();

        void redo();
    }

    private final Deque<Action> undoStack = new ArrayDeque<>();
    private final Deque<Action> redoStack = new ArrayDeque<>();
    private ActionPanelCallback callback;

    public static UndoRedoManager getInstance() {
        return INSTANCE;
    }

    public void redo() {
        Action action = redoStack.poll();
        if (action != null) {
            action.redo();
            undoStack.push(action);
        }
        changed();
    }

    public void undo() {
        Action action = undoStack.poll();
        if (action != null) {
            action.undo();
            redoStack.push(action);
        }
        changed();
    }

    /** A new change: it can be undone, and what was undone before can no longer be redone. */
    public void add(Action action) {
        undoStack.push(action);
        redoStack.clear();
        changed();
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
        changed();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /** The panel that shows whether undo and redo can be done; told at each change. */
    public void setCallback(ActionPanelCallback callback) {
        this.callback = callback;
        changed();
    }

    private void changed() {
        if (callback != null) {
            callback.setUndoEnabled(canUndo());
            callback.setRedoEnabled(canRedo());
        }
    }
}
