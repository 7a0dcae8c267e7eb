/*
 * A base for file-flow detail presenters that need sharing, download links, emailing and deletion
 * for pages and files. After the binder loads, onBinderLoadSuccess creates the file-folder
 * interactor, and every call that uses it must come after that. Sharing has two steps: sharePage
 * requests a public view URL and keeps the page in sharedPages on success. Later an invite
 * ActionEvent of type 1 emails that link to the chosen contacts and clears the kept pages. Both
 * requestDownloadUrl overloads build a board link from the domain, binder id, parent id and the
 * token from the returned download URL. cleanup releases both interactors and drops the cached
 * page elements.
 */
package app.flow.checklist;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import app.binder.share.ContactItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class  BaseFileFlowPresenter extends FlowDetailsPresenter implements BinderFileFolderInteractor.OnBinderFileFolderCallback, PageElementsDataProvider {

    private static final String TAG = "a";
    /**
     * Holds the latest element list delivered by the page-profile subscription; cleanup resets it
     * to null.
     */
    private AtomicReference<List> elements = new AtomicReference<>();
    private PageProfileInteractor pageProfileInteractor;
    protected BinderFileFolderInteractor fileFolderInteractor;
    // A list to hold the pages that shared as public view url for email.
    private List<BinderPage> sharedPages = null;

    @Override
    public void onBinderLoadSuccess(boolean isRestrictedMode) {
        super.onBinderLoadSuccess(isRestrictedMode);
        // The interactor is built only after the load succeeds, because init needs the
        // binderObject that the superclass has loaded.
        initInteractor();
    }

    public void initInteractor() {
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, this, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }
        elements.set(null);
    }


    public void sharePage(final BinderPage page) {
        if (mView != null) {
            ((FileFlowDetailsView) mView).showProgress();
        }
        List<BinderFile> files = null;
        List<BinderPage> pages = null;
        // A GIF page is shared through its underlying file and any other page as itself, so
        // exactly one of files and pages is non-null in the request.
        if (page.isGif()) {
            files = Arrays.asList(page.getFile());
        } else {
            pages = Arrays.asList(page);
        }

        fileFolderInteractor.requestPublicViewUrl(files, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).hideProgress();
                    ((FileFlowDetailsView) mView).onPagePublicViewUrlRequestSuccess(page, viewUrl, pictureUrl, downloadUrl);
                }

                // Stored even when no view is attached, so a later invite event can still email
                // this page.
                sharedPages = Arrays.asList(page);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String error) {
                if (mView != null) {
                    ((FileFlowDetailsView) mView).hideProgress();
                    ((FileFlowDetailsView) mView).onPagePublicViewUrlRequestFailed(code, error);
                }
            }
        });
    }


    /**
     * Always returns false, reporting the share as not handled here.
     */
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        return false;
    }

    public boolean handleShareResourceFailed(int code, String error) {
        // Returns true only when a share callback is registered with the customizer and has been
        // given the failure.
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResourceFailed(code, error);
            return true;
        }
        return false;
    }

    @Override
    public List getPageElements(BinderPage page) {
        if (pageProfileInteractor != null) {
            // The previous subscription is cleaned up so that only the newest page feeds the
            // elements holder.
            pageProfileInteractor.cleanup();
        }
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback() {
            public void setElements(List elements1) {
                elements.set(elements1);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", code, error);
            }

            @Override
            public void onCompleted(Object result) {
                setElements((List) result);
            }
        });

        // Returns whatever the holder has when this line runs: the new list if the callback ran
        // during subscribeElements, otherwise the value left by an earlier page, or null.
        return elements.get();
    }

    public void requestDownloadUrl(String parentID, BinderResource resource) {
        if (resource == null) {
            return;
        }
        final String name = resource.getName();
        // With no binderInteractor nothing is requested and no progress is shown.
        if (binderInteractor != null) {
            if (mView != null) {
                ((FileFlowDetailsView) mView).showProgress();
            }
            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String origin = ApplicationDelegate.getInstance().getDomainUrl();
                    // parentID is added right after the binder id with no separator, so any
                    // leading slash must come from the caller.
                    String link = origin + "/board/" + binderObject.getObjectId() + parentID;
                    // The token runs from the last "&t=" to the end; for example a download URL
                    // ending "?x=1&t=abc" gives "&t=abc".
                    String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    link = link + token;
                    if (mView != null) {
                        ((FileFlowDetailsView) mView).onRequestDownloadUrlSuccess(link, name);
                        ((FileFlowDetailsView) mView).hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String error) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", code, error);
                    if (mView != null) {
                        ((FileFlowDetailsView) mView).onRequestDownloadUrlFailed(code, error);
                        ((FileFlowDetailsView) mView).hideProgress();
                    }
                }
            });
        }

    }

    public abstract void handleEntity(EntityBase entity);

    /**
     * Only the first page decides the download name, but every page in the list goes into the
     * request.
     */
    public void requestDownloadUrl(String parentId, List<BinderPage> pages, boolean pdf) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        final BinderPage page = pages.get(0);
        String name = page.getFile() != null ? page.getFile().getName() : null;
        if (TextUtils.isEmpty(name)) {
            // When the file has no name, the page sequence is used, so sequence 7 gives "7".
            name = String.valueOf(page.getSequence());
        }
        // 70 is the video page type
        if(page.getType()== 70){
            name=name+".mp4";
        }
        if (!pdf) {
            // The name is cut at the first dot, so with pdf false "report.v2.docx" becomes
            // "report.pdf" and a video "clip" becomes "clip.mp4" and then "clip.pdf".
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name += ".pdf";
        }

        if (mView != null) {
            ((FileFlowDetailsView) mView).showProgress();
        }
        // A final copy is needed because the anonymous callback reads the name later.
        final String finalName = name;
        fileFolderInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {

            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                String path = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObject.getObjectId() + parentId;
                // The same token rule as the resource overload: the link is domain, "/board/",
                // binder id, parentId, then "&t=" and everything after it.
                String token = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                path = path + token;
                if (mView != null) {
                    ((FileFlowDetailsView) mView).hideProgress();
                    ((FileFlowDetailsView) mView).onRequestDownloadUrlSuccess(path, finalName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String error) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, error);

                if (mView != null) {
                    ((FileFlowDetailsView) mView).hideProgress();
                    ((FileFlowDetailsView) mView).onRequestDownloadUrlFailed(errorCode, error);
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getId() == ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK) {
            int type = event.getArguments().getInt("email_public_link_type");
            List<ContactItem> chooseContacts = (List<ContactItem>) event.getSource();
            event.getArguments().getString("email_public_link_url");
            List<String> emails = new ArrayList<>();
            // A null contact list yields an empty email list rather than skipping the request.
            if (chooseContacts != null) {
                for (ContactItem item : chooseContacts) {
                    emails.add(item.getEmail());
                }
            }

            if (type == 1) {
                List<BinderPage> pages = sharedPages;
                // Nothing is sent if no sharePage has succeeded since the last email.
                if (pages == null) {
                    return;
                }

                fileFolderInteractor.emailPublicViewUrl(null, null, pages, emails, null, new Interactor.Callback<Void>() {
                    public void onEmailCompleted(Void aVoid) {
                        Log.d(TAG, "emailPublicViewUrl onCompleted");
                        sharedPages = null;
                    }

                    @Override
                    public void onError(int code, String error) {
                        Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", code, error);
                        sharedPages = null;
                    }

                    @Override
                    public void onCompleted(Void aVoid) {
                        onEmailCompleted(aVoid);
                    }
                });
            }
        }
    }

    public void deleteFile(BinderFile file) {
        // A null file is logged and ignored; success and error are only logged and the view is not
        // told.
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        fileFolderInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
            public void onDeleteSuccess(Void aVoid) {
                Log.e(TAG, "deleteFile(), success!");
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "deleteFile(), errorCode={}, message={}", code, error);
            }

            @Override
            public void onCompleted(Void aVoid) {
                onDeleteSuccess(aVoid);
            }
        });
    }

    public void download(String url, String parentId, String name, HttpsDownloadUtil.OnDownloadListener listener) {
        // Both download and cancelDownload go to the same HttpsDownloadUtil instance from get(),
        // so cancel affects the download started there.
        HttpsDownloadUtil.get().download(url, parentId, name, listener);
    }

    public void cancelDownload() {
        HttpsDownloadUtil.get().cancelDownload();
    }
}
