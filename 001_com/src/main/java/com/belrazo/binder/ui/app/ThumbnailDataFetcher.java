/*
 * Adapts a TransferGetThumbnailTask's listener callbacks to Glide's DataFetcher. loadData installs
 * a listener. On success it opens the named file and hands Glide the stream, and on failure it
 * reports an error. cleanup closes the stream opened by the last success.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailDataFetcher implements DataFetcher<InputStream> {

	private final TransferGetThumbnailTask task;
	/**
	 * Set on success and kept so cleanup can close it after Glide has read it.
	 */
	private InputStream inputStream;

	public ThumbnailDataFetcher(TransferGetThumbnailTask task) {
		this.task = task;
	}

	@Override
	public void loadData(Priority priority, final DataCallback<? super InputStream> dataCallback) {
		// Only a listener is set here; this method does not start the task, and with a null task
		// no callback ever fires.
		if (task != null) {
			task.setOnGetThumbnailTaskListener(new TransferGetThumbnailTask.OnGetThumbnailTaskListener() {

				@Override
				public void onGetThumbnailSuccess(String fileName) {
					if (!TextUtils.isEmpty(fileName)) {
						try {
							inputStream = new FileInputStream(fileName);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							if (dataCallback != null) {
								dataCallback.onLoadFailed(e);
							}
							return;
						}
						if (dataCallback != null) {
							dataCallback.onDataReady(inputStream);
						}
					} else if (dataCallback != null) {
						dataCallback.onLoadFailed(new GlideException("Empty thumbnail file name"));
					}
				}

				@Override
				public void onGetThumbnailFailed(String taskId, int errCode, String errMsg) {
					if (dataCallback != null) {
						dataCallback.onLoadFailed(new GlideException(errMsg));
					}
				}
			});
		}
	}

	@Override
	public void cleanup() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void cancel() {
		// The thumbnail task is not cancelled.
	}

	@Override
	public Class<InputStream> getDataClass() {
		return InputStream.class;
	}

	/**
	 * Tells Glide the data comes from the device rather than a remote source.
	 */
	@Override
	public DataSource getDataSource() {
		return DataSource.LOCAL;
	}
}
