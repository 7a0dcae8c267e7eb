/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. A meet's screen
 * share: no screen is captured, but starting, pausing, resuming and ending change the meet's
 * state and tell the listeners; its view shows the shared page's name and whether it is paused.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.screenshare.IMxScreenShareAnnotator;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.util.ArrayList;
import java.util.List;

class ScreenShareProviderImpl implements MxScreenShareProvider {
    private final MxSessionCoreImpl session;
    private final OnScreenShareEventListener listener;
    private MxOnScreenShareEventListener mxListener;
    private final List<String> ignoredViews = new ArrayList<>();
    private final Annotator annotator = new Annotator();

    ScreenShareProviderImpl(MxSessionCoreImpl session, OnScreenShareEventListener listener) {
        this.session = session;
        this.listener = listener;
    }

    void notifyStopped() {
        if (listener != null) {
            listener.onScreenShareStopped(this);
        }
    }

    @Override
    public void quitShare(ApiCallback<Void> callback) {
        if (session.meet().screenSharer == session.getMyself()) {
            session.endScreenShare();
        } else {
            session.quitScreenShare(this);
        }
        session.complete(callback, null);
    }

    @Override
    public void forceEndShare(ApiCallback<Void> callback) {
        if (!session.isHost() && session.meet().screenSharer != session.getMyself()) {
            session.fail(callback, 259);
            return;
        }
        session.endScreenShare();
        session.complete(callback, null);
    }

    @Override
    public void pauseShare(boolean pause, ApiCallback<Void> callback) {
        setPaused(pause, callback);
    }

    @Override
    public void resumeShare(boolean resume, ApiCallback<Void> callback) {
        setPaused(!resume, callback);
    }

    private void setPaused(final boolean paused, ApiCallback<Void> callback) {
        MxMeet meet = session.meet();
        if (!meet.screenSharing) {
            session.fail(callback, 516);
            return;
        }
        if (meet.screenSharePaused != paused) {
            meet.screenSharePaused = paused;
            for (MxSessionCoreImpl v : meet.views) {
                final ScreenShareProviderImpl p = (ScreenShareProviderImpl) v.getScreenShareProvider();
                if (p != null && p.mxListener != null) {
                    session.post(new Runnable() {
                        @Override
                        public void run() {
                            if (paused) {
                                p.mxListener.onScreenSharePaused(p);
                            } else {
                                p.mxListener.onScreenShareResumed(p);
                            }
                        }
                    });
                }
            }
        }
        session.complete(callback, null);
    }

    @Override
    public void setIgnoreViews(List views) {
        ignoredViews.clear();
        if (views != null) {
            for (Object o : views) {
                ignoredViews.add(String.valueOf(o));
            }
        }
    }

    @Override
    public void setScreenShareEventListener(MxOnScreenShareEventListener l) {
        mxListener = l;
    }

    @Override
    public IMxScreenShareAnnotator getAnnotator() {
        return annotator;
    }

    @Override
    public Fragment createScreenShareFragment() {
        return new SharingPageFragment();
    }

    @Override
    public ViewGroup createScreenShareView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(session.meet().screenSharePaused ? "Screen sharing paused" : "Screen sharing");
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    /**
     * Drawing on the shared screen. Strokes carry no pixels here: the annotator keeps its tool,
     * colour and width and counts strokes for undo and redo.
     */
    private static class Annotator implements IMxScreenShareAnnotator {
        boolean started;
        MxAnnotationToolProvider.MxAnnotationType type = MxAnnotationToolProvider.MxAnnotationType.None;
        int strokeWidth;
        int color;
        int strokes;
        int undone;

        @Override
        public void start() {
            started = true;
        }

        @Override
        public void stop() {
            started = false;
            strokes = 0;
            undone = 0;
        }

        @Override
        public void setType(MxAnnotationToolProvider.MxAnnotationType t) {
            type = t;
        }

        @Override
        public void setStrokeWidth(int width) {
            strokeWidth = width;
        }

        @Override
        public void setColor(int c) {
            color = c;
        }

        @Override
        public void undo() {
            if (strokes > 0) {
                strokes--;
                undone++;
            }
        }

        @Override
        public void redo() {
            if (undone > 0) {
                undone--;
                strokes++;
            }
        }
    }
}
