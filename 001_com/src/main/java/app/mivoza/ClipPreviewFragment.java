/*
 * Previews a recorded video clip so the user can play, share or discard it. onCreate turns the
 * fragment arguments into a MediaInfo and, when an entity is passed, creates a
 * ClipPreviewPresenterImpl and looks up the chat controller. onViewCreated binds the views, makes
 * background and thumbnail JPEGs from a video frame beside the clip, shows duration and size, then
 * attaches the presenter. The presenter is detached in onDestroyView and cleaned up in onDestroy.
 * Subclasses handle the share button and the remaining ClipPreview callbacks such as showProgress.
 */
package app.mivoza;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.MediaProcessTask;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.preview.ClipPreview;
import com.belrazo.binder.ui.pageview.preview.ClipPreviewPresenter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import app.binder.share.MediaInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

public abstract class ClipPreviewFragment extends MXFragment implements ClipPreview, SimpleBarConfigurationFactory, View.OnClickListener, MXActivity.IBackPressedListener {

    private static final String TAG = "a";

    private ImageView thumbnailView;
    private TextView infoView;
    private Button shareButton;
    private Button discardButton;

    /**
     * Only created when the "entity" argument unwraps to an EntityVO, so it stays null otherwise
     * and every use is guarded.
     */
    protected ClipPreviewPresenter presenter;
    /**
     * Built in readArguments from the arguments; loadClipMetadata later adds length, width, height
     * and the two preview image paths.
     */
    protected MediaInfo clip;

    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    /**
     * Holds only the object id taken from the EntityVO argument; it gates both presenter creation
     * and showClipFile navigation.
     */
    private BinderObject binderObject = null;
    /**
     * Comes from the "folder" argument; subclasses pass it to presenter.share as the destination.
     */
    protected BinderFolder folder = null;

    /**
     * Deletes the clip and its preview images from disk; used by both Discard and back. A failed
     * delete is only printed, so the screen still closes.
     */
    private void deleteClipFile() {
        // The preview images are removed even when the clip path is empty, since they are checked
        // separately.
        if (clip != null) {
            deleteImageFile(clip.getBackgroundPath());
            deleteImageFile(clip.getThumbnailPath());
        }
        if (clip != null && !TextUtils.isEmpty(clip.getPath())) {
            Log.i(TAG, "deleting clip: {}", clip.getPath());
            try {
                // Commons IO forceDelete reports a missing or undeletable file as an IOException,
                // which lands in the catch below.
                FileUtils.forceDelete(new File(clip.getPath()));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the clip with MediaMetadataRetriever and writes results into data; an empty path or
     * missing file leaves data untouched. Any exception is logged and may leave data partly
     * filled, and the retriever is always released in finally.
     */
    private void loadClipMetadata(MediaInfo data) {
        if (TextUtils.isEmpty(data.getPath())) {
            return;
        }
        File file = new File(data.getPath());
        if (!file.exists()) {
            return;
        }

        // Preview images are written into the same directory as the clip.
        File diskPath = file.getParentFile();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(data.getPath());
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            //save the long clip duration
            try {
                // The duration comes back as a millisecond string; a null or non-numeric value
                // throws here and length keeps the value from the arguments.
                long durationLong = Long.parseLong(duration);
                data.setLength(durationLong);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }

            //record the thumbnail for background
            Bitmap image = mediaMetadataRetriever.getFrameAtTime((int) (0.5f * 1000000f));
            // Fall back to other frame positions if no frame was found.
            if (image == null) {
                final float timeOffset = -500000.0f;
                image = mediaMetadataRetriever.getFrameAtTime((int) (timeOffset));
                if (image == null) {
                    image = mediaMetadataRetriever.getFrameAtTime();
                }
            }
            // With no frame at all, no size or images are recorded; both preview paths stay empty,
            // so initPreview tries again on the next view creation.
            if (image != null) {
                String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    // Integer.valueOf(null) also throws NumberFormatException, so missing width
                    // metadata falls back to 1024, as height does below.
                    data.setWidth(Integer.valueOf(width));
                } catch (NumberFormatException e1) {
                    data.setWidth(1024);
                }

                String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    data.setHeight(Integer.valueOf(height));
                } catch (NumberFormatException e1) {
                    data.setHeight(1024);
                }

                //prepare the background file
                String now = String.valueOf(System.currentTimeMillis());
                File backgroundFile = new File(diskPath, now + "background.jpg");
                // The stored width and height are passed with bounds 1024 by 1024; entries 0 and 1
                // of the result become the target width and height.
                int[] backgroundFitSize = MediaProcessTask.calculateFitSize(data.getWidth(), data.getHeight(), 1024, 1024);
                String backgroundFileName = ImageUtil.createScaledBitmap(image, backgroundFile, backgroundFitSize[0], backgroundFitSize[1], 85);
                data.setBackgroundPath(backgroundFileName);
                //calculate the thumbnail size
                File thumbnailFile = new File(file.getParentFile(), now + "thumbnail.jpg");
                // The thumbnail uses bounds 380 by 336 and 90 in place of the background's 85.
                int[] thumbnailFitSize = MediaProcessTask.calculateFitSize(data.getWidth(), data.getHeight(), 380, 336);
                String thumbnailFileName = ImageUtil.createThumbnail(image, thumbnailFile, thumbnailFitSize[0], thumbnailFitSize[1], 90);
                data.setThumbnailPath(thumbnailFileName);
            }
        } catch (Exception ex) {
            Log.e(TAG, "createRecord()", ex);
        } finally {
            try {
                // MediaMetadataRetriever implements AutoCloseable only from API 29 (Q); earlier
                // releases free it with release().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mediaMetadataRetriever.close();
                } else {
                    mediaMetadataRetriever.release();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds clip from the argument keys "duration", "recordName" and "path"; without a bundle
     * clip is an empty MediaInfo. Called once from onCreate, so presenter exists before
     * onViewCreated attaches it.
     */
    private void readArguments() {
        clip = new MediaInfo();
        Bundle args = super.getArguments();
        if (args != null) {
            clip.setLength(args.getLong("duration", 0));
            clip.setName(args.getString("recordName", ""));
            clip.setPath(args.getString("path", ""));
            Object obj = Parcels.unwrap(args.getParcelable("entity"));
            // instanceof is false for null, so a missing "entity" argument leaves binderObject
            // null and skips everything below.
            if (obj instanceof EntityVO) {
                binderObject = new BinderObject();
                binderObject.setObjectId(((EntityVO) obj).getObjectId());
            }
            obj = Parcels.unwrap(args.getParcelable("folder"));
            if (obj != null && obj instanceof BinderFolderVO) {
                folder = ((BinderFolderVO) obj).toBinderFolder();
            }
        }

        if (binderObject != null) {
            presenter = new ClipPreviewPresenterImpl();
            presenter.initialize(binderObject);
            // The controller is looked up by binder id under the key "ChatController"; if none is
            // registered, chatConfig stays null.
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                    .getObject(binderObject.getUserBinder().getBinderId(), "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }
    }

    /**
     * Commons IO deleteQuietly swallows failures and ignores missing files, so image cleanup never
     * throws.
     */
    private static void deleteImageFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            FileUtils.deleteQuietly(new File(path));
        }
    }

    private void initPreview() {
        // Preview images are made once per clip; a recreated view reuses them.
        if (TextUtils.isEmpty(clip.getBackgroundPath()) && TextUtils.isEmpty(clip.getThumbnailPath())) {
            loadClipMetadata(clip);
        }
        showClipInfo();
    }

    private void showClipInfo() {
        // A detached fragment has nothing to update, so the call is skipped.
        if (clip == null || super.isDetached()) return;

        // Thumbnail
        Drawable bitmapDrawable = Drawable.createFromPath(clip.getThumbnailPath());
        thumbnailView.setImageDrawable(bitmapDrawable);

        // File size
        String fileSize = null;
        if (!TextUtils.isEmpty(clip.getPath())) {
            File file = new File(clip.getPath());
            if (file.exists()) {
                // byteCountToDisplaySize rounds down to whole units, e.g. 2,500,000 bytes shows as
                // "2 MB".
                fileSize = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(file));
            }
        }
        // A missing or unreadable clip shows a size of "0".
        if (TextUtils.isEmpty(fileSize)) fileSize = "0";
        // Produces "<formatted length> | <size>", using the length from metadata or the "duration"
        // argument.
        infoView.setText(String.format("%s | %s", AndroidUtils.formatClipTime(clip.getLength()), fileSize));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();

        // An optional "message" argument is shown once in an alert dialog when the fragment is
        // created.
        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
        if (!TextUtils.isEmpty(message)) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, this);
            super.showDialog(builder.create(), "dialog_message");
        }
    }

