/*
 * Stand-in for the maker's core SDK (file import interactor); not the real SDK.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Map;

public interface FileImportInteractor extends Interactor {

    void init(BinderObject binderObject);

    JsonResponse createImageFile(BinderFolder folder, String path, String name, Object width, Object height, String thumbnailPath, Object originalPath, boolean suppressFeed, Interactor.Callback callback);

    JsonResponse createVideoFile(BinderFolder folder, String path, String name, int width, int height, String title, String thumbnailPath, long duration, boolean suppressFeed, Interactor.Callback callback);

    JsonResponse createVideoFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath, long duration, Object extras, boolean suppressFeed, Interactor.Callback callback);

    JsonResponse createClipFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath, String extension, long duration, boolean suppressFeed, Interactor.Callback callback);

    JsonResponse createLocationFile(BinderFolder folder, String path, String name, int width, int height, String thumbnailPath, Map tags, boolean suppressFeed, Interactor.Callback<BinderFile> callback);

    JsonResponse createUrlFile(BinderFolder folder, String url, String urlPreview, boolean suppressFeed, Interactor.Callback callback);

    JsonResponse createWebFile(BinderFolder folder, String title, String content, int imageCount, int videoCount, String name, boolean suppressFeed, Interactor.Callback callback);

    JsonResponse createWhiteboardFile(BinderFolder folder, int width, int height, String name, boolean suppressFeed, Interactor.Callback<BinderFile> callback);

    JsonResponse uploadResourceFile(BinderFolder folder, String path, String name, boolean suppressFeed, Interactor.Callback callback);
}
