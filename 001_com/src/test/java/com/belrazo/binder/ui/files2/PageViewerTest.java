package com.belrazo.binder.ui.files2;

import static com.belrazo.binder.ui.files2.FilesSteps.currentPage;
import static com.belrazo.binder.ui.files2.FilesSteps.dialog;
import static com.belrazo.binder.ui.files2.FilesSteps.emailedToAnn;
import static com.belrazo.binder.ui.files2.FilesSteps.filesTab;
import static com.belrazo.binder.ui.files2.FilesSteps.picture;
import static com.belrazo.binder.ui.files2.FilesSteps.png;
import static com.belrazo.binder.ui.files2.FilesSteps.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static todo.UserSteps.answer;
import static todo.UserSteps.choose;
import static todo.UserSteps.drag;
import static todo.UserSteps.find;
import static todo.UserSteps.grant;
import static todo.UserSteps.idle;
import static todo.UserSteps.openTab;
import static todo.UserSteps.returnTo;
import static todo.UserSteps.rowOf;
import static todo.UserSteps.send;
import static todo.UserSteps.tap;
import static todo.UserSteps.tapRow;
import static todo.UserSteps.text;
import static todo.UserSteps.texts;
import static todo.UserSteps.touch;

import android.Manifest;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.R;
import com.belrazo.binder.host.StartHost;
import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.AnnotationView;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.widget.ColorButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page viewer, from the start: a tap on a file in the Files tab opens its page; pages swipe,
 * are drawn on and open their comments; the annotation tool set is chosen and kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StartHost.DeviceTabHost.class, StartHost.DeviceTabSpec.class})
public class PageViewerTest {

    /** A tap beside the page (at its top edge) brings the viewer's panels back. */
    private static void showPanels(Activity pager) {
        if (!pager.findViewById(R.id.page_annotation).isShown()) {
            touch(currentPage((ViewPager) pager.findViewById(R.id.pager)), 160, 4);
        }
    }

    @Test
    public void aTapOpensThePageWhichSwipesIsDrawnOnAndOpensItsComments() throws Exception {
        Activity binder = filesTab();
        FilesSteps.addFile(binder, "report.png", 0xFF3366CC);
        FilesSteps.addFile(binder, "beach.png", 0xFFCC9933);

        row(binder, "beach.png").performClick();
        idle();
        Activity pager = StartHost.followStarted();
        ViewPager pages = pager.findViewById(R.id.pager);
        assertEquals(2, pages.getAdapter().getCount());
        picture(pager, "page");
        assertTrue(texts(pager).contains("beach.png"));
        // The page is as large as the picture, which shows whole, not stretched to a sheet.
        BinderPage shownPage = (BinderPage) pageFragment(pager).getPage();
        assertEquals(800, shownPage.getWidth());
        assertEquals(600, shownPage.getHeight());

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
        AnnotationView annotations = find(currentPage(pages), AnnotationView.class, View::isShown);
        // A mostly level stroke is the pen's, not a swipe.
        drag(pages, 60, 250, 250, 280);
        assertEquals(1, annotations.getShapes().size());
        assertEquals(first, pages.getCurrentItem());
        picture(pager, "drawn");

        // The tool set: the highlighter joins the tools; the viewer's tool list shows it.
        Activity tools = addTool(pager, R.string.Highlight_Pen);
        picture(tools, "toolset");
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
        // A half screen: the viewer shows through its blank area, a tap there closes it.
        TypedArray window = comments.obtainStyledAttributes(new int[]{android.R.attr.windowBackground, android.R.attr.windowIsTranslucent});
        assertEquals(Color.TRANSPARENT, window.getColor(0, Color.WHITE));
        assertTrue(window.getBoolean(1, false));
        send(comments, "Nice colour");
        tap(comments, R.id.blank_space);
        assertTrue(comments.isFinishing());
        idle();

        // Opened again, the thread shows the page's comment.
        showPanels(pager);
        tap(pager, R.id.page_comments);
        comments = StartHost.followStarted();
        picture(comments, "comments");
        assertTrue(texts(comments).toString(), texts(comments).contains("Nice colour"));
    }

