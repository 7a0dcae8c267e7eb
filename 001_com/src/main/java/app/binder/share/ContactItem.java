/*
 * Wraps one contact-like object and derives what a contact list needs from whatever type it holds:
 * display name, email, ids and a section letter for grouping. createWithSortLetter builds an item
 * from a UserObject and sets its section label and sort order. The static initials helpers choose
 * which name fields to pass to UserNameUtil. Accessors check the wrapped object's runtime type and
 * return null or an empty string when the value doesn't apply. The selected flag holds selection
 * state, and clone gives a shallow copy.
 */
package app.binder.share;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;

public class ContactItem implements Cloneable {
    /**
     * Untyped: it may be a UserObject, UserTeam, BizGroupUnit, LocalContact, GoogleContact,
     * BinderMember or anything else, and each accessor handles only the types it checks for.
     */
    private Object item;
    private String sectionLabel;
    /**
     * Cache filled by the first getDisplayName call.
     */
    private String displayName;
    private float sortKey = Float.MAX_VALUE;
    private int sortOrder;
    private boolean selected;

    public ContactItem(Object item) {
        this.setItem(item);
    }

    /**
     * Uses the name, or the email when the name is empty, and labels the item by its first
     * character in upper case. A Latin letter gives that letter; a CJK ideograph in the range 一 to
     * 龥 gives UserNameUtil's sort letter for it; anything else, or an empty key, gives "#".
     * Example: "zoe" gives "Z" and "007" gives "#". The sort order is fixed at 3.
     */
    public static ContactItem createWithSortLetter(UserObject user) {
        ContactItem contactItem = new ContactItem(user);
        String sortKey = user.getName();
        if (TextUtils.isEmpty(sortKey)) {
            sortKey = user.getEmail();
        }

        if (TextUtils.isEmpty(sortKey)) {
            contactItem.setSectionLabel("#");
        } else {
            String firstLetter = sortKey.substring(0, 1).toUpperCase();
            if (firstLetter.matches("[A-Z]")) {
                contactItem.setSectionLabel(firstLetter.toUpperCase());
            } else {
                if (firstLetter.matches("[一-龥]+")) {
                    contactItem.setSectionLabel(UserNameUtil.getChineseSortLetters(firstLetter));
                } else {
                    contactItem.setSectionLabel("#");
                }
            }
        }

        contactItem.setSortOrder(3);
        return contactItem;
    }

    public static String getInitials(String firstName, String lastName) {
        return UserNameUtil.getInitials(firstName, lastName);
    }

    /**
     * Uses first and last name when either is non-empty; otherwise the email stands in as the
     * first name.
     */
    public static String getUserInitials(UserObject user) {
        if (user == null) {
            return null;
        }

        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        return !TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName) ?
                getInitials(firstName, lastName) : getInitials(user.getEmail(), null);
    }

    /**
     * Falls back in three steps: first and last name, then the full name, then the email.
     */
    public static String getRosterInitials(SessionRoster roster) {
        if (roster == null) {
            return null;
        }

        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();
        String name = roster.getName();
        if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
            return getInitials(firstName, lastName);
        } else {
            if (TextUtils.isEmpty(name)) {
                return getInitials(roster.getEmail(), null);
            } else {
                return getInitials(name, null);
            }
        }
    }

    public UserObject getUserObject() {
        return this.item instanceof UserObject ? (UserObject)this.item : null;
    }

    /**
     * The result is cached, so a later setItem does not change it. A null from any branch is not
     * cached and is computed again on the next call. Types not listed use toString.
     */
    public String getDisplayName() {
        if (this.displayName != null) {
            return this.displayName;
        } else {
            if (this.item == null) {
                this.displayName = "";
            } else if (this.item instanceof UserObject) {
                this.displayName = UserNameUtil.getDisplayName((UserObject)this.item);
            } else if (this.item instanceof UserTeam) {
                this.displayName = ((UserTeam)this.item).getName();
            } else if (this.item instanceof BizGroupUnit) {
                this.displayName = ((BizGroupUnit)this.item).getName();
            } else if (this.item instanceof LocalContact) {
                this.displayName = ((LocalContact)this.item).getName();
            } else if (this.item instanceof GoogleContact) {
                this.displayName = ((GoogleContact)this.item).getName();
            } else {
                this.displayName = this.item.toString();
            }

            return this.displayName;
        }
    }

    /**
     * Returns an empty string, not null, for types without an email, including a null item.
     */
    public String getEmail() {
        if (this.item instanceof UserObject) {
            return ((UserObject)this.item).getEmail();
        } else if (this.item instanceof LocalContact) {
            return ((LocalContact)this.item).getEmail();
        } else {
            return this.item instanceof GoogleContact ? ((GoogleContact)this.item).getEmail() : "";
        }
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getItem() {
        return this.item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSectionLabel(String sectionLabel) {
        this.sectionLabel = sectionLabel;
    }

    /**
     * A BinderMember that is a team is checked first, so it yields its team's id. Other items fall
     * through to the UserObject and UserTeam checks, and any other type gives null.
     */
    public String getId() {
        if (this.item == null) {
            return null;
        } else if (this.item instanceof BinderMember && ((BinderMember)this.item).isTeam()) {
            return ((BinderMember)this.item).getTeam().getTeamId();
        } else if (this.item instanceof UserObject) {
            return ((UserObject)this.item).getUserId();
        } else {
            return this.item instanceof UserTeam ? ((UserTeam)this.item).getTeamId() : null;
        }
    }

    public String getUniqueId() {
        return this.item instanceof UserObject ? ((UserObject)this.item).getUniqueId() : null;
    }

    public String getOrgId() {
        return this.item instanceof UserObject ? ((UserObject)this.item).getOrgId() : null;
    }

    @Override
    public Object clone() {
        ContactItem c = null;

        try {
            c = (ContactItem)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return c;
    }
}
