/*
 * Hosts an MXVideoFrame into which the meet session's video view is moved, and passes single taps
 * on the frame up to its host. The host, checked as the activity first and then the parent
 * fragment, must implement OnVideoFragmentActionListener, or onAttach throws. onViewCreated
 * attaches the session video only when setShowVideo(true) came first and LiveMeetManager reports a
 * joined video session with a view. attachVideoToSession attaches later without that flag, and
 * onDestroyView releases the view by clearing its owner.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;

import roster.VideoWindowMode;

public class VideoFragment extends MXFragment implements MXVideoFrame.OnVideoFrameEventsListener {

    /**
     * This is read only in onViewCreated, so it must be set before the view is created. It is not
     * saved, so it is false again after re-creation.
     */
    private boolean showVideo= false;
    private MXVideoFrame videoFrame;
    private OnVideoFragmentActionListener actionListener;

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        // The fragment listens to its own frame, and onSingleTapped forwards each tap to the host.
        videoFrame.setOnEventListener(this);

        if (showVideo && LiveMeetManager.getInst().isVideoSessionJoined()
                && LiveMeetManager.getInst().getVideoScreenView() != null) {
            // Display session video window
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            // The window mode is reset to normal only on this path. attachVideoToSession leaves it
            // as it is.
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    @Override
    public void onDestroyView() {
        // The owner is cleared only when the frame still holds child views. An empty frame leaves
        // the session view's current owner alone.
        if (videoFrame.getChildCount() != 0 && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If both the activity and the parent fragment implement the interface, the activity wins.
        if (activity instanceof OnVideoFragmentActionListener) {
            actionListener = (OnVideoFragmentActionListener) activity;
        } else if (getParentFragment() instanceof OnVideoFragmentActionListener) {
            actionListener = (OnVideoFragmentActionListener) getParentFragment();
        } else {
            // A host without the interface fails here at attach time, not later at the first tap.
            throw new IllegalStateException("The container of video fragment must implement " +
                    "<OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onSingleTapped checks this for null, so taps after detach are dropped.
        actionListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing before onViewCreated has found the frame, or without a joined session and its
     * view. Unlike onViewCreated, it ignores showVideo.
     */
    public void attachVideoToSession() {
        if (LiveMeetManager.getInst().isVideoSessionJoined()
                && LiveMeetManager.getInst().getVideoScreenView() != null
                && videoFrame != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
        }
    }

    @Override
    public void onSingleTapped(MXVideoFrame videoFrame) {
        if (actionListener != null) {
            actionListener.onVideoSingleTapped();
        }
    }

    public interface OnVideoFragmentActionListener {
        public void onVideoSingleTapped();
    }
}