    /**
     * The page's Comments, its header row's Share → Public Link → Email Link → Ann → Done: the
     * server keeps the mail to Ann, whose link serves the page.
     */
    @Test
    public void aPagesLinkIsEmailedFromItsComments() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_comments);
        MXStackActivity comments = (MXStackActivity) StartHost.followStarted();
        assertTrue(String.valueOf(comments.getTopFragment()), comments.getTopFragment() instanceof PageFlowDetailsFragment);
        ((RecyclerView) comments.findViewById(R.id.recyclerView)).getChildAt(0).performLongClick();
        choose(comments.getString(R.string.Share));
        assertArrayEquals(Files.readAllBytes(png("report.png", 0xFF3366CC).toPath()), emailedToAnn(comments));
    }

    /**
     * A comment on a page (viewer → Comments → "Nice colour" → send) shows in the chat as the
     * page's picture with the comment's text, not as a position comment's empty preview.
     */
    @Test
    public void aPagesCommentShowsInTheChatWithThePageAndItsText() throws Exception {
        Activity binder = filesTab();
        Activity pager = openPage(binder, "report.png", 0xFF3366CC);
        tap(pager, R.id.page_comments);
        Activity comments = StartHost.followStarted();
        send(comments, "Nice colour");
        tap(comments, R.id.blank_space);
        pager.onBackPressed();
        idle();
        openTab(binder, R.id.btn_chat);
        TextView comment = find(binder.findViewById(R.id.lv_chat_content_list), TextView.class,
                v -> v.isShown() && v.getText().toString().endsWith("Nice colour"));
        assertNotNull(texts(binder).toString(), comment);
        ImageView page = rowOf(comment).findViewById(R.id.iv_pic_src);
        assertTrue(page.isShown() && page.getDrawable() != null);
    }

    /**
     * A pen stroke on a photo, Done: the viewer's More → Download and the Files row → Download
     * offer the PDF with Annotations, which lands in Downloads as deal.pdf.
     */
    @Test
    public void aDrawnPhotoIsDownloadedAsAPdfWithAnnotations() throws Exception {
        Activity binder = filesTab();
        Activity pager = openPage(binder, "deal.png", 0xFF6688AA);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_draw);
        drag(find(currentPage((ViewPager) pager.findViewById(R.id.pager)), AnnotationView.class, View::isShown), 40, 100, 200, 160);
        tap(pager, R.id.page_annotation_done);
        showPanels(pager);
        tap(pager, R.id.page_more);
        text(pager.getString(R.string.Download)).performClick();
        picture(dialog(), "pen-download");
        SigningTest.downloadsAPdf(pager, "deal.pdf", "pen-pdf-viewer");
        pager.onBackPressed();
        idle();
        FilesSteps.chooseForFile(binder, "deal.png", R.string.Download);
        picture(dialog(), "pen-download-row");
        SigningTest.downloadsAPdf(binder, "deal.pdf", "pen-pdf-row");
    }

    /** The annotation bar's More opens the tool set; the tool of this label joins it; Done. */
    private static Activity addTool(Activity pager, int label) throws Exception {
        tap(pager, R.id.annotation_more);
        Activity tools = StartHost.followStarted();
        ListView list = tools.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (pager.getString(label).contentEquals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText())) {
                tapRow(list, i);
            }
        }
        tap(tools, R.id.btn_right_text);
        return tools;
    }

    /** A file added from local storage and opened in the page viewer, its panels shown. */
    private static Activity openPage(Activity binder, String name, int color) throws Exception {
        Activity pager = FilesSteps.openFile(binder, name, color);
        showPanels(pager);
        return pager;
    }

    @Test
    public void aToDoIsAddedFromAPage() throws Exception {
        Activity binder = filesTab();
        Activity pager = openPage(binder, "report.png", 0xFF3366CC);
        tap(pager, R.id.page_more);
        text(pager.getString(R.string.Add_a_To_Do)).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.editText)).setText("Sign the report");
        picture(dialog(), "page-todo");
        answer(null);
        assertEquals(pager.getString(R.string.New_To_Do_added), ShadowToast.getTextOfLatestToast());
        List<AbsTodo> todos = StandInBinders.todos(FilesSteps.binderId(binder));
        assertEquals(1, todos.size());
        assertEquals("Sign the report", todos.get(0).getName());
        // The to-do refers to the page it was made on.
        assertEquals(1, todos.get(0).getReferences().size());
    }

    /** More → Rotate Page: the landscape page turns a quarter and shows standing. */
    @Test
    public void aPageIsRotatedFromItsMenu() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_more);
        text(pager.getString(R.string.Rotate_Page)).performClick();
        idle(3);
        View shown = find(currentPage((ViewPager) pager.findViewById(R.id.pager)), ImageView.class,
                v -> v.getParent().getParent() instanceof ImagePageContainer);
        RectF drawn = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        shown.getMatrix().mapRect(drawn);
        picture(pager, "rotated");
        assertTrue(drawn.toString(), drawn.height() > drawn.width());
    }

    @Test
    public void thePensSizeAndColourAreChosen() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_draw);

        // The swatch opens the palette and the size slider beside it.
        tap(pager, R.id.page_detail_selected_color);
        PopupWindow sizes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar slider = sizes.getContentView().findViewById(R.id.seek_stroke_size);
        slider.setProgress(11);
        assertEquals("12", ((TextView) sizes.getContentView().findViewById(R.id.stroke_value)).getText().toString());
        picture(pager, sizes, "pen-size");
        tap(pager, R.id.page_detail_color_3);
        sizes.dismiss();
        idle();

        AnnotationView annotations = find(currentPage((ViewPager) pager.findViewById(R.id.pager)), AnnotationView.class, View::isShown);
        drag(annotations, 40, 100, 200, 160);
        tap(pager, R.id.page_annotation_done);
        String drawn = new String(Files.readAllBytes(Paths.get(
                ((BinderPage) pageFragment(pager).getPage()).getVectorPath())), StandardCharsets.UTF_8);
        assertTrue(drawn, drawn.contains("data-width=\"12.00\""));
        int red = ((ColorButton) pager.findViewById(R.id.page_detail_color_3)).getFilledColor();
        assertTrue(drawn, drawn.contains("data-color=\"" + red + "\""));
    }

    /** The pen's colour, picked, is the pen's again after an arrow was drawn in its own colour. */
    @Test
    public void thePensColourStaysAfterAnotherTool() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_draw);
        tap(pager, R.id.page_detail_selected_color);
        tap(pager, R.id.page_detail_color_4);
        AnnotationView annotations = find(currentPage((ViewPager) pager.findViewById(R.id.pager)), AnnotationView.class, View::isShown);
        drag(annotations, 40, 100, 200, 130);
        tap(pager, R.id.page_detail_selected_tool);
        tap(pager, R.id.annotation_arrow);
        drag(annotations, 40, 150, 200, 180);
        tap(pager, R.id.page_detail_selected_tool);
        tap(pager, R.id.annotation_draw);
        drag(annotations, 40, 200, 200, 230);
        picture(pager, "pen-colour-again");
        tap(pager, R.id.page_annotation_done);
        String drawn = new String(Files.readAllBytes(Paths.get(
                ((BinderPage) pageFragment(pager).getPage()).getVectorPath())), StandardCharsets.UTF_8);
        int blue = ((ColorButton) pager.findViewById(R.id.page_detail_color_4)).getFilledColor();
        Matcher pens = Pattern.compile("data-style=\"Points\"[^>]*data-color=\"(-?\\d+)\"").matcher(drawn);
        assertTrue(drawn, pens.find() && pens.find());
        assertEquals(drawn, blue, Integer.parseInt(pens.group(1)));
    }

    /**
     * The viewer's bubble screens hand their bubble back to the page that opened the first of
     * them, as the device does for a result forwarded from one screen to the next.
     */
    private static void placeBubble(Activity pager, AnnotationView annotations, float x, float y, int kind,
                                    int field, String words, String name) throws Exception {
        touch(annotations, x, y);
        ShadowActivity.IntentForResult asked = shadowOf(pager).getNextStartedActivityForResult();
        Activity kinds = StartHost.followStarted();
        picture(kinds, "bubbles");
        kinds.findViewById(kind).performClick();
        idle();
        Activity editor = StartHost.followStarted();
        ((EditText) editor.findViewById(field)).setText(words);
        picture(editor, name);
        tap(editor, R.id.btn_right_text);
        shadowOf(pager).callOnActivityResult(asked.requestCode, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    @Test
    public void aSpeechBubbleAndATextTagArePlaced() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_draw);
        // Bubbles join the tool set first (they are not among the tools a page starts with).
        addTool(pager, R.string.Speech_Bubbles);
        tap(pager, R.id.page_annotation_done);
        showPanels(pager);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_bubble);

        AnnotationView annotations = find(currentPage((ViewPager) pager.findViewById(R.id.pager)), AnnotationView.class, View::isShown);
        placeBubble(pager, annotations, 60, 60, R.id.imgb_bubble2, R.id.edt_bubble_text, "Check this", "bubble");
        placeBubble(pager, annotations, 200, 140, R.id.imgb_good_tag_text, R.id.edt_tag_text, "Approved", "tag");
        picture(pager, "bubbles-placed");
        assertEquals(2, annotations.getShapes().size());
        assertEquals("Check this", annotations.getShapes().get(0).getBubble().mTextString);
        assertTrue(annotations.getShapes().get(0).getBubble().mIsBubble);
        assertEquals("Approved", annotations.getShapes().get(1).getBubble().mTextString);
        assertFalse(annotations.getShapes().get(1).getBubble().mIsBubble);
    }

    /** The editor of a tag of this kind, opened from the page's bubble tool. */
    private static Activity openTagEditor(int kind) throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_draw);
        addTool(pager, R.string.Speech_Bubbles);
        tap(pager, R.id.page_annotation_done);
        showPanels(pager);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_bubble);
        touch(find(currentPage((ViewPager) pager.findViewById(R.id.pager)), AnnotationView.class, View::isShown), 200, 140);
        StartHost.followStarted().findViewById(kind).performClick();
        idle();
        return StartHost.followStarted();
    }

    /** A text tag put on the right: the right side button shows chosen, and the tag is saved on the right. */
    @Test
    public void aTextTagIsPutOnTheSideChosen() throws Exception {
        Activity editor = openTagEditor(R.id.imgb_good_tag_text);
        tap(editor, R.id.btn_right);
        assertTrue(editor.findViewById(R.id.btn_right).isSelected());
        assertFalse(editor.findViewById(R.id.btn_left).isSelected());
        ((EditText) editor.findViewById(R.id.edt_tag_text)).setText("Approved");
        tap(editor, R.id.btn_right_text);
        BubbleTagData tag = shadowOf(editor).getResultIntent().getParcelableExtra("BubbleTagData");
        assertTrue(tag.mIsFlip);
    }

    /** A text tag saved at once: the editor goes, and the keyboard it was about to ask for is not asked. */
    @Test
    public void aTextTagSavedAtOnceClosesCleanly() throws Exception {
        Activity editor = openTagEditor(R.id.imgb_good_tag_text);
        ((EditText) editor.findViewById(R.id.edt_tag_text)).setText("Approved");
        tap(editor, R.id.btn_right_text);
        StartHost.closeStarted();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.isDestroyed());
    }

    /** A voice tag recorded, deleted and recorded anew within a second: its timer counts a second a second. */
    @Test
    public void aVoiceTagRecordedAnewCountsItsSeconds() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO);
        Activity editor = openTagEditor(R.id.imgb_good_tag_voice);
        tap(editor, R.id.btn_start_rec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(editor, R.id.btn_stop_rec);
        tap(editor, R.id.btn_delete_rec);
        tap(editor, R.id.btn_start_rec);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", ((TextView) editor.findViewById(R.id.tv_rec_time)).getText().toString());
    }

    /** A text in another font: the toolbar's font button, a font picked from its list; the text is saved in it. */
    @Test
    public void aTextTakesTheFontPicked() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_text);
        View page = currentPage((ViewPager) pager.findViewById(R.id.pager));
        AnnotationView annotations = find(page, AnnotationView.class, View::isShown);
        touch(annotations, 60, 60);
        PopupWindow toolbar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) toolbar.getContentView()).getChildAt(0).performClick();
        PopupWindow fonts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotEquals(toolbar, fonts);
        picture(pager, fonts, "fonts");
        tapRow(find(fonts.getContentView(), ListView.class, View::isShown), 1);
        find(page, EditText.class, View::isShown).setText("Hello");
        tap(pager, R.id.page_annotation_done);
        String drawn = new String(Files.readAllBytes(Paths.get(
                ((BinderPage) pageFragment(pager).getPage()).getVectorPath())), StandardCharsets.UTF_8);
        assertTrue(drawn, drawn.contains("data-font=\"serif\""));
    }

    /**
     * A text: a tap, the words typed; the next tap, for another text, leaves the first where it was begun,
     * and the next made bold on the toolbar leaves the first as it was.
     */
    @Test
    public void aTextStaysWhereItWasTapped() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_text);
        View page = currentPage((ViewPager) pager.findViewById(R.id.pager));
        AnnotationView annotations = find(page, AnnotationView.class, View::isShown);
        touch(annotations, 60, 60);
        find(page, EditText.class, View::isShown).setText("Hello");
        touch(annotations, 250, 300);
        picture(pager, "text");
        PopupWindow toolbar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) toolbar.getContentView()).getChildAt(1).performClick();
        find(page, EditText.class, View::isShown).setText("World");
        tap(pager, R.id.page_annotation_done);
        String drawn = new String(Files.readAllBytes(Paths.get(
                ((BinderPage) pageFragment(pager).getPage()).getVectorPath())), StandardCharsets.UTF_8);
        Matcher at = Pattern.compile("points=\"([\\d.]+),([\\d.]+)\"[^>]*data-text=\"Hello\"").matcher(drawn);
        assertTrue(drawn, at.find());
        assertEquals(Float.parseFloat(at.group(1)), Float.parseFloat(at.group(2)), 1f);
        assertTrue(drawn, drawn.matches("(?s).*data-text=\"Hello\"[^>]*data-bold=\"false\".*"));
        assertTrue(drawn, drawn.matches("(?s).*data-text=\"World\"[^>]*data-bold=\"true\".*"));
    }

    /** A text put down, chosen with the select tool, Edit: the editor opens holding its words, below the annotation bar. */
    @Test
    public void aTextOpensWithItsWordsToEdit() throws Exception {
        Activity pager = openPage(filesTab(), "report.png", 0xFF3366CC);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_draw);
        addTool(pager, R.string.Select_Tool);
        tap(pager, R.id.page_annotation_done);
        showPanels(pager);
        tap(pager, R.id.page_annotation);
        tap(pager, R.id.annotation_text);
        View page = currentPage((ViewPager) pager.findViewById(R.id.pager));
        AnnotationView annotations = find(page, AnnotationView.class, View::isShown);
        touch(annotations, 60, 60);
        find(page, EditText.class, View::isShown).setText("Hello");
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), TextView.class,
                v -> pager.getString(R.string.Done).contentEquals(v.getText())).performClick();
        tap(pager, R.id.page_detail_selected_tool);
        tap(pager, R.id.annotation_selecttool);
        touch(annotations, 64, 66);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnEdit).performClick();
        assertEquals("Hello", find(page, EditText.class, View::isShown).getText().toString());
        assertTrue(find(page, EditText.class, View::isShown).getTop() >= ((View) pager.findViewById(R.id.page_annotation_done).getParent()).getBottom());
    }

    /**
     * A position comment's pin, placed (a tap, dragged down, "Look here", send), is dragged down
     * again in the viewer opened anew: the comment keeps each new place and shows at the last.
     */
    @Test
    public void aPositionCommentsPinIsDraggedToANewPlace() throws Exception {
        Activity binder = filesTab();
        Activity pager = FilesSteps.openFile(binder, "report.png", 0xFF3366CC);
        View shown = currentPage((ViewPager) pager.findViewById(R.id.pager));
        touch(shown, 160, 200);
        // The new pin is moved before its text is sent (the page is 800 wide, shown 320 wide, from y 115).
        drag(shown, 160, 200, 160, 250);
        EditText comment = pager.findViewById(R.id.et_input_position);
        comment.setText("Look here");
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        BinderPage page = (BinderPage) pageFragment(pager).getPage();
        BinderPositionComment pin = StandInBinders.children("position_comment", page.getObjectId(), page.getId(), BinderPositionComment.class).get(0);
        assertEquals(337, pin.getY(), 1);
        pager.onBackPressed();
        idle();
        pager = reopen(binder, "report.png");
        drag(currentPage((ViewPager) pager.findViewById(R.id.pager)), 160, 250, 160, 300);
        idle();
        pin = StandInBinders.children("position_comment", page.getObjectId(), page.getId(), BinderPositionComment.class).get(0);
        assertEquals(400, pin.getX());
        assertEquals(462, pin.getY(), 1);
        pager.onBackPressed();
        idle();
        picture(reopen(binder, "report.png"), "pin-dragged");
    }

    /** The file's row tapped again: a new viewer. */
    private static Activity reopen(Activity binder, String name) throws Exception {
        row(binder, name).performClick();
        idle();
        Activity pager = StartHost.followStarted();
        idle(5);
        return pager;
    }

    /** The note editor's Done, as its page hands the words it holds to the app. */
    private static void saveNote(Activity editor, String html) throws Exception {
        tap(editor, R.id.btn_right_text);
        Object page = shadowOf((WebView) editor.findViewById(R.id.cw_wv_editor)).getJavascriptInterface("HtmlEditor");
        Method save = page.getClass().getDeclaredMethod("saveHtml", String.class);
        save.setAccessible(true);
        save.invoke(page, html);
        idle(5);
    }

    /** A note opened in the viewer, its pencil, new words, Done: the viewer shows the note as saved. */
    @Test
    public void aNoteIsEditedFromTheViewer() throws Exception {
        Activity binder = filesTab();
        FilesSteps.add(binder, binder.getString(R.string.Note));
        saveNote(StartHost.followStarted(), "<p>Agenda for Monday</p>");
        row(binder, "Agenda for Monday").performClick();
        idle();
        Activity pager = StartHost.followStarted();
        tap(pager, R.id.page_annotation);
        Activity editor = StartHost.followStarted();
        picture(editor, "note-edit");
        saveNote(editor, "<p>Agenda for Tuesday</p>");
        returnTo(pager, editor);
        assertTrue(shownNote(pager).contains("Agenda for Tuesday"));
        // The words made bold, nothing else changed, is an edit too.
        tap(pager, R.id.page_annotation);
        editor = StartHost.followStarted();
        saveNote(editor, "<p><b>Agenda for Tuesday</b></p>");
        returnTo(pager, editor);
        assertTrue(shownNote(pager).contains("<b>Agenda for Tuesday</b>"));
    }

    private static String shownNote(Activity pager) throws Exception {
        WebView note = find(pager.getWindow().getDecorView(), WebView.class, View::isShown);
        return new String(Files.readAllBytes(Paths.get(Uri.parse(shadowOf(note).getLastLoadedUrl()).getPath())),
                StandardCharsets.UTF_8);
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
