package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import annotation.tools.ActiveTool;
import annotation.tools.ToolsPreferenceInteractor;

/**
 * The tool set job: the tools screen stores the chosen annotation tools, and the page's action
 * panel hears of the new set through its presenter.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPanelPresenterImplTest {

    private static class RecordingView implements ActionPanelView {
        List<ActiveTool> tools;

        @Override
        public void setActiveTools(List<ActiveTool> tools) {
            this.tools = tools;
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String error) {
        }
    }

    private static List<Integer> enabledIds(List<ActiveTool> tools) {
        List<Integer> ids = new ArrayList<>();
        for (ActiveTool tool : tools) {
            if (tool.isEnabled()) {
                ids.add(tool.getId());
            }
        }
        return ids;
    }

    @Test
    public void savedToolSetReachesThePanel() {
        Context context = RuntimeEnvironment.getApplication();
        ActionPanelPresenterImpl presenter = new ActionPanelPresenterImpl();
        presenter.initialize(context);
        RecordingView view = new RecordingView();
        presenter.onViewCreate(view);

        // Nothing stored yet: pen, text, rectangle, arrow and eraser are on.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), enabledIds(view.tools));

        // The tools screen switches the arrow off and the highlighter on, and saves.
        ToolsPreferenceInteractor store = new ToolsPreferenceInteractor();
        store.initialize(context);
        List<ActiveTool> chosen = new ArrayList<>();
        for (int id = 0; id <= 10; id++) {
            chosen.add(new ActiveTool(id, id == 0 || id == 1 || id == 5));
        }
        store.save(chosen);

        assertEquals(Arrays.asList(0, 1, 5), enabledIds(view.tools));
        assertEquals(Arrays.asList(0, 1, 5), enabledIds(presenter.getActiveTools()));

        // An empty set is stored as such, not taken for "nothing stored": no tool is on.
        store.save(new ArrayList<ActiveTool>());
        assertFalse(enabledIds(view.tools).contains(0));
        assertTrue(enabledIds(presenter.getActiveTools()).isEmpty());
        presenter.onViewDestroy();
    }
}
