/*
 * Runs the main screen's actions: sign-out, opening, creating, accepting or declining binders,
 * private chats, meets, copying a file into a binder, and fetching a server version or an upgrade
 * package. Two fields are shared: the view, attached between onViewCreate and onViewDestroy, and
 * the binders interactor, created in initialize and released in cleanup. Asynchronous results come
 * back through callbacks that touch the view only if it is still attached, and both the open and
 * showError helpers hide progress first. Some flows chain: accepting a binder or starting a
 * conversation leads into copyFileToBinder, whose upload then opens the binder.
 */
package com.belrazo.binder.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The main screen's jobs: open, create, accept or decline binders, start meets, copy a file into
 * a binder, sign out and fetch an upgrade. Each goes through the interactors the rest of the tree
 * uses and answers the HomeView while it is attached.
 */
public class HomePresenterImpl implements HomePresenter {
    private static final String TAG = "HomePresenterImpl";

    /**
     * Set in onViewCreate and cleared in onViewDestroy. Results can arrive after the view is gone,
     * so every use checks it for null.
     */
    private HomeView view;
    /**
     * Created by initialize and nulled by cleanup. Methods such as loadUserBinder call it without
     * a null check, so initialize must run before them and cleanup after them.
     */
    private UserBindersInteractor userBindersInteractor;

    @Override
    public void initialize(Void model) {
        userBindersInteractor = new UserBindersInteractorImpl();
    }

    @Override
    public void onViewCreate(HomeView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // The null check lets cleanup run before initialize, or a second time, without failing.
        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
    }

    @Override
    public void logout() {
        // Only asks for confirmation. The sign-out itself happens in logoutConfirmed.
        if (view != null) {
            view.showLogoutConfirm();
        }
    }

