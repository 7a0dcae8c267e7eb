/*
 * Stand-in for the maker's core SDK (a binder's files and folders); not the real SDK. Reads
 * and changes the binder's files, pages and folders on the stand-in server and passes its
 * pushes on to the listeners given to init.
 */
package com.belrazo.binder.model.interactor;

import java.util.HashMap;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInFileServer;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BinderFileFolderInteractorImpl extends StandInInteractor implements BinderFileFolderInteractor {

    private BinderObject mBinder;
    private OnBinderFileFolderCallback mFolderCallback;
    private OnBinderFilePageCallback mPageCallback;
    private OnSignatureFileCallback mSignatureCallback;

    @Override
    public void init(BinderObject binderObject, OnBinderFileFolderCallback callback, Object pageOrSignatureCallback) {
        mBinder = binderObject;
        mFolderCallback = callback;
        mPageCallback = pageOrSignatureCallback instanceof OnBinderFilePageCallback
                ? (OnBinderFilePageCallback) pageOrSignatureCallback : null;
        mSignatureCallback = pageOrSignatureCallback instanceof OnSignatureFileCallback
                ? (OnSignatureFileCallback) pageOrSignatureCallback : null;
        listen();
    }

    @Override
    public void cleanup() {
        stopListening();
        mFolderCallback = null;
        mPageCallback = null;
        mSignatureCallback = null;
    }

    private String binderId() {
        return mBinder == null ? null : mBinder.getObjectId();
    }

    private boolean hasBinder(Interactor.Callback<?> callback) {
        if (!signedIn(callback)) {
            return false;
        }
        if (mBinder == null || !StandInBinders.binderExists(binderId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not loaded");
            return false;
        }
        return true;
    }

    private boolean canWrite(Interactor.Callback<?> callback) {
        if (!hasBinder(callback)) {
            return false;
        }
        if (!mBinder.canWrite()) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return false;
        }
        return true;
    }

    private String parentOf(BinderFolder folder) {
        return folder == null || folder.getId() == null || folder.getId().isEmpty() ? binderId() : folder.getId();
    }

    /** Passes the pushes about this binder's files, pages and folders on to the listeners. */
    @Override
    public void onChanged(String kind, String parentId, int op, List<EntityBase> items) {
        if (parentId == null || !parentId.equals(binderId())) {
            return;
        }
        boolean created = op == StandInServer.OP_CREATED;
        boolean updated = op == StandInServer.OP_UPDATED;
        if (StandInBinders.KIND_FOLDER.equals(kind) && mFolderCallback != null) {
            List<BinderFolder> l = cast(items);
            if (created) {
                mFolderCallback.onBinderFoldersCreated(l);
            } else if (updated) {
                mFolderCallback.onBinderFoldersUpdated(l);
            } else {
                mFolderCallback.onBinderFoldersDeleted(l);
            }
        } else if (StandInBinders.KIND_FILE.equals(kind)) {
            List<BinderFile> l = cast(items);
            if (mFolderCallback != null) {
                if (created) {
                    mFolderCallback.onBinderFilesCreated(l);
                } else if (updated) {
                    mFolderCallback.onBinderFilesUpdated(l);
                } else {
                    mFolderCallback.onBinderFilesDeleted(l);
                }
            }
            if (mPageCallback != null) {
                if (created) {
                    mPageCallback.onBinderFilesCreated(l);
                } else if (updated) {
                    mPageCallback.onBinderFilesUpdated(l);
                } else {
                    mPageCallback.onBinderFilesDeleted(l);
                }
            }
        } else if (StandInBinders.KIND_PAGE.equals(kind)) {
            List<BinderPage> l = cast(items);
            if (mFolderCallback != null) {
                if (created) {
                    mFolderCallback.onBinderPagesCreated(l);
                } else if (updated) {
                    mFolderCallback.onBinderPagesUpdated(l);
                } else {
                    mFolderCallback.onBinderPagesDeleted(l);
                }
            }
            if (mPageCallback != null) {
                if (created) {
                    mPageCallback.onBinderPagesCreated(l);
                } else if (updated) {
                    mPageCallback.onBinderPagesUpdated(l);
                } else {
                    mPageCallback.onBinderPagesDeleted(l);
                }
            }
        } else if ("signature_file".equals(kind) && mSignatureCallback != null) {
            List<SignatureFile> l = cast(items);
            if (created) {
                mSignatureCallback.onSignatureFilesCreated(l);
            } else if (updated) {
                mSignatureCallback.onSignatureFilesUpdated(l);
            } else {
                mSignatureCallback.onSignatureFilesDeleted(l);
            }
        }
    }

    @Override
    public void subscribeSubFolders(BinderFolder folder, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children(StandInBinders.KIND_FOLDER, binderId(), parentOf(folder), BinderFolder.class));
    }

    @Override
    public void subscribeSubFiles(BinderFolder folder, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children(StandInBinders.KIND_FILE, binderId(), parentOf(folder), BinderFile.class));
    }

    @Override
    public void subscribeSignatureFiles(Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        listen();
        server.answerNow(callback, StandInBinders.children("signature_file", binderId(), binderId(), SignatureFile.class));
    }

    @Override
    public void createFolder(String name, BinderFolder parent, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        if (name == null || name.trim().isEmpty()) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "a folder needs a name");
            return;
        }
        okRaw(callback, StandInBinders.createFolder(binderId(), parentOf(parent), name.trim()));
    }

    @Override
    public void renameFolder(BinderFolder folder, String name, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        server.record(folder.getObjectId(), folder.getId()).put("name", name);
        server.push(StandInBinders.KIND_FOLDER, binderId(), StandInServer.OP_UPDATED, folder);
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("folder_name", name);
        StandInBinders.addFeed(binderId(), StandInBinders.FEED_FOLDER_RENAMED, extra);
        okRaw(callback, null);
    }

    @Override
    public void deleteFolder(BinderFolder folder, boolean withFiles, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        for (BinderFile f : StandInBinders.children(StandInBinders.KIND_FILE, binderId(), folder.getId(), BinderFile.class)) {
            server.remove(f.getObjectId(), f.getId());
            server.push(StandInBinders.KIND_FILE, binderId(), StandInServer.OP_DELETED, f);
        }
        String name = folder.getName();
        server.remove(folder.getObjectId(), folder.getId());
        server.push(StandInBinders.KIND_FOLDER, binderId(), StandInServer.OP_DELETED, folder);
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("folder_name", name);
        StandInBinders.addFeed(binderId(), StandInBinders.FEED_FOLDER_DELETED, extra);
        okRaw(callback, null);
    }

    @Override
    public void renameFile(BinderFile file, String name, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        server.record(file.getObjectId(), file.getId()).put("name", name);
        server.push(StandInBinders.KIND_FILE, binderId(), StandInServer.OP_UPDATED, file);
        Map<String, Object> extra = new java.util.HashMap<>();
        extra.put("feed_file_name", name);
        extra.put("file", file);
        StandInBinders.addFeed(binderId(), StandInBinders.FEED_FILE_RENAMED, extra);
        okRaw(callback, null);
    }

    @Override
    public void deleteFiles(List files, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        List<BinderFile> deleted = new ArrayList<>();
        for (Object o : files) {
            BinderFile f = (BinderFile) o;
            server.remove(f.getObjectId(), f.getId());
            deleted.add(f);
        }
        if (!deleted.isEmpty()) {
            server.push(StandInBinders.KIND_FILE, binderId(), StandInServer.OP_DELETED, deleted);
            Map<String, Object> extra = new java.util.HashMap<>();
            extra.put("file_count", deleted.size());
            extra.put("file_name", deleted.get(0).getName());
            extra.put("files", deleted);
            StandInBinders.addFeed(binderId(), StandInBinders.FEED_FILE_DELETED, extra);
        }
        okRaw(callback, null);
    }

    @Override
    public void deletePages(List pages, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        List<BinderPage> deleted = new ArrayList<>();
        for (Object o : pages) {
            BinderPage p = (BinderPage) o;
            server.remove(p.getObjectId(), p.getId());
            deleted.add(p);
        }
        if (!deleted.isEmpty()) {
            server.push(StandInBinders.KIND_PAGE, binderId(), StandInServer.OP_DELETED, deleted);
        }
        okRaw(callback, null);
    }

    /** Uploads finish at once on the stand-in server, so there is none left to cancel. */
    @Override
    public void cancelUploadingFile(BinderFile file, Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        server.fail(callback, StandInServer.ERR_NOT_FOUND, "the upload has already finished");
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBinder target, BinderFolder folder,
                          Interactor.Callback<List<BinderFile>> callback) {
        copyFiles(files, target, folder, false, false, callback);
    }

    @Override
    public void copyFiles(List files, UserBinder target, BinderFolder folder, boolean suppressFeed,
                          boolean keepCreator, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return;
        }
        String targetId = target == null ? binderId() : target.getBinderId();
        if (!StandInBinders.binderExists(targetId) || StandInBinders.myRole(targetId) < StandInBinders.ROLE_EDITOR) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return;
        }
        List<BinderFile> copies = new ArrayList<>();
        for (Object o : files) {
            BinderFile f = (BinderFile) o;
            BinderPage first = f.getFirstPage();
            int type = first == null ? StandInBinders.NO_PAGES : first.getType();
            String kept = FileImportInteractorImpl.keep(f.getPath(), f.getName());
            copies.add(StandInBinders.addFile(targetId, folder == null ? null : folder.getId(), f.getName(),
                    kept != null ? kept : f.getPath(), type));
        }
        okRaw(callback, copies);
    }

    @Override
    public void copyFiles(List files, UserBinder target, BinderFolder folder, boolean suppressFeed,
                          Interactor.Callback callback) {
        copyFiles(files, target, folder, suppressFeed, false, callback);
    }

    @Override
    public void copyPages(List pages, UserBinder target, BinderFolder folder, boolean suppressFeed,
                          boolean keepCreator, Interactor.Callback callback) {
        List<BinderFile> files = new ArrayList<>();
        for (Object o : pages) {
            BinderFile f = ((BinderPage) o).getFile();
            if (f != null && !files.contains(f)) {
                files.add(f);
            }
        }
        copyFiles(files, target, folder, suppressFeed, keepCreator, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> response) {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        okRaw(callback, null);
    }

    @Override
    public void moveFiles(List files, BinderFolder folder, UserBinder target, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        String targetId = target == null ? binderId() : target.getBinderId();
        if (targetId.equals(binderId())) {
            for (Object o : files) {
                BinderFile f = (BinderFile) o;
                server.record(f.getObjectId(), f.getId()).put("parent", parentOf(folder));
                server.push(StandInBinders.KIND_FILE, binderId(), StandInServer.OP_UPDATED, f);
            }
            okRaw(callback, null);
            return;
        }
        copyFiles(files, target, folder, false, true, callback);
        for (Object o : files) {
            BinderFile f = (BinderFile) o;
            server.remove(f.getObjectId(), f.getId());
            server.push(StandInBinders.KIND_FILE, binderId(), StandInServer.OP_DELETED, f);
        }
    }

    @Override
    public void movePages(List pages, BinderFolder folder, UserBinder target, boolean suppressFeed,
                          boolean keepCreator, String name, Interactor.Callback callback) {
        List<BinderFile> files = new ArrayList<>();
        for (Object o : pages) {
            BinderFile f = ((BinderPage) o).getFile();
            if (f != null && !files.contains(f)) {
                files.add(f);
            }
        }
        moveFiles(files, folder, target, callback);
    }

    /** Joins the pages of the given files into one new file under the name given. */
    @Override
    public void mergeFiles(List files, String name, Interactor.Callback callback) {
        List<BinderPage> pages = new ArrayList<>();
        for (Object o : files) {
            pages.addAll(((BinderFile) o).getPages());
        }
        mergePages(pages, name, callback);
    }

    @Override
    public void mergePages(List pages, String name, Interactor.Callback callback) {
        if (!canWrite(callback)) {
            return;
        }
        if (pages.isEmpty()) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "nothing to merge");
            return;
        }
        BinderPage first = (BinderPage) pages.get(0);
        BinderFile merged = StandInBinders.addFile(binderId(), null, name, first.getBackgroundPath(), first.getType());
        List<BinderPage> all = new ArrayList<>();
        for (Object o : pages) {
            BinderPage p = (BinderPage) o;
            all.add(p);
        }
        server.record(merged.getObjectId(), merged.getId()).put("pages", all);
        server.record(merged.getObjectId(), merged.getId()).put("page_count", all.size());
        okRaw(callback, merged);
    }

    @Override
    public void rotateFile(BinderFile file, long degrees) {
        rotatePages(file.getPages(), degrees);
    }

    @Override
    public void rotatePages(List pages, long degrees) {
        for (Object o : pages) {
            BinderPage p = (BinderPage) o;
            Map<String, Object> r = server.record(p.getObjectId(), p.getId());
            Object old = r.get("rotate");
            long now = ((old instanceof Number ? ((Number) old).longValue() : 0L) + degrees) % 360;
            r.put("rotate", (int) now);
            r.put("rotation", (int) now);
            server.push(StandInBinders.KIND_PAGE, p.getObjectId(), StandInServer.OP_UPDATED, p);
        }
    }

    @Override
    public void requestPublicViewUrl(EntityBase entity, final OnRequestPublicViewUrlCallback callback) {
        publicLink(entity == null ? new ArrayList<EntityBase>() : java.util.Collections.singletonList(entity), callback);
    }

    @Override
    public void requestPublicViewUrl(List files, List pages, OnRequestPublicViewUrlCallback callback) {
        List<EntityBase> items = new ArrayList<>();
        items.addAll(files == null ? new ArrayList<EntityBase>() : files);
        items.addAll(pages == null ? new ArrayList<EntityBase>() : pages);
        publicLink(items, callback);
    }

    /**
     * Answers a public link that the stand-in's file server serves, or refuses one to nothing
     * or to what the server no longer keeps.
     */
    static void publicLink(final List<? extends EntityBase> items, final OnRequestPublicViewUrlCallback callback) {
        boolean kept = !items.isEmpty();
        for (EntityBase item : items) {
            kept &= item != null && StandInServer.get().exists(item.getObjectId(), item.getId());
        }
        final String[] urls = kept ? StandInFileServer.link(items) : null;
        if (callback == null) {
            return;
        }
        StandInServer.get().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (urls == null) {
                    callback.onRequestPublicViewUrlFailed(StandInServer.ERR_NOT_FOUND, "nothing to link to");
                } else {
                    callback.onRequestPublicViewUrlSuccess(urls[0], urls[1], urls[2]);
                }
            }
        });
    }

    @Override
    public void emailPublicViewUrl(List folders, List files, List pages, List emails, Object message,
                                   Interactor.Callback callback) {
        if (!hasBinder(callback)) {
            return;
        }
        List<EntityBase> items = new ArrayList<>();
        for (List<EntityBase> picked : new List[]{folders, files, pages}) {
            items.addAll(picked == null ? new ArrayList<EntityBase>() : picked);
        }
        emailLink(items, emails, callback);
    }

    /**
     * Mails each address a public link to these items, or refuses as publicLink does. Nothing is
     * sent: the server keeps each mail, a record of kind "mail" under its address with its link.
     */
    static void emailLink(List<? extends EntityBase> items, final List<?> emails, final Interactor.Callback callback) {
        publicLink(items, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String url, String pictureUrl, String downloadUrl) {
                for (Object address : emails) {
                    StandInServer.get().record("mail", StandInServer.newId(), "mail", (String) address).put("link", url);
                }
                StandInServer.get().answer(callback, null);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                StandInServer.get().fail(callback, errorCode, message);
            }
        });
    }
}
