/*
 * Static file helpers: copying, reading and writing whole files as text, checking sizes against a
 * 2 MiB threshold, formatting a total size in megabytes, and collecting content URIs from an
 * intent. checkLargeFileToAlert uses MXAlertDialog.showAlert to warn about a large file. I/O
 * errors are printed and swallowed, so callers get default values such as 0 or "".
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class MXFileUtil {

    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes; the checks use a strict >, so a file of exactly that size
     * does not count as large.
     */
    public static int THESHOLD_LARGE_FILE = 1024 * 1024 * 2;

    /**
     * Does nothing when the source is missing; a failed copy is only printed.
     */
    public static void copyFile(String fromPath, String toPath) {
        File srcFile = new File(fromPath);
        if (srcFile.exists()) {
            File dstFile = new File(toPath);

            try {
                FileUtils.copyFile(srcFile, dstFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the size through available() on a fresh stream and shows tip as a listener-less alert
     * when it exceeds the threshold; a missing file shows nothing.
     */
    public static void checkLargeFileToAlert(String path, Context ctx, String tip) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            fis.close();

            if (size > MXFileUtil.THESHOLD_LARGE_FILE) {
                MXAlertDialog.showAlert(ctx, tip, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums getFileSize over all paths, so missing files add 0. For example, 1,572,864 + 1,048,576
     * = 2,621,440 > 2,097,152 returns true.
     */
    public static boolean isFilesSizeLarger(List<String> listFilePath) {
        int totalSize = 0;
        for (String path : listFilePath) {
            totalSize += getFileSize(path);
        }
        if (totalSize > MXFileUtil.THESHOLD_LARGE_FILE) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for a missing file or when opening or reading fails.
     */
    public static int getFileSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        int size = 0;
        try {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Created lazily on first use and shared by every later call.
     */
    private static DecimalFormat decimalFormat;

    /**
     * Sums File.length() of the existing files and formats the total in MiB with one decimal; for
     * example, 1,572,864 bytes gives "1.5". A null list returns "".
     */
    public static String getFileSizes(List<String> listFilePath) {
        long totalSize = 0;
        if (listFilePath == null) {
            return "";
        }
        for (String str : listFilePath) {
            File file = new File(str);
            if (file.exists()) {
                totalSize += file.length();
            }
        }
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.0");
        }
        return decimalFormat.format(((float) totalSize) / (1024 * 1024));
    }

    /**
     * Sizes the buffer from available() and decodes it as UTF-8; returns "" when the file cannot
     * be opened or read.
     */
    public static String readFileFromPath(String path) {
        String res = "";
        try (FileInputStream fin = new FileInputStream(path)) {
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Overwrites the file; getBytes() encodes with the platform default charset.
     */
    public static void writeContentToFile(String path, String content) {
        try (FileOutputStream fout = new FileOutputStream(path)) {
            byte[] bytes = content.getBytes();
            fout.write(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the intent's data URI first, then clip items in order, skipping items with no URI and
     * those equal to the data URI; a null intent gives an empty list.
     */
    public static List<Uri> getUriListFromIntent(Intent intent) {
        List<Uri> uris = new ArrayList<Uri>();
        if (intent != null) {
            Uri dataUri = intent.getData();
            ClipData clipData = intent.getClipData();
            if (dataUri != null) uris.add(dataUri);
            // From multiple selection
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    if (item.getUri() != null && !item.getUri().equals(dataUri))
                        uris.add(item.getUri());
                }
            }
        }
        return uris;
    }

}
