package app.binder.share;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * One shelf of the categories screen: the binders of a user category, or one of the two fixed
 * groups (favorites, 1:1 conversations). Types: 0 a user category, 1 a team category, 2 an
 * organization category, 3 the default category, 4 favorites, 5 conversations.
 */
public class ShelfCategory {

    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_TEAM = 1;
    public static final int TYPE_ORG = 2;
    public static final int TYPE_DEFAULT = 3;
    public static final int TYPE_FAVORITES = 4;
    public static final int TYPE_CONVERSATIONS = 5;

    /** Equal to every favorites shelf, so a list can drop it with remove(FAVORITES). */
    public static final ShelfCategory FAVORITES = new ShelfCategory(TYPE_FAVORITES, null);
    /** Equal to every conversations shelf. */
    public static final ShelfCategory CONVERSATIONS = new ShelfCategory(TYPE_CONVERSATIONS, null);

    private final int type;
    private final UserCategory category;
    private final List<UserBinder> binders = new ArrayList<>();

    private ShelfCategory(int type, UserCategory category) {
        this.type = type;
        this.category = category;
    }

    public static ShelfCategory favorites() {
        return new ShelfCategory(TYPE_FAVORITES, null);
    }

    public static ShelfCategory conversations() {
        return new ShelfCategory(TYPE_CONVERSATIONS, null);
    }

    public static ShelfCategory forCategory(UserCategory category) {
        int type;
        if (category.isTeam()) {
            type = TYPE_TEAM;
        } else if (category.isOrg()) {
            type = TYPE_ORG;
        } else if (category.isDefault()) {
            type = TYPE_DEFAULT;
        } else {
            type = TYPE_CATEGORY;
        }
        return new ShelfCategory(type, category);
    }

    public int getType() {
        return type;
    }

    public UserCategory getCategory() {
        return category;
    }

    /**
     * The shelf's binders; the presenter fills and clears this list in place.
     */
    public List<UserBinder> getBinders() {
        return binders;
    }

    public String getTitle() {
        if (type == TYPE_FAVORITES) {
            return ApplicationDelegate.getString(R.string.Favorites);
        }
        if (type == TYPE_CONVERSATIONS) {
            return ApplicationDelegate.getString(R.string.Conversations);
        }
        return category != null ? category.getName() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShelfCategory)) return false;
        ShelfCategory that = (ShelfCategory) o;
        if (type != that.type) return false;
        return category == null ? that.category == null : category.equals(that.category);
    }

    @Override
    public int hashCode() {
        return 31 * type + (category != null ? category.hashCode() : 0);
    }
}
