/*
 * Lets a meeting screen share content by offering a chooser of sources and turning each chosen
 * item into a call on the caller's OnShareFileCallback. showFileSelector opens the chooser, and
 * each entry either starts another screen or acts directly. Results come back by three routes:
 * onActivityResult for screens started for a result, onRequestPermissionsResult for the location
 * permission, and event-bus events handled by onSubscribeEvent for the importer, desktop-agent and
 * binder-page screens. The host fragment must forward those two Android callbacks to this helper
 * and call release when it is done, because the constructor registers the helper on the bus.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cysalin.DesktopAgentFragment;
import cysalin.DesktopAgentFilesManager;
import app.chooser.SelectBinderFragment;
import app.location.LocationFragment;
import app.location.Place;
import app.media.MediaProcessTask;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.FileImporterFragment;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

/**
 * Holds the host fragment, which is used to start screens and receive their results, and an
 * optional callback. Every callback call is guarded by a null check, because release clears the
 * callback while results may still arrive afterwards.
 */
public class ShareFileHelper {
    private static final String TAG = "ShareFileHelper";

    private final Fragment fragment;

    private OnShareFileCallback callback;
    /**
     * Tells onRequestPermissionsResult which flow asked for the location permission.
     * fetchCurrentLocation sets it to true and openLocation sets it to false, so a grant resumes
     * the same flow that asked for it.
     */
    private boolean locationPermissionPending;

    /**
     * Created on the first showFileSelector call and reused on later calls, so the entry listener
     * below is bound only once.
     */
    private FileImportFragment fileImportFragment;


    /**
     * Registering on the bus here is what lets onSubscribeEvent receive results from the importer,
     * the desktop-agent browser and the binder picker. Those screens report back by posting events
     * rather than returning an activity result.
     */
    public ShareFileHelper(Fragment fragment, OnShareFileCallback callback) {
        this.fragment = fragment;
        this.callback = callback;

        BusProvider.getInstance().register(this);
    }

