/*
 * Opens the PDF named in the arguments with Android's PdfRenderer when the view is created and
 * closes it when the view is destroyed, so the renderer and its file descriptor live as long as
 * the view. A RecyclerView lists one image per page, and each bind renders that page into a new
 * bitmap as wide as the screen. If the file cannot be opened, a toast tells the user and the list
 * stays empty, since the item count and binding both check for a null renderer.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Shows a (password-protected) PDF file page under page, as the page viewer opens it once its
 * password is known. Arguments: "PDFPath", "PDFPwd", "PDFName".
 */
public class PdfViewFragment extends MXFragment {
    private static final String TAG = "PdfViewFragment";

    /**
     * Stays open alongside the renderer, which reads the file through it. close() releases both,
     * the renderer first.
     */
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    private void open() {
        Bundle args = getArguments();
        String path = args != null ? args.getString("PDFPath") : null;
        String password = args != null ? args.getString("PDFPwd") : null;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            // A password is passed only from VANILLA_ICE_CREAM on, where LoadParams accepts one.
            // On older versions, or with no password, the plain constructor is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && !TextUtils.isEmpty(password)) {
                renderer = new PdfRenderer(descriptor, new LoadParams.Builder().setPassword(password).build());
            } else {
                renderer = new PdfRenderer(descriptor);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "open: " + path, e);
            close();
            UIDevice.showLongToast(requireContext(), R.string.Preview_not_available);
        }
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "close: {}", e.getMessage());
            }
            descriptor = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Runs before the adapter is set, so getItemCount sees the opened renderer, or null after
        // a failure.
        open();
        RecyclerView list = new RecyclerView(requireContext());
        list.setBackgroundColor(Color.DKGRAY);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new PagesAdapter());
        if (getActivity() != null && getArguments() != null && getArguments().getString("PDFName") != null) {
            getActivity().setTitle(getArguments().getString("PDFName"));
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        // Pairs with open in onCreateView; a view created again opens the file again.
        close();
        super.onDestroyView();
    }

    private class PagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 4 dp gap above and below each page, converted with the display density; e.g.
            // density 2.0 gives 8 pixels.
            int gap = (int) (4 * parent.getResources().getDisplayMetrics().density);
            params.setMargins(0, gap, 0, gap);
            image.setLayoutParams(params);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            if (renderer == null) {
                return;
            }
            // PdfRenderer allows one open page at a time, so the page is closed right after
            // rendering, before another bind opens the next.
            PdfRenderer.Page page = renderer.openPage(position);
            int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
            // Keeps the page's aspect ratio at screen width; e.g. a 612 by 792 page on a
            // 1080-pixel-wide screen gives 1080*792/612 = 1397 pixels. The max calls keep zero
            // sizes out of the division and out of createBitmap.
            int height = Math.max(1, (int) ((float) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // A new bitmap starts transparent; erasing it to white gives pages that paint no
            // background of their own a paper colour.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            image.setImageBitmap(bitmap);
        }

        @Override
        public int getItemCount() {
            return renderer != null ? renderer.getPageCount() : 0;
        }
    }
}
