/*
 * Turns the entries of a file import menu into new files for a flow, and hands each finished file
 * to an OnShareFileCallback. A host fragment owns the helper: creating it registers it on the
 * event bus, the host forwards onActivityResult and onRequestPermissionsResult to it, and release
 * ends its delivery. The menu's entry listener starts camera, gallery, contact, location, web
 * clip, web note or binder chooser screens, each with a fixed request code. Results come back
 * through onActivityResult, through PageSourceHelper messages or through bus events, and end as
 * callback calls. Entries that need a permission first request it, then run again from
 * onRequestPermissionsResult once it is granted.
 */
package com.belrazo.binder.ui.flow;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.chooser.SelectBinderFragment;
import app.binder.local.LocalImportFragment;
import app.location.LocationFragment;
import app.media.MediaProcessTask;
import app.media.MediaProcessTask.PhotoInfo;
import app.media.MediaProcessTask.VideoInfo;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.FileImporterFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

/**
 * All api listed in OnShareFileCallback are used to create file for Flow.
 */
public class FlowShareFileHelper {
    private static final String TAG = "FlowShareFileHelper";
    /**
     * Host fragment. It supplies every context, starts each activity for result and receives
     * permission results; isFragmentDestroyed treats it as gone once it has no activity.
     */
    private final Fragment fragment;

    /**
     * Set to null by release. Every use is null-checked, so results that arrive after release are
     * dropped without error.
     */
    private OnShareFileCallback callback;
    private OnFileSelectorListener selectorListener;

    /**
     * Built once by initEntryListener in the constructor and handed to each FileImportFragment
     * that showFileSelector creates.
     */
    private FileImportFragment.OnFileImportEntryListener entryListener = null;
    /**
     * The menu last found or created by showFileSelector; null until the first call.
     */
    private FileImportFragment fileImportFragment;

    /**
     * Stays null until setLocation is called. When it is non-empty and a location callback is
     * registered on MXUICustomizer, openLocation hands this value over instead of opening the
     * location picker.
     */
    private String location;

    /**
     * Registers on the bus right away, so ActionEvents reach onSubscribeEvent until release is
     * called.
     */
    public FlowShareFileHelper(Fragment fragment, OnShareFileCallback cb, OnFileSelectorListener listener) {
        this.fragment = fragment;
        this.callback = cb;
        this.selectorListener = listener;

        BusProvider.getInstance().register(this);
        initEntryListener();
    }

