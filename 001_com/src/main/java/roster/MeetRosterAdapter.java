package roster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;

import app.meet.participant.RosterAdapter;

/**
 * The meet's participant grid: one cell per roster (name and audio state), ordered myself,
 * host, presenter, then by name, and an "Invite" cell at the end when the user may invite.
 */
public class MeetRosterAdapter extends RosterAdapter {

    /**
     * The invite cell; the grid tells it apart from the rosters by identity.
     */
    public static final SessionRoster inviteItem = new SessionRoster();

    public MeetRosterAdapter(Context context) {
        super(context);
    }

    /**
     * Same rule as the meet screen's invite button: the host when inviting participants is
     * enabled, an attendee when attendees may invite.
     */
    static boolean canInvite() {
        boolean isHost = LiveMeetManager.getInst().isHost();
        return (MXUIFeatureConfig.hasInviteParticipant() && isHost)
                || (MXUIFeatureConfig.hasInviteForAttendee() && !isHost);
    }

    @Override
    public void refresh() {
        remove(inviteItem);
        sort(rosterComparator);
        if (canInvite()) {
            add(inviteItem);
        }
        notifyDataSetChanged();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.item_meet_roster, parent, false);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SessionRoster roster = (SessionRoster) getItem(position);
        TextView nameText = view.findViewById(R.id.tv_roster_name);
        ImageView audioIcon = view.findViewById(R.id.iv_roster_audio);
        if (roster == inviteItem) {
            nameText.setText(R.string.Invite);
            audioIcon.setImageResource(R.drawable.participant_invite);
            audioIcon.setVisibility(View.VISIBLE);
            return;
        }
        if (roster.isMyself()) {
            nameText.setText(context.getString(R.string.roster_name_me, roster.getName()));
        } else {
            nameText.setText(roster.getName());
        }
        int icon = getAudioStateIcon(roster, false);
        if (icon == -1) {
            audioIcon.setVisibility(View.INVISIBLE);
        } else {
            audioIcon.setImageResource(icon);
            audioIcon.setVisibility(View.VISIBLE);
        }
    }
}
