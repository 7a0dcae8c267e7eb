package com.belrazo.binder.ui.files2;

import static com.belrazo.binder.ui.files2.FilesSteps.add;
import static com.belrazo.binder.ui.files2.FilesSteps.currentPage;
import static com.belrazo.binder.ui.files2.FilesSteps.drag;
import static com.belrazo.binder.ui.files2.FilesSteps.filesTab;
import static com.belrazo.binder.ui.files2.FilesSteps.idle;
import static com.belrazo.binder.ui.files2.FilesSteps.pick;
import static com.belrazo.binder.ui.files2.FilesSteps.picture;
import static com.belrazo.binder.ui.files2.FilesSteps.png;
import static com.belrazo.binder.ui.files2.FilesSteps.row;
import static com.belrazo.binder.ui.files2.FilesSteps.shown;
import static com.belrazo.binder.ui.files2.FilesSteps.tap;
import static com.belrazo.binder.ui.files2.FilesSteps.texts;
import static com.belrazo.binder.ui.files2.FilesSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.AnnotationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The page viewer, from the start: a tap on a file in the Files tab opens its page; pages swipe,
 * are drawn on and open their comments; the annotation tool set is chosen and kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class PageViewerTest {

    @Before
    public void signOut() {
        FilesSteps.signOut();
    }

    /** A tap beside the page (at its top edge) brings the viewer's panels back. */
    private static void showPanels(Activity pager) {
        if (!pager.findViewById(R.id.page_annotation).isShown()) {
            touch(currentPage((ViewPager) pager.findViewById(R.id.pager)), 160, 4);
        }
    }

    @Test
    public void aTapOpensThePageWhichSwipesIsDrawnOnAndOpensItsComments() throws Exception {
        Activity binder = filesTab();
        add(binder, "Local");
        pick(binder, new Intent().setData(Uri.fromFile(png("report.png", 0xFF3366CC))));
        add(binder, "Local");
        pick(binder, new Intent().setData(Uri.fromFile(png("beach.png", 0xFFCC9933))));

        row(binder, "beach.png").performClick();
        idle();
        Activity pager = StartHost.followStarted();
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        picture(pager, "page");
        assertTrue(texts(pager).contains("beach.png"));

        // A swipe shows the other page, and back.
        int first = pages.getCurrentItem();
        float from = first == 0 ? 280 : 40;
        drag(pages, from, 200, 320 - from, 200);
        assertNotEquals(first, pages.getCurrentItem());
        assertTrue(texts(pager).contains("report.png"));
        drag(pages, 320 - from, 200, from, 200);
        assertEquals(first, pages.getCurrentItem());

        // Draw with the pen; Done keeps the stroke with the page.
        showPanels(pager);
        tap(pager, R.id.page_annotation);
        picture(pager, "tools");
        tap(pager, R.id.annotation_draw);
        AnnotationView annotations = shown(currentPage(pages), AnnotationView.class);
        drag(annotations, 40, 60, 200, 180);
        assertEquals(1, annotations.getShapes().size());
        picture(pager, "drawn");

        // The tool set: the highlighter joins the tools; the viewer's tool list shows it.
        tap(pager, R.id.annotation_more);
        Activity tools = StartHost.followStarted();
        picture(tools, "toolset");
        ListView list = tools.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text);
            if (pager.getString(R.string.Highlight_Pen).contentEquals(label.getText())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            }
        }
        tap(tools, R.id.btn_right_text);
        assertTrue(tools.isFinishing());

        tap(pager, R.id.page_annotation_done);
        PageFragment page = pageFragment(pager);
        assertFalse(TextUtils.isEmpty(((BinderPage) page.getPage()).getVectorPath()));

        // The next annotation offers the tool set as kept.
        showPanels(pager);
        tap(pager, R.id.page_annotation);
        assertTrue(pager.findViewById(R.id.annotation_highlight).isShown());
        picture(pager, "toollist");
        tap(pager, R.id.page_annotation_done);

        // Comments: the page's thread opens.
        showPanels(pager);
        tap(pager, R.id.page_comments);
        Activity comments = StartHost.followStarted();
        assertTrue(String.valueOf(comments), comments instanceof HalfFlowDetailActivity);
        picture(comments, "comments");
    }

    private static PageFragment pageFragment(Activity pager) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) pager).getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof PageFragment && child.isResumed() && child.getUserVisibleHint()) {
                    return (PageFragment) child;
                }
            }
        }
        throw new AssertionError("no page shown");
    }
}
