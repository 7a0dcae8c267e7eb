/*
 * Holds one participant row and caches its child views by id, so the adapter's repeated getView
 * and setText calls usually avoid searching the view tree again.
 */
package com.belrazo.binder.ui.meet.participant.meetingroom;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ParticipantViewHolder extends RecyclerView.ViewHolder
{
    private SparseArray<View> views;

    public ParticipantViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<View>();
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A missing id is stored as null, which the next get cannot tell apart from an absent
            // entry, so the search repeats on every call for that id.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public ParticipantViewHolder setText(int viewId, String text) {
        TextView view = (TextView) getView(viewId);
        view.setText(text);
        // Returns the holder so calls can be chained.
        return this;
    }
}
