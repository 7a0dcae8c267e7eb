/*
 * Declares the contract for storing the annotation tool list: initialize with a Context, load and
 * save lists of ActiveTool, and cleanup, plus a preference name and integer IDs for each tool
 * kind.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

import annotation.tools.ActiveTool;

public interface ToolsInteractor extends Interactor {

    final String PREF_NAME = "annotation_tools";

    /**
     * The value -1 marks no valid tool, and the real IDs run from 0 to 11 with no gaps.
     */
    int TOOL_ID_INVALID = -1;
    int TOOL_ID_PEN = 0;
    int TOOL_ID_TEXT = 1;
    int TOOL_ID_RECT = 2;
    int TOOL_ID_ARROW = 3;
    int TOOL_ID_ERASER = 4;
    int TOOL_ID_HIGHLIGHT = 5;
    int TOOL_ID_SPEECH_BUBBLES = 6;
    int TOOL_ID_IMAGE = 7;
    int TOOL_ID_OVAL = 8;
    int TOOL_ID_LINE = 9;
    int TOOL_ID_SELECT_TOOL = 10;
    int TOOL_ID_INDICATOR = 11;

    void initialize(Context context);

    List<ActiveTool> load();

    void save(List<ActiveTool> activeToolList);

    void cleanup();
}