    /**
     * Unregisters from the bus and clears the callback. selectorListener is kept, so hiding the
     * menu afterwards still notifies it.
     */
    public void release() {
        callback = null;
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Handles only three event ids; any other event is ignored. Each branch casts the event's
     * source and tag to the types its producer is expected to send.
     */
    @Subscribe
    public void onSubscribeEvent(final com.belrazo.binder.ui.eventbus.ActionEvent actionEvent) {
        int actionId = actionEvent.getId();
        switch (actionId) {
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE: {
                // Only uploads whose event arguments carry REQUEST_FROM "MEET" are taken. Other
                // upload events pass through untouched.
                if (isFromMeet(actionEvent)) {
                    BinderFolder folder = (BinderFolder) actionEvent.getSource();
                    final List<String> selectedFiles = (List<String>) actionEvent.getTag();
                    if (callback != null) {
                        callback.uploadFile(folder, selectedFiles);
                    }
                }
                break;
            }
            // The source must be a DesktopAgent and the tag an Entry; both go to the callback
            // unchanged.
            case ActionEvent.ACTION_FLOW_SHARE_AGENT_FILE: {
                DesktopAgent remoteDesktopAgent = (DesktopAgent) actionEvent.getSource();
                Entry entry = (Entry) actionEvent.getTag();
                if (callback != null) {
                    callback.createRemoteDesktopFile(remoteDesktopAgent, entry);
                }
                break;
            }
            // The source is the list of chosen DecoratedFiles and the tag is a Bundle holding
            // binder_id. This is the event that importBinderPages asks the chooser to send.
            case ActionEvent.ACTION_FLOW_IMPORT_BINDER_PAGES: {
                List<DecoratedFile> pages = (List<DecoratedFile>) actionEvent.getSource();
                Bundle bundle = (Bundle) actionEvent.getTag();
                String binderId = bundle.getString("binder_id", null);
                if (pages != null && binderId != null) {
                    final List<BinderFile> binderFiles = new ArrayList<BinderFile>();
                    // Each DecoratedFile's source is cast to BinderFile, so the list must wrap
                    // binder files only.
                    for (DecoratedFile file : pages) {
                        binderFiles.add((BinderFile) file.getSource());
                    }
                    if (callback != null) {
                        callback.onCopyBinderFiles(binderId, binderFiles);
                    }
                } else {
                    // A missing list or binder id is logged and nothing is copied.
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                }
                break;
            }
        }
    }

    /**
     * True only when the event has arguments and REQUEST_FROM equals "MEET" exactly. Null
     * arguments, a missing key or any other value give false.
     */
    private boolean isFromMeet(com.belrazo.binder.ui.eventbus.ActionEvent actionEvent) {
        if (actionEvent.getArguments() != null) {
            String requestType = actionEvent.getArguments().getString("REQUEST_FROM");
            if ("MEET".equals(requestType))
                return true;
        }
        return false;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * True only while the menu exists and is visible; a dismissed or never-created menu gives
     * false.
     */
    public boolean isFileSelectorShowing() {
        if (fileImportFragment != null && fileImportFragment.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Dismisses and notifies the listener only when the menu is visible; otherwise it does
     * nothing.
     */
    public void hideFileSelector() {
        if (fileImportFragment != null && fileImportFragment.isVisible()) {
            fileImportFragment.dismiss();
            if (selectorListener != null) {
                selectorListener.onFileSelectorHidden();
            }
        }
    }

    /**
     * Works as a toggle. A visible menu is dismissed. Otherwise a menu already held in the
     * layout_chat_buttons container is reused, or a new one is created there. The call does
     * nothing while the host is detached.
     */
    public void showFileSelector(FragmentManager fm, String binderId) {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        if (fileImportFragment != null && fileImportFragment.isVisible()) {
            fileImportFragment.dismiss();
            if (selectorListener != null) {
                selectorListener.onFileSelectorHidden();
            }
        } else {
            // Looks in the container before creating a menu, so repeated opens reuse the fragment
            // already attached there.
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(fm, R.id.layout_chat_buttons);
            if (fileImportFragment == null) {
                fileImportFragment = FileImportFragment.newInstance(entryListener, binderId, false);
                Bundle argument = fileImportFragment.getArguments();
                // The new menu is tagged as requested from FLOW. current_binder_id is added only
                // for a non-empty binderId, so a null or "" id leaves it out.
                argument.putString("REQUEST_FROM", "FLOW");
                if (!TextUtils.isEmpty(binderId))
                    argument.putString("current_binder_id", binderId);
                FragmentUtil.addFragmentById(fm, fileImportFragment, argument, R.id.layout_chat_buttons);
            } else {
                // A reused menu is shown again instead of being added a second time.
                fileImportFragment.show(fm, null);
            }
            if (selectorListener != null) {
                selectorListener.onFileSelectorShown();
            }
        }
    }

    /**
     * Maps the ids of menu entries to actions. Request codes: 300 web note, 301 web clip, 7
     * gallery photos, 5 gallery videos, 3 camera photo, 6 camera video, 10 location, 135 contact.
     * Results for these come back through onActivityResult.
     */
    private void initEntryListener() {
        entryListener = new FileImportFragment.OnFileImportEntryListener() {
            @Override
            public void onFileEntryClick(int entryId, View entryView, Bundle bundle) {
                switch (entryId) {
                    case 6:
                        if (callback != null) {
                            callback.createWhiteboardFile();
                        }
                        break;
                    case 7:
                        WEditorFragment.showCreateWebNoteForFlow(fragment.getContext(), fragment, 300, null, null);
                        break;
                    case 18:
                        takePhoto();
                        break;
                    case 19:
                        takeVideo();
                        break;
                    case 16:
                        GalleryUtil.pickPhotos(fragment.getContext(), fragment, 7);
                        break;
                    case 17:
                        pickVideos();
                        break;
                    case 10:
                        WebClipFragment.showForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    case 9:
                        openLocation();
                        break;
                    case 4:
                        openLocalContact();
                        break;
                    case 21:
                        // canHandleFolder returns false in this class, so here entry 21 opens
                        // FileImporterFragment with the entry's own bundle.
                        if (!canHandleFolder(fragment.getContext(), null)) {
                            UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), FileImporterFragment.class.getName(), bundle);
                        }
                        break;
                    case 12:
                        importBinderPages();
                        break;
                    case 5:
                        openLocalStorage();
                        break;
                    case 11:
                        // nothing to open for this entry
                        break;
                    // Any id not listed is treated as a cloud storage entry and passed as the
                    // entry id to the provider's chooser. Nothing happens when no partner factory
                    // or no storage provider is available.
                    default:
                        PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                        if (null == factory) {
                            break;
                        }
                        CloudStorageServiceProvider storageServiceProvider = factory.getCloudStorageProvider();
                        if (null != storageServiceProvider) {
                            Bundle agrs = new Bundle();
                            agrs.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                            // Uses the same REQUEST_FROM value that isFromMeet accepts for upload
                            // events.
                            agrs.putString("REQUEST_FROM", "MEET");
                            agrs.putBoolean("flattened", true);
                            storageServiceProvider.startFileChooser(fragment.getContext(), entryId, agrs);
                        }
                }
                // Runs after every entry, including unknown ids and entry 11, so the menu closes
                // whenever an entry is clicked.
                hideFileSelector();
            }
        };
    }

    /**
     * Handles the helper's own request codes first, then passes every result to PageSourceHelper,
     * whose messages carry the media results. Nothing runs while the host is detached.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch (requestCode) {
            // A web clip result carries either web_url or web_clip_path. The url is checked first
            // and becomes a URL file with a null title; a path is uploaded as a single file with
            // no folder.
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras().containsKey("web_url")) {
                        String webUrl = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.createUrlFile(webUrl, null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String filePath = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.uploadFile(null, Arrays.asList(filePath));
                        }
                    }
                }
                break;
            // Rebuilds a BinderPage from the returned BinderPageVO's item and object ids. When
            // there is no data or no such object, entity stays null.
            case 302:
                BinderPage entity = null;
                if (data != null) {
                    Parcelable parcelable = data.getParcelableExtra("entity");
                    Object o = Parcels.unwrap(parcelable);
                    if (o instanceof BinderPageVO) {
                        entity = new BinderPage();
                        entity.setId(((BinderPageVO) o).getItemId());
                        entity.setObjectId(((BinderPageVO) o).getObjectId());
                    }
                }
                // The editor is unlocked whatever the result code, so a cancelled edit still
                // releases the lock.
                LiveMeetManager.getInst().lockWebEditor(entity, false);
                if (resultCode == Activity.RESULT_OK) {
                    // The note is updated only on RESULT_OK with the UPDATE_WEB_NOTE action and a
                    // non-null uri.
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            LiveMeetManager.getInst().updateWebNote(entity, uri.getPath());
                        }
                    }
                }
                break;
            // A web note result needs the CREATE_WEB_NOTE_FOR_FLOW action. Its uri is turned into
            // a file path and its name is read from the file_name extra.
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                        Uri uri = data.getData();
                        String fileName = data.getExtras().getString("file_name");
                        if (callback != null) {
                            // The path is resolved inside the callback check, so nothing is
                            // converted after release.
                            final String filePath = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri);
                            callback.createWebNote(filePath, fileName);
                        }
                    }
                }
                break;
            // A contact result. The picked contact's LOOKUP_KEY selects its vCard, the vCard bytes
            // are read whole, its formatted name names a .vcf file in the temp folder, and that
            // file is uploaded. Any failure inside is logged, and the cursor is always closed.
            case 135:
                if (null != data) {
                    Uri contactData = data.getData();
                    if (null == contactData)
                        break;
                    ContentResolver cr = ((Context) fragment.getActivity()).getContentResolver();
                    Cursor cur = cr.query(contactData, null, null, null, null);
                    try {
                    if (cur.moveToFirst()) {
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                                lookupKey);
                        try {
                            AssetFileDescriptor fd = ((Context) fragment.getActivity()).getContentResolver().openAssetFileDescriptor(
                                    uri, "r");
                            // The buffer is sized from the declared length, and readFully fills
                            // exactly that many bytes or throws into the catch below.
                            byte[] buf = new byte[(int) fd.getDeclaredLength()];
                            InputStream in = fd.createInputStream();
                            try {
                                new DataInputStream(in).readFully(buf);
                            } finally {
                                in.close();
                                fd.close();
                            }
                            String VCard = new String(buf);
                            VCard tmpcard = Ezvcard.parse(VCard).first();
                            // Path separators in the name become underscores; for example, a
                            // formatted name "Sales/East" gives "Sales_East.vcf".
                            String vcardName = toFileName(tmpcard.getFormattedName().getValue()) + ".vcf";
                            String pathToStoredVCard = ApplicationDelegate.getTempFolder() + File.separator + vcardName;
                            // The false flag overwrites any earlier vCard with the same name
                            // instead of appending to it.
                            FileOutputStream fos = new FileOutputStream(pathToStoredVCard, false);
                            try {
                                fos.write(VCard.getBytes());
                            } finally {
                                fos.close();
                            }
                            if (callback != null) {
                                callback.uploadFile(null, Arrays.asList(pathToStoredVCard));
                            }
                            Log.d(TAG, VCard);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Upload contact error:", e);
                        }
                    }
                    } finally {
                        cur.close();
                    }
                }
                break;
            default:
                break;
        }

        // Runs for every request code, including those handled above. Only messages with what 1012
        // and non-null data are used. arg1 selects the kind: 2 a list of picked photos, 4 a picked
        // video, 5 a recorded video, 1 a taken photo, 8 photo info for a geo location.
        PageSourceHelper.onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message message) {
                if (message.what == 1012
                        && message.getData() != null) {
                    if (message.arg1 == 2) {
                        List<MediaProcessTask.PhotoInfo> pics = (List<MediaProcessTask.PhotoInfo>) message.obj;
                        onPickPhotos(pics);
                    } else if (message.arg1 == 4) {
                        VideoInfo info = (VideoInfo) message.obj;
                        onPickVideos(info);
                    } else if (message.arg1 == 5) {
                        VideoInfo info = (VideoInfo) message.obj;
                        onTakeVideo(info);
                    } else if (message.arg1 == 1) {
                        PhotoInfo info = (PhotoInfo) message.obj;
                        onTakePhoto(info);
                    } else if (message.arg1 == 8) {
                        PhotoInfo info = (PhotoInfo) message.obj;
                        onGeoLocation(info);
                    }
                }
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Re-runs the opener that asked for the permission (107 storage, 108 contacts, 111 location)
     * once it is granted. A denial or a cancelled request with empty arrays does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 107: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                }
                break;
            }
            case 108: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalContact();
                }
                break;
            }
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocation();
                }
                break;
            }
        }
    }

    /**
     * Returns false whatever its arguments; the entry 21 branch depends on this value.
     */
    public boolean canHandleFolder(Context context, BinderFolder folder) {
        return false;
    }

    /**
     * A true result from checkSelfPermission leads to a request for the read storage permissions
     * under code 107, and the open is retried from onRequestPermissionsResult. Otherwise
     * LocalImportFragment opens marked as requested from MEET.
     */
    private void openLocalStorage() {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
            return;
        }

        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), AndroidUtils.getReadStoragePermissions())) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            fragment.requestPermissions(AndroidUtils.getReadStoragePermissions(), 107);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_FROM", "MEET");
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), LocalImportFragment.class.getName(), bundle);
    }

    /**
     * Follows the same check-then-request pattern with code 108, then starts the system contact
     * picker, whose result comes back as code 135.
     */
    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_CONTACTS)) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 108);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        fragment.startActivityForResult(intent, 135);
    }


    /**
     * Opens the video picker under code 5; its result reaches onPickVideos through
     * PageSourceHelper.
     */
    private void pickVideos() {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "pickVideos()");
        GalleryUtil.pickVideos(fragment, 5);
    }

    /**
     * Locks the screen rotation before starting the camera under code 3; onTakePhoto unlocks it.
     */
    private void takePhoto() {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takePhoto()");

        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takePhoto(fragment, 3);
    }

    /**
     * Locks the screen rotation before starting the camera under code 6; onTakeVideo unlocks it.
     */
    private void takeVideo() {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takeVideo()");

        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takeVideo(fragment, 6);
    }

    /**
     * The rotation lock is released before the null check, so a cancelled photo still unlocks the
     * screen.
     */
    private void onTakePhoto(PhotoInfo photoInfo) {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (photoInfo == null) {
            return;
        }
        if (callback != null) {
            callback.createImageFiles(Arrays.asList(photoInfo));
        }
    }

    private void onTakeVideo(VideoInfo info) {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        // Releases the rotation lock from takeVideo even when no video came back.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (info == null) {
            return;
        }
        // a video known only by its uri is copied into the temp folder
        if (TextUtils.isEmpty(info.path) && info.uri != null) {
            // The copied file's path replaces the uri, so the callback always receives a file
            // path.
            info.path = CoreFileUtil.copyFileToDirectory(ApplicationDelegate.getContext(), info.uri, SdkFactory.getBinderSdk().getResourceTempFolder()).getAbsolutePath();
            info.uri = null;
        }
        if (callback != null) {
            callback.createVideoFile(info);
        }
    }

    /**
     * A null list is logged and dropped; an empty list is passed on to the callback.
     */
    private void onPickPhotos(List<MediaProcessTask.PhotoInfo> pics) {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickPhotos()");
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        if (callback != null) {
            callback.createImageFiles(pics);
        }
    }

    /**
     * Checks for null before the host, and touches no rotation lock because picking does not set
     * one.
     */
    private void onPickVideos(VideoInfo info) {
        if (info == null) {
            return;
        }

        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickVideos() - succeed");
        // a video known only by its uri is copied into the temp folder
        if (TextUtils.isEmpty(info.path) && info.uri != null) {
            // As in onTakeVideo, the copied file's path replaces the uri before the callback.
            info.path = CoreFileUtil.copyFileToDirectory(ApplicationDelegate.getContext(), info.uri, SdkFactory.getBinderSdk().getResourceTempFolder()).getAbsolutePath();
            info.uri = null;
        }
        if (callback != null) {
            callback.createVideoFile(info);
        }
    }

    /**
     * Tries three routes in order: the customizer's location callback when one is set and location
     * is non-empty, then the permission request under code 111, then LocationFragment opened for
     * result under code 10.
     */
    private void openLocation() {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocation: original fragment is destroyed!!");
            return;
        }

        if (MXUICustomizer.getOnLocationClickedCallback() != null && !TextUtils.isEmpty(location)) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(location, null);
            return;
        }
        Log.d(TAG, "openLocation()");
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
            return;
        }
        UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment, 10, Navigator.getActivity(Navigator.STACK_ACTIVITY), LocationFragment.class.getName(), null, null);
    }

    /**
     * Opens the binder chooser, showing files and hiding the create-binder and current-binder
     * options. Its selection comes back as a bus event, not through onActivityResult.
     */
    private void importBinderPages() {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle args = new Bundle();
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        // This id comes back as the event handled in onSubscribeEvent.
        args.putInt("action_id", ActionEvent.ACTION_FLOW_IMPORT_BINDER_PAGES);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(Navigator.STACK_ACTIVITY), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * The file's default name is derived from the photo info and the host activity; a null info is
     * logged and dropped.
     */
    private void onGeoLocation(PhotoInfo info) {
        // check to see there is a original fragment or not
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onGeoLocation()");
        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }
        String defaultName = BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity());
        if (callback != null) {
            callback.createGeoLocation(info, defaultName);
        }
    }

    /**
     * True when there is no host or the host has no activity; most entry points return early on
     * this.
     */
    private boolean isFragmentDestroyed() {
        return (fragment == null || fragment.getActivity() == null);
    }

    /**
     * Replaces '/', '\\' and the platform's separator character with '_'; a null name returns
     * null.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
    }

    /**
     * Told when showFileSelector or hideFileSelector shows or dismisses the menu.
     */
    public interface OnFileSelectorListener {
        void onFileSelectorShown();

        void onFileSelectorHidden();
    }

    /**
     * Receives every file the helper produces. uploadFile may get a null folder, as for web clips
     * and contacts.
     */
    public interface OnShareFileCallback {
        void uploadFile(BinderFolder folder, List<String> paths);

        void createVideoFile(VideoInfo info);

        void createImageFiles(List<PhotoInfo> infos);

        void createWhiteboardFile();

        void createGeoLocation(PhotoInfo info, String defaultName);

        void createWebNote(String filePath, String fileName);

        void createUrlFile(String url, String title);

        void createRemoteDesktopFile(DesktopAgent agent, Entry entry);

        void onCopyBinderFiles(String id, List<BinderFile> files);
    }
}
