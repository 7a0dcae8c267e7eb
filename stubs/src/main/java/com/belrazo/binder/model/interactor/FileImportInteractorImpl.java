/*
 * Stand-in for the maker's core SDK (file import interactor); not the real SDK. An imported
 * file keeps its bytes in the app's files folder and becomes a file of the binder with one
 * page (its thumbnail is the file itself), or none for a type the program does not show as
 * pages; the answer comes through the callback, and the
 * call returns a PENDING response that carries the new file's id, as the SDK's upload does.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.StandInBinders;
import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FileImportInteractorImpl extends StandInInteractor implements FileImportInteractor {

    /** Page types as the program reads them (see BinderFeedUtil). */
    static final int PAGE_WHITEBOARD = 0;
    static final int PAGE_IMAGE = 10;
    static final int PAGE_NOTE = 20;
    static final int PAGE_VIDEO = 30;
    static final int PAGE_URL = 60;
    static final int PAGE_CLIP = 70;
    static final int PAGE_LOCATION = 90;
    static final int PAGE_DOCUMENT = 50;

    private BinderObject mBinder;

    @Override
    public void init(BinderObject binderObject) {
        mBinder = binderObject;
    }

    private static String folderId(BinderFolder folder) {
        return folder == null ? null : folder.getId();
    }

    /** Copies the bytes into the files folder; null when they cannot be read. */
    static String keep(String sourcePath, String name) {
        if (sourcePath == null) {
            return null;
        }
        File src = new File(sourcePath);
        if (!src.isFile()) {
            return null;
        }
        File dir = new File(MxBinderSdk.getInstance().getFilesFolder(), StandInServer.newId());
        dir.mkdirs();
        File dst = new File(dir, name == null || name.isEmpty() ? src.getName() : new File(name).getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return dst.getAbsolutePath();
    }

    /** Writes text content (a note, a link) as the file's bytes. */
    public static String keepText(String text, String name) {
        File dir = new File(MxBinderSdk.getInstance().getFilesFolder(), StandInServer.newId());
        dir.mkdirs();
        File dst = new File(dir, name);
        try (OutputStream out = new FileOutputStream(dst)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return dst.getAbsolutePath();
    }

    private static String nameOf(String name, String path, String fallback) {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        if (path != null) {
            return new File(path).getName();
        }
        return fallback;
    }

    private static JsonResponse pending(BinderFile file) {
        Map<String, Object> data = new HashMap<>();
        data.put("file_id", file.getId());
        return new JsonResponse(JsonResponse.ResponseCodeType.PENDING, 0, null, new JsonResponseData(data));
    }

    private static JsonResponse failed(int code, String message) {
        return new JsonResponse(JsonResponse.ResponseCodeType.FAILED, code, message, null);
    }

    /** Adds the kept file to the binder, answers the callback and returns the response. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private JsonResponse add(BinderFolder folder, String keptPath, String name, int pageType,
                             Map<String, Object> extra, Interactor.Callback callback) {
        if (!signedIn(callback)) {
            return failed(StandInServer.ERR_NOT_LINKED, "No account is linked yet");
        }
        if (mBinder == null || !StandInBinders.binderExists(mBinder.getObjectId())) {
            server.fail(callback, StandInServer.ERR_NOT_FOUND, "binder not loaded");
            return failed(StandInServer.ERR_NOT_FOUND, "binder not loaded");
        }
        if (!mBinder.canWrite()) {
            server.fail(callback, StandInServer.ERR_FORBIDDEN, "No permission for the request");
            return failed(StandInServer.ERR_FORBIDDEN, "No permission for the request");
        }
        if (keptPath == null) {
            server.fail(callback, StandInServer.ERR_BAD_REQUEST, "the file cannot be read");
            return failed(StandInServer.ERR_BAD_REQUEST, "the file cannot be read");
        }
        BinderFile file = StandInBinders.addFile(mBinder.getObjectId(), folderId(folder), name, keptPath, pageType);
        if (extra != null) {
            server.record(file.getObjectId(), file.getId()).putAll(extra);
            server.record(file.getObjectId(), file.getFirstPage().getId()).putAll(extra);
        }
        server.answer(callback, file);
        return pending(file);
    }

    private static Map<String, Object> size(Object width, Object height) {
        Map<String, Object> m = new HashMap<>();
        if (width instanceof Number) {
            m.put("width", ((Number) width).longValue());
        }
        if (height instanceof Number) {
            m.put("height", ((Number) height).longValue());
        }
        return m;
    }

    @Override
    public JsonResponse createImageFile(BinderFolder folder, String path, String name, Object width, Object height,
                                        String thumbnailPath, Object originalPath, boolean suppressFeed,
                                        Interactor.Callback callback) {
        String source = originalPath instanceof String ? (String) originalPath : path;
        String fileName = nameOf(name, source, "image.jpg");
        return add(folder, keep(source, fileName), fileName, PAGE_IMAGE, size(width, height), callback);
    }

    @Override
    public JsonResponse createVideoFile(BinderFolder folder, String path, String name, int width, int height,
                                        String title, String thumbnailPath, long duration, boolean suppressFeed,
                                        Interactor.Callback callback) {
        String fileName = nameOf(title != null ? title : name, path, "video.mp4");
        Map<String, Object> extra = size(width, height);
        extra.put("duration", duration);
        extra.put("thumbnail_path", thumbnailPath);
        return add(folder, keep(path, fileName), fileName, PAGE_VIDEO, extra, callback);
    }

    @Override
    public JsonResponse createVideoFile(BinderFolder folder, String path, String name, int width, int height,
                                        String thumbnailPath, long duration, Object extras, boolean suppressFeed,
                                        Interactor.Callback callback) {
        return createVideoFile(folder, path, name, width, height, null, thumbnailPath, duration, suppressFeed, callback);
    }

    @Override
    public JsonResponse createClipFile(BinderFolder folder, String path, String name, int width, int height,
                                       String thumbnailPath, String extension, long duration, boolean suppressFeed,
                                       Interactor.Callback callback) {
        String fileName = nameOf(name, path, "clip.mp4");
        Map<String, Object> extra = size(width, height);
        extra.put("duration", duration);
        return add(folder, keep(path, fileName), fileName, PAGE_CLIP, extra, callback);
    }

    @Override
    public JsonResponse createLocationFile(BinderFolder folder, String path, String name, int width, int height,
                                           String thumbnailPath, Map tags, boolean suppressFeed,
                                           Interactor.Callback<BinderFile> callback) {
        String fileName = nameOf(name, path, "location.png");
        Map<String, Object> extra = size(width, height);
        if (tags != null) {
            // The map page's tags: "geo_location" holds the place (title, address, location) as JSON.
            extra.put("page_tags", new HashMap<String, String>(tags));
        }
        // A map page is made from the place, not uploaded: the file keeps no original, so Open in
        // hands the place to a maps app (geo:) rather than the snapshot.
        extra.put("original_resource", null);
        return add(folder, keep(path, fileName), fileName, PAGE_LOCATION, extra, callback);
    }

    @Override
    public JsonResponse createUrlFile(BinderFolder folder, String url, String urlPreview, boolean suppressFeed,
                                      Interactor.Callback callback) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("url", url);
        extra.put("url_preview", urlPreview);
        return add(folder, keepText(url, "link.url"), url, PAGE_URL, extra, callback);
    }

    @Override
    public JsonResponse createWebFile(BinderFolder folder, String title, String content, int imageCount, int videoCount,
                                      String name, boolean suppressFeed, Interactor.Callback callback) {
        String fileName = nameOf(name, null, title == null || title.isEmpty() ? "note.html" : title);
        // A note made in the editor is the page's vector, named as the note: the viewer's edit
        // opens it (an uploaded .html or .eml page is named so and is not edited).
        String kept = keepText(content, "note.html");
        Map<String, Object> extra = new HashMap<>();
        extra.put("original_document_name", fileName);
        extra.put("vector_path", kept);
        return add(folder, kept, fileName, PAGE_NOTE, extra, callback);
    }

    @Override
    public JsonResponse createWhiteboardFile(BinderFolder folder, int width, int height, String name,
                                             boolean suppressFeed, Interactor.Callback<BinderFile> callback) {
        String fileName = nameOf(name, null, "Whiteboard");
        return add(folder, keepText("", "whiteboard.svg"), fileName, PAGE_WHITEBOARD, size(width, height), callback);
    }

    @Override
    public JsonResponse uploadResourceFile(BinderFolder folder, String path, String name, boolean suppressFeed,
                                           Interactor.Callback callback) {
        String fileName = nameOf(name, path, "file");
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "";
        // The server turns the types the program shows as pages (MimeUtil) into pages; any other
        // file (an archive, a contact card) it keeps without pages.
        int type = ext.matches("png|jpe?g|gif|bmp|webp") ? PAGE_IMAGE
                : ext.matches("mp4|mov|3gp|mkv") ? PAGE_VIDEO
                : ext.matches("pdf|docx?|xlsx?|pptx?|rtf|txt|od[tsp]|html?|key|pages|numbers|mp3|m4a|wav|aac")
                ? PAGE_DOCUMENT : StandInBinders.NO_PAGES;
        return add(folder, keep(path, fileName), fileName, type, null, callback);
    }
}
