/*
 * Lets the user pick several photos from the device's media store in a grid and returns their
 * paths to the caller. onCreate wires the views and calls loadImages, which either requests
 * read-storage permission under request code 107 or starts the loader; onRequestPermissionsResult
 * calls loadImages again once the permission is granted. When the loader delivers a cursor,
 * CursorLoaderCallbacks builds the shared adapter and attaches the item-click listener, which
 * toggles selections and updates the original-size label. The OK listener packs the selected paths
 * and the checkbox state into a result Intent, while Cancel finishes without setting a result.
 */
package com.belrazo.binder.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXFileUtil;

import java.util.List;

import photo.picker.PhotoCursorLoader;
import photo.picker.PhotoPickerIntent;
import photo.picker.PhotoSelectAdapter;

public class MultiImagePickerActivity extends MXActivity {

    /**
     * Null until the loader delivers a cursor, and null again after onDestroy; each listener
     * checks it before use.
     */
    private PhotoSelectAdapter adapter;
    private GridView gridView;
    private CheckBox originalSizeCheckBox;

    private void loadImages() {
        // Request read storage permission when the check reports it is needed
        if (AndroidUtils.checkSelfPermission(this, AndroidUtils.getReadStoragePermissions())) {
            // Request code 107 ties this request to the case handled in
            // onRequestPermissionsResult, and returning here means the loader starts only after
            // the grant comes back.
            ActivityCompat.requestPermissions(this, AndroidUtils.getReadStoragePermissions(),
                    107);
            return;
        }
        // will just create the first time, no-op after that.
        getSupportLoaderManager().initLoader(1, null, new CursorLoaderCallbacks());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_photos);
        this.mRootView = super.findViewById(R.id.MX_RootView);
        gridView = (GridView) findViewById(R.id.gridView);
        findViewById(R.id.buttonOk).setOnClickListener(new OkClickListener());

        Button cancel_btn = (Button) findViewById(R.id.buttonCancel);
        cancel_btn.setOnClickListener(new CancelClickListener());
        cancel_btn.setTextColor(OrgBranding.getInstance().getNavFgColor());

        View titleLayout = findViewById(R.id.linearlayoutTitle);
        titleLayout.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());

        this.originalSizeCheckBox = (CheckBox)super.findViewById(R.id.chk_original_size);
        loadImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's images before dropping the reference, so any later listener call
        // sees null and returns early.
        ImageRecycler.recycleAdapterView(adapter);
        adapter = null;
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MultiImagePickerActivity.this.finish();
        }
    }

    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tapping OK before the cursor has loaded, or with nothing selected, does nothing and
            // keeps the picker open.
            if (adapter == null) {
                return;
            }
            if (!adapter.hasSelection()) {
                return;
            }

            // The wrapper fills a fresh Intent, and its getIntent result is what the caller
            // receives in onActivityResult.
            PhotoPickerIntent intent = new PhotoPickerIntent(new Intent());
            intent.setPathList(adapter.getSelectedPaths());
            if (originalSizeCheckBox != null) {
                intent.setOriginalSize(originalSizeCheckBox.isChecked());
            }
            setResult(Activity.RESULT_OK, intent.getIntent());
            finish();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter == null) {
                return;
            }
            // Selections are keyed by grid position, so a second tap on a selected position
            // removes it and each tap toggles that cell.
            if (adapter.selectedItems.containsKey(position)) {
                adapter.selectedItems.remove(Integer.valueOf(position));
            } else {
                adapter.selectedItems.put(position, adapter.getPath(position));
            }

            final List<String> paths = adapter.getSelectedPaths();
            if (paths.size() > 0) {
                // The label becomes the ORIGINAL_SIZE text followed by the combined size of the
                // selected files in brackets with an M suffix; once nothing is selected it goes
                // back to the plain text.
                String size = ApplicationDelegate.getString(R.string.ORIGINAL_SIZE) + " [ " +
                        MXFileUtil.getFileSizes(adapter.getSelectedPaths()) + "M ]";
                originalSizeCheckBox.setText(size);
            } else {
                originalSizeCheckBox.setText(ApplicationDelegate.getString(R.string.ORIGINAL_SIZE));
            }

            // Redraws the grid so every cell shows its new selection state.
            adapter.notifyDataSetChanged();
        }
    }

    private class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @NonNull
        @Override
        public Loader onCreateLoader(int id, @Nullable Bundle args)
        {
            // Uses the application context so the loader keeps no reference to this activity.
            return new PhotoCursorLoader(getApplicationContext());
        }
        private void bindAdapter(Loader loader, final Cursor cursor) {
            // A null cursor leaves the adapter null and the grid empty.
            if (cursor == null)
            {
                return;
            }
            // Each delivered cursor builds a new adapter, which also serves as the grid's scroll
            // listener.
            adapter = new PhotoSelectAdapter(MultiImagePickerActivity.this, cursor);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new ItemClickListener());
            gridView.setOnScrollListener(adapter);
        }

        @Override
        public void onLoadFinished(@NonNull Loader loader, Object data) {
            bindAdapter(loader, (Cursor)data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader loader) {
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 107 is handled; an empty or denied result leaves the grid
            // unloaded.
            case 107: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImages();
                }
                return;
            }
        }
    }
}
