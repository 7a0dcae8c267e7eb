/*
 * Dumps the device log to a file, zips it and opens a chooser to share the zip. sendLogs runs the
 * slow part off the main thread: doInBackground writes logcat output to log.txt in the app's files
 * directory through LogcatUtil.fetch, then zipLogs packs that file into the external cache
 * directory. It returns the zip path, or null if the zip cannot be read. onPostExecute then either
 * shows an error toast or sends an ACTION_SEND chooser carrying the subject, the body and the zip.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * Collects the logcat output, zips it and shares it through an e-mail chooser.
 */
public class L {
    private static final String TAG = "L";

    public static void sendLogs(Context context, String subject, String body) {
        new AsyncTask<Void, Void, String>() {
            // Compress the logs while running in background
            @Override
            protected String doInBackground(Void... params) {
                // Collect main app logs
                final File applicationLog = new File(context.getFilesDir(), "log.txt");
                // A failed logcat dump is only printed; zipping still goes ahead with whatever
                // log.txt then holds.
                try {
                    LogcatUtil.fetch(applicationLog);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File zipFile = zipLogs(context.getExternalCacheDir(),
                        new File[] { applicationLog });
                // A null path makes onPostExecute show the error toast instead of sharing.
                if (zipFile.exists() && zipFile.canRead())
                    return zipFile.getAbsolutePath();

                return null;
            }

            // Post execute to share logs
            @Override
            protected void onPostExecute(String logPath) {
                Log.i(TAG, "onPostExecute: logPath={}", logPath);

                // isEmpty also covers the null returned when the zip is missing or unreadable.
                if (StringUtils.isEmpty(logPath)) {
                    Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();
                    return;
                }

                // change created zip to Uri
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("application/zip");

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                File file = new File(logPath);
                // If the file is gone by now, nothing is shown at all, not even the toast.
                if (file.exists()) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM,
                            FileUriParser.fileToUri(ApplicationDelegate.getContext(), file));
                    context.startActivity(Intent.createChooser(emailIntent, "Email Logs.."));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Always returns the same fixed-name file in targetDir. When logs is null or empty nothing is
     * compressed, so callers must check exists(); the file may also be left over from an earlier
     * call.
     */
    public static File zipLogs(File targetDir, File[] logs) {
        final File testZip = new File(targetDir,
                "ExampleProductionLogs"  + ".zip");
        if (logs != null && logs.length > 0) {
            ZipFileUtil.compressFiles(logs, testZip);
        }
        return testZip;
    }
}
