package com.belrazo.binder.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.BinderFileVO;

import org.parceler.Parcels;

/**
 * Shows a file that has no page to preview (a contact card, or a file of unknown kind) on a
 * screen of its own: its card, with the contact's details for a vCard.
 */
public class BinderFileDetailFragment extends MXFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        UnknownFilePage page = new UnknownFilePage(requireContext());
        BinderFile file = null;
        if (getArguments() != null) {
            BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            if (vo != null) {
                file = vo.toBinderFile();
            }
        }
        page.setTag(file);
        return page;
    }
}
