/*
 * Adapts a desktop agent's remote file tree to the transfer file browser and gates
 * passcode-protected agents behind a passcode. Listing requests go through the agent interactor.
 * On success the cached entries of the agent or of a folder become TransferFileItem rows pushed to
 * the browser fragment. On failure an error is shown or, for status 40301, the passcode dialog
 * opens. A PasscodeManager built for the same agent and interactor holds the cached passcode and
 * its verified flag: loadFolder and handleListError set that flag, and promptPasscode reads it to
 * skip the dialog. Downloads are not transferred here but posted as bus events.
 */
package cysalin;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.DesktopAgent;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.DesktopAgentInteractor;
import com.belrazo.binder.model.interactor.DesktopAgentInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferDownloadProgressInterface;
import com.belrazo.binder.ui.transfer.TransferFileBrowserFragment;
import com.belrazo.binder.ui.transfer.TransferFileItem;
import com.belrazo.binder.ui.transfer.TransferPassport;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AgentFilesApi implements TransferAPI, TransferPassport {

    /**
     * Browser fragment that receives list results and progress calls; the list and download paths
     * check it for null before use.
     */
    private TransferFileBrowserFragment listener;
    /**
     * Items whose thumbnail had no local path when requested; each item is added at most once,
     * compared by identity.
     */
    private List pendingThumbnails = null;
    private DesktopAgent agent;
    private DesktopAgentInteractor interactor;
    private PasscodeManager passcodeCache = null;
    /**
     * Set by attach and cleared by detach; while it is null, resolveContext falls back to the
     * application context.
     */
    private Context context;

    /**
     * Turns on folder display, registers with the event bus and builds a fresh interactor for the
     * current user, then hands that same interactor instance to the passcode manager.
     */
    AgentFilesApi(DesktopAgent agent, TransferFileBrowserFragment listener) {
        this.agent = agent;
        this.listener = listener;
        if (listener != null) {
            listener.setShowFolders(true);
        }
        this.pendingThumbnails = new ArrayList();
        BusProvider.getInstance().register(this);
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        this.interactor = new DesktopAgentInteractorImpl();
        this.interactor.init(me, null);
        this.passcodeCache = new PasscodeManager(agent, interactor);
    }

    /**
     * Routes a failed list call. Code 40301 clears the verified flag, reopens the passcode prompt
     * and hides the progress indicator instead of reporting an error. Any other code passes the
     * body to onGetListFailed. Nothing happens when no listener is attached.
     */
    private void handleListError(int statusCode, String body) {
        TransferFileBrowserFragment listener = this.listener;
        if (listener != null) {
            if (statusCode == 40301) {
                this.passcodeCache.setVerified(false);
                promptPasscode();
                listener.hideProgress2();
            } else {
                listener.onGetListFailed(body);
            }
        }
    }

    /**
     * Runs after a successful listing and marks the cached passcode verified, because the request
     * got through. It reads entries from the agent when parent is null (root) or from the listed
     * folder, and delivers them. A null entry list sends no callback at all.
     */
    private void loadFolder(Entry parent) {
        this.passcodeCache.setVerified(true);
        DesktopAgent agent = this.agent;
        if (agent != null) {
            List<? extends EntityBase> list = null;
            if (parent == null) {
                list = (List<? extends EntityBase>) agent.getEntries();
            } else {
                list = (List<? extends EntityBase>) parent.getEntries();
            }

            if (list != null) {
                ArrayList<TransferFileItem> fileDataList = this.toTransferItems(list);
                TransferFileBrowserFragment listener = this.listener;
                if (listener != null) {
                    listener.onGetListCompleted(fileDataList);
                }
            }
        }
    }

    /**
     * Maps each Entry to a browser row: type 30 becomes drive, 20 folder and 10 file. Any other
     * code leaves item.type unset, and since folder is true for every type except file, such an
     * entry shows as a folder. The MIME type comes from the lowercased name, so "Report.PDF" is
     * looked up as "report.pdf".
     */
    private ArrayList toTransferItems(List list) {
        ArrayList fileDataList = new ArrayList();
        Iterator<? extends Entry> it = list.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            TransferFileItem item = new TransferFileItem();
            item.name = entry.getName();
            int type = entry.getType();
            switch (type) {
                case 30: {
                    item.type = TransferFileItem.EntryType.ENTRY_DRIVE;
                    break;
                }
                case 20: {
                    item.type = TransferFileItem.EntryType.ENTRY_FOLDER;
                    break;
                }
                case 10: {
                    item.type = TransferFileItem.EntryType.ENTRY_FILE;
                    break;
                }
            }

            item.folder = (item.type == TransferFileItem.EntryType.ENTRY_FILE) ? false : true;
            item.modifiedTime = AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), entry.getModifiedTime());

            item.size = entry.getLength();
            item.hasThumbnail = entry.hasThumbnail();

            item.checked = false;
            item.mimeType = MimeUtil.getMimeType(entry.getName().toLowerCase());
            item.selectable = true;
            item.entry = entry;
            fileDataList.add(item);
        }

        return fileDataList;
    }

    /**
     * Starts an asynchronous listing and always returns null; results arrive through loadFolder or
     * handleListError. Path "/" with no user data lists the agent root, and any non-null user data
     * is taken as the Entry to list. Other combinations issue no request.
     */
    @Override
    public ArrayList getFileList(String path, Object user_data) {
        if (this.agent != null) {
            if (("/".equals(path))
                    && user_data == null) {
                interactor.listAgentRootFolder(this.agent, new DesktopAgentInteractor.OnListAgentRootFolderCallback() {
                    public void onListAgentRootFolderRequestSuccess(DesktopAgent agent) {
                        loadFolder((Entry) null);
                    }

                    public void onListAgentRootFolderRequestFailed(int code, String msg) {
                        handleListError(code, msg);
                    }
                });
            } else if (user_data != null) {
                interactor.listFolder((Entry) user_data, new DesktopAgentInteractor.OnListFolderCallback() {
                    public void onListFolderRequestSuccess(final Entry entry) {
                        loadFolder(entry);
                    }

                    public void onListFolderRequestFailed(int code, String msg) {
                        handleListError(code, msg);
                    }
                });
            }

        }
        return null;
    }

    /**
     * Matches getFileList returning null and reporting only through callbacks.
     */
    @Override
    public TransferAPI.LoadModel getFileListModel() {
        return TransferAPI.LoadModel.Asynchronous;
    }

    /**
     * Posts an ActionEvent carrying the agent and the selected Entry, typed with
     * DesktopAgentFilesManager.getType(), instead of writing to localPath. The progress interface
     * is never called, and the browser's own download is cancelled afterwards.
     */
    @Override
    public void downloadFile(TransferFileItem filedata,
                             String localPath, TransferDownloadProgressInterface progressInterface,
                             Bundle data) {
        ActionEvent event = new ActionEvent(this.agent, DesktopAgentFilesManager.getType());
        event.setTag((Entry)filedata.entry);
        BusProvider.getInstance().post(event);
        if (listener != null)
            listener.cancelDownload();
    }

    @Override
    public TransferAPI.LoadModel getDownloadFileModel() {

        return TransferAPI.LoadModel.Asynchronous;
    }

    /**
     * Starts the entity thumbnail download and forwards each callback when a listener was given,
     * but it reads thumbnailPath before that download begins. If the path is empty, the item is
     * queued once in pendingThumbnails and left without a path. Otherwise the existing path is
     * copied onto the item right away.
     */
    @Override
    public void getThumbnail(TransferFileItem filedata, String localPath, final TransferAPI.OnDownloadListener downloadListener) {
        Entry entry = (Entry) filedata.entry;
        if (entry != null) {
            String thumbnailPath = entry.getThumbnailPath();
            entry.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String url, String localPath) {
                    if (downloadListener != null)
                        downloadListener.onComplete(url, localPath);
                }

                @Override
                public void onProgressUpdate(String url, long progress, long total) {
                    if (downloadListener != null)
                        downloadListener.onProgressUpdate(url, progress, total);
                }

                @Override
                public void onError(String url, int errCode, String errMsg) {
                    if (downloadListener != null)
                        downloadListener.onError(url, errCode, errMsg);
                }
            });
            if (TextUtils.isEmpty(thumbnailPath)) {
                boolean isInList = false;
                Iterator it = pendingThumbnails.iterator();
                while (it.hasNext()) {
                    TransferFileItem item = (TransferFileItem) it.next();
                    if (item == filedata) {
                        isInList = true;
                        break;
                    }
                }
                if (!isInList)
                    pendingThumbnails.add(filedata);
                return;
            }
            filedata.thumbnailPath = thumbnailPath;
        }
    }

    @Override
    public TransferAPI.LoadModel getThumbnailModel() {
        return TransferAPI.LoadModel.Asynchronous;
    }

    /**
     * Registers with the bus again and keeps the context for dialogs; detach reverses both.
     */
    @Override
    public void attach(Context context) {
        BusProvider.getInstance().register(this);
        this.context = context;
    }

    @Override
    public void detach() {
        BusProvider.getInstance().unregister(this);
        this.context = null;
    }

    /**
     * Delegates to the passcode manager, which either reapplies or clears the cached passcode.
     */
    @Override
    public boolean checkPassport() {
        return passcodeCache.tryUnlock();
    }

    @Override
    public void inputPassport() {
        promptPasscode();
    }

    /**
     * Skips the dialog when the agent is protected and a cached passcode is both inside its time
     * window and verified: it reapplies that passcode, refreshes its timestamp and reloads the
     * browser. Otherwise it shows a password-style text dialog.
     */
    private void promptPasscode() {
        final DesktopAgent agent = this.agent;
        if (agent == null) {
            return;
        }

        if (agent.isPasswordProtected()) {
            String validPasscode = passcodeCache.getValidPasscode();
            if (!StringUtils.isEmpty(validPasscode) && passcodeCache.isVerified()) {
                interactor.setPasscode(agent, validPasscode);
                passcodeCache.touchEntry();
                listener.hideProgress2();
                listener.reload();
                return;
            }
        }

        LayoutInflater infalter = LayoutInflater.from(resolveContext());
        final View dialog = infalter.inflate(R.layout.dialog_with_edit, null);
        final EditText input = (EditText) dialog.findViewById(R.id.editText);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        MXAlertDialog.showCustomizedDialog(resolveContext(), ApplicationDelegate.getString(R.string.Enter_Passcode), dialog, R.string.Unlock, new MXAlertDialog.OnCustomizedDialogListener() {
            @Override
            public void onConfirmed() {
                UIDevice.hideSoftKeyboard(resolveContext(), input);
                Editable editable = input.getText();
                String code = editable.toString();
                // An empty entry caches nothing but still falls through to hide progress and
                // reload, so the list request runs again with whatever passcode the interactor
                // already holds.
                if (code == null || code.length() == 0) {
                } else {
                    // Caches first, then applies the passcode to the interactor and refreshes the
                    // timestamp, so a later promptPasscode inside the window can reuse it once a
                    // listing marks it verified.
                    passcodeCache.cachePasscode(code);
                    interactor.setPasscode(agent, code);
                    passcodeCache.touchEntry();
                }
                listener.hideProgress2();
                listener.reload();
            }

            @Override
            public void onCancelled() {
                UIDevice.hideSoftKeyboard(resolveContext(), input);
            }
        });
    }

    /**
     * Uses the attached context for inflating and showing the dialog, or the application context
     * after detach.
     */
    private Context resolveContext() {
        return context != null ? context : ApplicationDelegate.getContext();
    }

}
