package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import app.binder.share.ContactItem;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Implements the interactor callback interfaces so that the interactors built in initialize, and
 * binderInteractor once onViewCreate inits it, report binder, file, page and signature-file
 * changes straight back to this presenter.
 */
public class PageViewPresenter implements PagerPresenter, BinderFileFolderInteractor.OnBinderFilePageCallback,
        PageElementsDataProvider, BinderFileFolderInteractor.OnSignatureFileCallback,
        BinderInteractor.OnBinderCallback {
    /**
     * Log tag passed to every Log call in this class.
     */
    static final String TAG = "f";

    /**
     * Page types that allow clipping. isClipSupported matches a page's type against this array,
     * and selectClipFile sends the same values to the file selector as its page type white list.
     */
    private static final Integer[] CLIP_PAGE_TYPES = new Integer[] { 0, 10, 20, 50, 60 };
    /**
     * Set in onViewCreate and cleared in onViewDestroy. Every asynchronous callback checks it for
     * null first, so a result that arrives after the view is gone is dropped instead of touching a
     * dead view.
     */
    PagerView pagerView;

    private PageViewInteractor pageViewInteractor;
    /**
     * Created in initialize but only wired to this presenter and loaded in onViewCreate. Serves
     * the binder-level requests: signature files, public URLs, flows, members and owner
     * capabilities.
     */
    private BinderInteractor binderInteractor;
    /**
     * Long-lived file/folder interactor whose file, page and signature-file events arrive at the
     * on*Files*, on*Pages* and onSignatureFiles* methods. One-off requests such as rename or copy
     * use fresh instances instead.
     */
    private BinderFileFolderInteractor binderFileFolderInteractor;
    /**
     * The single shared page interactor for position comments. initPageProfileInteractor replaces
     * it per page, and onViewDestroy cleans it up.
     */
    private PageProfileInteractor pageProfileInteractor;
    /**
     * Activity subscription for the flow whose comment count is shown. subscribeFlowActivities
     * replaces it each time, and cleanup releases it.
     */
    private BinderFlowInteractor flowInteractor;

    /**
     * Copied from the binder object in initialize. onViewCreate loads the binder by this id.
     */
    private String objectId;
    private BinderObject binderObject;
    /**
     * Holds the last element list that a getPageElements subscription delivered. cleanup resets it
     * to null.
     */
    private AtomicReference<Object> pageElements = new AtomicReference<>();

    // Objects to be shared
    private BinderResource sharedResource = null;
    /**
     * Page list from the latest successful sharePage. The email event with link type 1 sends it
     * and then clears it whether the send succeeds or fails.
     */
    private List<BinderPage> sharedPages = null;
    /**
     * After a successful non-signature shareFile it holds exactly that one file. The email event
     * with link type 3 sends it without clearing it.
     */
    private List<BinderFile> sharedFiles = new ArrayList<>();

    /**
     * Recorded by startSignWithAnnotation and passed to createSignatureFile by both sign-file
     * creation methods.
     */
    private boolean signWithAnnotation;
    /**
     * The signature file that the sign methods act on, set by initSign and reloadPages. If it is
     * set before the binder finishes loading, the load callbacks run startMySign for it.
     */
    SignatureFile currentSignFile;
    /**
     * Remembers a signature file that deleteFile is removing, so that onSignatureFilesDeleted can
     * skip the deleted-file error for it. Reset once the delete succeeds.
     */
    private SignatureFile deletedSignFile;
    /**
     * The current signee's signature elements, in the order the page subscriptions in startMySign
     * deliver them. getPrevSignElement and getNextSignElement cycle through this list.
     */
    private List<BinderSignatureElement> signElements;
    /**
     * Maps each of the current signee's signature elements to the page it was found on. Filled
     * alongside signElements.
     */
    private Map<BinderSignatureElement, BinderPage> pageByElement;
    /**
     * Scratch flags for the sign-page stage of isAllElementSigned. That method resets both, and
     * its element subscription callbacks update them.
     */
    private boolean hasSignedElement = false;
    private boolean allElementsSigned = false;
    /**
     * True while submitSignatureFile is pending. onSignatureFilesUpdated uses it to tell this
     * client's own submit apart from a status change made elsewhere.
     */
    private boolean submittingSign = false;
    /**
     * Set when the binder is up to date, and reset in cleanup. startMySign refuses to run for a
     * non-anonymous binder while this is false.
     */
    private boolean binderLoaded = false;
    /**
     * Completion handed in by initSign. startMySign calls it with null once the element
     * subscriptions are started.
     */
    private Interactor.Callback initSignCallback;
    /**
     * Per-page interactors created by startMySign. They are kept so their element subscriptions
     * can be cleaned up before the next setup and in cleanup.
     */
    private List<PageProfileInteractor> signPageInteractors = new ArrayList<>();
    /**
     * checkLockedFile compares incoming files against it and clears it after a match.
     */
    private BinderFile lockedFile; // The file to be unlocked
    /**
     * These three privilege sets are filled by fetchBinderMemberPrivileges.
     * getBinderMemberPrivileges picks one of them by the binder's access type, and each stays null
     * until the fetch completes.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    /**
     * Read from the owner capability map in onBinderUpToDate. It stays false until that fetch
     * completes.
     */
    private boolean ownerHasDelegate;
    /**
     * Binder tags from the owner capability map. While this is null, every has* option check
     * returns true.
     */
    private Map<String, String> binderTags;

    @Override
    public void initialize(BinderObject data) {
        binderObject = data;
        PageViewInteractorImpl pageViewInteractorImpl = new PageViewInteractorImpl();
        pageViewInteractor = pageViewInteractorImpl;
        pageViewInteractorImpl.init(data, this);
        binderInteractor = new BinderInteractorImpl();
        BinderFileFolderInteractorImpl binderFileFolderInteractorImpl = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor = binderFileFolderInteractorImpl;
        binderFileFolderInteractorImpl.init(binderObject, null, this);
        objectId = data.getObjectId();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        if (pageViewInteractor != null) {
            pageViewInteractor.cleanup();
            pageViewInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }

        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        // Ends the element subscriptions opened by startMySign.
        releaseSignPageInteractors();

        lockedFile = null;
        currentSignFile = null;
        initSignCallback = null;
        binderLoaded = false;

        sharedResource = null;
        sharedPages = null;
        pageElements.set(null);

        // Pairs with the register call in initialize. Without it the bus would keep delivering
        // events to this presenter.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(PagerView view) {
        pagerView = view;
        binderInteractor.init(this);
        binderInteractor.load(objectId, null);
    }

    @Override
    public void onViewDestroy() {
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }

        pagerView = null;
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.i(TAG, "onBinderLoadSuccess: upToDate={}", upToDate);
        fetchBinderMemberPrivileges();
        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.subscribeSignatureFiles(null);
        }
        if (binderInteractor != null) {
            // The member subscription keeps the view's member list current. Errors are ignored.
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (pagerView != null) {
                        pagerView.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {}
            });
            // The result list is untyped, so each entry is type-checked before it is passed on.
            binderInteractor.fetchBots(new Interactor.Callback<List<?>>() {
                @Override
                public void onCompleted(List<?> result) {
                    // The view takes Bot entries; anything else the list holds is left out.
                    List<Bot> bots = new ArrayList<>();
                    if (result != null) {
                        for (Object o : result) {
                            if (o instanceof Bot) {
                                bots.add((Bot) o);
                            }
                        }
                    }
                    if (pagerView != null) {
                        pagerView.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {}
            });
        }

        // If initSign ran before the binder was ready, it left currentSignFile set and returned
        // early; this is where its sign setup resumes.
        if (upToDate) {
            binderLoaded = true;
            if (currentSignFile != null) {
                startMySign();
            }
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {
        Log.d(TAG, "onBinderLoadFailed==" + message);
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {
        Log.d(TAG, "onBinderLoadError==" + message);
    }

    @Override
    public void onBinderUpToDate() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> map) {
                    // The value is cast to Boolean and unboxed into the primitive field.
                    if (map.containsKey("has_board_owner_delegate")) {
                        ownerHasDelegate = (Boolean) map.get("has_board_owner_delegate");
                    }
                    if (map.containsKey("tags")) {
                        // The unchecked cast assumes the tag map holds string values, which
                        // hasCopyMoveToAnotherBinder, hasTodo, hasShareOption and hasAddFile
                        // compare against "1".
                        binderTags = (Map<String, String>) map.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {}
            });
        }
        if (!binderLoaded) {
            binderLoaded = true;
            if (currentSignFile != null) {
                startMySign();
            }
        }
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {
        Log.d(TAG, "onBinderUpToDateFailed==" + message);
    }

    @Override
    public void onBinderThumbnailUpdated() {}

    @Override
    public void onBinderUpdated() {}

    @Override
    public void onBinderDeleted() {
        if (pagerView != null) {
            pagerView.closeView();
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {}

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        if (pagerView != null) {
            pagerView.updateViewsAfterRoleChange();
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {}

    @Override
    public void onBinderMemberTyping(BinderMember member, long ttl) {}

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus rs) {}

    @Override
    public void sharePage(BinderPage page) {
        if (pagerView != null) {
            pagerView.showProgress();
        }
        List<BinderFile> binderFiles = null;
        List<BinderPage> binderPages = null;
        // target objects for sharing.
        if (page.isGif()) {
            binderFiles = Arrays.asList(page.getFile());
        } else {
            binderPages = Arrays.asList(page);
        }
        BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor.init(binderObject, null, null);
        binderFileFolderInteractor.requestPublicViewUrl(binderFiles, binderPages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String url, String publicId, String secret) {
                if (pagerView != null) {
                    pagerView.hideProgress();
                    pagerView.onPagePublicViewUrlRequestSuccess(page, url, publicId, secret);
                }
                // Stored even when no view is attached. The later email event with link type 1
                // reads this list.
                sharedPages = Arrays.asList(page);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                if (pagerView != null) {
                    pagerView.hideProgress();
                    pagerView.onPagePublicViewUrlRequestFailed(code, message);
                }
            }
        });
    }

    @Override
    public void shareFile(BinderFile file) {
        if (file instanceof SignatureFile) {
            sharedResource = ((SignatureFile) file).getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(sharedResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String url, String publicId, String secret) {
                    if (pagerView != null) {
                        pagerView.onResourcePublicViewUrlRequestSuccess(file, url, publicId, secret);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", errorCode,
                            message);
                    if (pagerView != null) {
                        pagerView.onResourcePublicViewUrlRequestFailed(errorCode, message);
                    }
                }
            });
        } else {
            if (pagerView != null) {
                pagerView.showProgress();
            }
            final BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
            binderFileFolderInteractor.init(binderInteractor.getBinder(), null, null);
            binderFileFolderInteractor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String url, String publicId, String secret) {
                    if (pagerView != null) {
                        pagerView.hideProgress();
                        // Clearing before adding keeps at most one file in the list. Because this
                        // runs only while a view is attached, a success that arrives after the
                        // view is gone leaves the previous entry in place.
                        sharedFiles.clear();
                        sharedFiles.add(file);
                        pagerView.onResourcePublicViewUrlRequestSuccess(file, url, publicId, secret);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String message) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                    if (pagerView != null) {
                        pagerView.hideProgress();
                        pagerView.onResourcePublicViewUrlRequestFailed(code, message);
                    }
                }
            });
        }
    }

    @Override
    public void rotatePage(BinderPage page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }
        if (!BinderPageUtil.canRotate(page)) {
            Log.w(TAG, "The page cannot be rotated!");
            return;
        }
        if (page.getElementCount() > 0 || page.getPositionCommentCount() > 0) {
            if (pagerView != null) {
                pagerView.showRotatePageConfirm(page);
            }
        } else {
            rotatePageConfirmed(page);
        }
    }

    @Override
    public void rotatePageConfirmed(final BinderPage page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }
        PageProfileInteractorImpl pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.rotate(90, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void param) {
                Log.i(TAG, "rotate() success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "rotate(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void renamePage(final BinderPage page, String name) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }
        PageProfileInteractorImpl pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.rename(name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void param) {
                Log.i(TAG, "rename(), success!");
                if (pagerView != null) {
                    pagerView.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "rename(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void renameFile(final BinderFile file, String name) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        // Append extension
        if (!StringUtils.isEmpty(file.getExtension()) && !Pattern.compile("\\d+$").matcher(file.getExtension()).find()) {
            name = name + "." + file.getExtension();
        }

        BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor.init(binderObject, null, null);
        binderFileFolderInteractor.renameFile(file, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void param) {
                Log.i(TAG, "renameFile(), success!");
                if (pagerView != null) {
                    pagerView.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void deleteFile(final BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        if (file instanceof SignatureFile) {
            // Set before the request is sent, so that a deletion notification for this file
            // arriving while the request is pending is recognised in onSignatureFilesDeleted and
            // does not show the deleted-file error.
            deletedSignFile = (SignatureFile) file;
            binderInteractor.deleteSignatureFile(file, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    deletedSignFile = null;
                    if (pagerView != null) {
                        pagerView.closeView();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode,
                            message);
                }
            });
        } else {
            BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
            binderFileFolderInteractor.init(binderObject, null, null);
            binderFileFolderInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    Log.e(TAG, "deleteFile(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createTodo(String name, List<String> assignees, BinderFile file) {
        if (pageViewInteractor != null) {
            pageViewInteractor.createTodo(name, assignees, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo todo) {
                    if (todo != null) {
                        final TodoProfileInteractorImpl todoProfileInteractorImpl = new TodoProfileInteractorImpl();
                        todoProfileInteractorImpl.init(todo, null);
                        List<BinderFile> references = new ArrayList<>();
                        // The page overload only passes a non-null file. A direct caller's file is
                        // added as given.
                        references.add(file);
                        todoProfileInteractorImpl.createReferences(references, new Callback<Void>() {
                            @Override
                            public void onCompleted(Void param) {
                                Log.i(TAG, "addTodoAttachments: success");
                                todoProfileInteractorImpl.cleanup();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, message);
                                todoProfileInteractorImpl.cleanup();
                            }
                        });
                    }
                    if (pagerView != null) {
                        pagerView.onBinderTodoRequestSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, message);
                    if (pagerView != null) {
                        pagerView.onBinderTodoRequestFailed(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void createTodo(String name, List<String> assignees, BinderPage page) {
        Log.i(TAG, "createTodo: title={}, page={}", name, page);
        if (page != null) {
            final BinderFile file = page.getFile();
            Log.i(TAG, "createTodo: file={}", file);
            if (file != null) {
                createTodo(name, assignees, file);
            }
        }
    }

    @Override
    public void setLocalMode(boolean enabled) {
        pageViewInteractor.setLocalMode(enabled, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void param) {
                Log.i(TAG, "setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "setLocalMode(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void lockWebEditor(final BinderPage page, final String path, boolean lock) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        if (lock) {
            interactor.requestPageEditor(new Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                    if (pagerView != null) {
                        pagerView.onLockWebEditorSuccess(page, path);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, message);
                    if (pagerView != null) {
                        pagerView.onLockWebEditorFailed(errorCode, message);
                    }
                }
            });
        } else {
            interactor.removePageEditor(new Callback<Void>() {
                @Override
                public void onCompleted(Void param) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void editWebNote(final BinderPage page) {
        if (page == null) {
            return;
        }
        String name = page.getOriginalDocumentName();
        if (name == null || name.endsWith(".eml") || name.endsWith(".html")) {
            return;
        }
        if (pagerView != null) {
            pagerView.showProgress();
        }
        page.downloadVectorPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String s, long l, long l1) {
            }

            @Override
            public void onComplete(String s, final String result) {
                Log.i(TAG, "downloadVectorPath(), result={}", result);
                if (pagerView != null) {
                    pagerView.hideProgress();
                    // The download result is the local path that readWebContent opens. An empty
                    // path gives null content.
                    String content = readWebContent(result);
                    pagerView.openWebEditor(page, content);
                }
            }

            @Override
            public void onError(String s, int errorCode, String errorMessage) {
                Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMessage);
                if (pagerView != null) {
                    pagerView.hideProgress();
                }
            }
        });
    }

    // Reads the file at the given path as UTF-8 and joins its lines without separators.
    private String readWebContent(String path) {
        // An empty path returns null. A read failure instead returns whatever lines were read
        // before it, possibly "". Line breaks are dropped, so the lines "<p>a</p>" and "<p>b</p>"
        // come back as "<p>a</p><p>b</p>".
        if (StringUtils.isEmpty(path)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }
        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line = bufferedReader.readLine();
            while (line != null) {
                result.append(line);
                line = bufferedReader.readLine();
            }
            // The finally block closes the reader again, which has no effect on a reader that is
            // already closed. It still covers the path where an exception skips this line.
            bufferedReader.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    @Override
    public void updateWebNote(BinderPage page, String html) {
        if (page == null || StringUtils.isEmpty(html)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(html, true, new Callback<Void>() {
            @Override
            public void onCompleted(Void param) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder parent) {
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPageOrderUpdated() {
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Event 141 forwards the event's tag to the view for sharing.
            case 141:
                sharePageFromEvent(event);
                break;
            case 118:
                copyPagesFromEvent(event);
                break;
            // Event 112 emails a public link to the chosen contacts. The link type argument
            // selects what is sent: 2 sends the shared resource, 1 the shared pages and 3 the
            // shared files, each recorded by an earlier share call. The emails are collected in
            // contact order.
            case 112: {
                int type = event.getArguments().getInt("email_public_link_type");
                final List<ContactItem> contactItems = (List<ContactItem>) event.getSource();
                event.getArguments().getString("email_public_link_url");

                List<String> emails = new ArrayList<>();
                if (contactItems != null) {
                    for (ContactItem contactItem : contactItems) {
                        String email = contactItem.getEmail();
                        emails.add(email);
                    }
                }

                // The early returns here and below leave the whole handler when nothing of that
                // kind was shared. After either outcome the stored item is cleared, so a repeated
                // event sends nothing.
                if (type == 2) {
                    if (sharedResource == null) {
                        return;
                    }
                    BinderInteractorImpl binderInteractor = new BinderInteractorImpl();
                    binderInteractor.init(null);
                    binderInteractor.emailPublicViewUrl(sharedResource, emails, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            sharedResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            sharedResource = null;
                        }
                    });
                } else if (type == 1) {
                    if (sharedPages == null) {
                        return;
                    }
                    BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor.init(binderObject, null, null);
                    binderFileFolderInteractor.emailPublicViewUrl(null, null, sharedPages, emails, null,
                            new Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.d(TAG, "emailPublicViewUrl onCompleted");
                                    sharedPages = null;
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                    sharedPages = null;
                                }
                            });
                }

                // This type is checked in its own if, not in the chain above. sharedFiles is not
                // cleared afterwards, so a repeated event sends the same file again.
                if (type == 3) {
                    BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
                    binderFileFolderInteractor.init(binderObject, null, null);
                    binderFileFolderInteractor.emailPublicViewUrl(null, sharedFiles, null, emails, null,
                            new Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.d(TAG, "emailPublicViewUrl onCompleted");
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                }
                            });
                }
            }

                break;
            // Event 168 closes the comments panel, and event 169 jumps to the page carried as the
            // event source.
            case 168:
                if (pagerView != null) {
                    pagerView.hideCommentsView();
                }
                break;
            case 169:
                BinderPage page = (BinderPage) event.getSource();
                if (pagerView != null) {
                    pagerView.jumpToPage(page);
                }
                break;
            case 124:
                copyFileFromEvent(event);
                break;
            // Event 163 assigns a signer given as a user object, and records it in
            // AnnotationDataMgr first. Without a current sign file, it creates one for the current
            // page as a non-self sign with this signee. Otherwise it adds the signee to the
            // existing file through its first page.
            case 163:
                UserObject signer = (UserObject) event.getSource();
                AnnotationDataMgr.getInstance().setAssignee(signer);
                if (pagerView != null) {
                    if (currentSignFile == null) {
                        createSignFile(pagerView.getCurrentPage(), false, signer);
                    } else {
                        if (pagerView != null) {
                            pagerView.showProgress();
                        }
                        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                        pageProfileInteractor.init(currentSignFile.getFirstPage(), null);
                        pageProfileInteractor.createSignee(signer, new Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee binderSignee) {
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", binderSignee);
                                if (pagerView != null) {
                                    pagerView.hideProgress();
                                    pagerView.updateSigner();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                if (pagerView != null) {
                                    pagerView.hideProgress();
                                    pagerView.showError(message);
                                }
                            }
                        });
                    }
                }

                break;

            // Event 182 is the by-email counterpart of 163. When the signee is created on an
            // existing file, the stored assignee is replaced by that signee's actor.
            case 182:
                String email = (String) event.getSource();
                AnnotationDataMgr.getInstance().setAssigneeEnail(email);
                if (pagerView != null) {
                    if (currentSignFile == null) {
                        createSignFileByEmail(pagerView.getCurrentPage(), false, email);
                    } else {
                        if (pagerView != null) {
                            pagerView.showProgress();
                        }
                        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                        pageProfileInteractor.init(currentSignFile.getFirstPage(), null);
                        pageProfileInteractor.createSignee(email, new Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee binderSignee) {
                                AnnotationDataMgr.getInstance().setAssignee(binderSignee.getActor());
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", binderSignee);
                                if (pagerView != null) {
                                    pagerView.hideProgress();
                                    pagerView.updateSigner();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                if (pagerView != null) {
                                    pagerView.hideProgress();
                                    pagerView.showError(message);
                                }
                            }
                        });
                    }
                }

                break;
            // Event 1100 returns the files picked in the selector that selectClipFile opens. Each
            // DecoratedFile is unwrapped to its BinderFile before the list is shown.
            case 1100:
                List<DecoratedFile> selectedList = (List<DecoratedFile>) event.getSource();
                int fileNum = selectedList.size();
                if (fileNum == 0) { // Sanity check
                    Log.w(TAG, "Unexpected file number({}) selected for clip!", fileNum);
                    // This return leaves the whole handler, not just the switch.
                    return;
                }
                if (pagerView != null) {
                    List<BinderFile> fileList = new ArrayList<>();
                    for (DecoratedFile file : selectedList) {
                        fileList.add((BinderFile) file.getSource());
                    }
                    pagerView.showFile(fileList);
                } else {
                    Log.w(TAG, "file selected for clip, but no view exists!");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Copies one page into the binder given as the event source. Only events whose action_module
     * is 0 proceed; Bundle.getInt gives 0 for a missing key, so an event without that key also
     * proceeds. The page sent holds only the id and object id taken from the wrapped view object.
     */
    private void copyPagesFromEvent(ActionEvent event) {
        Bundle data = event.getArguments();
        if (data == null) {
            return;
        }
        int action_from = data.getInt("action_module");
        if (action_from != 0) {
            return;
        }
        Parcelable srcParcel = data.getParcelable("entity");
        final Object src = Parcels.unwrap(srcParcel);
        if (!(src instanceof BinderPageVO)) {
            return;
        }

        BinderPage page = new BinderPage();
        BinderPageVO pageVo = (BinderPageVO) src;
        page.setId(pageVo.getItemId());
        page.setObjectId(pageVo.getObjectId());

        Parcelable folderVoParcel = event.getArguments().getParcelable("BinderFolderVO");
        BinderFolderVO folderVo = Parcels.unwrap(folderVoParcel);
        BinderFolder folder = null;
        // The target folder is optional. Without a folder view object it stays null.
        if (folderVo != null) {
            folder = folderVo.toBinderFolder();
        }

        final UserBinder sharedUserBinder = (UserBinder) event.getSource();
        BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        binderFileFolderInteractor.init(binderObject, null, null);
        binderFileFolderInteractor.copyPages(Arrays.asList(page), sharedUserBinder, folder, true, false,
                new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (pagerView != null) {
                            pagerView.onBinderPageCopyRequestSuccess(sharedUserBinder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (pagerView != null) {
                            pagerView.onBinderPageCopyRequestFailed(errorCode, message);
                        }
                    }
                });
    }

    /**
     * Mirrors copyPagesFromEvent for a single file. In addition, the feature flag for copying
     * files decides the suppress-feed argument of copyFiles.
     */
    private void copyFileFromEvent(ActionEvent event) {
        Bundle data = event.getArguments();
        if (data == null) {
            return;
        }
        int from = data.getInt("action_module");
        if (from != 0) {
            return;
        }
        Parcelable entity = data.getParcelable("entity");
        final Object src = Parcels.unwrap(entity);
        if (!(src instanceof BinderFileVO)) {
            return;
        }
        BinderFile file = new BinderFile();
        BinderFileVO fileVo = (BinderFileVO) src;
        file.setId(fileVo.getItemId());
        file.setObjectId(fileVo.getObjectId());

        Parcelable folderVoParcel = event.getArguments().getParcelable("BinderFolderVO");
        BinderFolderVO folderVo = Parcels.unwrap(folderVoParcel);
        BinderFolder folder = null;
        if (folderVo != null) {
            folder = folderVo.toBinderFolder();
        }

        final UserBinder sharedUserBinder = (UserBinder) event.getSource();
        final boolean enableSuppressFeed = Flaggr.getInstance()
                .isEnabled(R.bool.enable_suppress_feed_for_copy_file);
        BinderFileFolderInteractorImpl binderFileFolderInteractor = new BinderFileFolderInteractorImpl();

        binderFileFolderInteractor.init(binderObject, null, null);
        binderFileFolderInteractor.copyFiles(Arrays.asList(file), sharedUserBinder, folder, enableSuppressFeed, false,
                new Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> response) {
                        if (pagerView != null) {
                            pagerView.onBinderFileCopyRequestSuccess(sharedUserBinder);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (pagerView != null) {
                            pagerView.onBinderFileCopyRequestFailed(errorCode, message);
                        }
                    }
                });
    }

    /**
     * The event's tag, rather than its source, is the entity to share.
     */
    private void sharePageFromEvent(ActionEvent event) {
        EntityBase source = (EntityBase) event.getTag();
        if (pagerView != null) {
            pagerView.sharePage(source);
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
        profileInteractor.init(page, null);
        profileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                pageElements.set(elements);
                profileInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
                profileInteractor.cleanup();
            }
        });
        return (List<BinderPageElement>) pageElements.get();
    }

    @Override
    public boolean handleShareResource(String type, String question, String callbackJS) {
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        // check share resource callback
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResourceFailed(errorCode, errorMessage);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void requestDownloadUrl(String path, BinderResource resource) {
        if (resource == null) {
            return;
        }
        String name = resource.getName();
        if (binderInteractor != null) {
            String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObject.getObjectId()
                    + path;
            if (pagerView != null) {
                pagerView.onRequestDownloadUrlSuccess(url, name);
            }
        }
    }

    @Override
    public void requestDownloadUrl(String path, List<BinderPage> pages, boolean orignalFile) {
        if (pages == null || pages.isEmpty()) { // Sanity check
            return;
        }
        BinderPage page = pages.get(0);
        String name;
        name = page.getFile() == null ? null : page.getFile().getName();
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }

        if (page.getType() == 70) {
            name = name + ".mp4";
        }

        if (!orignalFile) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name = name + ".pdf";
        }

        String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObject.getObjectId() + path;
        if (pagerView != null) {
            pagerView.onRequestDownloadUrlSuccess(url, name);
        }
    }

    @Override
    public String getMySignature() {
        if (binderObject.isAnonymousBinder()) {
            return AnnotationDataMgr.getInstance().getMySignaturePath();
        }

        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            String signaturePath = MyProfileInteractorImpl.getInstance().getSignature();

            if (signaturePath.contains("base64")) {
                signaturePath = ApplicationDelegate.getTempFolder() + "/" + "mysignature.png";
            }
            AnnotationDataMgr.getInstance().setMySignaturePath(signaturePath);
            return signaturePath;
        } else {
            return null;
        }
    }

    @Override
    public String getMyInitials() {
        if (binderObject.isAnonymousBinder()) {
            return AnnotationDataMgr.getInstance().getMyInitialPath();
        }

        if (MyProfileInteractorImpl.getInstance().hasInitials()) {
            String initialsPath = MyProfileInteractorImpl.getInstance().getInitials();
            AnnotationDataMgr.getInstance().setMyInitialPath(initialsPath);
            return initialsPath;
        } else {
            return null;
        }
    }

    @Override
    public boolean isSignSupported(EntityBase src) {
        if (!binderObject.canWrite()) {
            return false;
        }
        if (src instanceof BinderPage) {
            BinderPage page = (BinderPage) src;
            if (page.getType() == 0) {
                return true;
            }

            return page.hasThumbnail() && page.getType() != 60
                    && page.getType() != 20 && page.getType() != 70
                    && page.getType() != 30 && page.getType() != 40
                    && page.getType() != 90 && page.getType() != 999
                    && page.getType() != 1 && page.getType() != 80
                    && !page.isGif();
        }
        return false;
    }

    @Override
    public boolean hasAnnotationOnFile(EntityBase src) {
        if (src instanceof BinderPage) {
            BinderPage page = (BinderPage) src;
            BinderFile file = page.getFile();
            for (BinderPage onePage : file.getPages()) {
                if (onePage.hasAnnotation()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void startSignWithAnnotation(EntityBase file, boolean withAnnotation) {
        Log.i(TAG, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", file, withAnnotation);
        signWithAnnotation = withAnnotation;
        if (pagerView != null) {
            pagerView.showSignOptionMenu();
        }
    }

    @Override
    public void createSignFile(final EntityBase src, final boolean isSelfSign, final UserObject signee) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", src, isSelfSign);
        BinderFile file = null;
        if (src instanceof BinderFile) {
            file = (BinderFile) src;
        } else if (src instanceof BinderPage) {
            file = ((BinderPage) src).getFile();
        }

        if (pagerView != null) {
            pagerView.showProgress();
            binderInteractor.createSignatureFile(file, signWithAnnotation, new SignatureFileCallback(this, signee,
                    isSelfSign));
        }
    }

    /**
     * Same as createSignFile, but the signee is given by email and the result goes to a
     * SignatureFileEmailCallback.
     */
    public void createSignFileByEmail(final EntityBase src, final boolean isSelfSign, final String email) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", src, isSelfSign);
        BinderFile file = null;
        if (src instanceof BinderFile) {
            file = (BinderFile) src;
        } else if (src instanceof BinderPage) {
            file = ((BinderPage) src).getFile();
        }

        if (pagerView != null) {
            pagerView.showProgress();
            binderInteractor.createSignatureFile(file, signWithAnnotation, new SignatureFileEmailCallback(this, email,
                    isSelfSign));
        }
    }

    @Override
    public void deleteSignFile() {
        if (currentSignFile != null) {
            binderInteractor.deleteSignatureFile(currentSignFile, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile() - onCompleted() called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteSignatureFile() - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    @Override
    public List<BinderSignee> getAssigneeList() {
        return (currentSignFile != null) ? currentSignFile.getOrderedSigneesToSign() : null;
    }

    @Override
    public void doneAssignField() {
        Log.i(TAG, "doneAssignField() called");
        if (pagerView != null) {
            pagerView.showProgress();
        }
        if (currentSignFile != null) {
            binderInteractor.finalizeSignatureFile(currentSignFile, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "finalizeSignatureFile - onCompleted() called with: response = {}", response);
                    if (pagerView != null) {
                        pagerView.hideProgress();
                        pagerView.navigateToViewSignFileAfterAssignField(currentSignFile);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "finalizeSignatureFile - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                    if (pagerView != null) {
                        pagerView.hideProgress();
                        pagerView.showError(message);
                    }
                }
            });
        }
    }

    @Override
    public void onSignConfirm(BinderFile file) {
        Log.i(TAG, "onSignConfirm() called with: file = {}", file);
        if (!isAllElementSigned(null)) {
            Log.e(TAG, "onSignConfirm: not all elements signed");
            if (pagerView != null) {
                pagerView.showGenericError();
            }
            return;
        }

        submittingSign = true;
        binderInteractor.submitSignatureFile(file, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "submitSignatureFile - onCompleted() called with: response = {}", response);
                submittingSign = false;
                if (pagerView != null) {
                    pagerView.doneSign();
                    pagerView.navigateToViewSignFileAfterAssignField(currentSignFile);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "submitSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode,
                        message);
                submittingSign = false;
                if (pagerView != null) {
                    pagerView.showGenericError();
                }
            }
        });
    }

    @Override
    public void reloadPages(final SignatureFile signatureFile) {
        Log.i(TAG, "reloadPages() called with: signatureFile = {}", signatureFile);
        currentSignFile = signatureFile;
        if (pagerView != null) {
            pagerView.showProgress();
        }
        pageViewInteractor.subscribePages(signatureFile, new Callback<List<BinderPage>>() {
            @Override
            public void onCompleted(List<BinderPage> response) {
                Log.i(TAG, "subscribePages - onCompleted() called with: response = {}", response);
                if (pagerView != null) {
                    pagerView.hideProgress();
                    if (currentSignFile != null && currentSignFile.isDeleted()) {
                        pagerView.showFileWasDeletedError(currentSignFile);
                    } else {
                        List<EntityBase> pageList = new ArrayList<>();
                        // Copied into an EntityBase list because showPagesForSign takes entities
                        // rather than pages.
                        pageList.addAll(response);
                        pagerView.showPagesForSign(pageList);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribePages - onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (pagerView != null) {
                    pagerView.hideProgress();
                    pagerView.showError(message);
                    if (currentSignFile != null && currentSignFile.isDeleted()) {
                        pagerView.showFileWasDeletedError(currentSignFile);
                    }
                }
            }
        });
    }

    @Override
    public void reorderSignees(List<BinderSignee> signees) {
        Log.i(TAG, "reorderSignees() called with: signees = {}", signees);
        binderInteractor.reorderSignees(signees, currentSignFile, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "reorderSignees - onCompleted() called with: response = {}", response);
                if (pagerView != null) {
                    pagerView.doneAssignFieldsConfirmed();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "reorderSignees - onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (pagerView != null) {
                    pagerView.showError(message);
                }
            }
        });
    }

    @Override
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String s, long l, long l1) {}

            @Override
            public void onComplete(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId,
                        errorCode, errorMessage);
            }
        });
    }

    @Override
    public void downloadMyInitials() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String s, long l, long l1) {}

            @Override
            public void onComplete(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onError(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId,
                        errorCode, errorMessage);
            }
        });
    }

    @Override
    public void initSign(SignatureFile signatureFile, Interactor.Callback callback) {
        Log.i(TAG, "initSign: signatureFile={}", signatureFile);
        currentSignFile = signatureFile;
        initSignCallback = callback;
        startMySign();
    }

    @Override
    public BinderSignatureElement getPrevSignElement(String currElementId) {
        BinderSignatureElement prevElement = null;
        if (currentSignFile == null || signElements.size() == 0) {
            return null;
        } else if (currElementId == null) { // If the current element is none.
            prevElement = signElements.get(signElements.size() - 1);
        } else {
            ListIterator<BinderSignatureElement> iter = signElements.listIterator();
            while (iter.hasNext()) {
                BinderSignatureElement elementIter = iter.next();
                if (elementIter.getId().equals(currElementId)) {
                    break;
                }
                prevElement = elementIter;
            }
            // If the current one is the first, loop to the last.
            if (prevElement == null) {
                prevElement = signElements.get(signElements.size() - 1);
            }
        }
        return prevElement;
    }

    @Override
    public BinderSignatureElement getNextSignElement(String currElementId) {
        BinderSignatureElement nextElement = null;
        if (currentSignFile == null || signElements.size() == 0) {
            return null;
        } else if (currElementId == null) { // If the current element is none.
            nextElement = signElements.get(0);
        } else {
            ListIterator<BinderSignatureElement> iter = signElements.listIterator(signElements.size());
            while (iter.hasPrevious()) {
                BinderSignatureElement elementIter = iter.previous();
                if (elementIter.getId().equals(currElementId)) {
                    break;
                }
                nextElement = elementIter;
            }
            // If the current one is the last, loop to the first.
            if (nextElement == null) {
                nextElement = signElements.get(0);
            }
        }
        return nextElement;
    }

    @Override
    public BinderPage getPageByElement(BinderSignatureElement element) {
        if (pageByElement.containsKey(element)) {
            return pageByElement.get(element);
        } else {
            return null;
        }
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> response) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> response) {
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN) {
            if (currentSignFile != null && response.contains(currentSignFile)) {
                if (pagerView != null) {
                    if (!submittingSign && currentSignFile.getSignStatus() != 20) {
                        Log.w(TAG, "onSignatureFilesUpdated: Signed on another client.");
                        pagerView.navigateToViewSignFileAfterAssignField(currentSignFile);
                        return;
                    }
                    int totalElement = currentSignFile.mySignee().getElementCount();
                    int signedElement = 0;
                    List<BinderSignatureElement> elements = currentSignFile.mySignee().getElements();
                    for (BinderSignatureElement element : elements) {
                        if (AnnotationDataMgr.getInstance().isLocalSignStatus(element.getId())) {
                            signedElement++;
                        }
                    }
                    pagerView.updateUIForSign(totalElement <= signedElement);
                }
            }
        }
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
            if (currentSignFile != null && response.contains(currentSignFile)) {
                if (pagerView != null) {
                    pagerView.navigateToViewSignFileAfterAssignField(currentSignFile);
                }
            }
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFileList) {
        if (currentSignFile == null) {
            return;
        }
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN
                || AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_CHECK) {
            if (signatureFileList != null && signatureFileList.contains(currentSignFile)) {
                // Make sure this not initiated by the function itself
                if (currentSignFile.equals(deletedSignFile)) {
                    return;
                }
                if (pagerView != null) {
                    pagerView.showFileWasDeletedError(currentSignFile);
                }
            }
        }
    }

    /**
     * Get the current signature file. Null if there is none.
     *
     * @return current sign file
     */
    @Override
    public SignatureFile getCurrentSignFile() {
        return currentSignFile;
    }

    @Override
    public void resetSignedElements() {
        Log.i(TAG, "resetSignedElements() called");
        if (currentSignFile != null) {
            BinderSignee signee = currentSignFile.getCurrentSignee();
            if (signee != null && signee.getActor().isMyself()) {
                PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
                pageInteractor.init(currentSignFile.getFirstPage(), null);
                List<BinderSignatureElement> elements = signee.getElements();
                for (BinderSignatureElement element : elements) {
                    pageInteractor.signElementOffline(element, null, null, null,
                            new Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {

                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode,
                                            message);
                                }
                            });
                }
            }
        }
    }

    /**
     * @param refElementId id of an element that the check skips
     * @return true if all elements are signed, false otherwise.
     */
    @Override
    public boolean isAllElementSigned(String refElementId) {
        if (currentSignFile == null) {
            return false;
        }

        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_ASSIGN) {
            List<BinderSignee> signeeList = currentSignFile.getOrderedSigneesToSign();
            for (BinderSignee signee : signeeList) {
                if (signee.getElements().size() > 0) {
                    return true;
                }
            }
            return false;
        }

        // The sign-page stage resets both flags and subscribes to every page's elements. The
        // result is read right after the loop, so it reflects only the callbacks that have run by
        // then; if none has run, hasSignedElement is still false and the result is false.
        if (AnnotationDataMgr.getInstance().getSignStage() == AnnotationDataMgr.SIGN_STAGE_SIGN_PAGE) {
            hasSignedElement = false;
            allElementsSigned = true;

            List<BinderPage> pageList = currentSignFile.getPages();
            for (BinderPage page : pageList) {
                PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
                profileInteractor.init(page, null);
                profileInteractor.subscribeElements(new Callback<List<BinderPageElement>>() {
                    @Override
                    public void onCompleted(List<BinderPageElement> elements) {
                        for (BinderPageElement element : elements) {
                            if (!SignUtils.isSignElement(element.getType())) {
                                continue;
                            }
                            hasSignedElement = true;
                            BinderSignatureElement signatureElement = element.toSignatureElement();
                            if (!signatureElement.getId().equals(refElementId) && !signatureElement.isSigned()) {
                                allElementsSigned = false;
                                break;
                            }
                        }
                        profileInteractor.cleanup();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, message);
                        profileInteractor.cleanup();
                    }
                });
            }
            if (!hasSignedElement) {
                return false;
            }
            return allElementsSigned;
        }

        // In the remaining stages, each of this user's elements except refElementId must be signed
        // or locally signed. For example, with A signed and B unsigned, ref "B" gives true and ref
        // null gives false.
        List<BinderSignatureElement> elementList = currentSignFile.mySignee().getElements();
        for (BinderSignatureElement element : elementList) {
            if (!element.getId().equals(refElementId) && !element.isSigned() && !element.isLocalSigned()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);

        if (pagerView != null) {
            pagerView.showProgress();
        }

        binderInteractor.declineSignatureFile(signatureFile, reason, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                if (pagerView != null) {
                    pagerView.hideProgress();
                    pagerView.closeView();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode,
                        message);
                if (pagerView != null) {
                    pagerView.hideProgress();
                }

                if (pagerView != null) {
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        pagerView.showFileWasDeletedError(null);
                    } else {
                        pagerView.showGenericError();
                    }
                }
            }
        });

    }

    @Override
    public void preNavigateToFlow(final EntityBase entityBase, final Bundle args, final boolean showFlowContent) {
        if (binderInteractor != null) {
            // A position comment without an id gets an empty flow.
            if (entityBase instanceof BinderPositionComment && TextUtils.isEmpty(entityBase.getId())) {
                if (pagerView != null) {
                    pagerView.navigateToFlow(new BinderFlow(), args, showFlowContent);
                }
                return;
            }
            binderInteractor.fetchFlow(entityBase, new Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    if (pagerView != null && flow != null) {
                        pagerView.navigateToFlow(flow, args, showFlowContent);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    public void createPositionComments(final BinderPage page, final int x, final int y, final String text,
            final String referenceId, final long localTimestamp, final List mentionedObjects) {
        initPageProfileInteractor(page);
        pageProfileInteractor.createPositionComment(x, y, text, referenceId, localTimestamp, mentionedObjects,
                new Interactor.Callback<BinderPositionComment>() {
                    @Override
                    public void onCompleted(BinderPositionComment binderPositionComment) {
                        Log.i(TAG, "onCompleted() called with: response = {}", binderPositionComment);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
    }

    @Override
    public void reloadMentionList() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> result) {
                    if (pagerView != null) {
                        pagerView.reloadBinderMembers(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }

    @Override
    public void checkLockedFile(BinderFile file) {
        if (pagerView != null && lockedFile != null && lockedFile.equals(file)) {
            if (file.getServerConvertStatus() == 80) {
                pagerView.showInvalidPassword(file);
            }
            lockedFile = null;
        }
    }

    @Override
    public void selectClipFile() {
        if (pagerView != null) {
            Bundle bundle = new Bundle();
            final UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(binderObject.getUserBinder());
            bundle.putInt("action_id", 1100);
            bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            bundle.putString("binder_id", binderObject.getUserBinder().getBinderId());
            bundle.putBoolean("uploading_select", true);
            bundle.putIntegerArrayList("page_type_white_list",
                    new ArrayList<>(Arrays.asList(CLIP_PAGE_TYPES)));
            pagerView.navigateToFileSelector(bundle);
        }
    }

    @Override
    public boolean isClipSupported(BinderPage page) {
        if (page == null) {
            return false;
        }

        int pageType = page.getType();
        for (int type : CLIP_PAGE_TYPES) {
            if (pageType == type) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keys missing from the owner capability map leave the previous values unchanged. On error,
     * fixed default values are used. In both cases the view is asked to show the privileges.
     */
    public void fetchBinderMemberPrivileges() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> map) {
                    if (map.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (BinderMemberPrivileges) map.get("board_owner_privileges");
                    }
                    if (map.containsKey("board_editor_privileges")) {
                        editorPrivileges = (BinderMemberPrivileges) map.get("board_editor_privileges");
                    }
                    if (map.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (BinderMemberPrivileges) map.get("board_viewer_privileges");
                    }
                    if (pagerView != null) {
                        pagerView.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, message);
                    // Init using default rights.
                    ownerPrivileges = new BinderMemberPrivileges(16380L);
                    editorPrivileges = new BinderMemberPrivileges(16364L);
                    viewerPrivileges = new BinderMemberPrivileges(12288L);
                    if (pagerView != null) {
                        pagerView.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        if (binderObject != null) {
            if (binderObject.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (binderObject.getAccessType() == 200) {
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        }
        return null;
    }

    @Override
    public void validatePassword(final BinderFile file, final String password) {
        Log.i(TAG, "validatePassword");
        if (file != null) {
            final BinderResource rsc = file.getOriginalResource();
            Log.i(TAG, "validatePassword: rsc={}", rsc);
            if (rsc != null) {
                if (pagerView != null) {
                    pagerView.showValidatingPassword(file);
                }
                rsc.download(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String s, long l, long l1) {
                    }

                    @Override
                    public void onComplete(String requestId, final String result) {
                        Log.i(TAG, "validatePassword: file path={}", result);
                        if (pagerView != null) {
                            pagerView.hideProgress();
                            pagerView.validatePdfPwd(file, result, password);
                        }
                    }

                    @Override
                    public void onError(String requestId, int errorCode, String errorMessage) {
                        Log.e(TAG, "validatePassword: errorCode={}, errorMessage={}", errorCode, errorMessage);
                        if (pagerView != null) {
                            pagerView.hideProgress();
                        }
                    }
                });
            }
        } else {
            Log.w(TAG, "validatePassword: no file object!");
        }
    }

    @Override
    public void checkBookmarkFlag(EntityBase entityBase) {
        Log.i(TAG, "checkBookmarkFlag: page={}", entityBase);
        if (binderInteractor != null && entityBase != null) {
            binderInteractor.fetchFlow(entityBase, new Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    Log.i(TAG, "checkBookmarkFlag: completed");
                    if (pagerView != null) {
                        pagerView.setBookmarkActivated(binderFlow != null && binderFlow.isBookmarked());
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "checkBookmarkFlag: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void setBookmark(EntityBase src, final boolean isActivated) {
        Log.i(TAG, "setBookmark: page={}, activated={}", src, isActivated);
        if (binderInteractor != null && src != null) {
            binderInteractor.fetchFlow(src, new Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    Log.i(TAG, "setBookmark: completed");
                    final BinderFlowInteractorImpl flowInteractor = new BinderFlowInteractorImpl();
                    flowInteractor.init(binderFlow, null, null, null, null);
                    flowInteractor.setBookmarked(isActivated, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void param) {
                            Log.i(TAG, "setBookmarked: completed");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "setBookmarked: errorCode={}, message={}", errorCode, message);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setBookmark: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public boolean isDelegateOrOwner() {
        if (binderObject != null) {
            if (binderObject.getMyselfInBinder() != null
                    && (binderObject.getMyselfInBinder().isDelegate() || binderObject.getMyselfInBinder().isOwner())) {
                return true;
            } else if (binderObject.getMyselfInTeam() != null && (binderObject.getMyselfInTeam().isDelegate()
                    || binderObject.getMyselfInTeam().isOwner())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        return ownerHasDelegate;
    }

    @Override
    public void updatePositionComment(final BinderPage page, final BinderPositionComment comment, final float toX,
            final float toY) {
        initPageProfileInteractor(page);

        pageProfileInteractor.updateComment(comment, (int) toX, (int) toY, null, null,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
    }

    @Override
    public void preShowCommentCount(EntityBase entity) {
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(entity, new Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    if (pagerView != null && binderFlow != null) {
                        pagerView.setCommentCount(binderFlow.getCommentCount());
                    }
                    subscribeFlowActivities(binderFlow);
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        if (binderTags != null && binderTags.containsKey("Allow_CopyMove_AnotherBinder")
                && !binderTags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasTodo() {
        if (binderTags != null && binderTags.containsKey("Show_Todo")
                && !binderTags.get("Show_Todo").equals("1")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasShareOption() {
        if (binderTags != null && binderTags.containsKey("Show_Share")
                && !binderTags.get("Show_Share").equals("1")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasAddFile() {
        if (binderTags != null && binderTags.containsKey("Show_Add_File")
                && !binderTags.get("Show_Add_File").equals("1")) {
            return false;
        }
        return true;
    }

    @Override
    public void download(String url, String token, String filePath, HttpsDownloadUtil.OnDownloadListener callback) {
        HttpsDownloadUtil.get().download(url, token, filePath, callback);
    }

    @Override
    public void cancelDownload() {
        HttpsDownloadUtil.get().cancelDownload();
    }

    /**
     * A non-anonymous binder must be loaded first; otherwise the load callbacks call this again
     * later. It prepares the signature image: an empty profile value triggers a download, and
     * base64 data is decoded into the temp PNG that getMySignature returns. Initials with an empty
     * value are downloaded as well.
     */
    private void startMySign() {
        Log.i(TAG, "startMySign: mIsBinderLoaded={}", binderLoaded);
        if (!binderLoaded && !binderObject.isAnonymousBinder()) {
            Log.w(TAG, "startMySign: the binder is not loaded!");
            return;
        }

        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getSignature())) {
                downloadMySignature();
            } else {
                if (MyProfileInteractorImpl.getInstance().getSignature().contains("base64")) {
                    AndroidUtils.saveBitmapToPng(
                            AndroidUtils.base64Decode(MyProfileInteractorImpl.getInstance().getSignature()),
                            ApplicationDelegate.getTempFolder() + "/" + "mysignature.png");
                }
            }
        }
        if (MyProfileInteractorImpl.getInstance().hasInitials()) {
            if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getInitials())) {
                downloadMyInitials();
            }
        }
        // The lists are cleared rather than replaced, so that earlier references to them see the
        // reset.
        if (signElements == null) {
            signElements = new ArrayList<>();
        } else {
            signElements.clear();
        }
        if (pageByElement == null) {
            pageByElement = new HashMap<>();
        } else {
            pageByElement.clear();
        }

        // Earlier subscriptions are released before new ones start, so elements from a previous
        // setup cannot be added to the fresh lists.
        releaseSignPageInteractors();
        // Callers set currentSignFile before calling, which this line relies on.
        List<BinderPage> pages = currentSignFile.getPages();
        for (final BinderPage page : pages) {
            PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
            signPageInteractors.add(profileInteractor);
            profileInteractor.init(page, null);
            profileInteractor.subscribeElements(new Callback<List<BinderPageElement>>() {
                @Override
                public void onCompleted(List<BinderPageElement> elements) {
                    // Each callback records the signee of every signature element in
                    // AnnotationDataMgr. Only elements belonging to the current signee go into
                    // signElements and pageByElement; elements that cannot be converted or have no
                    // signee are skipped.
                    BinderSignee mineSignee = currentSignFile.getCurrentSignee();
                    for (BinderPageElement element : elements) {
                        if (SignUtils.isSignElement(element.getType())) {
                            BinderSignatureElement signatureElement = element.toSignatureElement();
                            if (signatureElement == null) {
                                Log.w(TAG, "startMySign: cannot convert to signature element!");
                                continue;
                            }
                            BinderSignee signee = signatureElement.getSignee();
                            if (signee == null) {
                                Log.w(TAG, "startMySign: cannot get signee from element!");
                                continue;
                            }
                            AnnotationDataMgr.getInstance().setSignee(signatureElement.getId(), signee.getActor());
                            if (mineSignee != null && StringUtils.equals(signee.getId(), mineSignee.getId())) {
                                signElements.add(signatureElement);
                                pageByElement.put(signatureElement, page);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeElements - onError() called with: errorCode = {}, message = {}", errorCode,
                            message);
                }
            });
        }

        // Called once the subscriptions have been started. It does not wait for their callbacks.
        if (initSignCallback != null) {
            initSignCallback.onCompleted(null);
        }
    }

    /**
     * Cleans up every stored interactor and empties the list, so a repeated call does nothing.
     */
    private void releaseSignPageInteractors() {
        for (PageProfileInteractor interactor : signPageInteractors) {
            interactor.cleanup();
        }
        signPageInteractors.clear();
    }

    /**
     * Keeps one shared interactor, and the previous one is cleaned up before it is replaced. Each
     * page callback is left empty, because the comment methods that use it only need the requests.
     */
    private void initPageProfileInteractor(BinderPage page) {
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
        }
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, new PageProfileInteractor.OnBinderPageCallback() {
            @Override
            public void onPageElementsCreated(List<BinderPageElement> list) {

            }

            @Override
            public void onPageElementsUpdated(List<BinderPageElement> list) {

            }

            @Override
            public void onPageElementsDeleted(List<BinderPageElement> list) {

            }

            @Override
            public void onPageUpdated() {

            }

            @Override
            public void onPageVectorUpdated() {

            }

            @Override
            public void onPageDeleted() {

            }

            @Override
            public void onPageCommentsCreated(List list) {

            }

            @Override
            public void onPageCommentsUpdated(List list) {

            }

            @Override
            public void onPageCommentsDeleted(List list) {

            }

            @Override
            public void onPositionCommentsCreated(List<BinderPositionComment> list) {

            }

            @Override
            public void onPositionCommentsUpdated(List<BinderPositionComment> list) {

            }

            @Override
            public void onPositionCommentsDeleted(List<BinderPositionComment> list) {

            }

            @Override
            public void onPageActivitiesCreated(List list) {

            }

            @Override
            public void onPageActivitiesUpdated(List list) {

            }

            @Override
            public void onPageActivitiesDeleted(List list) {

            }
        });
    }

    /**
     * Replaces any earlier activity subscription. Created and updated activities refresh the count
     * from the flow object that was passed in; deleted activities are ignored.
     */
    private void subscribeFlowActivities(final BinderFlow flow) {
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        flowInteractor = new BinderFlowInteractorImpl();
        flowInteractor.init(flow, null, new BinderFlowInteractor.OnFlowActivityCallback() {
            @Override
            public void onActivitiesCreated(List list) {
                if (pagerView != null) {
                    pagerView.setCommentCount(flow.getCommentCount());
                }
            }

            @Override
            public void onActivitiesUpdated(List list) {
                if (pagerView != null) {
                    pagerView.setCommentCount(flow.getCommentCount());
                }
            }

            @Override
            public void onActivitiesDeleted(List list) {

            }
        }, null, null);
        flowInteractor.subscribeActivities(null);
    }
}
