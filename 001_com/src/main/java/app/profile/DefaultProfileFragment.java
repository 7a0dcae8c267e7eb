package app.profile;

/**
 * Adds nothing of its own; behaves exactly as MemberProfileFragment2.
 */
public class DefaultProfileFragment extends MemberProfileFragment2  {
}
