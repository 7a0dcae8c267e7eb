package app.profile;

/**
 * Adds nothing of its own; behaves exactly as BaseMemberProfileFragment.
 */
public class DefaultProfileFragment extends BaseMemberProfileFragment  {
}
