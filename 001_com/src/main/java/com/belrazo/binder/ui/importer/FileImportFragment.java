/*
 * Shows a horizontal row of "add file" entries, either embedded or as a bottom dialog, and
 * forwards taps to a host listener. onCreate reads the arguments, builds the presenter with the
 * binder id and the REQUEST_FROM value, and looks up either a meet or a chat controller in
 * ActionListenerManager. After the view is created the presenter receives this view and calls
 * setListItems, which sorts the FileEntry list by id, turns each item into an ImportEntry, drops
 * entries the controller config disables, appends the host's extra entries and hands the array to
 * the adapter. Gallery and camera taps first open a popup menu; the other taps, like the popup
 * choices, post bus events and call OnFileImportEntryListener with an entry id and the fragment
 * arguments.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import app.binder.share.FileEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements FileImportView {
    private FileImportPresenter presenter;

    private RecyclerView recyclerView;
    private FileImportListAdapter adapter;
    /**
     * Set only through newInstance or setEntryListener and not kept in the arguments; every click
     * path null-checks it, so without it clicks only post bus events.
     */
    private OnFileImportEntryListener entryListener;
    /**
     * When set, it is copied into the arguments as "BinderFolderVO" on each entry click.
     */
    private BinderFolder binderFolder = null;
    /**
     * initControllers sets at most one of these two controllers, chosen by requestFrom.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetController;
    /**
     * Holds the "REQUEST_FROM" argument; "MEET" selects the meet path, and any other value,
     * including null, selects the chat path.
     */
    private String requestFrom;

    /**
     * Orders entries by ascending id with null entries first, so ids 9, 2, 21 sort as 2, 9, 21,
     * which sets the display order of the built-in entries.
     */
    private final Comparator<FileEntry> entryComparator
            = new Comparator<FileEntry>() {
        /**
         * Compares its two objects for ordering.
         *
         * @param object1 The first object to compare.
         * @param object2 The second object to compare.
         * @return -1, 0 or 1 as the first argument is less than, equal to, or
         * greater than the second.
         */
        @Override
        public int compare(FileEntry object1, FileEntry object2) {
            return compareEntries(object1, object2);
        }

        private int compareEntries(FileEntry object1, FileEntry object2) {
            if (object1 == null) {
                return -1; // A null 1st object sorts first
            }
            if (object2 == null) {
                return 1; // A null 2nd object sorts first
            }

            if (object1.getId() > object2.getId()) {
                return 1;
            } else if (object1.getId() < object2.getId()) {
                return -1;
            } else {
                int id1 = object1.getId();
                int id2 = object2.getId();
                return 0;
            }
        }
    };

    /**
     * The arguments carry the dialog flag and, only when it is non-empty, the binder id.
     * REQUEST_FROM is not set here; onCreate reads it from the same bundle and gets null unless it
     * has been added.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener listener, String binderId, boolean dialogMode) {
        FileImportFragment fragment = new FileImportFragment();
        fragment.setEntryListener(listener);

        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", dialogMode);
        if (!TextUtils.isEmpty(binderId)) {
            args.putString("current_binder_id", binderId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isShownAsDialog() {
        // Returns false when the fragment has no arguments.
        return getArguments() != null && getArguments().getBoolean("show_as_dialog");
    }

    private String getCurrentBinderId() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("current_binder_id");
    }

    private void configureDialogWindow() {
        // Needs an existing dialog, which is why it is only called in dialog mode; the window is
        // anchored to the bottom, horizontally centred.
        Window window = this.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);
    }

    /**
     * Keeps the sorted input order; icon and label are looked up by entry id, and each entry gets
     * a click listener bound to that id.
     */
    private List<ImportEntry> buildEntries(List<FileEntry> entries) {
        List<ImportEntry> importEntries = new ArrayList<ImportEntry>(entries.size());

        for (FileEntry entry : entries) {
            final int entryId = entry.getId();
            final int iconRes = FileImportEntryUtils.EntryType.getIconRes(entryId);
            final int labelRes = FileImportEntryUtils.EntryType.getLabelRes(entryId);

            importEntries.add(new ImportEntry(entryId, ApplicationDelegate.getString(labelRes), iconRes, new EntryClickListener(entryId)));
        }

        return importEntries;
    }

    /**
     * In meet mode only the meet config can enable location. initControllers sets just one
     * controller, so the chat branch applies only outside meet mode. Without either config the
     * program's own file_import_entry_location setting applies.
     */
    private boolean isLocationEntryEnabled() {
        boolean isLocationEnabled = false;
        if (TextUtils.equals(requestFrom, "MEET") && meetController != null) {
            isLocationEnabled = meetController.getMeetSessionConfig().isLocationEnabled();
        } else if (chatController != null && chatController.getChatConfig() != null) {
            isLocationEnabled = chatController.getChatConfig().isLocationEnabled();
        } else {
            // No host handed a config (the program's own screens): its own setting decides.
            isLocationEnabled = Flaggr.getInstance().isEnabled(R.bool.file_import_entry_location);
        }
        return isLocationEnabled;
    }

    /**
     * Only the chat config can enable the to-do entry; in meet mode chatController stays null, so
     * this returns false.
     */
    private boolean isTodoEntryEnabled() {
        boolean isTodoEnabled = false;
        if (chatController != null && chatController.getChatConfig() != null) {
            isTodoEnabled = chatController.getChatConfig().isTodoEnabled();
        }
        return isTodoEnabled;
    }

    private void initControllers() {
        if (TextUtils.equals(requestFrom, "MEET")) {
            // The meet controller is looked up by the current meet id. Outside meet mode the
            // binder id is the key, and without a binder id neither controller is set.
            meetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        } else {
            if (!TextUtils.isEmpty(getCurrentBinderId())) {
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getCurrentBinderId(), "ChatController");
            }
        }
    }

    private void filterAndAddEntries(List<ImportEntry> importEntries) {
        // All filtering and all extra entries are skipped when the user agent equals "Belrazo
        // Android", leaving the built entries unchanged.
        if (importEntries != null && !TextUtils.equals("Belrazo Android", ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            FileImportEntryUtils.EntryFilter filter = null;
            List<ChatConfig.AddFileEntry> customEntries = null;
            ActionListener listener = null;
            // Extra entries and the more-files listener come from the same source as the location
            // rule: the meet config in meet mode, the chat config otherwise.
            if (TextUtils.equals(requestFrom, "MEET") && meetController != null) {
                if (meetController.getMeetSessionConfig().getExtraAddFileEntries() != null) {
                    customEntries = meetController.getMeetSessionConfig().getExtraAddFileEntries();
                }
                listener = meetController.getMoreFilesActionListener();
            } else if (chatController != null && chatController.getChatConfig() != null) {
                if (chatController.getChatConfig().getExtraAddFileEntries() != null) {
                    customEntries = chatController.getChatConfig().getExtraAddFileEntries();
                }
                listener = chatController.getMoreFilesActionListener();
            }
            // The id filter comes only from the chat config; a config value of 1048575 builds no
            // filter, so every id passes the last check.
            if (chatController != null && chatController.getChatConfig() != null
                    && chatController.getChatConfig().getAddFileEntryConfig() != 1048575) {
                filter = new FileImportEntryUtils.EntryFilter(chatController.getChatConfig().getAddFileEntryConfig());
            }
            // Rules are tried in order (location 9, to-do 8, more files 21 without a listener,
            // then the id filter), and an entry is removed by the first rule that matches; each
            // removal is also reported to the presenter through removeFileImportEntry.
            Iterator<ImportEntry> iterator = importEntries.iterator();
            while (iterator.hasNext()) {
                ImportEntry importEntry = iterator.next();
                // 9: location entry, 8: to-do entry, 21: more files entry
                if (importEntry.getId() == 9 && !isLocationEntryEnabled()) {
                    iterator.remove();
                    if (presenter != null) {
                        presenter.removeFileImportEntry(importEntry.getId());
                    }
                } else if (importEntry.getId() == 8 && !isTodoEntryEnabled()) {
                    iterator.remove();
                    if (presenter != null) {
                        presenter.removeFileImportEntry(importEntry.getId());
                    }
                } else if (importEntry.getId() == 21 && listener == null) {
                    iterator.remove();
                    if (presenter != null) {
                        presenter.removeFileImportEntry(importEntry.getId());
                    }
                } else if (filter != null && !filter.accepts(importEntry.getId())) {
                    iterator.remove();
                    if (presenter != null) {
                        presenter.removeFileImportEntry(importEntry.getId());
                    }
                }
            }
            // Extra entries are appended after the sorted built-in ones and get id 22 from the
            // short ImportEntry constructor. Their click posts the bus event and then runs the
            // host's own listener, bypassing entryListener.
            if (customEntries != null) {
                Iterator customIterator = customEntries.iterator();

                while (customIterator.hasNext()) {
                    final ChatConfig.AddFileEntry addEntry = (ChatConfig.AddFileEntry) customIterator.next();
                    View.OnClickListener clickedListener = new View.OnClickListener() {
                        public void onClick(View v) {
                            ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                            actionEvent.setArguments(getArguments());
                            BusProvider.getInstance().post(actionEvent);
                            addEntry.getOnClickListener().onClick(v);
                        }
                    };
                    ImportEntry customEntry = new ImportEntry(ApplicationDelegate.getString(addEntry.getLabelStringRes()), addEntry.getIconDrawableRes(), clickedListener);
                    importEntries.add(customEntry);
                }
            }

        } else {
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created, which is why it is set in
        // onCreate.
        if (isShownAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }
        // Needs non-null arguments; newInstance always sets them.
        requestFrom = getArguments().getString("REQUEST_FROM");
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(), getCurrentBinderId(), requestFrom);
        presenter.initialize(requestFrom);
        initControllers();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isShownAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims what is behind the dialog to 60%, fills the width and fits the height to the
            // row of entries.
            windowParams.dimAmount = 0.6f;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(windowParams);

            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        if (recyclerView != null) {
            // Returns the row to its first entry 600 ms after start, so the row starts at the
            // beginning even if it was scrolled earlier.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 600);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceData) {
        final View view = inflater.inflate(R.layout.fragment_file_import, container, false);
        if (isShownAsDialog()) {
            configureDialogWindow();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.add_file_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FileImportListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // Handing this view to the presenter lets it call setListItems; onDestroyView detaches it
        // again.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void setListItems(List<FileEntry> items) {
        // Sorts the caller's list in place; when the adapter does not exist yet, the items are
        // sorted but not shown.
        Collections.sort(items, entryComparator);
        if (adapter != null) {
            List<ImportEntry> importEntries = buildEntries(items);
            filterAndAddEntries(importEntries);
            // Replaces the adapter's whole array and then redraws every cell.
            adapter.setItems(importEntries.toArray(new ImportEntry[0]));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Cleaned up and cleared here, so later lifecycle calls skip the presenter.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    public void setBinderFolder(BinderFolder binderFolder) {
        this.binderFolder = binderFolder;
    }

    public void setEntryListener(OnFileImportEntryListener listener) {
        this.entryListener = listener;
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private class EntryClickListener implements View.OnClickListener {
        private final int entryType;

        EntryClickListener(int entryType) {
            this.entryType = entryType;
        }

        @Override
        public void onClick(View view) {
            // The fragment's own arguments bundle is changed and passed on. Any old folder entry
            // is removed first, so a null binderFolder leaves no stale folder behind.
            final Bundle args = getArguments();
            if (args.containsKey("BinderFolderVO")) {
                args.remove("BinderFolderVO");
            }
            if (binderFolder != null) {
                BinderFolderVO folder = new BinderFolderVO();
                folder.copyFrom(binderFolder);
                args.putParcelable("BinderFolderVO", Parcels.wrap(folder));
            }

            // 2: gallery entry, 3: camera entry
            if (entryType == 2) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                        actionEvent.setArguments(getArguments());
                        BusProvider.getInstance().post(actionEvent);
                        if (entryListener != null) {
                            int id = 0;
                            if (item.getItemId() == R.id.photo) {
                                id = 16;
                            } else if (item.getItemId() == R.id.video) {
                                id = 17;
                            }
                            entryListener.onFileEntryClick(id, view, getArguments());
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_addview_gallery);
                popupMenu.show();
            } else if (entryType == 3) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                        actionEvent.setArguments(getArguments());
                        BusProvider.getInstance().post(actionEvent);
                        if (entryListener != null) {
                            int id = 0;
                            if (item.getItemId() == R.id.take_photo) {
                                id = 18;
                            } else if (item.getItemId() == R.id.take_video) {
                                id = 19;
                            }
                            entryListener.onFileEntryClick(id, view, getArguments());
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_addview_camera);
                popupMenu.show();
            } else {
                // The more-files entry adds the encoded list of the presenter's remaining entries
                // and posts no bus event; every other entry posts the event immediately.
                if (entryType == 21) {
                    args.putString("available-entries", FileImporterFragment.encodeEntries(presenter.getAvailableEntries()));
                } else {
                    ActionEvent actionEvent = new ActionEvent(ActionEvent.ACTION_ADD_BUTTON_CLICKED);
                    actionEvent.setArguments(args);
                    BusProvider.getInstance().post(actionEvent);
                }

                if (entryListener != null) {
                    entryListener.onFileEntryClick(entryType, view, args);
                }
            }
        }
    }


    /**
     * Receives either the entry id or the id mapped from a popup choice, together with the tapped
     * view and the fragment's arguments.
     */
    public interface OnFileImportEntryListener {
        void onFileEntryClick(int entryType, View view, Bundle args);
    }

}
