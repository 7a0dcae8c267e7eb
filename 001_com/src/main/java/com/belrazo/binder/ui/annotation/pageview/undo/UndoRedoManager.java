package com.belrazo.binder.ui.annotation.pageview.undo;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo and redo history of the annotations made on the page being edited. A page pushes an
 * Action for each change it makes; undo() and redo() replay them. The host hears whether undo and
 * redo are possible through its listener, to enable its buttons.
 */
public class UndoRedoManager {

    /**
     * One reversible change on a page.
     */
    public interface Action {
        void undo();

        void redo();
    }

    public interface OnStateChangedListener {
        void onUndoRedoStateChanged(boolean canUndo, boolean canRedo);
    }

    private static final UndoRedoManager INSTANCE = new UndoRedoManager();

    private final Deque<Action> undoStack = new ArrayDeque<>();
    private final Deque<Action> redoStack = new ArrayDeque<>();
    private OnStateChangedListener listener;

    public static UndoRedoManager getInstance() {
        return INSTANCE;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
        notifyState();
    }

    /**
     * Records a change just made; a new change ends what could be redone.
     */
    public void push(Action action) {
        undoStack.push(action);
        redoStack.clear();
        notifyState();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        Action action = undoStack.pop();
        action.undo();
        redoStack.push(action);
        notifyState();
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        Action action = redoStack.pop();
        action.redo();
        undoStack.push(action);
        notifyState();
    }

    /**
     * Forgets the history, as when another page is shown.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        notifyState();
    }

    private void notifyState() {
        if (listener != null) {
            listener.onUndoRedoStateChanged(canUndo(), canRedo());
        }
    }
}