    @Override
    public void logoutConfirmed(final Intent data) {
        if (view != null) {
            view.showProgress();
        }
        // The server unlink comes first, and the local logout runs only after it completes. On
        // error the local session is kept and showError clears the progress.
        ChatClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Runs even if the view has already detached, so the local sign-out does not
                // depend on the screen.
                ApplicationDelegate.getInstance().logout();
                if (view != null) {
                    view.hideProgress();
                    view.onLoggedOut(data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "logoutConfirmed: {} {}", errorCode, errorMsg);
                showError(errorMsg);
            }
        });
    }

    @Override
    public void loadUserBinder(String binderId, final Bundle args) {
        // An empty id logs and returns before any progress is shown, so the view sees nothing.
        if (TextUtils.isEmpty(binderId)) {
            Log.w(TAG, "loadUserBinder: no binder id");
            return;
        }
        userBindersInteractor.queryBinder(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                open(binder, args);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "loadUserBinder: {} {}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void startPrivateChat(Intent intent) {
        final Bundle extras = intent.getExtras();
        // Null extras and a missing invitees parcel both end the call before progress is shown.
        InviteesVO invitees = extras == null ? null : (InviteesVO) extras.getParcelable(InviteesVO.KEY);
        if (invitees == null) {
            Log.w(TAG, "startPrivateChat: no invitees");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        // An existing conversation with the same members is reused.
        userBindersInteractor.startConversation(invitees, true, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The intent's extras are passed on as the open arguments.
                open((UserBinder) result, extras);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "startPrivateChat: {} {}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void createBinder(final Bundle args) {
        // The name comes from the "binder_name" key. A null bundle or an empty name returns
        // without showing progress.
        String name = args == null ? null : args.getString("binder_name");
        if (TextUtils.isEmpty(name)) {
            Log.w(TAG, "createBinder: no name");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        userBindersInteractor.createBinder(name, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // The same bundle that carried the name becomes the open arguments.
                open((UserBinder) result, args);
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void startMeet(final UserObject inviteeEntity) {
        // The meet title is the _Meet string formatted with the current user's name.
        String title = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startMeet(title, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                // The invitee is optional. When it is given, inviteesOf invites by email if one is
                // set, and by user id otherwise.
                if (inviteeEntity != null) {
                    LiveMeetManager.getInst().invite(inviteesOf(inviteeEntity.getEmail(), inviteeEntity.getUserId()), null, null);
                }
                // Progress is hidden only after the invite has been requested, so the view learns
                // of the meet last.
                if (view != null) {
                    view.hideProgress();
                    view.onMeetStarted();
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                Log.w(TAG, "startMeet: {} {}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void startPersonRoomMeet(final String userId) {
        String title = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
        if (view != null) {
            view.showProgress();
        }
        // The personal room: a meet of one's own that others are invited into.
        LiveMeetManager.getInst().startMeet(title, null, null, true, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                // An empty user id starts the room with nobody invited. inviteesOf(null, id)
                // always takes the user id branch.
                if (!TextUtils.isEmpty(userId)) {
                    LiveMeetManager.getInst().invite(inviteesOf(null, userId), null, null);
                }
                if (view != null) {
                    view.hideProgress();
                    view.onMeetStarted();
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void copyFileToBinder(String fileUriToBeCopied, final UserBinder binder, String token_id, String hyperlink, String s) {
        // A null binder or an empty URI logs both values and returns before any progress is shown.
        if (binder == null || TextUtils.isEmpty(fileUriToBeCopied)) {
            Log.w(TAG, "copyFileToBinder: binder={}, file={}", binder, fileUriToBeCopied);
            return;
        }
        String path = Uri.parse(fileUriToBeCopied).getPath();
        if (path == null) {
            path = fileUriToBeCopied;
        }
        // The import target carries only the binder id. init must be given it before the upload
        // starts.
        BinderObject target = new BinderObject();
        target.setObjectId(binder.getBinderId());
        FileImportInteractor importer = new FileImportInteractorImpl();
        importer.init(target);
        if (view != null) {
            view.showProgress();
        }
        // The display name is the last path segment, so "/sdcard/a.pdf" gives "a.pdf". On success
        // the binder opens with no arguments.
        importer.uploadResourceFile(null, path, new File(path).getName(), false, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                open(binder, null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "copyFileToBinder: {} {}", errorCode, message);
                showError(message);
            }
        });
    }

    @Override
    public void acceptBinderAndCopy(String binderId, final UserBinder currentBinder, final String fileUriToBeCopied, String toomeroomId, String originId) {
        // The copy starts only after the acceptance completes. If acceptance fails, no file is
        // copied.
        userBindersInteractor.acceptBinder(currentBinder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                copyFileToBinder(fileUriToBeCopied, currentBinder, null, null, null);
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void acceptBinderAndOpen(final UserBinder binder, String toomeroomId, String originId, String selectedTitle) {
        userBindersInteractor.acceptBinder(binder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                open(binder, null);
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void createPrivateChatAndCopyFile(Intent data, final String selectedFileUri, String toomeroomId, String originId, String selectedTitle) {
        InviteesVO invitees = data == null ? null : (InviteesVO) data.getParcelableExtra(InviteesVO.KEY);
        if (invitees == null) {
            Log.w(TAG, "createPrivateChatAndCopyFile: no invitees");
            return;
        }
        // No progress is shown here. copyFileToBinder shows it once the conversation exists.
        userBindersInteractor.startConversation(invitees, true, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                copyFileToBinder(selectedFileUri, (UserBinder) result, null, null, null);
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void joinBinder(final UserBinder userBinder) {
        // Joining is acceptance followed by opening, with none of the optional ids.
        acceptBinderAndOpen(userBinder, null, null, null);
    }

    @Override
    public void declineBinder(UserBinder userBinder) {
        // Declining shows no progress, and success is only logged. The view is told only on
        // failure.
        userBindersInteractor.declineBinder(userBinder, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "declineBinder: done");
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void getServerVersion(String url, final boolean isCustomerDomain) {
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the request on OkHttp's background threads, so neither callback may touch
        // the view directly.
        HttpsDownloadUtil.get().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged. The view receives no version and no error.
                Log.w(TAG, "getServerVersion failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and returns, again without telling the
                // view.
                if (!response.isSuccessful()) {
                    Log.w(TAG, "getServerVersion: {}", response.code());
                    response.close();
                    return;
                }
                // The body is read before the response is closed. A missing body becomes "", and
                // trimming turns "1.2.3\n" into "1.2.3".
                final String version = response.body() == null ? "" : response.body().string().trim();
                response.close();
                // Posting to the main looper moves the view call onto the UI thread. The view is
                // checked when the task runs, not when it is posted.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.onServerVersion(version, isCustomerDomain);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDenied(List<SessionRoster> denied) {
        // A null or empty list shows nothing.
        if (denied == null || denied.isEmpty()) {
            return;
        }
        // The names are joined with ", ", so rosters named "X" and "Y" give "X, Y" in the
        // home_meet_denied message.
        List<String> names = new ArrayList<>();
        for (SessionRoster roster : denied) {
            names.add(roster.getName());
        }
        showError(ApplicationDelegate.getString(R.string.home_meet_denied, TextUtils.join(", ", names)));
    }

    @Override
    public void downApk(String url, String fileDir, String fileName, HttpsDownloadUtil.OnDownloadListener listener) {
        // The download and cancelDownload share the single HttpsDownloadUtil instance, so the
        // cancel reaches this download.
        HttpsDownloadUtil.get().download(url, fileDir, fileName, listener);
    }

    @Override
    public void cancelDownload() {
        HttpsDownloadUtil.get().cancelDownload();
    }

    /**
     * Hides progress before opening. Without a view the result is dropped.
     */
    private void open(UserBinder binder, Bundle args) {
        if (view != null) {
            view.hideProgress();
            view.openBinder(binder, args);
        }
    }

    /**
     * Every failure path that showed progress goes through here, so the spinner is cleared before
     * the message appears.
     */
    private void showError(String message) {
        if (view != null) {
            view.hideProgress();
            view.showError(message);
        }
    }

    /**
     * An email takes precedence. Only one of the two lists is set, holding one entry, and with an
     * empty email the user id is added as given, even if it is null.
     */
    private static InviteesVO inviteesOf(String email, String userId) {
        InviteesVO invitees = new InviteesVO();
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(email)) {
            list.add(email);
            invitees.setEmails(list);
        } else {
            list.add(userId);
            invitees.setUserIds(list);
        }
        return invitees;
    }
}
