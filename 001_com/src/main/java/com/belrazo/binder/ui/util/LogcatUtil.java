/*
 * Copies a dump of the device log into a file. It runs the logcat command and streams its standard
 * output into the file. fetch opens the file, truncating it, and writeLogcat does the copy and
 * closes every stream.
 */
package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class LogcatUtil {
    public static void fetch(File file) throws IOException {
        final OutputStream out = new FileOutputStream(file, false);
        // writeLogcat closes out, so fetch needs no close of its own.
        writeLogcat(out);
    }

    // Copies the current logcat dump into the stream; both streams are closed afterwards
    private static void writeLogcat(OutputStream out) throws IOException {
        final byte[] buffer = new byte[2048];
        InputStream in = null;
        Process process = null;
        try {
            // -d dumps the current buffer and exits, so the read loop reaches end of stream. -v
            // time adds timestamps, and *:D keeps all tags at debug level and above.
            process = Runtime.getRuntime().exec("logcat -d -v time *:D");
            in = process.getInputStream();
            for (int size = in.read(buffer); size != -1; size = in.read(buffer)) {
                out.write(buffer, 0, size);
            }
            out.flush();

        } finally {
            // Quiet closes swallow close errors, so any exception from the copy is the one that
            // propagates.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (process != null) {
                IOUtils.closeQuietly(process.getErrorStream());
                IOUtils.closeQuietly(process.getOutputStream());
                process.destroy();
            }
        }
    }
}
