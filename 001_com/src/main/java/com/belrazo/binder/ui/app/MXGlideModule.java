/*
 * Configures Glide: it moves Glide's view tag to a dedicated id and registers loaders that turn
 * BinderPage and TransferGetThumbnailTask models into InputStreams.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

/**
 * Custom glide configuration
 */
public class MXGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide then keeps its request under this id instead of the view's plain tag, which leaves
        // setTag free for other code.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        BinderPageThumbnailLoader.Factory factory = new BinderPageThumbnailLoader.Factory();
        // append adds these loaders after any already registered for the same model and data
        // types.
        registry.append(BinderPage.class, InputStream.class, factory);

        ThumbnailModelLoader.ThumbnailModelLoaderFactory getThumbFactory = new ThumbnailModelLoader.ThumbnailModelLoaderFactory();
        registry.append(TransferGetThumbnailTask.class, InputStream.class, getThumbFactory);
    }
}
