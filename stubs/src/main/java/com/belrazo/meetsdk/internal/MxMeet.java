/*
 * Stand-in for the maker's meeting engine (meetsdk); not the real engine. The shared state of one live
 * meet in this process: roster, chat, presented pages, lock, recording, host and presenter.
 * Every session object that joined it (one per join in this process) sees the same state and
 * hears of each change.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.StandInServer;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.MxSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class MxMeet {
    final String sessionId;
    final String topic;
    final BinderObject binder;
    final long startTime = System.currentTimeMillis();
    /** The user who started the meet; only this user may reclaim the host role. */
    final String ownerUserId;

    final List<MxSessionCoreImpl> views = new CopyOnWriteArrayList<>();
    final List<SessionRoster> roster = new CopyOnWriteArrayList<>();
    final List<MxChatMessage> messages = new CopyOnWriteArrayList<>();
    final List<EntityBase> pages = new CopyOnWriteArrayList<>();
    final List<String> invitees = new ArrayList<>();

    int nextParticipant = 1001;
    boolean locked;
    boolean ended;
    MxSession.RecordingStatus recordingStatus = MxSession.RecordingStatus.None;
    MxSessionProvider.MxRecordingStatus mxRecordingStatus = MxSessionProvider.MxRecordingStatus.STOPPED;
    /** Recorded at some time: the meet's end leaves a recording. */
    boolean recorded;
    /** The id its recording gets in its binder, known while it records. */
    final String recordId = "s" + StandInServer.newId();
    /** Index in pages of the page being presented, -1 when nothing is presented. */
    int currentPage = -1;
    boolean presenting;
    boolean screenSharing;
    boolean screenSharePaused;
    SessionRoster screenSharer;

    MxMeet(String sessionId, String topic, BinderObject binder, String ownerUserId) {
        this.sessionId = sessionId;
        this.topic = topic;
        this.binder = binder;
        this.ownerUserId = ownerUserId;
    }

    EntityBase currentPage() {
        return currentPage >= 0 && currentPage < pages.size() ? pages.get(currentPage) : null;
    }
}
