/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. Shows the page a meet
 * presents: its image where the page has one, and its name.
 */
package com.belrazo.meetsdk.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SharingPageFragment extends Fragment {
    private static final List<SharingPageFragment> SHOWN = new CopyOnWriteArrayList<>();

    private ImageView imageView;
    private TextView nameView;

    /** Shows the presented page again in every sharing view on screen. */
    public static void refreshAll() {
        for (SharingPageFragment f : SHOWN) {
            f.refresh();
        }
    }

    /** The screen position of the sharing view on screen, or 0,0 when none is shown. */
    public static void locatePage(int[] location) {
        if (!SHOWN.isEmpty() && SHOWN.get(0).getView() != null) {
            SHOWN.get(0).getView().getLocationOnScreen(location);
        } else if (location != null && location.length >= 2) {
            location[0] = 0;
            location[1] = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nameView = new TextView(inflater.getContext());
        nameView.setGravity(Gravity.CENTER);
        root.addView(nameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        SHOWN.add(this);
        refresh();
    }

    @Override
    public void onStop() {
        SHOWN.remove(this);
        super.onStop();
    }

    private void refresh() {
        if (imageView == null) {
            return;
        }
        BinderPage page = getSharingPage();
        if (page == null) {
            imageView.setImageDrawable(null);
            nameView.setText("");
            return;
        }
        Map<String, Object> r = StandInServer.get().record(page.getObjectId(), page.getId());
        Object name = r.get("name");
        nameView.setText(name == null ? "" : String.valueOf(name));
        Object path = r.get("background_path");
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(String.valueOf(path));
        imageView.setImageBitmap(bitmap);
    }

    /** The page the meet presents now. */
    public BinderPage getSharingPage() {
        MxSessionCoreImpl session = MxSessionManager.getInstance().getActiveSession();
        return session == null ? null : session.getSharingPage();
    }

    public EntityBase getCurrentPage() {
        return getSharingPage();
    }

    /** The fragment that shows the page; the stand-in shows it itself. */
    public Fragment getPrimaryFragment() {
        return this;
    }
}
