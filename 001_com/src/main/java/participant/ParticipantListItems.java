package participant;

import com.belrazo.binder.model.entity.SessionRoster;

/**
 * Marker items of the participant lists.
 */
public final class ParticipantListItems {

    /**
     * A row that stands for no participant (e.g. an empty group's slot); it gets no roster menu.
     * Lists tell it apart by identity.
     */
    public static final SessionRoster placeholder = new SessionRoster();

    private ParticipantListItems() {
    }
}
