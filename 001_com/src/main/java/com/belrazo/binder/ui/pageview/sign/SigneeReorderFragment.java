/*
 * Shows the signees as a numbered list in a dialog, and each tap on a row below the first swaps it
 * with the row above, after which the labels are rebuilt from the reordered assignees. The working
 * order lives only in assignees, so setAssignees has to be called before the dialog is created,
 * because onCreateDialog builds the first labels from it. Done passes a fresh copy of that order
 * to the listener, while Cancel drops the changes.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the creator of a sign file set the order the signees sign in. Tapping a signee moves it
 * one place up; Done hands the new order to the listener.
 */
public class SigneeReorderFragment extends DialogFragment {

    /**
     * Hears the order chosen.
     */
    public interface ReorderListener {
        void onReorderDone(List resultAssignees);
    }

    /**
     * A separate copy of the caller's list, so moves in the dialog never change the list passed to
     * setAssignees.
     */
    private final List<Object> assignees = new ArrayList<>();
    private ReorderListener reorderListener;
    private ArrayAdapter<String> adapter;

    public void setAssignees(List assignees) {
        this.assignees.clear();
        if (assignees != null) {
            this.assignees.addAll(assignees);
        }
    }

    public void setReorderListener(ReorderListener listener) {
        this.reorderListener = listener;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>(assignees.size());
        for (int i = 0; i < assignees.size(); i++) {
            Object o = assignees.get(i);
            String name = null;
            if (o instanceof BinderSignee) {
                name = UserNameUtil.getDisplayName(((BinderSignee) o).getActor());
            }
            // Labels are numbered from 1 by position, so the third entry becomes "3. " plus the
            // name; an entry that is not a signee, or whose display name is null, falls back to
            // String.valueOf.
            labels.add((i + 1) + ". " + (name != null ? name : String.valueOf(o)));
        }
        return labels;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels());
        ListView listView = new ListView(requireContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Row 0 cannot move up. For position 2, the entry is removed and reinserted at 1, and
            // the labels are rebuilt so the numbers follow the new order.
            if (position > 0) {
                Object moved = assignees.remove(position);
                assignees.add(position - 1, moved);
                adapter.clear();
                adapter.addAll(labels());
                adapter.notifyDataSetChanged();
            }
        });
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Signing_Order)
                .setView(listView)
                .setPositiveButton(R.string.Done, (dialog, which) -> {
                    if (reorderListener != null) {
                        reorderListener.onReorderDone(new ArrayList<>(assignees));
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
