/*
 * Writes the given files into one zip archive at dest, one entry per non-null file, each named by
 * the file's base name without directories. A null or empty array does nothing. Failures are
 * printed rather than passed to the caller, and the output stream is closed in every case once
 * opened.
 */
package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipFileUtil {

	public static void compressFiles(File[] files, File dest) {
		ZipArchiveOutputStream zos = null;
		if (files != null && files.length > 0) {
			try {
				zos = new ZipArchiveOutputStream(dest);
				// Zip64 extensions are written only when an entry or the archive exceeds the
				// classic zip limits.
				zos.setUseZip64(Zip64Mode.AsNeeded);
				for (File file : files) {
					if (file != null) {
						zos.putArchiveEntry(new ZipArchiveEntry(file, file.getName()));
						InputStream is = null;
						try {
							is = new BufferedInputStream(new FileInputStream(file));
							int BUFF_SIZE = 5 * 1024;
							byte[] buffer = new byte[BUFF_SIZE];
							int count = 0;
							while ((count = is.read(buffer)) != -1) {
								zos.write(buffer, 0, count);
							}
							// Each entry must be closed after its data is written and before the
							// next putArchiveEntry.
							zos.closeArchiveEntry();
						} catch (Exception e) {
							// The wrapped exception reaches the outer catch, so one failing file
							// stops the remaining files and the stream is still closed.
							throw new RuntimeException(e);
						} finally {
							if (is != null) {
								is.close();
							}
						}
					}
				}
				// Writes the central directory; without it the archive cannot be read.
				zos.finish();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (zos != null) {
					try {
						zos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
