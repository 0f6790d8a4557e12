package com.belrazo.binder.ui.annotation.pageview.undo;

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

    public static UndoRedoManager getInstance() {
        return INSTANCE;
    }

    public void redo() {
        Action action = redoStack.poll();
        if (action != null) {
            action.redo();
            undoStack.push(action);
        }
    }

    public void undo() {
        Action action = undoStack.poll();
        if (action != null) {
            action.undo();
            redoStack.push(action);
        }
    }

    /** A new change: it can be undone, and what was undone before can no longer be redone. */
    public void add(Action action) {
        undoStack.push(action);
        redoStack.clear();
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }
}
