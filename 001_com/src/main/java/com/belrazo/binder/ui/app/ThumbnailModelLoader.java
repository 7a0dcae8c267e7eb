/*
 * Glide model loader, registered in MXGlideModule, that accepts every TransferGetThumbnailTask and
 * serves each one through a new ThumbnailDataFetcher.
 */
package com.belrazo.binder.ui.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.EmptySignature;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

public class ThumbnailModelLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {

	/**
	 * Private, so instances come only from ThumbnailModelLoaderFactory.
	 */
	private ThumbnailModelLoader() {
	}

	@Nullable
	@Override
	public LoadData<InputStream> buildLoadData(@NonNull TransferGetThumbnailTask model, int width, int height, @NonNull Options options) {
		// Called by Glide for each request; width, height and options are not used.
		return new LoadData<>(EmptySignature.obtain(), new ThumbnailDataFetcher(model));
	}

	@Override
	public boolean handles(@NonNull TransferGetThumbnailTask model) {
		return true;
	}

	/**
	 * The default factory for {@link ThumbnailModelLoader}s.
	 */
	public static class ThumbnailModelLoaderFactory implements
			ModelLoaderFactory<TransferGetThumbnailTask, InputStream> {

		@Override
		@NonNull
		public ModelLoader<TransferGetThumbnailTask, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
			return new ThumbnailModelLoader();
		}

		@Override
		public void teardown() {
			// Do nothing.
		}

	}
}
