/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. A meet's video: the
 * camera captures nothing, but switching it on gives the participant a video track (that
 * carries no frames) which every view's video listener hears of, and switching it off takes
 * the track away.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.video.MxVideoProvider;

import java.util.ArrayList;
import java.util.List;

class VideoProviderImpl implements MxVideoProvider {
    private final MxSessionCoreImpl session;
    private final OnVideoEventListener listener;
    private final CameraCaptureImpl camera = new CameraCaptureImpl();

    VideoProviderImpl(MxSessionCoreImpl session, OnVideoEventListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public CameraCapture getCameraCapture() {
        return camera;
    }

    @Override
    public List<VideoTrack> getVideoTracks() {
        List<VideoTrack> tracks = new ArrayList<>();
        for (SessionRoster r : session.meet().roster) {
            if (MxSessionCoreImpl.flag(r, "video_broadcasting")) {
                tracks.add(new VideoTrackImpl(r));
            }
        }
        return tracks;
    }

    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        if (camera.on) {
            camera.switchOffCamera(null);
        }
        session.complete(callback, null);
    }

    /** Tells this view's video listener that the participant's track is gone. */
    void removeTrack(final SessionRoster roster) {
        if (listener != null) {
            session.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoTrackRemoved(VideoProviderImpl.this, new VideoTrackImpl(roster));
                }
            });
        }
    }

    private void tellAll(final SessionRoster roster, final boolean added) {
        for (MxSessionCoreImpl v : session.meet().views) {
            final VideoProviderImpl p = v.videoProvider();
            if (p == null || p.listener == null) {
                continue;
            }
            session.post(new Runnable() {
                @Override
                public void run() {
                    VideoTrack track = new VideoTrackImpl(roster);
                    if (added) {
                        p.listener.onVideoTrackAdded(p, track);
                    } else {
                        p.listener.onVideoTrackRemoved(p, track);
                    }
                }
            });
        }
    }

    /** The own camera: which one is chosen and whether it is on. */
    private class CameraCaptureImpl implements CameraCapture {
        VideoCaptureSource source = VideoCaptureSource.Front;
        boolean on;

        @Override
        public VideoCaptureSource getCaptureSource() {
            return source;
        }

        @Override
        public void switchOnCamera(VideoCaptureSource newSource, ApiCallback<Void> callback) {
            if (newSource != null) {
                source = newSource;
            }
            SessionRoster me = session.getMyself();
            if (!on) {
                on = true;
                MxSessionCoreImpl.rec(me).put("video_broadcasting", true);
                MxSessionCoreImpl.rec(me).put("in_video_channel", true);
                MxSessionCoreImpl.rec(me).put("video_status", Participant.VideoStatus.InCameraOn);
                tellAll(me, true);
                session.notifyUpdated(me);
            }
            session.complete(callback, null);
        }

        @Override
        public void switchOffCamera(ApiCallback<Void> callback) {
            SessionRoster me = session.getMyself();
            if (on) {
                on = false;
                MxSessionCoreImpl.rec(me).put("video_broadcasting", false);
                MxSessionCoreImpl.rec(me).put("video_status", Participant.VideoStatus.InCameraOff);
                tellAll(me, false);
                session.notifyUpdated(me);
            }
            session.complete(callback, null);
        }
    }

    /** A participant's video track; attaching it shows nothing, as no frames arrive. */
    static class VideoTrackImpl implements VideoTrack {
        private final SessionRoster sender;
        private RenderViewGroup view;

        VideoTrackImpl(SessionRoster sender) {
            this.sender = sender;
        }

        @Override
        public Participant getSender() {
            return sender;
        }

        @Override
        public VideoDimension getVideoDimension() {
            return new VideoDimension(640, 360);
        }

        @Override
        public void attach(RenderViewGroup renderView, VideoQuality quality) {
            view = renderView;
        }

        @Override
        public void detach(RenderViewGroup renderView) {
            if (view == renderView) {
                view = null;
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof VideoTrackImpl && ((VideoTrackImpl) o).sender.equals(sender);
        }

        @Override
        public int hashCode() {
            return sender.hashCode();
        }
    }
}
