/*
 * Presents the files of one binder: it opens a folder, subscribes to that folder's subfolders and
 * files or to the binder's signature files, and hands those lists and the signature flags to a
 * FilesView. The expected call order is initialize, then onViewCreate, whose binder load ends in
 * openFolder, then user actions, and finally cleanup. Create and update callbacks for files and
 * folders are filtered to the open folder before they reach the view. Copy, move and email
 * requests arrive as bus events and act on selections stored earlier through the setters or the
 * share methods. The package-private fields are read and written by the binder load callback
 * classes in this package.
 */
package app.binder.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.FilesDataProvider;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.files.FilesView;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import app.binder.share.ContactItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class BinderFilesPresenter extends MvpPresenterBase<FilesView, BinderObject> implements FilesPresenter, PageElementsDataProvider, FilesDataProvider, BinderFileFolderInteractor.OnBinderFileFolderCallback, BinderFileFolderInteractor.OnSignatureFileCallback {
    private static final String TAG = "a";
    /**
     * Null between onViewDestroy and the next onViewCreate. The view calls in this class check it
     * first, so results that arrive while no view is attached are dropped.
     */
    FilesView view;
    /**
     * Long-lived interactor set in initialize with this presenter as its file/folder callback and
     * its signature callback. It carries the folder subscriptions, folder creation and upload
     * cancelling, and cleanup nulls it.
     */
    private BinderFileFolderInteractor interactor;
    /**
     * Loads the binder in onViewCreate and supplies getBinder() to the one-off interactors created
     * per request. It is package-private so BinderLoadCallback can use it, and cleanup nulls it.
     */
    BinderInteractor binderInteractor;
    /**
     * Folder whose contents are shown. Null is the folder opened first, and it is the one
     * backToParentFolder reaches from a folder that has no parent.
     */
    BinderFolder currentFolder;
    /**
     * Object id from initialize, used to load the binder and to build download URLs.
     */
    private String binderId;
    /**
     * Binder passed to initialize. canWrite, isDelegateOrOwner and the link type 3 email request
     * read it directly, not binderInteractor.getBinder().
     */
    private BinderObject binder;
    /**
     * The copy and move selections are set by the caller. The handlers for the bus events that
     * copy or move a file or page from files use them and then null them.
     */
    private List copiedFiles;
    private List copiedPages;
    private List movedFiles;
    private List movedPages;
    /**
     * After a successful share request only one of these three lists holds items. A share event with
     * link type 3 emails them.
     */
    private List sharedFiles = new ArrayList();
    private List sharedFolders = new ArrayList();
    private List sharedPages = new ArrayList();
    /**
     * Converted PDF of a signature file from shareFile. A share event with link type 2 emails it,
     * after which it is cleared.
     */
    private BinderResource pendingResource;
    /**
     * Latest element list delivered for the page that getPageElements subscribed to.
     */
    private AtomicReference pageElements = new AtomicReference();
    /**
     * Interactor of the last getPageElements call. The previous one is cleaned up before a new one
     * is created.
     */
    private PageProfileInteractor pageElementsInteractor;
    /**
     * Latest subfolder list from the subscription that openFolder starts. It is reset to null on
     * each folder change. It stays null while a signature folder is open, because that branch does
     * not subscribe to folders.
     */
    private AtomicReference subFolders = new AtomicReference();
    /**
     * Latest file list for the open folder; for a signature folder it holds the signature files
     * not in status 10. It is reset to null on each folder change.
     */
    private AtomicReference subFiles = new AtomicReference();
    /**
     * Each openFolder call resets these three values, and only the signature callback at the null
     * folder recomputes them. They are then passed to setListItems with the lists.
     */
    private boolean hasPendingSignatures;
    private boolean hasMySignaturePending;
    private long lastSignatureUpdate;
    /**
     * Filled by OwnerCapCallback from the owner capability fetch; it stays false until that result
     * arrives.
     */
    boolean boardOwnerHasDelegate;
    /**
     * Tag map from the same fetch. While it is null, the has... option methods return true.
     */
    Map tags;

    /**
     * True when the folder's parent is the open folder. The identity test catches the case where
     * both are null, so a folder without a parent counts as inside the null folder; otherwise
     * equals decides. A null folder is never inside.
     */
    private boolean isInCurrentFolder(BinderFolder folder) {
        if (null == folder) {
            return false;
        } else {
            BinderFolder parent = folder.getParent();
            if (this.currentFolder == parent) {
                return true;
            } else {
                return null != parent && parent.equals(this.currentFolder);
            }
        }
    }

    /**
     * Same test for files. A file whose parent is null belongs to the null folder, and a file
     * whose parent equals currentFolder belongs to that folder; any other file does not belong to
     * the open folder.
     */
    private boolean isInCurrentFolderFile(BinderFile file) {
        if (null == file) {
            return false;
        } else {
            BinderFolder parent = file.getParent();
            if (this.currentFolder == parent) {
                return true;
            } else {
                return null != parent && parent.equals(this.currentFolder);
            }
        }
    }

    /**
     * Must run before onViewCreate, which uses the binderInteractor created here. Registering on
     * the bus lets onSubscribeEvent receive copy, move, email and add-page events until cleanup
     * unregisters the presenter.
     */
    public void initialize(BinderObject binderObject) {
        BusProvider.getInstance().register(this);
        this.binder = binderObject;
        this.interactor = new BinderFileFolderInteractorImpl();
        // Passing this twice makes the presenter receive both the file/folder change callbacks and
        // the signature file callbacks of this interactor.
        this.interactor.init(binderObject, this, this);
        this.binderInteractor = new BinderInteractorImpl();
        this.binderId = binderObject.getObjectId();
    }

    public void setCopiedFiles(List files) {
        this.copiedFiles = files;
    }

    public void setCopiedPages(List pages) {
        this.copiedPages = pages;
    }

    public void setMovedFiles(List files) {
        this.movedFiles = files;
    }

    public void setMovedPages(List pages) {
        this.movedPages = pages;
    }

    /**
     * Releases the interactors and the bus registration and drops the folder, list and selection
     * state. Afterwards createFolder, cancelUploadingFile and the single-resource
     * requestDownloadUrl do nothing, because they check the interactors for null.
     */
    public void cleanup() {
        if (null != this.interactor) {
            this.interactor.cleanup();
            this.interactor = null;
        }

        if (null != this.binderInteractor) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }

        this.currentFolder = null;
        this.binderId = null;
        this.subFolders.set((Object)null);
        this.subFiles.set((Object)null);
        this.copiedFiles = null;
        this.copiedPages = null;
        this.movedFiles = null;
        this.movedPages = null;
        this.sharedFiles = null;
        this.sharedPages = null;
        this.sharedFolders = null;
        this.pageElements.set((Object)null);
        if (null != this.pageElementsInteractor) {
            this.pageElementsInteractor.cleanup();
            this.pageElementsInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Shows progress and starts loading the binder. BinderLoadCallback.onBinderLoadSuccess then
     * opens currentFolder, and openFolder hides the progress again.
     */
    public void onViewCreate(FilesView filesView) {
        this.view = filesView;
        filesView.showProgress();
        this.binderInteractor.init(new BinderLoadCallback(this));
        this.binderInteractor.load(this.binderId, null);
    }

    /**
     * Only the view is dropped. Subscriptions and the bus registration stay until cleanup.
     */
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Creates the folder inside currentFolder. On success it opens the new folder, which navigates
     * the view there and starts the folder's subscriptions. Errors only hide progress and log.
     * Does nothing after cleanup.
     */
    public void createFolder(String name) {
        if (null != this.interactor) {
            if (null != this.view) {
                this.view.showProgress();
            }

            this.interactor.createFolder(name, this.currentFolder, new Interactor.Callback() {
                public void onSuccess(BinderFolder folder) {
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.hideProgress();
                    }

                    BinderFilesPresenter.this.openFolder(folder);
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "onError(), errorCode={}, message={}", errorCode, message);
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.hideProgress();
                    }

                }

                // As in the other callbacks here, onCompleted casts the untyped result and
                // forwards it to the typed onSuccess.
                public void onCompleted(Object result) {
                    this.onSuccess((BinderFolder)result);
                }
            });
        }
    }

    public BinderFolder getCurrentFolder() {
        return this.currentFolder;
    }

    /**
     * Switches to a folder and pushes its contents to the view. The new folder is stored first,
     * then the matching subscriptions start, then the signature flags are rebuilt, and at the end
     * the view receives the lists or the method falls back to the null folder. The null folder is
     * opened first after loading and whenever a folder has no parent.
     */
    public void openFolder(BinderFolder folder) {
        // Kept so the view can compare the old and new folder in notifyFolderChanged.
        BinderFolder previousFolder = this.currentFolder;
        this.currentFolder = folder;
        if (null != this.view) {
            this.view.navigateTo(folder);
            this.view.notifyFolderChanged(previousFolder, folder);
        }

        // Cleared before subscribing, so setListItems below only shows lists delivered for the new
        // folder.
        this.subFolders.set((Object)null);
        this.subFiles.set((Object)null);
        Interactor.Callback signatureCallback;
        // A null or regular folder subscribes to its subfolders and files. A signature folder
        // subscribes to the binder's signature files instead and leaves subFolders null.
        if (folder == null || !folder.isSignFolder()) {
            // The footer is hidden only for folders of type 20; a null folder shows it.
            boolean hideFooter = folder != null && folder.getType() == 20;
            if (null != this.view) {
                this.view.showFooter(!hideFooter);
                // Null marks a regular folder opening; the signature branch passes the folder
                // itself.
                this.view.beforeFolderOpened((BinderFolder)null);
            }
            this.interactor.subscribeSubFolders(this.currentFolder, new Interactor.Callback() {
                public void onSuccess(List folders) {
                    BinderFilesPresenter.this.subFolders.set(folders);
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((List)result);
                }
            });
            this.interactor.subscribeSubFiles(this.currentFolder, new Interactor.Callback() {
                public void onSuccess(List files) {
                    BinderFilesPresenter.this.subFiles.set(files);
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((List)result);
                }
            });
        } else {
            if (null != this.view) {
                this.view.showFooter(false);
                this.view.beforeFolderOpened(folder);
            }
            this.interactor.subscribeSignatureFiles(new Interactor.Callback() {
                public void onSuccess(List signatureFiles) {
                    ArrayList files = new ArrayList();
                    // The inner do-while skips files in status 10. When the iterator runs out, the
                    // filtered list is stored and the method returns. For example, statuses 10, 20
                    // and 30 store the second and third files.
                    Iterator iterator = signatureFiles.iterator();

                    while(true) {
                        SignatureFile signatureFile;
                        do {
                            if (!iterator.hasNext()) {
                                BinderFilesPresenter.this.subFiles.set(files);
                                return;
                            }

                            signatureFile = (SignatureFile)iterator.next();
                        } while(signatureFile.getSignStatus() == 10);

                        files.add(signatureFile);
                    }
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((List)result);
                }
            });
        }

        // Reset on every call so that flags from a previous folder are not reported. Only the null
        // folder recomputes them below, so any other folder reports false, false and 0.
        this.hasPendingSignatures = false;
        this.hasMySignaturePending = false;
        this.lastSignatureUpdate = 0L;
        // At the null folder, the binder's signature files feed the summary flags shown with its
        // list.
        if (folder == null) {
            signatureCallback = new Interactor.Callback() {
                public void onSuccess(List signatureFiles) {
                    // Example: (status 10, time 5), then (status 20 with myself as current signee,
                    // time 7), then (status 30, time 9) give lastSignatureUpdate 7,
                    // hasPendingSignatures true and hasMySignaturePending true. The third file is
                    // never read because of the break. A null or empty list leaves the reset
                    // values.
                    if (signatureFiles != null && !signatureFiles.isEmpty()) {
                        Iterator iterator = signatureFiles.iterator();

                        while(iterator.hasNext()) {
                            SignatureFile signatureFile = (SignatureFile)iterator.next();
                            if (signatureFile.getUpdatedTime() > BinderFilesPresenter.this.lastSignatureUpdate) {
                                BinderFilesPresenter.this.lastSignatureUpdate = signatureFile.getUpdatedTime();
                            }

                            if (signatureFile.getSignStatus() != 10) {
                                BinderFilesPresenter.this.hasPendingSignatures = true;
                            }

                            // stop at the first file waiting for my signature
                            if (signatureFile.getSignStatus() == 20 && signatureFile.getCurrentSignee() != null && signatureFile.getCurrentSignee().getActor().isMyself()) {
                                BinderFilesPresenter.this.hasMySignaturePending = true;
                                break;
                            }
                        }

                    }
                }

                // An error leaves the flags at their reset values.
                public void onError(int errorCode, String message) {
                }

                public void onCompleted(Object result) {
                    this.onSuccess((List)result);
                }
            };
            this.interactor.subscribeSignatureFiles(signatureCallback);
        }

        // The lists and flags used here are whatever the subscription callbacks have stored by
        // this point.
        if (null != this.view) {
            this.view.hideProgress();
            // An open signature folder with no signature files left falls back to the null folder.
            // That call cannot recurse again, because the null folder never takes the signature
            // branch.
            if (null != this.currentFolder && this.currentFolder.isSignFolder() && (this.subFiles.get() == null || ((List)this.subFiles.get()).isEmpty())) {
                this.openFolder((BinderFolder)null);
            } else {
                this.view.setListItems((List)this.subFolders.get(), (List)this.subFiles.get(), this.hasPendingSignatures, this.hasMySignaturePending, this.lastSignatureUpdate);
            }

        }
    }

    public void addTodoItem(String subject, List assignees, Interactor.Callback callback) {
        BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
        todoListInteractor.init(this.binderInteractor.getBinder(), null);
        todoListInteractor.createTodo(subject, null, assignees, callback);
    }

    public void addTodoAttachments(BinderTodo todo, List files) {
        final TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
        todoProfileInteractor.init(todo, null);
        todoProfileInteractor.createReferences(files, new Interactor.Callback() {
            public void onSuccess(Void result) {
                todoProfileInteractor.cleanup();
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "createReferences(), errorCode={}, message={}", errorCode, message);
                todoProfileInteractor.cleanup();
            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    /**
     * A separate interactor, bound to the loaded binder and created with null callbacks, carries
     * this one request. Its outcome is only logged on error.
     */
    public void deleteFolder(BinderFolder folder) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.deleteFolder(folder, true, new Interactor.Callback() {
            public void onSuccess(Void result) {
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "deleteFolder(), errorCode={}, message={}", errorCode, message);
            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    /**
     * If the first element is a SignatureFile, only that element is deleted, through
     * binderInteractor. Otherwise the whole list goes to a one-off file/folder interactor. A
     * non-null list must hold at least one element, since the first one is read.
     */
    public void deleteFiles(List files) {
        if (files != null && files.get(0) instanceof SignatureFile) {
            this.binderInteractor.deleteSignatureFile((BinderFile)files.get(0), new Interactor.Callback() {
                public void onSuccess(Void result) {
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((Void)result);
                }
            });
        } else {
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
            fileFolderInteractor.deleteFiles(files, new Interactor.Callback() {
                public void onSuccess(Void result) {
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "deleteFiles(), errorCode={}, message={}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((Void)result);
                }
            });
        }
    }

    /**
     * Opens the parent of the open folder. A folder without a parent leads to the null folder, and
     * at the null folder nothing happens.
     */
    public void backToParentFolder() {
        if (null != this.currentFolder) {
            BinderFolder parent = this.currentFolder.getParent();
            this.openFolder(parent);
        }

    }

    /**
     * The caller passes the name without an extension, and the file's current extension is
     * appended. For example, name "report" with extension "pdf" becomes "report.pdf"; an empty
     * extension leaves the name as typed.
     */
    public void renameFile(BinderFile file, String name) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        String extension = file.getExtension();
        if (!StringUtils.isEmpty(extension)) {
            name = name + "." + extension;
        }

        fileFolderInteractor.renameFile(file, name, new Interactor.Callback() {
            public void onSuccess(Void result) {
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "renameFile(), errorCode={}, message={}", errorCode, message);
            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    public void renameFolder(BinderFolder folder, String name) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.renameFolder(folder, name, new Interactor.Callback() {
            public void onSuccess(Void result) {
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "renameFolder(), errorCode={}, message={}", errorCode, message);
            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    /**
     * Calls cancelButtonPressed on the view first, then asks a one-off interactor to merge the
     * files under fileName. Errors are only logged.
     */
    public void mergeFiles(List files, String fileName) {
        if (null != this.view) {
            this.view.cancelButtonPressed();
        }

        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.mergeFiles(files, fileName, new Interactor.Callback() {
            public void onSuccess(Void result) {
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "mergeFiles(), errorCode={}, message={}", errorCode, message);
            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    /**
     * Requests a public view link for the folder and shows progress while waiting. On success the
     * folder becomes the only recorded share item, so a later link type 3 email event sends this
     * folder. Failure hides the progress and reports the error to the view.
     */
    public void shareFolder(final BinderFolder folder) {
        if (null != this.view) {
            this.view.showProgress();
        }

        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(folder, new OnRequestPublicViewUrlCallback() {
            public void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra) {
                if (null != BinderFilesPresenter.this.view) {
                    BinderFilesPresenter.this.view.hideProgress();
                    // The share lists change only while a view is attached. With no view, the
                    // previous share selection stays recorded.
                    BinderFilesPresenter.this.sharedFolders.clear();
                    BinderFilesPresenter.this.sharedFiles.clear();
                    BinderFilesPresenter.this.sharedPages.clear();
                    BinderFilesPresenter.this.sharedFolders.add(folder);
                    BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlSuccess(folder, url, shortUrl, extra);
                }

            }

            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e("a", "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (null != BinderFilesPresenter.this.view) {
                    BinderFilesPresenter.this.view.hideProgress();
                    BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlFailed(folder, errorCode, message);
                }

            }
        });
    }

    /**
     * A signature file shares its converted PDF: the PDF is kept in pendingResource for a later
     * link type 2 email, and its link is requested through binderInteractor without progress and
     * without touching the share lists. Other files follow the same path as shareFolder and become
     * the only entry of sharedFiles.
     */
    public void shareFile(final BinderFile file) {
        if (file instanceof SignatureFile) {
            this.pendingResource = ((SignatureFile)file).getConvertedPdf();
            this.binderInteractor.fetchPublicViewUrl(this.pendingResource, new OnRequestPublicViewUrlCallback() {
                public void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra) {
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlSuccess(file, url, shortUrl, extra);
                    }
                }

                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    // On failure the signature branch only logs; the view is not told.
                    Log.e("a", "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", errorCode, message);
                }
            });
        } else {
            if (null != this.view) {
                this.view.showProgress();
            }

            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
            fileFolderInteractor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
                public void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra) {
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.hideProgress();
                        BinderFilesPresenter.this.sharedFolders.clear();
                        BinderFilesPresenter.this.sharedFiles.clear();
                        BinderFilesPresenter.this.sharedPages.clear();
                        BinderFilesPresenter.this.sharedFiles.add(file);
                        BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlSuccess(file, url, shortUrl, extra);
                    }

                }

                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e("a", "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.hideProgress();
                        BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlFailed(file, errorCode, message);
                    }

                }
            });
        }

    }

    /**
     * One link request covers the whole list. The files go in the files position and null in the
     * pages position, and on success sharedFiles holds exactly these files.
     */
    public void shareFiles(final List files) {
        if (null != this.view) {
            this.view.showProgress();
        }

        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(files, (List)null, new OnRequestPublicViewUrlCallback() {
            public void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra) {
                if (null != BinderFilesPresenter.this.view) {
                    BinderFilesPresenter.this.view.hideProgress();
                    BinderFilesPresenter.this.sharedFolders.clear();
                    BinderFilesPresenter.this.sharedFiles.clear();
                    BinderFilesPresenter.this.sharedPages.clear();
                    BinderFilesPresenter.this.sharedFiles.addAll(files);
                    BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlSuccess(files, url, shortUrl, extra);
                }

            }

            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e("a", "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (null != BinderFilesPresenter.this.view) {
                    BinderFilesPresenter.this.view.hideProgress();
                    BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlFailed(files, errorCode, message);
                }

            }
        });
    }

    /**
     * Mirror of shareFiles with the pages in the second position. On success sharedPages holds
     * exactly these pages.
     */
    public void sharePages(final List pages) {
        if (null != this.view) {
            this.view.showProgress();
        }

        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl((List)null, pages, new OnRequestPublicViewUrlCallback() {
            public void onRequestPublicViewUrlSuccess(String url, String shortUrl, String extra) {
                if (null != BinderFilesPresenter.this.view) {
                    BinderFilesPresenter.this.view.hideProgress();
                    BinderFilesPresenter.this.sharedFolders.clear();
                    BinderFilesPresenter.this.sharedFiles.clear();
                    BinderFilesPresenter.this.sharedPages.clear();
                    BinderFilesPresenter.this.sharedPages.addAll(pages);
                    BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlSuccess(pages, url, shortUrl, extra);
                }

            }

            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e("a", "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (null != BinderFilesPresenter.this.view) {
                    BinderFilesPresenter.this.view.hideProgress();
                    BinderFilesPresenter.this.view.onFileFolderRequestPublicViewUrlFailed(pages, errorCode, message);
                }

            }
        });
    }

    /**
     * Pages are deleted through a one-off interactor, and errors are only logged.
     */
    public void deletePages(List pages) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.deletePages(pages, new Interactor.Callback() {
            public void onSuccess(Void result) {
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "deleteFiles(), errorCode={}, message={}", errorCode, message);
            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    /**
     * Rotates by a fixed 90, passed as a long. No callback is given, so the outcome is not seen
     * here; rotatePages works the same way.
     */
    public void rotateFile(BinderFile file) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.rotateFile(file, 90L);
    }

    public void rotatePages(List pages) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.rotatePages(pages, 90L);
    }

    /**
     * Sends one rotate request per file over a single interactor; a null list sends none.
     */
    public void rotateFiles(List files) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        if (files != null) {
            Iterator iterator = files.iterator();

            while(iterator.hasNext()) {
                BinderFile file = (BinderFile)iterator.next();
                fileFolderInteractor.rotateFile(file, 90L);
            }
        }

    }

    /**
     * Merges the pages into a file named fileName. Both outcomes are ignored.
     */
    public void mergePages(List pages, String fileName) {
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
        fileFolderInteractor.mergePages(pages, fileName, new Interactor.Callback() {
            public void onSuccess(Void result) {
            }

            public void onError(int errorCode, String message) {
            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    /**
     * Runs for bus event 125. A null target binder or no stored selection only clears the
     * selection. Otherwise the fourth argument of copyFiles comes from the Flaggr flag. The
     * selection is cleared on both success and error, so each selection feeds one request only.
     */
    private void copyFilesTo(final UserBinder targetBinder, BinderFolder targetFolder) {
        if (targetBinder != null && null != this.copiedFiles) {
            this.showProgress();
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
            fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
            fileFolderInteractor.copyFiles(this.copiedFiles, targetBinder, targetFolder, suppressFeed, false, new Interactor.Callback() {
                public void onSuccess(List result) {
                    BinderFilesPresenter.this.copiedFiles = null;
                    BinderFilesPresenter.this.hideProgress();
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileCopySuccess(targetBinder);
                    }

                }

                public void onError(int errorCode, String message) {
                    BinderFilesPresenter.this.copiedFiles = null;
                    BinderFilesPresenter.this.hideProgress();
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileCopyFailed();
                    }

                    Log.e("a", "Error when copyFiles: errorCode = {}, message = {}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((List)result);
                }
            });
        } else {
            this.copiedFiles = null;
        }
    }

    /**
     * Runs for bus event 134 and uses the same guard and clearing as copyFilesTo. Here the fourth
     * argument of copyPages is fixed to true rather than read from the flag, and no progress is
     * shown before the request.
     */
    private void copyPagesTo(final UserBinder targetBinder, BinderFolder targetFolder) {
        if (targetBinder != null && null != this.copiedPages) {
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
            fileFolderInteractor.copyPages(this.copiedPages, targetBinder, targetFolder, true, false, new Interactor.Callback() {
                public void onSuccess(Void result) {
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileCopySuccess(targetBinder);
                    }

                    BinderFilesPresenter.this.hideProgress();
                    BinderFilesPresenter.this.copiedPages = null;
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "copyPages errorCode = {}, message = {}", errorCode, message);
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileCopyFailed();
                    }

                    BinderFilesPresenter.this.hideProgress();
                    BinderFilesPresenter.this.copiedPages = null;
                }

                public void onCompleted(Object result) {
                    this.onSuccess((Void)result);
                }
            });
        } else {
            this.copiedPages = null;
        }
    }

    /**
     * Runs for bus event 126. Note the argument order of moveFiles: the target folder comes before
     * the target binder, unlike copyFiles.
     */
    private void moveFilesTo(final UserBinder targetBinder, BinderFolder targetFolder) {
        if (targetBinder != null && null != this.movedFiles) {
            if (null != this.view) {
                this.view.cancelButtonPressed();
            }

            this.showProgress();
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
            fileFolderInteractor.moveFiles(this.movedFiles, targetFolder, targetBinder, new Interactor.Callback() {
                public void onSuccess(Void result) {
                    BinderFilesPresenter.this.movedFiles = null;
                    BinderFilesPresenter.this.hideProgress();
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileMoveSuccess(targetBinder);
                    }

                }

                public void onError(int errorCode, String message) {
                    BinderFilesPresenter.this.movedFiles = null;
                    BinderFilesPresenter.this.hideProgress();
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileMoveFailed();
                    }

                    Log.e("a", "Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((Void)result);
                }
            });
        } else {
            this.movedFiles = null;
        }
    }

    /**
     * Runs for bus event 133. It also needs binderInteractor, so after cleanup it only clears the
     * selection.
     */
    private void movePagesTo(final UserBinder targetBinder, BinderFolder targetFolder) {
        if (targetBinder != null && null != this.movedPages && null != this.binderInteractor) {
            if (null != this.view) {
                this.view.cancelButtonPressed();
            }

            // The name of the first page's file is passed to movePages, so the selection must hold
            // at least one page that has a file.
            String fileName = ((BinderPage)this.movedPages.get(0)).getFile().getName();
            this.showProgress();
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(this.binderInteractor.getBinder(), null, null);
            fileFolderInteractor.movePages(this.movedPages, targetFolder, targetBinder, true, false, fileName, new Interactor.Callback() {
                public void onSuccess(Void result) {
                    BinderFilesPresenter.this.movedPages = null;
                    BinderFilesPresenter.this.hideProgress();
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileMoveSuccess(targetBinder);
                    }

                }

                public void onError(int errorCode, String message) {
                    BinderFilesPresenter.this.movedPages = null;
                    BinderFilesPresenter.this.hideProgress();
                    if (null != BinderFilesPresenter.this.view) {
                        BinderFilesPresenter.this.view.onFileMoveFailed();
                    }

                    Log.e("a", "Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((Void)result);
                }
            });
        } else {
            this.movedPages = null;
        }
    }

    /**
     * Removes from the list it receives, in place, every file not in the open folder. It then
     * passes what remains to the view, even when nothing remains.
     */
    public void onBinderFilesCreated(List files) {
        if (files != null && !files.isEmpty()) {
            Iterator iterator = files.iterator();

            while(iterator.hasNext()) {
                BinderFile file = (BinderFile)iterator.next();
                if (!this.isInCurrentFolderFile(file)) {
                    iterator.remove();
                }
            }

            if (null != this.view) {
                this.view.notifyFilesItemsAdded(files);
            }

        }
    }

    /**
     * Example: updates for file A, still in the open folder, and file B, moved out of it, give
     * notifyFilesItemsUpdated with [A] and notifyFilesItemsDeleted with [B]. The received list
     * itself is shortened to [A].
     */
    public void onBinderFilesUpdated(List files) {
        if (files != null && !files.isEmpty()) {
            Iterator iterator = files.iterator();
            // A file moved to another folder is updated too: it leaves the open folder's list.
            List moved = new ArrayList();

            while(iterator.hasNext()) {
                BinderFile file = (BinderFile)iterator.next();
                if (!this.isInCurrentFolderFile(file)) {
                    iterator.remove();
                    moved.add(file);
                }
            }

            if (null != this.view) {
                this.view.notifyFilesItemsUpdated(files);
                if (!moved.isEmpty()) {
                    this.view.notifyFilesItemsDeleted(moved);
                }
            }

        }
    }

    /**
     * Deleted files go to the view without being filtered by folder.
     */
    public void onBinderFilesDeleted(List files) {
        if (files != null && !files.isEmpty() && null != this.view) {
            this.view.notifyFilesItemsDeleted(files);
        }

    }

    /**
     * Only an order change of the open folder reaches the view. With the null folder open, equals
     * against null never matches, so nothing is sent.
     */
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        if (folder != null && folder.equals(this.currentFolder) && null != this.view) {
            this.view.notifyFilesOrderUpdated();
        }

    }

    /**
     * Same in-place filtering as onBinderFilesCreated, applied to folders whose parent is the open
     * folder.
     */
    public void onBinderFoldersCreated(List folders) {
        if (folders != null && !folders.isEmpty()) {
            Iterator iterator = folders.iterator();

            while(iterator.hasNext()) {
                BinderFolder folder = (BinderFolder)iterator.next();
                if (!this.isInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }

            if (null != this.view) {
                this.view.notifyFolderItemsAdded(folders);
            }

        }
    }

    /**
     * Unlike onBinderFilesUpdated, folders that moved out of the open folder are only dropped
     * here; they are not reported as deleted.
     */
    public void onBinderFoldersUpdated(List folders) {
        if (folders != null && !folders.isEmpty()) {
            Iterator iterator = folders.iterator();

            while(iterator.hasNext()) {
                BinderFolder folder = (BinderFolder)iterator.next();
                if (!this.isInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }

            if (null != this.view) {
                this.view.notifyFolderItemsUpdated(folders);
            }

        }
    }

    /**
     * If the open folder is among the deleted ones, the presenter steps up to its parent instead
     * of updating the list. Otherwise all the deleted folders are passed to the view unfiltered.
     */
    public void onBinderFoldersDeleted(List folders) {
        if (folders != null && !folders.isEmpty()) {
            boolean currentFolderDeleted = false;
            Iterator iterator = folders.iterator();

            while(iterator.hasNext()) {
                BinderFolder folder = (BinderFolder)iterator.next();
                if (null != folder && folder.equals(this.currentFolder)) {
                    currentFolderDeleted = true;
                    break;
                }

                this.isInCurrentFolder(folder);
            }

            if (currentFolderDeleted) {
                if (null != this.currentFolder) {
                    this.openFolder(this.currentFolder.getParent());
                }

            } else {
                if (null != this.view) {
                    this.view.notifyFolderItemsDeleted(folders);
                }

            }
        }
    }

    public void onBinderPagesCreated(List pages) {
    }

    /**
     * A page change is shown as a change to the file that holds it, through onBinderFilesUpdated.
     * Pages without a file are skipped, and two updated pages of one file put that file in the
     * list twice.
     */
    public void onBinderPagesUpdated(List pages) {
        if (pages != null && !pages.isEmpty()) {
            ArrayList files = new ArrayList();
            Iterator iterator = pages.iterator();

            while(iterator.hasNext()) {
                BinderPage page = (BinderPage)iterator.next();
                if (null != page) {
                    BinderFile file = page.getFile();
                    if (null != file) {
                        files.add(file);
                    }
                }
            }

            this.onBinderFilesUpdated(files);
        }
    }

    /**
     * Passed to the view without filtering and without a null check of the list.
     */
    public void onBinderPagesDeleted(List pages) {
        if (null != this.view) {
            this.view.notifyPagesItemsDeleted(pages);
        }

    }

    public void onBinderPageOrderUpdated() {
    }

    /**
     * Dispatches bus events by id. Id 112 emails the last shared items, and 120 calls
     * addPageButtonClicked when REQUEST_FROM is "FILES". Ids 125 and 134 copy the stored files or
     * pages, and 126 and 133 move them. For the copy and move ids, the event source is the target
     * binder and the unwrapped BinderFolderVO gives the target folder. Other ids are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch(event.getId()) {
            case 112: {
                // Contacts become recipients through getEmail. A null source gives an empty
                // recipient list.
                int linkType = event.getArguments().getInt("email_public_link_type");
                List contacts = (List)event.getSource();
                ArrayList emails = new ArrayList();
                if (null != contacts) {
                    Iterator iterator = contacts.iterator();

                    while(iterator.hasNext()) {
                        ContactItem contact = (ContactItem)iterator.next();
                        emails.add(contact.getEmail());
                    }
                }

                // cancelButtonPressed runs before the link type is checked, so it happens even
                // when nothing gets sent.
                if (null != this.view) {
                    this.view.cancelButtonPressed();
                }

                // Link type 3 sends the items recorded by the last successful shareFolder,
                // shareFile, shareFiles or sharePages. It returns early when none are recorded.
                if (linkType == 3) {
                    if (0 == this.sharedFolders.size() && 0 == this.sharedFiles.size() && 0 == this.sharedPages.size()) {
                        return;
                    }

                    BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
                    fileFolderInteractor.init(this.binder, null, null);
                    fileFolderInteractor.emailPublicViewUrl(this.sharedFolders, this.sharedFiles, this.sharedPages, emails, null, new Interactor.Callback() {
                        public void onSuccess(Void result) {
                            Log.d("a", "emailPublicViewUrl onCompleted");
                            // The lists are cleared on success and on error, so a repeated event
                            // cannot send the same items again.
                            BinderFilesPresenter.this.sharedFiles.clear();
                            BinderFilesPresenter.this.sharedFolders.clear();
                            BinderFilesPresenter.this.sharedPages.clear();
                        }

                        public void onError(int errorCode, String message) {
                            BinderFilesPresenter.this.sharedFiles.clear();
                            BinderFilesPresenter.this.sharedFolders.clear();
                            BinderFilesPresenter.this.sharedPages.clear();
                            Log.e("a", "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                        }

                        public void onCompleted(Object result) {
                            this.onSuccess((Void)result);
                        }
                    });
                } else if (linkType == 2 && null != this.pendingResource) {
                    this.binderInteractor.emailPublicViewUrl(this.pendingResource, emails, null, new Interactor.Callback() {
                        public void onSuccess(Void result) {
                            Log.d("a", "emailPublicViewUrl onCompleted");
                            BinderFilesPresenter.this.pendingResource = null;
                        }

                        public void onError(int errorCode, String message) {
                            Log.e("a", "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            BinderFilesPresenter.this.pendingResource = null;
                        }

                        public void onCompleted(Object result) {
                            this.onSuccess((Void)result);
                        }
                    });
                }
                break;
            }
            case 120: {
                Bundle arguments = event.getArguments();
                // Calling equals on the constant means a missing REQUEST_FROM simply fails the
                // test.
                if (arguments != null && "FILES".equals(arguments.getString("REQUEST_FROM")) && null != this.view) {
                    this.view.addPageButtonClicked();
                }
                break;
            }
            case 125: {
                // A missing BinderFolderVO gives a null target folder, which is passed on as is.
                // The same holds for cases 126, 133 and 134.
                BinderFolderVO folderVO = (BinderFolderVO)Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (null != folderVO) {
                    targetFolder = folderVO.toBinderFolder();
                }

                this.copyFilesTo((UserBinder)event.getSource(), targetFolder);
                break;
            }
            case 126: {
                BinderFolderVO folderVO = (BinderFolderVO)Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (null != folderVO) {
                    targetFolder = folderVO.toBinderFolder();
                }

                this.moveFilesTo((UserBinder)event.getSource(), targetFolder);
                break;
            }
            case 133: {
                BinderFolderVO folderVO = (BinderFolderVO)Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (null != folderVO) {
                    targetFolder = folderVO.toBinderFolder();
                }

                this.movePagesTo((UserBinder)event.getSource(), targetFolder);
                break;
            }
            case 134: {
                BinderFolderVO folderVO = (BinderFolderVO)Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (null != folderVO) {
                    targetFolder = folderVO.toBinderFolder();
                }

                this.copyPagesTo((UserBinder)event.getSource(), targetFolder);
                break;
            }
        }

    }

    /**
     * Replaces the previous page subscription with one for this page. It returns whatever
     * pageElements holds once subscribeElements returns; later deliveries only update
     * pageElements, which the next call reads.
     */
    public List getPageElements(BinderPage page) {
        if (null != this.pageElementsInteractor) {
            this.pageElementsInteractor.cleanup();
        }
        final PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        this.pageElementsInteractor = pageProfileInteractor;
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback() {
            public void onSuccess(List elements) {
                BinderFilesPresenter.this.pageElements.set(elements);
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }

            public void onCompleted(Object result) {
                this.onSuccess((List)result);
            }
        });
        return (List)this.pageElements.get();
    }

    /**
     * The URL is the domain URL followed by "/board/", the binder id and the suffix, and the
     * resource supplies only the file name. For example, binder id B1 and suffix /x give the
     * domain URL plus /board/B1/x. Nothing is reported for a null resource or after cleanup.
     */
    public void requestDownloadUrl(String suffix, BinderResource resource) {
        if (resource == null) {
            return;
        }
        String fileName = resource.getName();
        if (this.binderInteractor != null) {
            String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + this.binderId + suffix;
            if (null != this.view) {
                this.view.onRequestDownloadUrlSuccess(url, fileName);
            }
        }

    }

    /**
     * Names the download after the first page only. A missing or empty file name falls back to the
     * page sequence, so sequence 4 gives "4". Pages of type 70 get ".mp4". When needFlat is false,
     * everything from the first dot on is replaced by ".pdf". Examples: "scan.v2.png" becomes
     * "scan.pdf", and "clip" of type 70 becomes "clip.mp4" and then "clip.pdf".
     */
    public void requestDownloadUrl(String suffix, List pages, boolean needFlat) {
        if (pages != null && !pages.isEmpty()) {
            BinderPage page = (BinderPage)pages.get(0);
            BinderFile file = page.getFile();
            String baseName = null;
            String fileName;
            if (null != file) {
                fileName = file.getName();
            } else {
                fileName = null;
            }

            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(page.getSequence());
            }

            if (page.getType() == 70) {
                fileName = fileName + ".mp4";
            }

            if (!needFlat) {
                if (fileName.contains(".")) {
                    baseName = fileName.substring(0, fileName.indexOf("."));
                } else {
                    baseName = fileName;
                }

                fileName = baseName + ".pdf";
            }

            // Same URL as the single-resource overload, since the pages only shape the file name.
            // Unlike that overload, this one does not check binderInteractor.
            String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + this.binderId + suffix;
            if (null != this.view) {
                this.view.onRequestDownloadUrlSuccess(url, fileName);
            }

        }
    }

    /**
     * Returns false for every input.
     */
    public boolean handleShareResource(String resourceId, String resourceType, String objectId) {
        return false;
    }

    /**
     * Forwards the failure to the ShareResourceCallback from MXUICustomizer and returns true when
     * one is set. Returns false when none is set.
     */
    public boolean handleShareResourceFailed(int errorCode, String message) {
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResourceFailed(errorCode, message);
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when a binder is set and its access type is at least 200; for example, 100 gives
     * false and 200 gives true. With no binder it returns false.
     */
    public boolean canWrite() {
        return null == this.binder ? false : this.binder.getAccessType() >= 200;
    }

    /**
     * Cancels the upload through the long-lived interactor and logs either outcome. Does nothing
     * after cleanup.
     */
    public void cancelUploadingFile(BinderFile file) {
        if (null != this.interactor) {
            this.interactor.cancelUploadingFile(file, new Interactor.Callback() {
                public void onSuccess(Void result) {
                    Log.i("a", "cancelUploadingFile(), success!");
                }

                public void onError(int errorCode, String message) {
                    Log.e("a", "cancelUploadingFile(), errorCode={}, message={}", errorCode, message);
                }

                public void onCompleted(Object result) {
                    this.onSuccess((Void)result);
                }
            });
        }

    }

    /**
     * Reopening the same folder resets its lists and flags and restarts its subscriptions.
     */
    public void reloadCurrentFolder() {
        this.openFolder(this.currentFolder);
    }

    /**
     * The binder's signature files feed both the null folder's flags and a signature folder's
     * list, so only those two are rebuilt by reopening. Any other open folder is left alone. The
     * same rule applies to updates and deletions below.
     */
    public void onSignatureFilesCreated(List signatureFiles) {
        if (null == this.currentFolder || this.currentFolder.isSignFolder()) {
            this.openFolder(this.currentFolder);
        }

    }

    public void onSignatureFilesUpdated(List signatureFiles) {
        if (null == this.currentFolder || this.currentFolder.isSignFolder()) {
            this.openFolder(this.currentFolder);
        }

    }

    public void onSignatureFilesDeleted(List signatureFiles) {
        if (null == this.currentFolder || this.currentFolder.isSignFolder()) {
            this.openFolder(this.currentFolder);
        }

        // The view is told about deleted signature files whichever folder is open.
        if (null != this.view) {
            this.view.onSignatureFilesDeleted(signatureFiles);
        }

    }

    /**
     * Shows progress while the decline request runs and hides it whether the request succeeds or
     * fails.
     */
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i("a", "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        this.showProgress();
        this.binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback() {
            public void onSuccess(Void result) {
                Log.i("a", "declineSignatureFile - onCompleted() called with: response = {}", result);
                BinderFilesPresenter.this.hideProgress();
            }

            public void onError(int errorCode, String message) {
                Log.e("a", "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                BinderFilesPresenter.this.hideProgress();
                if (BinderFilesPresenter.this.view != null) {
                    // A 400 error with exactly the message "item object not found" is shown as the
                    // file having been deleted. Any other error gets the generic message.
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        BinderFilesPresenter.this.view.showFileWasDeletedError();
                    } else {
                        BinderFilesPresenter.this.view.showGenericError();
                    }
                }

            }

            public void onCompleted(Object result) {
                this.onSuccess((Void)result);
            }
        });
    }

    /**
     * True when the user's member record in the binder, or else in its team, is a delegate or an
     * owner. It is false with no binder or when neither record is present.
     */
    public boolean isDelegateOrOwner() {
        return this.binder == null ? false : this.binder.getMyselfInBinder() != null && (this.binder.getMyselfInBinder().isDelegate() || this.binder.getMyselfInBinder().isOwner()) || this.binder.getMyselfInTeam() != null && (this.binder.getMyselfInTeam().isDelegate() || this.binder.getMyselfInTeam().isOwner());
    }

    public boolean ownerHasDelegate() {
        return this.boardOwnerHasDelegate;
    }

    /**
     * A missing tag map or missing key allows the option. A present value allows it only when it
     * is exactly "1", so "0" gives false.
     */
    public boolean hasCopyMoveToAnotherBinder() {
        return this.tags != null && this.tags.containsKey("Allow_CopyMove_AnotherBinder") ? ((String)this.tags.get("Allow_CopyMove_AnotherBinder")).equals("1") : true;
    }

    /**
     * Same rule as hasCopyMoveToAnotherBinder, applied to the Show_Share tag.
     */
    public boolean hasShareOption() {
        return this.tags != null && this.tags.containsKey("Show_Share") ? ((String)this.tags.get("Show_Share")).equals("1") : true;
    }

    /**
     * Same rule, applied to the Show_Todo tag.
     */
    public boolean hasTodo() {
        return this.tags != null && this.tags.containsKey("Show_Todo") ? ((String)this.tags.get("Show_Todo")).equals("1") : true;
    }

    /**
     * The presenter keeps no download state; progress and outcome go only to the listener.
     */
    public void download(String url, String fileDir, String fileName, HttpsDownloadUtil.OnDownloadListener listener) {
        HttpsDownloadUtil.get().download(url, fileDir, fileName, listener);
    }

    public void cancelDownload() {
        HttpsDownloadUtil.get().cancelDownload();
    }
}
