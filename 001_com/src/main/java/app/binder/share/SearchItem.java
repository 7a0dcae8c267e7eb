package app.binder.share;

/**
 * One row of a search result tree: a section header (Contacts, Binders), the root of an in-binder
 * search, a binder, or something found in a binder (feed, transaction, page, file, to-do,
 * member). Rows are linked by id: a child carries its parent's id as parentId, and its level is
 * one deeper, which is how the adapters insert, indent and collapse them.
 */
public class SearchItem {

    /**
     * What the row shows. The value doubles as the list view type, so every value stays below
     * ItemMaxId, which is the view type count.
     */
    public enum ItemType {
        ItemNone(0),
        ItemContact(1),
        ItemBinder(2),
        ItemBinderFeed(3),
        ItemBinderTransaction(4),
        ItemBinderPage(5),
        ItemBinderFile(6),
        ItemBinderTodo(7),
        ItemBinderUser(8),
        ItemBinderSearchRoot(9),
        ItemMaxId(10);

        private final int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The section a row belongs to.
     */
    public enum SectionType {
        SectionNone,
        SectionContact,
        SectionBinder
    }

    /**
     * Where a row stands in loading its children. ItemNone: nothing to load (a plain row or one
     * whose children are all at hand); ItemReadyToLoad: the children come from the server on the
     * first expand; ItemLoading: that request runs; ItemLoaded: its answer is in.
     */
    public enum LoadState {
        ItemNone,
        ItemReadyToLoad,
        ItemLoading,
        ItemLoaded
    }

    /** The entity the row stands for: UserBinder, BinderFeed, UserContact, UserTeam ... */
    public Object data;
    public ItemType itemType = ItemType.ItemNone;
    public SectionType sectionType = SectionType.SectionNone;
    public LoadState loadState = LoadState.ItemNone;
    /** The searched text, highlighted in the row's title. */
    public String keyword;
    /** The row this one was found in (the binder of a feed, page, file ...), or null. */
    public SearchItem parent;

    private final int id;
    private final String title;
    private String subtitle;
    private boolean selectable;
    private boolean expanded;
    private final int parentId;
    private int level;
    private final boolean section;
    private int childCount;

    /**
     * @param id         unique id of the row; children carry it as their parentId
     * @param title      the text shown (and highlighted)
     * @param selectable whether a tap on the row does something
     * @param expanded   whether the row's children are shown below it
     * @param parentId   the id of the row this one sits under
     * @param level      the depth in the tree, deeper rows are indented
     * @param section    whether the row is a section header or a root
     */
    public SearchItem(int id, String title, boolean selectable, boolean expanded, int parentId,
                      int level, boolean section) {
        this.id = id;
        this.title = title;
        this.selectable = selectable;
        this.expanded = expanded;
        this.parentId = parentId;
        this.level = level;
        this.section = section;
    }

    public int getId() {
        return id;
    }

    /**
     * The id that the rows found under this one carry as their parentId: the row's own id.
     */
    public int getSectionId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSection() {
        return section;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    /**
     * The value a section reports on the bus with its result-count events: the
     * number of rows found under it, boxed so that it can ride as the event's tag.
     */
    public Integer getKey() {
        return childCount;
    }

    public boolean hasChildren() {
        return childCount > 0;
    }

    /** Its children are still to be fetched: a tap on the row starts that. */
    public boolean canLoadChildren() {
        return loadState == LoadState.ItemReadyToLoad;
    }

    public boolean hasLoadedChildren() {
        return loadState == LoadState.ItemLoaded;
    }

    public boolean isReadyToLoad() {
        return loadState == LoadState.ItemReadyToLoad;
    }

    public boolean isLoading() {
        return loadState == LoadState.ItemLoading;
    }

    public boolean isLoaded() {
        return loadState == LoadState.ItemLoaded;
    }

    @Override
    public String toString() {
        return "SearchItem{id=" + id + ", parentId=" + parentId + ", level=" + level
                + ", type=" + itemType + ", title=" + title + "}";
    }
}
