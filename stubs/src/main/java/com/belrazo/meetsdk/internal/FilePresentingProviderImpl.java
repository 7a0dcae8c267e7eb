/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The pages a meet
 * presents: each share adds page records to the meet (under the meet's binder) and makes the
 * first new one the presented page; every view's listener hears of the switch.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.BitmapFactory;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FilePresentingProviderImpl implements MxFilePresentingProvider {
    /** Page types as the program reads them. */
    static final int TYPE_WHITEBOARD = 0;
    static final int TYPE_IMAGE = 10;
    static final int TYPE_WEB_NOTE = 20;
    static final int TYPE_VIDEO = 30;
    static final int TYPE_DOCUMENT = 50;
    static final int TYPE_URL = 60;
    static final int TYPE_LOCATION = 90;

    private final MxSessionCoreImpl session;
    private final OnFilePresentingEventListener listener;
    private OnInternalFilePresentingEventListener internalListener;
    private final ToolProviderImpl tools = new ToolProviderImpl();

    FilePresentingProviderImpl(MxSessionCoreImpl session, OnFilePresentingEventListener listener) {
        this.session = session;
        this.listener = listener;
    }

    void notifyStopped() {
        if (listener != null) {
            listener.onFilePresentingStopped(this);
        }
    }

    void notifyPageSwitched() {
        tools.clear();
        if (internalListener != null) {
            internalListener.onSharingPageSwitched();
        }
        SharingPageFragment.refreshAll();
    }

    @Override
    public AnnotationToolProvider getToolProvider() {
        return tools;
    }

    @Override
    public void setOnIFilePresentingEventListener(OnInternalFilePresentingEventListener l) {
        internalListener = l;
    }

    @Override
    public Fragment createFilePresentingFragment() {
        return new SharingPageFragment();
    }

    private BinderPage newPage(int type, String name, String backgroundPath, String url, long width, long height) {
        MxMeet meet = session.meet();
        String binderId = meet.binder != null && meet.binder.getObjectId() != null ? meet.binder.getObjectId() : meet.sessionId;
        BinderPage page = new BinderPage(binderId, StandInServer.newId());
        Map<String, Object> r = StandInServer.get().record(page.getObjectId(), page.getId());
        long now = System.currentTimeMillis();
        r.put("kind", "page");
        r.put("parent", binderId);
        r.put("binder_id", binderId);
        r.put("type", type);
        r.put("name", name == null ? "" : name);
        r.put("background_path", backgroundPath);
        r.put("thumbnail_path", backgroundPath);
        r.put("url", url);
        r.put("width", width);
        r.put("height", height);
        r.put("creator", session.getMyself());
        r.put("created_time", now);
        r.put("updated_time", now);
        return page;
    }

    /** Adds the pages to the meet and presents the first of them. */
    private void present(List<? extends EntityBase> added, ApiCallback<Void> callback) {
        MxMeet meet = session.meet();
        if (meet.ended || !meet.views.contains(session)) {
            session.fail(callback, 274);
            return;
        }
        if (added.isEmpty()) {
            session.fail(callback, StandInServer.ERR_BAD_REQUEST);
            return;
        }
        int first = meet.pages.size();
        meet.pages.addAll(added);
        meet.currentPage = first;
        meet.presenting = true;
        session.notifyPageSwitched();
        session.complete(callback, null);
    }

    private void present(BinderPage page, ApiCallback<Void> callback) {
        List<BinderPage> one = new ArrayList<>();
        one.add(page);
        present(one, callback);
    }

    @Override
    public void deleteCurrentPage(ApiCallback<Boolean> callback) {
        MxMeet meet = session.meet();
        EntityBase current = meet.currentPage();
        if (current == null) {
            session.complete(callback, false);
            return;
        }
        meet.pages.remove(current);
        StandInServer.get().remove(current.getObjectId(), current.getId());
        meet.currentPage = Math.min(meet.currentPage, meet.pages.size() - 1);
        session.notifyPageSwitched();
        session.complete(callback, true);
    }

    @Override
    public void shareExistedFile(ApiCallback<Void> callback) {
        MxMeet meet = session.meet();
        if (meet.pages.isEmpty()) {
            session.fail(callback, StandInServer.ERR_NOT_FOUND);
            return;
        }
        meet.currentPage = meet.pages.size() - 1;
        meet.presenting = true;
        session.notifyPageSwitched();
        session.complete(callback, null);
    }

    @Override
    public void shareWhiteBoard(long width, long height, String pageUUID, ApiCallback<Void> callback) {
        present(newPage(TYPE_WHITEBOARD, "Whiteboard", null, null, width, height), callback);
    }

    @Override
    public void addFile(String filePath, ApiCallback<Void> callback) {
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            session.fail(callback, StandInServer.ERR_NOT_FOUND);
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        boolean image = bounds.outWidth > 0 && bounds.outHeight > 0;
        present(newPage(image ? TYPE_IMAGE : TYPE_DOCUMENT, file.getName(), image ? filePath : null,
                null, Math.max(0, bounds.outWidth), Math.max(0, bounds.outHeight)), callback);
    }

    @Override
    public void shareVideoFile(String videoUrl, String thumbnailUrl, long filmStripWidth, long filmStripHeight,
                               String thumbnailExtension, String mimeType, long length, ApiCallback<Void> callback) {
        String name = videoUrl == null ? "" : new File(videoUrl).getName();
        present(newPage(TYPE_VIDEO, name, thumbnailUrl, videoUrl, filmStripWidth, filmStripHeight), callback);
    }

    @Override
    public void shareBinderFiles(String binderId, List binderFiles, ApiCallback<Void> callback) {
        List<BinderPage> pages = new ArrayList<>();
        if (binderFiles != null) {
            for (Object o : binderFiles) {
                if (!(o instanceof BinderFile)) {
                    continue;
                }
                BinderFile file = (BinderFile) o;
                List<BinderPage> filePages = file.getPages();
                if (filePages != null && !filePages.isEmpty()) {
                    pages.addAll(filePages);
                } else {
                    pages.add(newPage(TYPE_DOCUMENT, file.getName(), null, null, 0, 0));
                }
            }
        }
        present(pages, callback);
    }

    @Override
    public void shareWebNote(String webNoteUrl, String webNoteImageUrl, ApiCallback<Void> callback) {
        present(newPage(TYPE_WEB_NOTE, "Web note", webNoteImageUrl, webNoteUrl, 0, 0), callback);
    }

    @Override
    public void shareUrlFile(String url, String name, ApiCallback<Void> callback) {
        if (url == null || url.isEmpty()) {
            session.fail(callback, StandInServer.ERR_BAD_REQUEST);
            return;
        }
        present(newPage(TYPE_URL, name, null, url, 0, 0), callback);
    }

    @Override
    public void shareGeoLocation(String latitude, String longitude, long width, long height, String url,
                                 Map imageAttributes, ApiCallback<Void> callback) {
        BinderPage page = newPage(TYPE_LOCATION, latitude + "," + longitude, url, null, width, height);
        Map<String, Object> r = StandInServer.get().record(page.getObjectId(), page.getId());
        r.put("latitude", latitude);
        r.put("longitude", longitude);
        if (imageAttributes != null) {
            r.put("page_tags", imageAttributes);
        }
        present(page, callback);
    }

    @Override
    public void shareAgentFiles(DesktopAgent agent, Entry entry, ApiCallback<Void> callback) {
        if (entry == null) {
            session.fail(callback, StandInServer.ERR_BAD_REQUEST);
            return;
        }
        present(newPage(TYPE_DOCUMENT, entry.getName(), entry.getThumbnailPath(), null, 0, 0), callback);
    }

    @Override
    public void quitShare(ApiCallback<Void> callback) {
        // The presenter's quit ends the presenting for the meet; a viewer's only detaches it.
        if (session.isPresenter()) {
            session.endFilePresenting();
        } else {
            session.quitFilePresenting(this);
        }
        session.complete(callback, null);
    }

    @Override
    public void endShare(ApiCallback<Void> callback) {
        if (!session.isHost() && !session.isPresenter()) {
            session.fail(callback, 259);
            return;
        }
        session.endFilePresenting();
        session.complete(callback, null);
    }

    /**
     * The annotation tools of the presented page. Nothing is drawn: added elements (images,
     * signatures, audio bubbles) are kept per page so undo, redo and the selected element work.
     */
    private class ToolProviderImpl implements MxAnnotationToolProvider {
        AnnotationToolType toolType = AnnotationToolType.None;
        MxAnnotationType annotationType = MxAnnotationType.None;
        int penColor;
        float penSize;
        final List<Object[]> elements = new ArrayList<>();
        final List<Object[]> undone = new ArrayList<>();
        Object[] selected;
        OnToolsEventListener toolsListener;

        void clear() {
            elements.clear();
            undone.clear();
            selected = null;
        }

        @Override
        public void setToolType(AnnotationToolType type) {
            toolType = type;
            if (toolsListener != null) {
                toolsListener.onToolTypeChanged(this, type);
            }
        }

        @Override
        public void setPenColor(int color) {
            penColor = color;
        }

        @Override
        public void setPenSize(float size) {
            penSize = size;
        }

        @Override
        public boolean canUndo() {
            return !elements.isEmpty();
        }

        @Override
        public boolean canRedo() {
            return !undone.isEmpty();
        }

        @Override
        public void setOnToolsEventListener(OnToolsEventListener l) {
            toolsListener = l;
        }

        @Override
        public void setAnnotationType(MxAnnotationType type) {
            annotationType = type;
            if (type == MxAnnotationType.Image && internalListener != null) {
                internalListener.onPickImage(FilePresentingProviderImpl.this);
            } else if (type == MxAnnotationType.Signature && internalListener != null) {
                internalListener.onEditSignature(FilePresentingProviderImpl.this);
            }
        }

        private void add(MxAnnotationType type, Object data) {
            Object[] element = new Object[]{type, data};
            elements.add(element);
            undone.clear();
            selected = element;
            if (toolsListener != null) {
                toolsListener.onToolUndoChanged(this, true);
                toolsListener.onToolRedoChanged(this, false);
            }
        }

        @Override
        public void addImage(String path) {
            add(MxAnnotationType.Image, path);
        }

        @Override
        public void saveSignature() {
            add(MxAnnotationType.Signature, null);
        }

        @Override
        public void saveAudioBubble(Parcelable bubbleData) {
            add(MxAnnotationType.AudioBubble, bubbleData);
        }

        @Override
        public void getLocationOnScreen(int[] location) {
            SharingPageFragment.locatePage(location);
        }

        @Override
        public void bringSelectedElementToFront() {
            if (selected != null && elements.remove(selected)) {
                elements.add(selected);
            }
        }

        @Override
        public void editSelectedElement() {
            if (selected == null || internalListener == null) {
                return;
            }
            if (selected[0] == MxAnnotationType.AudioBubble) {
                internalListener.onEditAudioBubble(FilePresentingProviderImpl.this, selected[1]);
            } else if (selected[0] == MxAnnotationType.Signature) {
                internalListener.onEditSignature(FilePresentingProviderImpl.this);
            } else if (selected[0] == MxAnnotationType.Image) {
                internalListener.onPickImage(FilePresentingProviderImpl.this);
            }
        }

        @Override
        public void deleteSelectedElement() {
            if (selected != null && elements.remove(selected)) {
                selected = null;
                if (toolsListener != null) {
                    toolsListener.onToolUndoChanged(this, canUndo());
                }
                if (internalListener != null) {
                    internalListener.onHideSelectContextMenu(FilePresentingProviderImpl.this);
                }
            }
        }

        @Override
        public void doneSelectedElement() {
            selected = null;
            if (internalListener != null) {
                internalListener.onHideSelectContextMenu(FilePresentingProviderImpl.this);
            }
        }
    }
}