    @Override
    public boolean onBack() {
        // Leaving with back discards the clip the same way the Discard button does.
        deleteClipFile();
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thumbnailView = view.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) view.findViewById(R.id.tv_info);

        view.findViewById(R.id.image_play).setOnClickListener(this);
        shareButton = (Button) view.findViewById(R.id.clip_share_button);
        shareButton.setOnClickListener(this);
        discardButton = (Button) view.findViewById(R.id.clip_discard_button);
        discardButton.setOnClickListener(this);

        // Must run after thumbnailView and infoView are bound, because showClipInfo writes to
        // them.
        initPreview();

        // The presenter gets the view only after the preview is built, so its callbacks find a
        // filled screen.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }


    @Override
    public void onDestroyView() {
        // Detaching before the view is torn down stops presenter callbacks from touching destroyed
        // widgets.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs after onDestroyView has already detached the view; nulling the field makes
        // later guarded calls no-ops.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        // Delegates to configureBar so subclasses can change the bar by overriding a single
        // method.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                configureBar(actionBarView);
            }
        };
    }

    protected void configureBar(ActionBarView actionBarView) {
        actionBarView.hideLeftSwitcher();
        actionBarView.setTitle(R.string.Preview);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Play hands a content URI for the clip file to UIDevice.playVideo.
        if (id == R.id.image_play) {
            if (!TextUtils.isEmpty(clip.getPath())) {
                File file = new File(clip.getPath());
                UIDevice.playVideo(ApplicationDelegate.getContext(),
                        FileUriParser.fileToUri(ApplicationDelegate.getContext(), file));
            }
        } else if (id == R.id.clip_discard_button) { // Discard
            // Files are deleted before the screen closes, so nothing is left on disk after
            // Discard.
            deleteClipFile();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showClipFile(BinderFile file) {
        // Navigation needs the binder object, so a preview opened without an entity never opens
        // the created file.
        if (binderObject != null && file != null) {
            Navigator.navigateToPageView(getActivity(), binderObject, file, true);
        }
    }

}