    /**
     * Clears the callback before unregistering. Any result still in flight then reaches a null
     * callback and is dropped instead of being delivered to a caller that has gone away.
     */
    public void release() {
        this.callback = null;

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Dispatches on the event id, and each case pulls its own payload from the event's source and
     * tag. For ACTION_ON_UPLOAD_RESOURCE, the tag is a list of file paths and each path becomes
     * its own onShareFile call. For example, three selected files produce three calls in list
     * order.
     */
    @Subscribe
    public void onSubscribeEvent(final ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE: // files selected in the importer
                // Uploads are forwarded only when the event is tagged as a meeting request, which
                // showFileSelector arranges for the cloud chooser and the importer. Upload events
                // that carry no such tag are ignored here.
                if (isFromMeet(event)) {
                    BinderFolder binderFolder = (BinderFolder) event.getSource();
                    List<String> files = (List<String>) event.getTag();
                    for (int i = 0; i < files.size(); i++) {
                        if (callback != null) {
                            callback.onShareFile(files.get(i));
                        }
                    }
                }
                break;
            case ActionEvent.ACTION_LIVE_MEET_SHARE_AGENT_FILE: // remote desktop file selected
                DesktopAgent desktopAgent = (DesktopAgent) event.getSource();
                Entry file = (Entry) event.getTag();
                if (callback != null) {
                    callback.onShareRemoteDesktopFile(desktopAgent, file);
                }
                break;
            // The binder id comes from the Bundle in the event tag. If the files list or the id is
            // missing, the method logs the problem and returns without calling the callback.
            // Otherwise each DecoratedFile is unwrapped to its BinderFile source, and all of them
            // are passed in a single onShareBinderFiles call.
            case ActionEvent.ACTION_LIVE_MEET_IMPORT_BINDER_PAGES: // pages imported from a binder
                List<DecoratedFile> decoratedFiles = (List<DecoratedFile>) event.getSource();
                Bundle params = (Bundle) event.getTag();
                String binderId = params.getString("binder_id", null);
                if (decoratedFiles == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BinderFile> binderFiles = new ArrayList<>();
                for (DecoratedFile decoratedFile : decoratedFiles) {
                    binderFiles.add((BinderFile) decoratedFile.getSource());
                }
                if (callback != null) {
                    callback.onShareBinderFiles(binderId, binderFiles);
                }
                break;
        }
    }

    /**
     * Returns true only when the event's arguments exist and their "REQUEST_FROM" value equals
     * "MEET". Missing arguments or any other value give false.
     */
    private boolean isFromMeet(ActionEvent event) {
        if (event.getArguments() != null)
            return "MEET".equals(event.getArguments().getString("REQUEST_FROM"));
        return false;
    }


    /**
     * Does nothing if the host fragment has no activity. The chooser is built for the meeting's
     * binder id from LiveMeetManager. Before every show, its arguments are stamped with
     * "REQUEST_FROM" = "MEET".
     */
    public void showFileSelector(final FragmentManager fragmentManager) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        if (fileImportFragment == null)
            fileImportFragment = FileImportFragment.newInstance(new FileImportFragment.OnFileImportEntryListener() {
                                                                    @Override
                                                                    public void onFileEntryClick(int itemId, View view, Bundle bundle) {
                                                                        switch (itemId) {
                                                                            default:
                                                                                // any other entry is a cloud storage chooser
                                                                                PartnerServiceFactory partnerServiceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                                                                                if (partnerServiceFactory != null) {
                                                                                    CloudStorageServiceProvider cloudStorageServiceProvider = partnerServiceFactory.getCloudStorageProvider();
                                                                                    if (cloudStorageServiceProvider != null) {
                                                                                        Bundle params = new Bundle();
                                                                                        params.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                                                                                        // These parameters set the cloud chooser's download
                                                                                        // folder to the app data folder and tag the request
                                                                                        // as coming from the meeting. The tag lets its
                                                                                        // upload event pass isFromMeet when the result is
                                                                                        // posted back.
                                                                                        params.putString("REQUEST_FROM", "MEET");
                                                                                        params.putBoolean("flattened", true);
                                                                                        cloudStorageServiceProvider.startFileChooser(fragment.getContext(), itemId, params);
                                                                                    }
                                                                                }

                                                                                break;
                                                                            // For entry 21, the host app's own "more files"
                                                                            // listener runs first if one is registered. Only
                                                                            // when tryOpenMoreFiles returns false is the
                                                                            // built-in importer shown, with the click's bundle
                                                                            // copied in and the meeting tag added.
                                                                            case 21:
                                                                                if (!tryOpenMoreFiles(fragment.getContext(), null)) {
                                                                                    Bundle args = new Bundle();
                                                                                    if (bundle != null)
                                                                                        args.putAll(bundle);

                                                                                    args.putString("REQUEST_FROM", "MEET");
                                                                                    UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), FileImporterFragment.class.getName(), args);
                                                                                }
                                                                                break;
                                                                            case 5:
                                                                                openLocalStorage();
                                                                                break;
                                                                            case 16:
                                                                                GalleryUtil.pickPhotos(fragment, 7, true);
                                                                                break;
                                                                            case 17:
                                                                                pickVideos();
                                                                                break;
                                                                            case 18:
                                                                                takePhoto();
                                                                                break;
                                                                            case 19:
                                                                                takeVideo();
                                                                                break;
                                                                            case 12:
                                                                                importBinderPages();
                                                                                break;
                                                                            case 9:
                                                                                openLocation();
                                                                                break;
                                                                            case 7:
                                                                                // The web-note editor is started with request code
                                                                                // 300. Its result is read in onActivityResult case
                                                                                // 300.
                                                                                WEditorFragment.showCreateWebNoteForLiveMeet(fragment.getContext(), fragment, 300, null, null);
                                                                                break;
                                                                            case 11:
                                                                                // The transfer type is the same ID that
                                                                                // onSubscribeEvent handles as a remote desktop file.
                                                                                DesktopAgentFilesManager.setType(ActionEvent.ACTION_LIVE_MEET_SHARE_AGENT_FILE);
                                                                                UIDevice.showAdaptiveUI(fragment.getContext(),
                                                                                        Navigator.getActivity(Navigator.FILE_BROWSER_ACTIVITY),
                                                                                    DesktopAgentFragment.class.getName(), null);
                                                                                break;
                                                                            case 10:
                                                                                // The web clip screen is started with request code
                                                                                // 301 and a meeting-specific action.
                                                                                // onActivityResult case 301 turns its result into
                                                                                // either a URL share or a file share.
                                                                                WebClipFragment.showForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                                                                                break;
                                                                            case 6:
                                                                                if (callback != null) {
                                                                                    callback.onShareWhiteboard();
                                                                                }
                                                                                break;

                                                                        }

                                                                        // The chooser is dismissed after every entry,
                                                                        // including the default branch when no provider was
                                                                        // started.
                                                                        if (fileImportFragment != null)
                                                                            ((DialogFragment) fileImportFragment).dismiss();
                                                                    }
                                                                },
                    LiveMeetManager.getInst().getBinderObject().getUserBinder().getBinderId(), true);

        // The arguments are fetched again on each call because the fragment is reused. Writing
        // "REQUEST_FROM" every time keeps the tag present on every show.
        Bundle bundle = ((DialogFragment) fileImportFragment).getArguments();
        bundle.putString("REQUEST_FROM", "MEET");
        ((DialogFragment) fileImportFragment).setArguments(bundle);
        ((DialogFragment) fileImportFragment).show(fragmentManager, null);
    }

    /**
     * Returns early when the host fragment has no activity. Otherwise the switch handles request
     * codes this helper started itself (300, 301, 302, 132). After that, every request code,
     * matched or not, is also passed to PageSourceHelper for photo, video and location results.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch (requestCode) {
            case 300: {
                // Shares the web note only on RESULT_OK with the create-for-meeting action. The
                // returned URI is resolved to a cache file path, and the title comes from the
                // "file_name" extra.
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(data.getAction())) {
                    Uri uri = data.getData();
                    String webNoteTitle = data.getExtras().getString("file_name");
                    if (callback != null)
                        callback.onShareWebNote(FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri), webNoteTitle);
                }
                break;
            }
            // Rebuilds a BinderPage from the BinderPageVO unwrapped out of the "entity" extra,
            // copying only its item id and object id. The web editor is unlocked for that page
            // whatever the result code, so a cancelled edit still releases the lock. The page is
            // null when no intent or no matching entity came back.
            case 302: {
                BinderPage binderPage = null;
                if (data != null) {
                    Parcelable parcelable = data.getParcelableExtra("entity");
                    Object entity = Parcels.unwrap(parcelable);
                    if (entity instanceof BinderPageVO) {
                        binderPage = new BinderPage();
                        BinderPageVO binderPageVO = (BinderPageVO) entity;
                        binderPage.setId(binderPageVO.getItemId());
                        binderPage.setObjectId(binderPageVO.getObjectId());
                    }
                }
                LiveMeetManager.getInst().lockWebEditor(binderPage, false);
                // The note is updated only on RESULT_OK with the update action and a non-null URI.
                // The URI is resolved to a cache file path first.
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        LiveMeetManager.getInst().updateWebNote(binderPage, FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri));
                    }
                }
                break;
            }
            case 301: {
                if (resultCode == Activity.RESULT_OK) {
                    // When both extras are present, "web_url" wins and is shared as a link titled
                    // with the Web_Page string. "web_clip_path" is shared as a file only when no
                    // URL came back.
                    if (data.getExtras().containsKey("web_url")) {
                        String link = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.onShareWebUrl(link, ApplicationDelegate.getString(R.string.Web_Page));
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String capturePath = data.getExtras().getString("web_clip_path");

                        if (callback != null) {
                            callback.onShareFile(capturePath);
                        }
                    }
                }
                break;
            }
            case 132: {
                // the file browser may return no intent when cancelled
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    String filename = null;
                    // For a content URI, the display name comes from the content resolver. If that
                    // name still holds separators, only the last segment is kept; for example
                    // "docs/2/report.pdf" becomes "report.pdf". For a file URI, the last path
                    // segment is used. Any other scheme leaves the name null.
                    if ("content".equals(uri.getScheme())) {
                        filename = FileUriParser.getFileNameFromContentUri(uri, ((Activity) fragment.getActivity()).getContentResolver());
                        if (filename != null && filename.contains(File.separator)) {
                            String[] filenames = filename.split(File.separator);
                            filename = filenames[filenames.length - 1];
                        }
                    } else if ("file".equals(uri.getScheme())) {
                        filename = uri.getLastPathSegment();
                    }
                    if (filename != null) {
                        // File.getName strips any remaining directory part. Empty, "." and ".."
                        // names are then rejected, so the copy is always a direct child of the
                        // resource temp folder.
                        filename = new File(filename).getName();
                        if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename)) {
                            filename = null;
                        }
                    }
                    if (filename == null) {
                        Log.d(TAG, "use UUID as file name");
                        // A random UUID becomes the name when none could be read or the one read
                        // was rejected. The copy then still gets a unique name inside the temp
                        // folder.
                        filename = UUID.randomUUID().toString();
                    }
                    // The picked content is copied into the SDK's resource temp folder. The
                    // callback then receives the absolute path of that copy, not the original URI.
                    File file = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), filename);
                    CoreFileUtil.copyFile(fragment.getContext(), uri, file);
                    Log.d(TAG, "pick file, uri=" + uri + ", name=" + file.getName());
                    if (callback != null) {
                        callback.onShareFile(file.getAbsolutePath());
                    }
                }
                break;
            }
            default:
                break;
        }

        // Handle result related with pick photo or take photo.
        PageSourceHelper.onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                if (msg.what == 1012 && msg.getData() != null) {
                    if (msg.arg1 == 2) {
                        List<MediaProcessTask.PhotoInfo> photos = (List<MediaProcessTask.PhotoInfo>) msg.obj;
                        onPickPhotos(photos);
                    } else if (msg.arg1 == 4) {
                        MediaProcessTask.VideoInfo video = (MediaProcessTask.VideoInfo) msg.obj;
                        onPickVideos(video);
                    } else if (msg.arg1 == 5) {
                        MediaProcessTask.VideoInfo video = (MediaProcessTask.VideoInfo) msg.obj;
                        onTakeVideo(video);
                    } else if (msg.arg1 == 1
                            || msg.arg1 == 6) {
                        MediaProcessTask.PhotoInfo photo = (MediaProcessTask.PhotoInfo) msg.obj;
                        onTakePhoto(photo);
                    } else if (msg.arg1 == 8) {
                        MediaProcessTask.PhotoInfo info = (MediaProcessTask.PhotoInfo) msg.obj;
                        onGeoLocation(info);
                    }
                }
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Only request codes 111 (location) and 107 (storage) are handled. An empty grant array, which
     * the comments below tie to a cancelled request, counts the same as a denial, and nothing
     * happens.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The flag written when the permission was requested decides which flow
                    // continues: fetching the current location directly, or opening the location
                    // screen.
                    if (locationPermissionPending) {
                        fetchCurrentLocation();
                    } else {
                        openLocation();
                    }
                }
                break;
            }
            case 107: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                }
                break;
            }
            default:
                break;
        }
    }

    private void openLocalStorage() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "openLocalStorage()");
        // Starts the file browser with request code 132. Its URI result is copied and shared in
        // onActivityResult case 132.
        GalleryUtil.startFileBrowser(fragment, 132, true);
    }

    private void pickVideos() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "pickVideos()");
        // Picked videos come back through PageSourceHelper in onActivityResult, which routes them
        // to onPickVideos.
        GalleryUtil.pickVideos(fragment, 5, false);
    }

    private void takePhoto() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takePhoto()");

        // Screen rotation is locked before the camera opens. onTakePhoto and onTakeVideo unlock it
        // when the capture result is handled.
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takePhoto(fragment, 3);
    }

    private void takeVideo() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takeVideo()");

        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takeVideo(fragment, 6);
    }

    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        // This action_id is the event ID that onSubscribeEvent handles as pages imported from a
        // binder.
        args.putInt("action_id", ActionEvent.ACTION_LIVE_MEET_IMPORT_BINDER_PAGES);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Sets the meeting's binder and the given parent folder as the resource uploader target before
     * anything else. It then looks up the meeting session controller registered under the current
     * meet id. If that controller has a "more files" listener, the method invokes it with null
     * arguments and returns true; otherwise it returns false so the caller can fall back to the
     * built-in importer.
     */
    public boolean tryOpenMoreFiles(Context context, BinderFolder parentFolder) {
        MXUICustomizer.setResourceUploader(LiveMeetManager.getInst().getBinderObject(), parentFolder);
        MeetSessionControllerImpl moreFilesActionListener = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (moreFilesActionListener != null && moreFilesActionListener.getMoreFilesActionListener() != null) {
            moreFilesActionListener.getMoreFilesActionListener().onAction(null, null);

            return true;
        }

        return false;
    }

    /**
     * When AndroidUtils.checkSelfPermission returns true, the method asks for fine location with
     * code 111, sets the pending flag and stops. Once granted, onRequestPermissionsResult calls
     * this method again. Otherwise it shows progress on an MvpView host and asks the location
     * provider for the current place.
     */
    public void fetchCurrentLocation() {
        final Context context = fragment.getContext();
        if (AndroidUtils.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            locationPermissionPending = true;
            fragment.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        }
        if (fragment instanceof MvpView)
            ((MvpView) fragment).showProgress();

        locationPermissionPending = false;
        LocationServiceFactory locationService = ApplicationDelegate.getInstance().getLocationServiceFactory();
        // Without a location service factory nothing is fetched, and the progress shown above is
        // hidden again.
        if (locationService == null && fragment instanceof MvpView)
            ((MvpView) fragment).hideProgress();
        if (locationService != null) {
            locationService.getLocationProvider().getCurrentLocation(context, new Interactor.Callback() {
                // The received place is wrapped in an intent under "place" and fed back into
                // onActivityResult with code 10 and RESULT_OK. Code 10 is the one openLocation
                // uses for the location screen, so a fetched place takes the same path as a place
                // picked there. The switch has no case for 10, so only PageSourceHelper sees it.
                public void onPlaceReceived(Place place2) {
                    if (fragment instanceof MvpView)
                        ((MvpView) fragment).hideProgress();
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("place", place2);
                    data.putExtras(bundle);
                    onActivityResult(10, Activity.RESULT_OK, data);
                }

                @Override
                public void onCompleted(Object object) {
                    onPlaceReceived((Place) object);
                }

                // On error the progress indicator is hidden and the error is only logged; nothing
                // reaches the callback.
                @Override
                public void onError(int errorCode, String msg) {
                    Log.e(TAG, "errorCode:" + errorCode + ", message:" + msg);
                    if (fragment instanceof MvpView)
                        ((MvpView) fragment).hideProgress();
                }
            });
        }
    }

    /**
     * Does nothing if the host fragment has no activity. When the UI customizer supplies a
     * location-click callback and the meeting has a user binder, the binder id is handed to that
     * callback. In that case both the permission request and the built-in location screen are
     * skipped.
     */
    private void openLocation() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocation: original fragment is destroyed!!");
            return;
        }

        UserBinder userBinder = LiveMeetManager.getInst().getBinderObject().getUserBinder();
        if (MXUICustomizer.getOnLocationClickedCallback() != null && userBinder != null) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(userBinder.getBinderId(), null);
            return;
        }

        Log.d(TAG, "openLocation()");

        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            // The flag is cleared so that a grant reopens the location screen rather than fetching
            // the current location.
            locationPermissionPending = false;
            fragment.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        }

        // The location screen is started for a result with request code 10. Its result is handled
        // by the PageSourceHelper pass in onActivityResult.
        UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment, 10,
                Navigator.getActivity(Navigator.STACK_ACTIVITY),
                LocationFragment.class.getName(), null, null);
    }

    /**
     * Each picked photo is shared through its thumbnailPath, one onShareFile call per photo in
     * list order. A null list is logged and ignored, while an empty list produces no calls.
     */
    private void onPickPhotos(final List<MediaProcessTask.PhotoInfo> photos) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickPhotos()");

        if (photos == null) {
            Log.e(TAG, "Invalid parameters pics=" + photos);
            return;
        }

        for (int i = 0; i < photos.size(); i++) {
            MediaProcessTask.PhotoInfo photo = photos.get(i);
            if (callback != null)
                callback.onShareFile(photo.thumbnailPath);
        }
    }

    /**
     * A null video is dropped before the fragment check. When the video has no file path but does
     * have a URI, it is copied into the resource temp folder. Its path is then set to the copy and
     * its URI cleared, so the callback always receives a path-based video.
     */
    private void onPickVideos(final MediaProcessTask.VideoInfo video) {
        if (video == null) {
            return;
        }
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        if (TextUtils.isEmpty(video.path) && video.uri != null) {
            // Copy the video to local storage
            File localFile = CoreFileUtil.copyFileToDirectory(fragment.getContext(),
                    video.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
            video.path = localFile.getAbsolutePath();
            video.uri = null;
        }

        Log.d(TAG, "onPickVideos() - succeed");

        if (callback != null)
            callback.onShareVideoFile(video);
    }

    /**
     * Unlocks the rotation that takePhoto locked. This happens before the null check, so a capture
     * that returns no photo still restores rotation. The photo is shared through its
     * thumbnailPath.
     */
    private void onTakePhoto(MediaProcessTask.PhotoInfo photo) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (photo == null) {
            return;
        }

        if (callback != null)
            callback.onShareFile(photo.thumbnailPath);
    }

    /**
     * Unlocks the rotation that takeVideo locked, then applies the same copy-to-temp-folder step
     * as onPickVideos. That way a taken video with only a URI is still shared with a file path.
     */
    private void onTakeVideo(MediaProcessTask.VideoInfo video) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (video == null) {
            return;
        }
        if (TextUtils.isEmpty(video.path) && video.uri != null) {
            // Copy the video to local storage
            File localFile = CoreFileUtil.copyFileToDirectory(fragment.getContext(),
                    video.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
            video.path = localFile.getAbsolutePath();
            video.uri = null;
        }

        if (callback != null)
            callback.onShareVideoFile(video);
    }

    /**
     * The file name for the shared location comes from BinderPageUtil, built from the photo info
     * and the host activity. A null info is logged and ignored.
     */
    private void onGeoLocation(MediaProcessTask.PhotoInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onGeoLocation()");

        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }
        String filename = BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity());

        if (callback != null)
            callback.onShareGeoLocation(info, filename);
    }


    /**
     * A fragment without an activity counts as destroyed. The entry points check this because
     * starting screens, requesting permissions and reading content all go through the host
     * activity.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }


    /**
     * Each method is the end of one sharing path. onShareFile is called for importer uploads, web
     * clip files, files copied from the browser, picked photos and taken photos. onShareVideoFile
     * receives picked or taken videos with a local path. onShareGeoLocation, onShareWebUrl,
     * onShareWebNote, onShareBinderFiles, onShareRemoteDesktopFile and onShareWhiteboard each have
     * a single source among the handlers above.
     */
    public interface OnShareFileCallback {
        void onShareFile(String filePath);

        void onShareVideoFile(MediaProcessTask.VideoInfo video);

        void onShareGeoLocation(MediaProcessTask.PhotoInfo info, String fileName);

        void onShareWebUrl(String webUrl, String title);

        void onShareWebNote(String webNotePath, String title);

        void onShareBinderFiles(String binderId, List<BinderFile> file);

        void onShareRemoteDesktopFile(DesktopAgent desktopAgent, Entry file);

        void onShareWhiteboard();
    }

}
