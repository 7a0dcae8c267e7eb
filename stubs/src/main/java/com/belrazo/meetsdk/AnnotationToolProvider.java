/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The annotation tools on a shared page: which tool, pen colour and size, undo and redo.
 */
package com.belrazo.meetsdk;

public interface AnnotationToolProvider {
    enum AnnotationToolType {
        None, LaserPointer
    }

    interface OnToolsEventListener {
        void onToolTypeChanged(AnnotationToolProvider annotationToolProvider, AnnotationToolType annotationToolType);

        void onToolUndoChanged(AnnotationToolProvider annotationToolProvider, boolean undoable);

        void onToolRedoChanged(AnnotationToolProvider annotationToolProvider, boolean redoable);
    }

    void setToolType(AnnotationToolType type);

    void setPenColor(int color);

    void setPenSize(float size);

    boolean canUndo();

    boolean canRedo();

    void setOnToolsEventListener(OnToolsEventListener listener);
}
