/*
 * Adds answers for three link requests: a page's public link, a download link and a file's public
 * link. Each has a success callback with the result and a failure callback with the request id and
 * a message.
 */
package com.belrazo.binder.ui.flow.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * Flow screen of a file or page: answers to public-link and download-link requests.
 */
public interface FileFlowDetailsView extends FlowDetailsView {

    /**
     * The page's public link arrives as three separate strings alongside the page itself; the file
     * variant below has the same shape.
     */
    void onPagePublicViewUrlRequestSuccess(BinderPage page, String ableUrl, String reviewable, String signable);

    void onPagePublicViewUrlRequestFailed(int requestId, String message);

    void onRequestDownloadUrlSuccess(String signedUrl, String fileName);

    void onRequestDownloadUrlFailed(int requestId, String message);

    void onResourcePublicViewUrlRequestSuccess(BinderFile file, String ableUrl, String reviewable, String signable);

    void onResourcePublicViewUrlRequestFailed(int requestId, String message);
}
