/*
 * Shows a meeting's video as one large active view with a strip of thumbnails drawn over it, and
 * keeps both in step with video-track events from the VideoProvider. Each track callback finds or
 * creates a ParticipantInfo in videoRosters, keyed by participant id. It then calls helpers that
 * change visibility, choose the active roster, and attach or detach render views.
 * activeSpeakerMode decides who is active: speaker events in ActiveSpeaker mode, a tapped
 * thumbnail in Pin mode until switch-back, and the spotlight track in SpotlightedVideo mode.
 * pendingActiveRoster remembers the latest non-self speaker so restorePinnedVideo can fall back to
 * it.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import app.meet.floating.FloatingMeetManager;
import roster.ParticipantInfo;
import roster.VideoWindowMode;

/**
 * The principal video view including meet call.
 */
public class MeetVideoMainView extends FrameLayout
        implements MXVideoThumbsContainerView.OnThumbsListener,
        MXVideoActiveView.OnSwitchBackToActiveSpeaker, VideoProvider.OnVideoEventListener {

    private final static String TAG = "a";

    private MXVideoActiveView activeView;
    private MXVideoThumbsContainerView thumbsView;

    private int deviceRotation;
    private int rotation;
    /**
     * Parent this view adds itself to; setOwnerView removes it from the old parent before adding
     * it to the new one.
     */
    private ViewGroup ownerView;
    /**
     * Normal shows the active view full-size with thumbnails over it; Presenting hides the active
     * view, clears the background and measures this view to the thumbnail strip only.
     */
    private VideoWindowMode videoWindowMode = VideoWindowMode.kAVVideoWindowModeNormal;
    /**
     * Decides which source picks the active roster; removeVideoRoster resets it to ActiveSpeaker
     * whenever the active participant leaves.
     */
    private IMXAVConfig.MXActiveSpeakerMode activeSpeakerMode =
            IMXAVConfig.MXActiveSpeakerMode.ActiveSpeaker;

    /**
     * Pixel gap under the thumbnail strip read by onLayout; presenting mode uses 0 instead, and
     * onLayout overwrites the field with 64 while floating.
     */
    private int thumbsBottomMargin = 20; // 20px to bottom

    /**
     * Raw map from participant id to ParticipantInfo; an entry exists from onVideoTrackAdded until
     * onVideoTrackRemoved, and every other track callback ignores senders that have no entry.
     */
    private HashMap videoRosters;
    /**
     * Latest non-self roster reported as active speaker, kept even while pinned or spotlighted;
     * cleared when that participant's track is removed so nothing switches back to a departed
     * roster.
     */
    private ParticipantInfo pendingActiveRoster = null;

    public MeetVideoMainView(Context context) {
        super(context);
        // The map is created before setupViews; both child views start GONE until the first roster
        // arrives.
        this.videoRosters = new HashMap();
        this.setupViews();
        this.rotation = 0;
    }

    /**
     * Does nothing when the flag already matches, so repeated stuck events do not redraw;
     * otherwise the active view's spinner follows the flag only if it shows this roster, and the
     * thumbnail is always refreshed.
     */
    private void setRosterBlocked(ParticipantInfo roster, boolean isBlocked) {
        Log.d(TAG, "setRosterVideo roster=" + roster.toString() + " isBlocked=" + isBlocked);

        if (roster.isBlocked() == isBlocked) {
            Log.w(TAG, "setRosterVideo nothging changed!");
            return;
        } else {
            roster.setBlocked(isBlocked);

            if (activeView != null && activeView.isSameRoster(roster)) {
                activeView.showProgressBar(isBlocked);
            }
            thumbsView.updateRoster(roster);
        }
    }

    private void addVideoRoster(ParticipantInfo roster) {
        Log.d(TAG, "addVideoRoster roster=" + roster);

        // In normal mode the first roster makes the active view visible; presenting mode keeps it
        // hidden because only the strip is shown there.
        if (activeView.getVisibility() == GONE &&
                videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            activeView.setVisibility(VISIBLE);
        }

        if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            // In presenting mode the strip is the only video surface, so even a single roster
            // needs it visible.
            if (thumbsView.getVisibility() != VISIBLE) {
                thumbsView.setVisibility(VISIBLE);
            }
        }

        // The first roster, when no active roster exists or none remains, also becomes the active video.
        if (shouldPlaceInActive(roster) || thumbsView.getRosterCount() == 0) {
            replaceActiveVideo(roster);
        }
        // Added only after the check above, so the count there covers earlier rosters only: the
        // first roster sees 0 and becomes active, a later one sees 1 or more and stays in the
        // strip unless shouldPlaceInActive holds.
        thumbsView.addRoster(roster);

        if (videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            // In normal mode the strip appears only at two or more rosters, since a lone roster is
            // already shown full-size in the active view.
            if (thumbsView.getRosterCount() > 1 && thumbsView.getVisibility() != VISIBLE) {
                thumbsView.setVisibility(VISIBLE);
            }
        }

        // if in 1:1 mode, at the moment should set new participant to active view
        if (activeView.getActiveRoster().isMyself() && isThumbsExpanded()) {
            replaceActiveVideo(roster);
        }
    }

    private void updateVideoRoster(ParticipantInfo roster) {
        Log.d(TAG, "updateVideoRoster roster=" + roster);
        // With no active roster, setActivRoster makes this roster active without calling
        // requestActiveVideo; otherwise only the roster already shown is refreshed.
        if (shouldPlaceInActive(roster)) {
            activeView.setActivRoster(roster);
        }
        thumbsView.updateRoster(roster);
    }

    // true when there is no active roster yet or the roster is the active one
    private boolean shouldPlaceInActive(ParticipantInfo roster) {

        if (activeView.getActiveRoster() == null) {
            return true;
        }
        if (activeView.isSameRoster(roster)) {
            return true;
        }
        return false;
    }


    /**
     * Returns the strip's one-on-one state, or false while thumbsView has not been created.
     */
    private boolean isThumbsExpanded() {
        if (thumbsView == null) {
            return false;
        }
        return thumbsView.isOneOnOne();
    }

    private void removeVideoRoster(ParticipantInfo roster) {
        Log.d(TAG, "removeVideoRoster roster=" + roster.toString());

        // Cleared first so restorePinnedVideo below cannot switch back to the participant that is
        // leaving.
        if (pendingActiveRoster != null && pendingActiveRoster.isSameParticipant(roster)) {
            pendingActiveRoster = null;
        }

        // Removed from the strip before the fallback below, so getRosterCount and getActiveRoster
        // already reflect only the remaining rosters.
        thumbsView.removeRoster(roster);

        ParticipantInfo activeRoster = activeView.getActiveRoster();
        // When the leaving roster was active, or none was, any pin or spotlight is released, the
        // view falls back to the pending speaker or the strip's roster, and the mode returns to
        // ActiveSpeaker.
        if (activeRoster == null || activeRoster.isSameParticipant(roster)) {
            if (activeSpeakerMode == IMXAVConfig.MXActiveSpeakerMode.Pin) {
                activeView.unlockActiveVideo();
            }
            if (activeSpeakerMode == IMXAVConfig.MXActiveSpeakerMode.SpotlightedVideo) {
                activeView.hideLockButton();
            }
            restorePinnedVideo();
            activeSpeakerMode = IMXAVConfig.MXActiveSpeakerMode.ActiveSpeaker;
        }

        // Example: normal mode with two rosters, one leaves, the count becomes 1 and the strip
        // hides because the remaining roster fills the active view; in presenting mode the strip
        // hides only at 0.
        if (thumbsView.getRosterCount() <= 1 &&
                videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(GONE);
        }

        if (thumbsView.getRosterCount() < 1 &&
                videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(GONE);
        }
    }

    private void setSpotlightRoster(ParticipantInfo roster) {

        // A null roster ends the spotlight only if one is on; a null arriving in ActiveSpeaker or
        // Pin mode changes nothing.
        if (roster == null) {
            if (activeSpeakerMode == IMXAVConfig.MXActiveSpeakerMode.SpotlightedVideo) {
                activeView.hideLockButton();
                activeSpeakerMode = IMXAVConfig.MXActiveSpeakerMode.ActiveSpeaker;
                Log.d(TAG, "OnSetSpotlightRoster unlock spotlightroster");
                restorePinnedVideo();
            }
        } else {
            // A spotlight overrides a pin: the pin lock is dropped before the lock button is shown
            // and the spotlighted roster is switched in.
            if (activeSpeakerMode == IMXAVConfig.MXActiveSpeakerMode.Pin) {
                activeView.unlockActiveVideo();
            }
            activeView.showLockButton();
            activeSpeakerMode = IMXAVConfig.MXActiveSpeakerMode.SpotlightedVideo;
            switchActiveVideo(roster);
            Log.d(TAG, "OnSetSpotlightRoster spotlightroster and roster is " + roster.toString());

        }
    }

    /**
     * internal methods
     */

    private void setupViews() {

        this.setBackgroundColor(Color.BLACK);
        this.setupActiveView();
        this.setupThumbsView();
    }

    private void setupThumbsView() {
        // On the first call thumbsView is null and indexOfChild returns -1; on later calls the old
        // strip is removed so strips do not stack.
        if (this.indexOfChild(thumbsView) != -1) {
            this.removeView(thumbsView);
        }

        FrameLayout.LayoutParams thumbsParams
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // Default bottom-right anchoring; onLayout below positions the strip explicitly on every
        // layout pass.
        thumbsParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        thumbsParams.setMargins(0, 0, 0, this.thumbsBottomMargin);

        this.thumbsView = new MXVideoThumbsContainerView(this.getContext());
        // The strip starts with the current window mode; setVideoWindowMode keeps it in sync
        // afterwards.
        this.thumbsView.setVideoWindowMode(this.videoWindowMode);
        // This view receives the strip's item hidden, display and single-tap callbacks.
        this.thumbsView.setOnItemChangedListener(this);
        this.addView(this.thumbsView);
        this.thumbsView.setVisibility(GONE);

        this.thumbsView.setLayoutParams(thumbsParams);
    }

    private void setupActiveView() {

        this.activeView = new MXVideoActiveView(this.getContext());
        this.activeView.setSwitchBackToActiveSpeakerListener(this);
        // Added before the strip, so FrameLayout draws the strip on top of the active view.
        this.addView(this.activeView);
        this.activeView.setVisibility(GONE);

        this.requestLayout();
    }

    private void switchActiveVideo(ParticipantInfo roster) {
        // Null is ignored so restorePinnedVideo can pass the strip's roster without checking it;
        // the same roster is skipped so its render view is not torn down and requested again.
        if (roster == null) {
            return;
        }

        Log.d(TAG, "switchActiveVideo tap roster=" + roster.toString() + " mVideoWindowMode=" + videoWindowMode);
        if (!activeView.isSameRoster(roster)) {
            replaceActiveVideo(roster);
        } else {
            Log.d(TAG, "switchActiveVideo Same roster, skip");
        }
    }

    private void restorePinnedVideo() {
        // Fallback order is pending speaker, then the strip's active roster; if the strip is empty
        // and has no active roster, the active render view is released instead. If the strip has
        // rosters but no active one, the null switch does nothing.
        if (pendingActiveRoster != null) {
            switchActiveVideo(pendingActiveRoster);
        } else if (thumbsView.getActiveRoster() == null && thumbsView.getRosterCount() == 0) {
            unrequestActiveVideo();
        } else {
            switchActiveVideo(thumbsView.getActiveRoster());
        }
    }

    private void replaceActiveVideo(ParticipantInfo roster) {

        // The old render view is released first, because unrequestActiveVideo finds its track
        // through the roster that is still active.
        unrequestActiveVideo();
        ParticipantInfo oldRoster = activeView.getActiveRoster();
        activeView.setActivRoster(roster);
        if(oldRoster != null) {
            // The outgoing roster's muted flag is cleared before both rosters are refreshed in the
            // strip, so both thumbnails show the swap.
            oldRoster.setMuted(false);
        }
        thumbsView.updateRoster(oldRoster);
        thumbsView.updateRoster(roster);
        // The spinner is reset here; requestActiveVideo below turns it back on only when the new
        // roster is broadcasting.
        activeView.showProgressBar(false);
        requestActiveVideo();
    }

    private void unrequestActiveVideo() {
        ParticipantInfo activeRoster = activeView.getActiveRoster();
        if (activeRoster == null) {
            return;
        }

        MXVideoSurfaceContainerView container = activeView.getSurfaceContainer();
        // Only a container that holds a render view is released; with no active roster or no
        // render view this is a no-op.
        if (container.getRenderView() != null) {
            Log.d(TAG, "unrequestActiveVideo already have render, unrquest it");
            unrequestSourceVideo(activeRoster, container);
        }
    }

    private void requestActiveVideo() {

        MXVideoSurfaceContainerView container = activeView.getSurfaceContainer();
        ParticipantInfo activeRoster = activeView.getActiveRoster();

        // An existing render view means video is already attached, so repeated calls from
        // setOwnerView, setVideoWindowMode and replaceActiveVideo never attach twice.
        if (activeRoster == null || container.getRenderView() != null) {
            return;
        }
        // A roster that is not broadcasting gets no render view and no spinner, leaving the active
        // view without video until a later request.
        if (activeRoster.isVideoBroadcasting()) {
            activeView.showProgressBar(true);
            Log.d(TAG, "requestActiveVideo, request new active view");
            // The active view asks for HD; thumbnails ask for Low in onItemDisplay.
            VideoTrack.VideoQuality quality = VideoTrack.VideoQuality.HD;
            requestSourceVideo(activeRoster, quality, container);
            Log.d(TAG, "Request HD video");

        } else {
            Log.d(TAG, "requestActiveVideo, video isn't start for new active");
        }
    }

    private VideoTrack getVideoTrack(ParticipantInfo roster) {
        // Returns null when there is no provider, no track collection or no match; otherwise it is
        // a linear search that returns the first track whose sender has the roster's participant
        // id.
        if (LiveMeetManager.getInst().getVideoProvider() == null) {
            Log.e(TAG, "Video not joined, get video track failed!");
            return null;
        }

        VideoTrack track = null;
        if (LiveMeetManager.getInst().getVideoProvider() != null) {
            Collection<VideoTrack> videoTracks =
                    LiveMeetManager.getInst().getVideoProvider().getVideoTracks();

            if (videoTracks == null) return null;

            Iterator<VideoTrack> trackIterator = videoTracks.iterator();

            while (trackIterator.hasNext()) {
                VideoTrack temp = trackIterator.next();
                String participantID = temp.getSender().getParticipantId();
                if (participantID.equals(roster.getParticipantId())) {
                    track = temp;
                    break;
                }
            }
        }

        if (track == null) {
            Log.w(TAG, "getVideoTrack, can not get the video track!");
        }
        return track;
    }

    private void requestSourceVideo(ParticipantInfo roster, VideoTrack.VideoQuality quality,
                                    MXVideoSurfaceContainerView container) {

        VideoTrack track = getVideoTrack(roster);

        // When no track matches, the container keeps no render view, so a later requestActiveVideo
        // or onItemDisplay tries again.
        if (track != null) {

            RenderViewGroup renderView = new RenderViewGroup(ApplicationDelegate.getContext());
            container.addRenderView(renderView);
            // The render view is added to the container before the track attaches to it, and
            // layoutRenderView sizes it afterwards.
            track.attach(renderView, quality);
            container.layoutRenderView();
            Log.d(TAG, "requestSourceVideo, rosterID=" + roster.getParticipantId()
                    + " name=" + roster.getName());
        }
    }

    private void unrequestSourceVideo(ParticipantInfo roster, MXVideoSurfaceContainerView container) {

        VideoTrack track = getVideoTrack(roster);

        if (track != null) {
            // The track is detached only if it is found, but removeRenderView below runs in both
            // cases, so the container is always emptied.
            track.detach(container.getRenderView());

            Log.d(TAG, "unRequestSourceVideo, rosterID=" + roster.getParticipantId()
                    + " name=" + roster.getName());
        }
        container.removeRenderView();

    }


    /**
     * Public API
     */

    public void setDeviceRotation(int deviceRotation) {
        this.deviceRotation = deviceRotation;
    }

    /**
     * The argument is cast to ViewGroup, so anything else throws ClassCastException; passing null
     * detaches the view, releases the active video and hides both children.
     */
    public void setOwnerView(Object view) {
        Log.d(TAG, "setOwnerView ownerView=" + view + " mywidth=" + this.getWidth() + " mOwnerView=" + this.ownerView);
        if (this.ownerView != null) {
            // Removed only if still a child, since the old parent may already have dropped it.
            if (this.ownerView.indexOfChild(this) != -1) {
                this.ownerView.removeView(this);
                Log.d(TAG, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + this.ownerView.getChildCount());
            }
            this.ownerView = null;
        }

        this.ownerView = (ViewGroup) view;

        if (this.ownerView != null) {
            this.ownerView.addView(this);
            Log.d(TAG, "setOwnerView, is attached to ownerView this. thisVisibity=" +
                    this.getVisibility() + " thumbsViewVisibility=" +
                    this.thumbsView.getVisibility());
            if (activeView != null) {
                // Attaching requests the active video again, because detaching earlier released
                // its render view.
                requestActiveVideo();
            }

            // Visibility is restored by the same counts addVideoRoster uses: presenting needs one
            // roster for the strip, normal needs one for the active view and two for the strip.
            if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                if (this.thumbsView.getRosterCount() > 0 &&
                        this.thumbsView.getVisibility() != VISIBLE) {
                    this.thumbsView.setVisibility(VISIBLE);
                }
            } else if (videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
                if (this.thumbsView.getRosterCount() > 0 && activeView != null) {
                    activeView.setVisibility(VISIBLE);
                }
                if (this.thumbsView.getRosterCount() > 1) {
                    if (this.thumbsView.getVisibility() != VISIBLE) {
                        this.thumbsView.setVisibility(VISIBLE);
                    }

                    // While floating, the strip is collapsed and laid out again so it takes less
                    // room in the small window.
                    if (FloatingMeetManager.getInstance().isFloating() && thumbsView != null) {
                        thumbsView.onCollapseClicked();
                        thumbsView.requestLayout();
                    }
                }
            }
        } else {
            Log.w(TAG, "setOwnerView ownerView is null now!");

            if (activeView != null) {
                // Released before hiding, so a detached view holds no active render view.
                unrequestActiveVideo();
                activeView.setVisibility(GONE);
            }

            if (thumbsView != null) {
                thumbsView.setVisibility(GONE);
            }
        }
    }

    /**
     * In normal mode the active view shows at one roster and the strip at two, HD video is
     * requested, and the background turns black. In presenting mode the active view is hidden, its
     * video released, the background cleared, and the strip shown only when it has a roster.
     */
    public void setVideoWindowMode(VideoWindowMode mode) {
        this.videoWindowMode = mode;

        if (thumbsView != null) {
            this.thumbsView.setVideoWindowMode(this.videoWindowMode);
        }

        switch (this.videoWindowMode) {
            case kAVVideoWindowModeNormal:
                if (this.thumbsView.getRosterCount() > 0) {
                    this.activeView.setVisibility(VISIBLE);
                }

                if (this.thumbsView.getRosterCount() > 1 &&
                        this.thumbsView.getVisibility() != VISIBLE) {
                    this.thumbsView.setVisibility(VISIBLE);
                }

                if (this.thumbsView.getRosterCount() < 2 &&
                        this.thumbsView.getVisibility() == VISIBLE) {
                    this.thumbsView.setVisibility(GONE);
                }

                requestActiveVideo();
                this.setBackgroundColor(Color.BLACK);

                break;
            case kAVVideoWindowModePresenting:
                this.activeView.setVisibility(GONE);
                this.setBackgroundColor(Color.TRANSPARENT);

                unrequestActiveVideo();

                if (this.thumbsView.getRosterCount() > 0 &&
                        this.thumbsView.getVisibility() != VISIBLE) {
                    this.thumbsView.setVisibility(VISIBLE);
                }
                if (this.thumbsView.getRosterCount() == 0 &&
                        this.thumbsView.getVisibility() == VISIBLE) {
                    this.thumbsView.setVisibility(GONE);
                }

                break;
        }
    }

    public void setThumbsBottomMargin(int margin) {
        Log.d(TAG, "onUIContainerChanged thumbsBottomMargin=" + margin);
        this.thumbsBottomMargin = margin;

        // requestLayout on the strip also requests layout of its parents, so onLayout here runs
        // again and reads the new margin.
        this.thumbsView.requestLayout();
    }

    public void onActiveSpeakerRoster(ParticipantInfo roster) {
        if (roster == null) {
            Log.d(TAG, "onActiveSpeaker roster=null");
            return;
        }

        Log.d(TAG, "onActiveSpeaker roster=" + roster.toString());

        // The pending speaker is recorded before the mode check, so leaving a pin or spotlight
        // returns to the latest speaker, not the one before the pin.
        if (!roster.isMyself()) {
            pendingActiveRoster = roster;
        }

        // Example: in Pin mode, speaker B arrives, pendingActiveRoster becomes B and nothing
        // switches; a later onSwitchBackToActiveSpeaker calls restorePinnedVideo, which switches
        // to B.
        if (activeSpeakerMode != IMXAVConfig.MXActiveSpeakerMode.ActiveSpeaker) {
            return;
        }
        // The local user never becomes active through speaker events.
        if (roster.isMyself()) return;

        switchActiveVideo(roster);
    }

    /**
     * implements MXVideoThumbsContainerView.OnThumbsListener
     */

    @Override
    public void onItemHidden(MXVideoThumbItem item) {
        Log.d(TAG, "onItemHidden item=" + item);

        // Frees a thumbnail's render view; it does nothing for a null item or a tile that holds no
        // render view.
        if (item == null) {
            return;
        }
        RenderViewGroup renderView = item.getSurfaceContainer().getRenderView();
        if (renderView == null) {
            Log.w(TAG, "onItemHidden No render");
            return;
        }

        ParticipantInfo roster = item.getRoster();
        Log.d(TAG, "onItemHidden renderHandle=" + renderView + " roster=" + roster);

        // A participant id is needed because getVideoTrack matches tracks by id.
        if (roster != null && roster.getParticipantId() != null) {
            Log.d(TAG, "onItemHidden unrequest sourceVideo");
            this.unrequestSourceVideo(roster, item.getSurfaceContainer());
        }
        Log.d(TAG, "onItemHidden end");
    }

    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        if (item == null) {
            return;
        }
        RenderViewGroup renderView = item.getSurfaceContainer().getRenderView();

        ParticipantInfo roster = item.getRoster();
        ParticipantInfo mLastRoster = item.getLastRoster();
        Log.d(TAG, "onItemDisplay renderView=" + renderView);

        if (roster != null) {

            if (roster.isVideoBroadcasting()) {
                // If the tile still holds video for the roster it showed before, that video is
                // released and the last roster cleared before the new roster's video is requested.
                if (renderView != null && mLastRoster != null) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + mLastRoster);
                    unrequestSourceVideo(mLastRoster, item.getSurfaceContainer());
                    item.clearLastRoster();
                }

                // thumb item display
                if (item.getSurfaceContainer().getRenderView() == null) {
                    Log.d(TAG, "onItemDisplay, need request video,rosterId=" + roster.getParticipantId());
                    this.requestSourceVideo(roster, VideoTrack.VideoQuality.Low, item.getSurfaceContainer());
                    item.getSurfaceContainer().setZOrderOnTop(true);
                }

                // The thumbnail spinner follows the roster's blocked flag.
                item.showProgressingBar(roster.isBlocked());

            } else {
                // A roster that is not broadcasting keeps no render view, and its spinner is
                // turned off.
                if (renderView != null) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + mLastRoster);
                    this.unrequestSourceVideo(roster, item.getSurfaceContainer());
                }
                item.showProgressingBar(false);
            }
        }

    }

    @Override
    public void onItemSingleTap(ParticipantInfo roster) {
        // Taps are ignored during a spotlight, and also in presenting mode, which has no active
        // view to switch.
        if (this.activeSpeakerMode == IMXAVConfig.MXActiveSpeakerMode.SpotlightedVideo) {
            return;
        }

        if (videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            // A tap switches to the roster and pins it, so later speaker events only update
            // pendingActiveRoster.
            switchActiveVideo(roster);
            if (activeView != null) {
                activeView.lockActiveVideo();
            }
            this.activeSpeakerMode = IMXAVConfig.MXActiveSpeakerMode.Pin;
        }
    }


    /**
     * Implements onSwitchBackToActiveSpeaker
     */
    @Override
    public void onSwitchBackToActiveSpeaker() {
        // Switch-back acts only in Pin mode; a spotlight ends only through a spotlight change or
        // the participant leaving.
        if (this.activeSpeakerMode == IMXAVConfig.MXActiveSpeakerMode.Pin) {
            restorePinnedVideo();
            this.activeSpeakerMode = IMXAVConfig.MXActiveSpeakerMode.ActiveSpeaker;
        }
    }

    /**
     * ViewGroup related overridden methods
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Normal mode measures like a plain FrameLayout; other modes size this view to the strip's
        // width and height, worked out from the available size, and measure the strip with the
        // parent's specs.
        if (videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int thumbWidth = this.thumbsView.measureWidth(widthSize);
            int thumbHeight = this.thumbsView.measureHeight(heightSize);

            this.setMeasuredDimension(thumbWidth, thumbHeight);
            this.thumbsView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout changed=" + changed + " left=" + left + " top=" + top + " right=" +
                right + " bottom=" + bottom);

        int layoutWidth  = right - left;
        int layoutHeight = bottom - top;

        if (this.activeView != null) {
            this.activeView.layout(left, top, right, bottom);
        }

        // The strip's size is worked out again from the laid-out size rather than read from its
        // measured dimensions.
        int thumbWidth = this.thumbsView.measureWidth(layoutWidth);
        int thumbHeight = this.thumbsView.measureHeight(layoutHeight);

        // The strip is centred when it is expanded with a non-zero width, or in presenting mode;
        // otherwise it is right-aligned.
        if ((thumbWidth != 0 && this.thumbsView.getViewMode() ==
                MXVideoThumbsContainerView.ViewMode.EXPAND_MODE) ||
                videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {

            // Example: width 1080 and strip width 600 give marginX 240, so the strip spans x 240
            // to 840 and sits 20px above the bottom, or flush with the bottom in presenting mode.
            int marginX = (layoutWidth - thumbWidth) / 2;
            int marginY = this.thumbsBottomMargin;
            if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                marginY = 0;
            }

            this.thumbsView.layout(marginX, bottom - thumbHeight - marginY,
                    marginX + thumbWidth, bottom - marginY);
        } else {

            // use a larger bottom margin while floating
            if (FloatingMeetManager.getInstance().isFloating()) {
                // The field keeps 64 for later layouts, including the centred branch, until
                // setThumbsBottomMargin changes it.
                this.thumbsBottomMargin = 64;
            }

            Log.d(TAG, "2 onLayout changed=" + changed + " left=" + (right - thumbWidth) +
                    " top=" + (bottom - thumbHeight - this.thumbsBottomMargin) + " right=" + right +
                    " bottom=" + (bottom - this.thumbsBottomMargin) + "");

            // Example: right 1080 and strip width 200 give left 880, with the strip's bottom at
            // bottom minus the margin.
            this.thumbsView.layout(right - thumbWidth,
                    bottom - thumbHeight - this.thumbsBottomMargin,
                    right, bottom - this.thumbsBottomMargin);
        }
    }

    /**
     * Implements VideoProvider.OnVideoEventListener
     */

    @Override
    public void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack) {
        // The sender is cast to SessionRoster, so a sender of another type throws; a repeated
        // track for a known participant is ignored, keeping one ParticipantInfo per participant.
        SessionRoster roster = (SessionRoster) videoTrack.getSender();
        Log.d(TAG, "onVideoTrackAdded, rosterID=" + roster.getParticipantId() + " name=" + roster.getName());

        if(videoRosters.containsKey(roster.getParticipantId())) {
            Log.w(TAG, "onVideoTrackAdded, already has this video roster");
            return;
        }

        ParticipantInfo videoRoster = new ParticipantInfo(roster);
        videoRoster.setVideoDimension(videoTrack.getVideoDimension());
        // Marked as broadcasting before addVideoRoster, so requestActiveVideo inside it attaches
        // video for this roster.
        videoRoster.setVideoBroadcasting(true);
        videoRosters.put(roster.getParticipantId(), videoRoster);

        this.addVideoRoster(videoRoster);
    }

    @Override
    public void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster roster = (SessionRoster) videoTrack.getSender();
        Log.d(TAG, "onVideoTrackRemoved, rosterID=" + roster.getParticipantId() + " name=" + roster.getName());

        if(!videoRosters.containsKey(roster.getParticipantId())) {
            Log.w(TAG, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }

        ParticipantInfo videoRoster = (ParticipantInfo) videoRosters.get(roster.getParticipantId());
        if(videoRoster != null) {
            // Broadcasting is cleared before removal, and the map entry is dropped only
            // afterwards, after the views have let go of the roster.
            videoRoster.setVideoBroadcasting(false);
            this.removeVideoRoster(videoRoster);
            videoRosters.remove(roster.getParticipantId());
        }
    }

    @Override
    public void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean isBlock) {
        SessionRoster roster = (SessionRoster) videoTrack.getSender();
        Log.d(TAG, "onVideoBlockStatusChanged, rosterID=" + roster.getParticipantId() + " isBlocked=" + isBlock + " name=" + roster.getName());

        if(!videoRosters.containsKey(roster.getParticipantId())) {
            Log.w(TAG, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }

        // Stuck status from the provider is stored as the roster's blocked flag.
        ParticipantInfo videoRoster = (ParticipantInfo) videoRosters.get(roster.getParticipantId());
        if (videoRoster != null) {
           setRosterBlocked(videoRoster, isBlock);
        }
    }

    @Override
    public void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension videoDimension) {
        SessionRoster roster = (SessionRoster) videoTrack.getSender();
        Log.d(TAG, "onVideoDimensionChanged, rosterID=" + roster.getParticipantId() + " width=" + videoDimension.width + " height=" + videoDimension.height + " name=" + roster.getName());

        if(!videoRosters.containsKey(roster.getParticipantId())) {
            Log.w(TAG, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }

        ParticipantInfo videoRoster = (ParticipantInfo) videoRosters.get(roster.getParticipantId());
        if (videoRoster != null) {
            // The new size is stored on the roster, sent to the active view only if it shows this
            // roster, and always sent to the strip.
            videoRoster.setVideoDimension(videoTrack.getVideoDimension());

            if(activeView.isSameRoster(videoRoster)) {
                activeView.onVideoSizeChanged(videoDimension.width, videoDimension.height);
            }
            thumbsView.updateRosterSize(videoRoster, videoDimension.width, videoDimension.height);
        }
    }

    @Override
    public void onSpotlightVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster roster = null;
        // A null track means the spotlight was cleared and becomes a null roster below; a sender
        // with no map entry is ignored entirely, leaving the current spotlight in place.
        if(videoTrack != null) {
            roster = (SessionRoster) videoTrack.getSender();
        }
        Log.d(TAG, "onSpotlightTrackChanged, rosterID=" + (roster == null ? "null" : roster.getParticipantId()) + " name=" + (roster == null ? "null" : roster.getName()));

        ParticipantInfo videoRoster = null;
        if (roster != null) {
            if(!videoRosters.containsKey(roster.getParticipantId())) {
                Log.w(TAG, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            }

            videoRoster = (ParticipantInfo) videoRosters.get(roster.getParticipantId());
        }

        setSpotlightRoster(videoRoster);
    }

    @Override
    public void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        // Routed through onActiveSpeakerRoster, which applies the pending-speaker and mode rules;
        // senders with no video track are ignored.
        SessionRoster roster = (SessionRoster) videoTrack.getSender();
        Log.d(TAG, "onActiveSpeakerTrackChanged, rosterID=" + roster.getParticipantId() + " name=" + roster.getName());

        if(!videoRosters.containsKey(roster.getParticipantId())) {
            Log.w(TAG, "onActiveSpeakerTrackChanged, does not contain this video roster");
            return;
        }

        ParticipantInfo videoRoster = (ParticipantInfo) videoRosters.get(roster.getParticipantId());
        onActiveSpeakerRoster(videoRoster);
    }

    @Override
    public void onVideoDisconnected(VideoProvider provider, SessionError error) {
        // Nothing is torn down here; the error is only passed on to LiveMeetManager.
        LiveMeetManager.getInst().notifyVideoDisconnected(error);
    }


    public void updateParticipant(SessionRoster roster) {
        // Role changes are applied only to participants that currently have a video track, and
        // then refresh the active view and strip.
        if(!videoRosters.containsKey(roster.getParticipantId())) {
            Log.w(TAG, "updateParticipant, does not contain this video roster");
            return;
        }

        ParticipantInfo videoRoster = (ParticipantInfo) videoRosters.get(roster.getParticipantId());
        if (videoRoster != null) {
            videoRoster.updateRole(roster);
            updateVideoRoster(videoRoster);
        }
    }
}
