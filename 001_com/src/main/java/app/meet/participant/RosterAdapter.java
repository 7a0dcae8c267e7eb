/*
 * Abstract list adapter base for session rosters, with subclasses supplying `refresh`. It finds a
 * roster by audio SSRC and provides a shared comparator that orders rosters by self, host,
 * presenter and then name. It also maps a roster's phone or voip state to a drawable resource.
 */
package app.meet.participant;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.meetsdk.Participant;

import java.util.Comparator;

abstract public class RosterAdapter extends EnhancedArrayAdapter {
    /**
     * Items are cast to `SessionRoster`, so sorting with this comparator requires the adapter to
     * hold only rosters.
     */
    protected static Comparator rosterComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareRosters((SessionRoster) (lhs), (SessionRoster) rhs);
        }
    };

    public RosterAdapter(Context context) {
        super(context);
    }

    abstract public void refresh();

    /**
     * Scans the items linearly, skipping nulls, and returns the first match or null when none has
     * the SSRC.
     */
    public SessionRoster getRosterBySsrc(long ssrc) {
        SessionRoster item = null;
        int i = 0;
        int cnt = super.getCount();
        while (i < cnt) {
            item = (SessionRoster) super.getItem(i);
            if (item != null && ssrc == item.getSsrc()) {
                return item;
            }
            i += 1;
        }
        return null;
    }

    // Sort order: myself first, then host, then presenter, then by name
    static int compareRosters(SessionRoster roster1, SessionRoster roster2) {
        // Each role check settles the order as soon as exactly one side has that role. If either
        // name is null the result is 0, so the two tie. Names compare case-sensitively, so "Zed"
        // sorts before "al".
        int res = 0;
        if (roster1.isMyself() && !roster2.isMyself()) {
            return -1;
        }
        if (!roster1.isMyself() && roster2.isMyself()) {
            return 1;
        }
        if (roster1.isHost() && !roster2.isHost()) {
            return -1;
        }
        if (!roster1.isHost() && roster2.isHost()) {
            return 1;
        }
        if (roster1.isPresenter() && !roster2.isPresenter()) {
            return -1;
        }
        if (!roster1.isPresenter() && roster2.isPresenter()) {
            return 1;
        }
        String name1 = roster1.getName();
        String name2 = roster2.getName();
        if (!(name1 == null || name2 == null)) {
            res = name1.compareTo(name2);
        }
        return res;
    }

    protected int getAudioStateIcon(SessionRoster roster, boolean showForState) {
        // Telephony is checked before voip, so a roster in both channels shows the phone icon.
        // `showForState` selects the state drawable over the participant-list drawable.
        if (roster.isInTelephonyChannel()) {
            return showForState ? R.drawable.phone_state_on : R.drawable.participant_phone_on;
        }
        if (roster.isInVoipChannel()) {
            if (roster.getVoipStatus() == Participant.VoipStatus.Mute) {
                return showForState ? R.drawable.audio_state_muted : R.drawable.participant_audio_muted;
            }
            if (roster.getVoipStatus() == Participant.VoipStatus.Unmute) {
                return showForState ? R.drawable.audio_state_unmuted : R.drawable.participant_audio_on;
            }
        }
        // Returned when the roster is in neither channel or its voip status is neither `Mute` nor
        // `Unmute`; callers must check for -1 before using the value as a resource id.
        return -1;
    }
}
