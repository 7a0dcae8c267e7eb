package com.belrazo.binder.ui.player;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

/**
 * Listener for changes to the selected tracks.
 */
public interface TrackSelectionDialog$TrackSelectionListener {

    /**
     * Called when the selected tracks changed.
     *
     * @param trackSelectionParameters The new {@link TrackSelectionParameters}.
     */
    void onTracksSelected(TrackSelectionParameters trackSelectionParameters);

}
