/*
 * Shows one page, or a file with no page, in the container the page factory makes for its type.
 * When that container is an image page, the fragment also drives its annotation view for the
 * viewer: tools, text, pictures, bubbles, selection, sign fields and saving. For a BinderPage it
 * subscribes through a page profile interactor to the page's elements and position comments, keeps
 * them in maps by id, and reloads or redraws the image page as they change. Shape changes set a
 * dirty flag and bump a counter. A save writes the vector to a temporary SVG file and uploads it,
 * and clears the flag only when no change came in meanwhile. The undo history and the sign stage
 * are held by process-wide singletons that pages take over in turn.
 */
package com.belrazo.binder.ui.page;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.page.image.AnnotationShape;
import com.belrazo.binder.ui.page.image.AnnotationView;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the page pager. It shows the page in the container its type needs, and carries out
 * the annotating and signing the page viewer asks for on its image page: tools, colours, text,
 * pictures, bubbles, selection, sign fields, undo and redo, and saving.
 */
public class PageFragment extends Fragment implements PageElementsDataProvider,
        PageProfileInteractor.OnBinderPageCallback, AnnotationView.OnShapesChangedListener {
    private static final String TAG = "PageFragment";
    /**
     * The argument keys let getPage rebuild a bare page or file from its ids when the fragment is
     * recreated without the entity that newInstance gave it.
     */
    private static final String ARG_OBJECT_ID = "objectId";
    private static final String ARG_ITEM_ID = "itemId";
    private static final String ARG_IS_FILE = "isFile";

    /**
     * Set by newInstance. After the system recreates the fragment it is null until getPage
     * rebuilds it from the arguments.
     */
    private EntityBase page;
    private IPageControl pageControl;
    private BinderPager.OnPageContainerListener containerListener;
    private PageContainer pageContainer;
    private PageProfileInteractor profileInteractor;
    /**
     * Keyed by element id, so a later version of an element replaces the older one. The image page
     * reads these through getPageElements.
     */
    private final Map<String, BinderPageElement> elements = new HashMap<>();
    private final Map<String, BinderPositionComment> positionComments = new HashMap<>();
    /**
     * dirty means shapes changed since the last completed save. changeCount lets a save tell
     * whether more changes came in while its upload ran.
     */
    private boolean dirty;
    private int changeCount;
    /**
     * Made only for an image page; null otherwise, which turns the text methods into no-ops.
     */
    private EditText textEditor;
    /**
     * The text or sign field shape that the editor is changing; null means the typed text goes on
     * the page as new text.
     */
    private AnnotationShape editingText;
    /**
     * The bubble that the next saved bubble replaces; null means the next one is added as new.
     */
    private AnnotationShape editingBubble;
    /**
     * Kept here as well as passed on, because the container may be made only after these are set.
     */
    private boolean positionCommentEnabled;
    private PositionCommentLayer.PositionCommentDragListener positionCommentDragListener;

    /**
     * page must not be null. Only its two ids and whether it is a file go into the arguments.
     */
    public static PageFragment newInstance(EntityBase page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OBJECT_ID, page.getObjectId());
        args.putString(ARG_ITEM_ID, page.getId());
        args.putBoolean(ARG_IS_FILE, page instanceof BinderFile);
        fragment.setArguments(args);
        fragment.page = page;
        return fragment;
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        // Before the view exists, onCreateView hands the stored control to the container it makes.
        if (pageContainer != null) {
            pageContainer.setPageControl(pageControl);
        }
    }

    public void setOnPageContainerListener(BinderPager.OnPageContainerListener listener) {
        this.containerListener = listener;
        if (pageContainer != null) {
            pageContainer.setOnPageContainerListener(listener);
        }
    }

    public EntityBase getPage() {
        if (page == null && getArguments() != null) {
            Bundle args = getArguments();
            // The rebuilt entity is made from the two ids alone.
            page = args.getBoolean(ARG_IS_FILE)
                    ? new BinderFile(args.getString(ARG_OBJECT_ID), args.getString(ARG_ITEM_ID))
                    : new BinderPage(args.getString(ARG_OBJECT_ID), args.getString(ARG_ITEM_ID));
        }
        return page;
    }

    /**
     * Where the page stands on the screen, as View.getLocationOnScreen gives it.
     */
    public void getLocationOnScreen(int[] location) {
        // location needs at least two slots; with no view it is set to 0, 0.
        View view = getView();
        if (view != null) {
            view.getLocationOnScreen(location);
        } else {
            location[0] = 0;
            location[1] = 0;
        }
    }

    public PageContainer getPageContainer() {
        return pageContainer;
    }

    private ImagePageContainer imagePage() {
        // Null for web and file pages, so every annotating call below does nothing on them.
        return pageContainer instanceof ImagePageContainer ? (ImagePageContainer) pageContainer : null;
    }

    private AnnotationView annotations() {
        ImagePageContainer image = imagePage();
        return image != null ? image.getAnnotationView() : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        EntityBase entity = getPage();
        // A BinderFile has no page type; PAGE_TYPE_NONE makes the default factory show it as a
        // file card.
        int type = entity instanceof BinderPage ? ((BinderPage) entity).getType()
                : BasePageContainerFactory.PAGE_TYPE_NONE;
        FrameLayout root = new FrameLayout(requireContext());
        // The factory may have been replaced through PageContainerProvider; a null result falls
        // back to a file card.
        pageContainer = PageContainerProvider.getPageContainerFactory().create(requireContext(), type);
        if (pageContainer == null) {
            pageContainer = new UnknownFilePage(requireContext());
        }
        // PageContainer.getPage reads the entity from the tag, so it is set before anything uses
        // the container.
        pageContainer.setTag(entity);
        pageContainer.setPageControl(pageControl);
        pageContainer.setOnPageContainerListener(containerListener);
        // Passes the saved state to containers that hold a view with a lifecycle of its own.
        pageContainer.onCreate(savedInstanceState);
        root.addView(pageContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImagePageContainer image = imagePage();
        if (image != null) {
            image.setElementsProvider(this);
            image.getAnnotationView().setOnShapesChangedListener(this);
            // Applies the values set before the view existed.
            image.setPositionCommentEnable(positionCommentEnabled);
            image.setPositionCommentDragListener(positionCommentDragListener);
            // The text editor lies over the page and stays hidden until text is asked for. Its
            // background is white at alpha 0xcc (204 of 255).
            textEditor = new EditText(requireContext());
            textEditor.setVisibility(View.GONE);
            textEditor.setBackgroundColor(Color.argb(0xcc, 0xff, 0xff, 0xff));
            root.addView(textEditor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
        // Subscribes only once the container exists, so the first elements that arrive can reload
        // it.
        subscribe();
        return root;
    }

    /**
     * Hears the page's elements and position comments as the server sends them.
     */
    private void subscribe() {
        // A file with no page has no elements or comments to hear.
        if (!(getPage() instanceof BinderPage)) {
            return;
        }
        profileInteractor = new PageProfileInteractorImpl();
        // This fragment is the interactor's callback for page updates, deletion, vector changes,
        // elements and comments.
        profileInteractor.init((BinderPage) getPage(), this);
        profileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> list) {
                putElements(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements: errorCode={}, message={}", errorCode, message);
            }
        });
        profileInteractor.subscribePositionComments(new Interactor.Callback<List<BinderPositionComment>>() {
            @Override
            public void onCompleted(List<BinderPositionComment> list) {
                onPositionCommentsCreated(list);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribePositionComments: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void putElements(List<BinderPageElement> list) {
        // A null list only reloads. Otherwise elements are merged by id, replacing older versions.
        if (list != null) {
            for (BinderPageElement e : list) {
                elements.put(e.getId(), e);
            }
        }
        if (imagePage() != null) {
            // The reload makes the image page read the elements again through getPageElements.
            imagePage().reload();
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage binderPage) {
        // A copy, in the map's unspecified order, so the caller cannot change the map.
        return new ArrayList<>(elements.values());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageContainer != null) {
            pageContainer.onResume();
        }
    }

    @Override
    public void onPause() {
        // The container pauses before the fragment does, the reverse of the order in onResume.
        if (pageContainer != null) {
            pageContainer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Only the shown page may own the listener; a neighbour torn down must not clear it.
        if (isMenuVisible()) {
            UndoRedoManager.getInstance().setOnStateChangedListener(null);
        }
        if (profileInteractor != null) {
            // Ends the subscriptions. With the interactor null, a later saveAnnotations reports
            // completion without storing anything.
            profileInteractor.cleanup();
            profileInteractor = null;
        }
        if (pageContainer != null) {
            pageContainer.onDestroy();
        }
        super.onDestroyView();
    }

    // ---- annotating

    private final UndoRedoManager.OnStateChangedListener undoListener = (canUndo, canRedo) -> {
        // Mirrors the shared undo history into this page's undo and redo buttons; without a page
        // control nothing is shown.
        if (pageControl != null) {
            pageControl.setUndoEnabled(canUndo);
            pageControl.setRedoEnabled(canRedo);
        }
    };

    /**
     * Touches now draw with the current tool; undo and redo start afresh for this page.
     */
    public void startEdit() {
        AnnotationView view = annotations();
        // Web and file pages cannot be annotated, so they only log.
        if (view == null) {
            Log.w(TAG, "startEdit: the page cannot be annotated");
            return;
        }
        // This page's listener first: the history's clearing must not reach a page closed before.
        UndoRedoManager.getInstance().setOnStateChangedListener(undoListener);
        UndoRedoManager.getInstance().clear();
        view.setEditing(true);
    }

    /**
     * Ends annotating; with save, what was drawn is stored with the page.
     */
    public void doneEdit(boolean save) {
        // Text still being typed is committed first, so it is part of what gets saved.
        doneEditText();
        AnnotationView view = annotations();
        if (view == null) {
            return;
        }
        // The selection is dropped before editing ends.
        view.clearSelection();
        view.setEditing(false);
        if (save) {
            // Saved without a callback; a failure shows through the page control.
            saveAnnotations(null);
        }
        // The history is cleared whether or not the page was saved, so nothing drawn before this
        // can be undone afterwards.
        UndoRedoManager.getInstance().clear();
    }

    @Override
    public void onShapesChanged() {
        dirty = true;
        changeCount++;
    }

    @Override
    public void onTextInputRequested() {
        // Text still being typed is committed first; the editor then opens blank for a new text.
        doneEditText();
        editingText = null;
        openTextEditor(null);
    }

    /**
     * Stores the page's annotations (its vector) when they changed.
     */
    private void saveAnnotations(final Interactor.Callback<Void> callback) {
        ImagePageContainer image = imagePage();
        // Nothing to store: the callback still completes, so callers chained on it can go on.
        if (image == null || !dirty || profileInteractor == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        // The SDK takes the vector as a file, as the web-note editor hands it.
        File vector;
        try {
            // A new temporary file in the cache directory for each save.
            vector = File.createTempFile("vector", ".svg", requireContext().getCacheDir());
            FileUtils.writeStringToFile(vector, image.getVectorSvg(), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "saveAnnotations", e);
            if (callback != null) {
                // A local write failure has no server error code, so 0 is passed.
                callback.onError(0, e.getMessage());
            }
            return;
        }
        // Example: the upload starts at changeCount 3 and the user draws once more (4). When it
        // completes, 4 differs from 3, so dirty stays true and the next save stores again.
        final int savedCount = changeCount;
        profileInteractor.updateVector(vector.getPath(), false, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (changeCount == savedCount) {
                    dirty = false;
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // dirty stays true, so a later save tries again.
                Log.e(TAG, "updateVector: errorCode={}, message={}", errorCode, message);
                if (pageControl != null) {
                    pageControl.showGenericError();
                }
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    public void setAnnotationTool(ShapeDrawStyle style) {
        AnnotationView view = annotations();
        // A null style is ignored. The page control is told so its tool picker matches the tool in
        // use.
        if (view != null && style != null) {
            view.setTool(style);
            if (pageControl != null) {
                pageControl.setShapeDrawTool(style);
            }
        }
    }

    public ShapeDrawStyle getCurrentAnnotationTool() {
        AnnotationView view = annotations();
        // Null while not editing, even if a tool was set.
        return view != null && view.isEditing() ? view.getTool() : null;
    }

    public void setColor(int color) {
        AnnotationView view = annotations();
        if (view != null) {
            view.setColor(color);
        }
    }

    public void setStrokeWidth(int width) {
        AnnotationView view = annotations();
        if (view != null) {
            view.setStrokeWidth(width);
        }
    }

    public void setTextTagData(TextTagData data) {
        AnnotationView view = annotations();
        if (view != null && data != null) {
            // The style goes to the annotation view for new text. An open editor also takes the
            // font, colour and size.
            view.setTextStyle(data);
            if (textEditor != null && textEditor.getVisibility() == View.VISIBLE) {
                textEditor.setTypeface(data.getTypeface());
                // The font colour may be unset; then the editor keeps its colour.
                if (data.mFontColor != null) {
                    textEditor.setTextColor(data.mFontColor);
                }
                textEditor.setTextSize(data.mFontSize);
                openTextEditor(editingText != null ? editingText.getId() : null);
            }
        }
    }

    private void openTextEditor(String shapeId) {
        if (textEditor == null) {
            return;
        }
        // An editor already open keeps what is typed in it.
        if (textEditor.getVisibility() != View.VISIBLE) {
            // An existing text or field (editingText, whose id is given) opens holding its words.
            if (shapeId != null) {
                // A shape id is passed only after editingText was set to that shape, as
                // editSelectedElement does.
                textEditor.setText(editingText.getText());
            }
            textEditor.setVisibility(View.VISIBLE);
            textEditor.requestFocus();
        }
    }

    /**
     * Puts the typed text on the page (or into the text being edited) and closes the editor.
     */
    public void doneEditText() {
        // Nothing to commit when there is no editor or it is closed.
        if (textEditor == null || textEditor.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = textEditor.getText().toString();
        AnnotationView view = annotations();
        // Empty text changes nothing on the page, but the editor still closes.
        if (view != null && !TextUtils.isEmpty(text)) {
            if (editingText != null) {
                if (editingText.getStyle() == ShapeDrawStyle.Sign) {
                    // A sign field takes the typed words with no image path; other texts have
                    // their words replaced.
                    view.fillField(editingText, null, text);
                } else {
                    view.setText(editingText, text);
                }
            } else {
                view.addText(text);
            }
        }
        editingText = null;
        textEditor.setText("");
        textEditor.setVisibility(View.GONE);
        if (pageControl != null) {
            pageControl.hideTextStyleSelectView();
        }
    }

    public boolean isElementSelected() {
        AnnotationView view = annotations();
        return view != null && view.getSelected() != null;
    }

    /**
     * Whether the page holds changes (a field filled in, a shape drawn) not stored yet.
     */
    public boolean hasUnsavedChanges() {
        // True from the first shape change until a save completes with no newer change.
        return dirty;
    }

    public boolean selectElementById(String id) {
        AnnotationView view = annotations();
        return view != null && view.selectById(id);
    }

    public void doneSelectedElement() {
        doneSelectedElement(null);
    }

    /**
     * Lets go of the selected element and stores the change.
     */
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        // Typed text is committed before the selection is dropped and the page saved. The callback
        // completes even when there was nothing to save.
        doneEditText();
        AnnotationView view = annotations();
        if (view != null) {
            view.clearSelection();
        }
        saveAnnotations(callback);
    }

    public void deleteSelectedElement() {
        AnnotationView view = annotations();
        if (view != null) {
            view.deleteSelected();
        }
    }

    public void bringSelectedElementToFront() {
        AnnotationView view = annotations();
        if (view != null) {
            view.bringSelectedToFront();
        }
    }

    /**
     * Edits the selected text in the editor, or the selected bubble in the bubble editor.
     */
    public void editSelectedElement() {
        AnnotationView view = annotations();
        AnnotationShape selected = view != null ? view.getSelected() : null;
        if (selected == null) {
            return;
        }
        // Texts and sign fields open in the text editor holding their words. Bubbles go to the
        // page control, and onAudioBubbleSaved later replaces them. Other shapes are not edited
        // this way.
        switch (selected.getStyle()) {
            case Text:
            case Sign:
                editingText = selected;
                openTextEditor(selected.getId());
                break;
            case AudioBubble:
            case VoiceTag:
                editingBubble = selected;
                if (pageControl != null) {
                    pageControl.editAudioBubble(bubbleOf(selected));
                }
                break;
            default:
                break;
        }
    }

    private static BubbleTagData bubbleOf(AnnotationShape shape) {
        return shape.getBubble();
    }

    /**
     * A picture the user picked goes on the page.
     */
    public void addImage(String imagePath) {
        AnnotationView view = annotations();
        if (view == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        // The picture keeps its width-to-height ratio from the file's bounds.
        view.addPicture(imagePath, ShapeDrawStyle.Image, aspect(imagePath));
    }

    private static float aspect(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the image size, not its pixels. Example: 1200 x 800 gives 1.5. A file that
        // cannot be read (height 0) gives 1.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outHeight > 0 ? (float) o.outWidth / o.outHeight : 1f;
    }

    /**
     * The user drew (or changed) the signature: it fills the sign field waiting for it, or goes
     * on the page as a picture.
     */
    public void onSignatureSaved(String path) {
        AnnotationView view = annotations();
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        AnnotationShape waiting = view.getSelected();
        // A selected sign field takes the signature image; otherwise the signature goes on the
        // page as a picture.
        if (waiting != null && waiting.getStyle() == ShapeDrawStyle.Sign) {
            view.fillField(waiting, path, null);
        } else {
            view.addPicture(path, ShapeDrawStyle.Signature, aspect(path));
        }
    }

    public void onAudioBubbleSaved(BubbleTagData data) {
        AnnotationView view = annotations();
        if (view == null || data == null) {
            return;
        }
        // After a replace, editingBubble is cleared, so the next saved bubble is added as new.
        if (editingBubble != null) {
            view.replaceBubble(editingBubble, data);
            editingBubble = null;
        } else {
            view.addBubble(data);
        }
    }

    public void resetSuppMatrix() {
        if (imagePage() != null) {
            // Undoes any zoom or pan of the image page.
            imagePage().resetZoom();
        }
    }

    public void invalidateSvgLayer() {
        AnnotationView view = annotations();
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Rotating would lose what is being drawn or signed.
     */
    public boolean isRotationLocked() {
        AnnotationView view = annotations();
        // Locked while drawing, during any sign stage, or while the text editor is open.
        return (view != null && view.isEditing())
                || AnnotationDataMgr.getInstance().getSignStage() != AnnotationDataMgr.SIGN_STAGE_NONE
                || (textEditor != null && textEditor.getVisibility() == View.VISIBLE);
    }

    /**
     * The file of this page changed (e.g. its pages were rotated): show it again.
     */
    public void notifyFileUpdated(BinderFile file) {
        EntityBase entity = getPage();
        // The file is a BinderPage's file, or the BinderFile shown itself. The page reloads only
        // when the ids match and it is an image page.
        BinderFile mine = entity instanceof BinderPage ? ((BinderPage) entity).getFile()
                : entity instanceof BinderFile ? (BinderFile) entity : null;
        if (mine != null && file != null && TextUtils.equals(mine.getId(), file.getId())
                && imagePage() != null) {
            imagePage().reload();
        }
    }

    public void setPositionCommentEnable(boolean enabled) {
        // Stored for a view made later, and passed on to the current one.
        positionCommentEnabled = enabled;
        if (imagePage() != null) {
            imagePage().setPositionCommentEnable(enabled);
        }
    }

    /**
     * Kept for the page's view too, which the pager may make only after the page is selected.
     */
    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        positionCommentDragListener = listener;
        if (imagePage() != null) {
            imagePage().setPositionCommentDragListener(listener);
        }
    }

    // ---- signing

    /**
     * The creator places sign fields on the page for the chosen signee.
     */
    public void startAssignFields() {
        // The sign stage is process-wide. This page takes the undo listener but, unlike startEdit,
        // keeps the history.
        AnnotationDataMgr.getInstance().setSignStage(AnnotationDataMgr.SIGN_STAGE_ASSIGN);
        UndoRedoManager.getInstance().setOnStateChangedListener(undoListener);
        // A redraw, so the page shows the new stage.
        invalidateSvgLayer();
    }

    public void addSignField(int fieldId) {
        AnnotationView view = annotations();
        if (view != null) {
            view.addSignField(fieldId);
        }
    }

    public void doneAssignFields() {
        AnnotationView view = annotations();
        if (view != null) {
            view.clearSelection();
        }
        // The placed fields are stored with the page's vector.
        saveAnnotations(null);
    }

    /**
     * The current signee fills in their fields: of the whole file, or of this page only.
     */
    public void startSign(boolean pageOnly) {
        // SIGN_PAGE limits signing to this page; SIGN covers the whole file.
        AnnotationDataMgr.getInstance().setSignStage(pageOnly
                ? AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE : AnnotationDataMgr.SIGN_STAGE_SIGN);
        UndoRedoManager.getInstance().setOnStateChangedListener(undoListener);
        invalidateSvgLayer();
    }

    /**
     * The sign file was only looked at before signing: leave that view.
     */
    public void donePreviewBeforeSign() {
        AnnotationView view = annotations();
        if (view != null) {
            view.clearSelection();
        }
        // Only the preview stage is ended; any other stage is left as it was.
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
            AnnotationDataMgr.getInstance().setSignStage(AnnotationDataMgr.SIGN_STAGE_NONE);
        }
        invalidateSvgLayer();
    }

    /**
     * The sign field (or element) selected on this page, to go on from it to the next or previous
     * one; null when none is.
     */
    public String getCurrentElementId() {
        AnnotationView view = annotations();
        // The id of the selected shape, whatever its kind.
        return view != null && view.getSelected() != null ? view.getSelected().getId() : null;
    }

    public void showOriginalImage() {
        if (imagePage() != null) {
            imagePage().showOriginal();
        }
    }

    public void doneSign() {
        // Typed text goes into its field before the page is saved.
        doneEditText();
        saveAnnotations(null);
    }

    // ---- page callbacks

    @Override
    public void onPageUpdated() {
        // An image page reloads its image, a web page its note; a file card has nothing to reload.
        if (imagePage() != null) {
            imagePage().reload();
        } else if (pageContainer instanceof WebPageContainer) {
            // A note edited from the viewer shows as saved.
            ((WebPageContainer) pageContainer).reload();
        }
    }

    @Override
    public void onPageDeleted() {
        // The page control is told its set of pages no longer holds.
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void onPageVectorUpdated() {
        // Skipped while local changes are unsaved.
        if (imagePage() != null && !dirty) {
            imagePage().reload();
        }
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> list) {
        putElements(list);
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> list) {
        putElements(list);
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> list) {
        // Removed by id; a null list only reloads.
        if (list != null) {
            for (BinderPageElement e : list) {
                elements.remove(e.getId());
            }
        }
        if (imagePage() != null) {
            imagePage().reload();
        }
    }

    private void showComments() {
        if (imagePage() != null) {
            // The whole current set is passed each time, as a copy.
            imagePage().setPositionComments(new ArrayList<>(positionComments.values()));
        }
    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> list) {
        if (list != null) {
            for (BinderPositionComment c : list) {
                positionComments.put(c.getId(), c);
            }
        }
        showComments();
    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> list) {
        // Updates merge like creations, replacing comments of the same id.
        onPositionCommentsCreated(list);
    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> list) {
        if (list != null) {
            for (BinderPositionComment c : list) {
                positionComments.remove(c.getId());
            }
        }
        showComments();
    }

    /**
     * Page comments and activities are shown by the comments view, not on the page.
     */
    @Override
    public void onPageCommentsCreated(List<BinderFeed> list) {
    }

    /**
     * Nothing to show on the page.
     */
    @Override
    public void onPageCommentsUpdated(List<BinderFeed> list) {
    }

    /**
     * Nothing to show on the page.
     */
    @Override
    public void onPageCommentsDeleted(List<BinderFeed> list) {
    }

    /**
     * Nothing to show on the page.
     */
    @Override
    public void onPageActivitiesCreated(List<BinderFeed> list) {
    }

    /**
     * Nothing to show on the page.
     */
    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> list) {
    }

    /**
     * Nothing to show on the page.
     */
    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> list) {
    }
}
