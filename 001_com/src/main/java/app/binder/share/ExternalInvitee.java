package app.binder.share;

/**
 * Someone invited by email who is not (yet) a user of the organization.
 */
public class ExternalInvitee {

    private final String email;
    private final String displayName;

    public ExternalInvitee(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
