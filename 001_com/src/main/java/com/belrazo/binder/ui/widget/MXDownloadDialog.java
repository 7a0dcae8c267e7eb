/*
 * Shows a progress dialog for a file download that the user cannot dismiss by back-press or
 * outside touch, and reacts to the download's callbacks. The caller builds it with an activity and
 * a cancel listener, calls showDialog, and passes it to the downloader as its OnDownloadListener.
 * Progress values arrive through onDownloading as messages to progressHandler, which updates the
 * bar and the percentage text. Success and failure post the dismissal to the same handler. On
 * success, when installAfterDownload was requested, it opens the downloaded file with the
 * package-archive intent.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.HttpsDownloadUtil;

import java.io.File;

public class MXDownloadDialog implements HttpsDownloadUtil.OnDownloadListener {

    public interface OnCancelListener {
        void onCancel();
    }

    private AlertDialog dialog;
    private android.widget.ProgressBar progressBar;
    private TextView progressText;

    private OnCancelListener cancelListener;
    private boolean installAfterDownload = false;

    public MXDownloadDialog(Activity activity, OnCancelListener listener) {
        cancelListener = listener;
        this.activity = activity;
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs this dialog. Progress sent from another thread is applied to the views there.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressBar != null)
                progressBar.setProgress(msg.arg1);
            if (progressText != null)
                progressText.setText(msg.arg1 + "%");
        }
    };

    public void showDialog(boolean installAfterDownload) {
        this.installAfterDownload = installAfterDownload;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.upgrade_dialog_progress, null);

        progressBar = (android.widget.ProgressBar) view.findViewById(R.id.progressbar);
        progressText = (TextView) view.findViewById(R.id.text_progress);

        builder.setTitle(R.string.Downloading);
        builder.setView(view);
        // The Cancel button is the only way out, since back-press and outside touches are disabled
        // below. It notifies the listener before dismissing the dialog.
        builder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (cancelListener != null)
                            cancelListener.onCancel();
                        if (MXDownloadDialog.this.dialog != null) {
                            MXDownloadDialog.this.dialog.dismiss();
                        }
                    }
                });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    private Activity activity;

    @Override
    public void onDownloadSuccess(File file) {
        // Closed on the dialog's own thread, after its showDialog, as onDownloadFailed says.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        // Runs right away on the callback's thread, without waiting for the posted dismissal.
        if (installAfterDownload) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }

            i.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(i);
        }
    }

    @Override
    public void onDownloading(int progress) {
        // arg1 carries the percentage; what is fixed at 0 because the handler treats every message
        // the same way.
        Message message = new Message();
        message.what = 0;
        message.arg1 = progress;
        progressHandler.sendMessage(message);
    }

    /**
     * Runs on the thread that made this dialog, after its showDialog: the callers start the
     * download first, and one that fails at once would otherwise find no dialog shown to close.
     */
    @Override
    public void onDownloadFailed(Exception e) {
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }
}
