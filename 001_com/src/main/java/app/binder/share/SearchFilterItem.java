package app.binder.share;

/**
 * One search filter tag (Mentions, Bookmarks, My To-Dos): its id picks the screen a tap opens,
 * the icon and title are what the tag row shows. The title is set apart because it carries the
 * live count, e.g. "Mentions(3)".
 */
public class SearchFilterItem {
    private final int id;
    private final int iconRes;
    private String title;

    public SearchFilterItem(int id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
